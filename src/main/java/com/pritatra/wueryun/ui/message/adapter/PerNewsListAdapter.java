/*
 * Shows a list of personal news items, each row with its content text and a reformatted timestamp.
 * setData replaces the list, and addData appends to it, creating the list if none exists yet, so
 * pages can be loaded one after another. Both methods refresh the view.
 */
package com.pritatra.wueryun.ui.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.message.PersonNewsInfo;
import com.pritatra.wueryun.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PerNewsListAdapter extends BaseAdapter {

	private Context mContext;
	private List<PersonNewsInfo> mDataList;
	
	public PerNewsListAdapter(Context context) {
		mContext = context;
	}
	
	public void setData(List<PersonNewsInfo> dataList) {
		mDataList = dataList;
		notifyDataSetChanged();
	}
	
	/**
	 * A null argument adds nothing but still refreshes. After setData, appending adds to the very
	 * list object the caller passed in.
	 */
	public void addData(List<PersonNewsInfo> dataList) {
		if (mDataList == null) {
			mDataList = new ArrayList<PersonNewsInfo>();
		}
		
		if (dataList != null) {
			mDataList.addAll(dataList);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return (mDataList != null) ? mDataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Row views are looked up once per inflation and kept in the row's tag, so recycled rows
		// skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_per_news_info, null);
			ViewHolder holder = new ViewHolder();
			holder.tvCont = (TextView) convertView
					.findViewById(R.id.TextView_Per_News_Cont);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.TextView_Per_News_Time);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		PersonNewsInfo item = (PersonNewsInfo) getItem(position);

		holder.tvCont.setText(item.getCont());
		holder.tvTime.setText(timeFormat(item.getTime()));
		
		return convertView;
	}
	
	/**
	 * “2013-06-23 16:13:51”样式字符串简化
	 * 
	 * @param time
	 * @return “2013年06月23日 | 16:13:51”
	 */
	private String timeFormat(String time) {
		// Same conversion as in the message list: the date parts are joined with 年, 月 and 日,
		// followed by " | " and the time. Nothing is caught here, so a non-empty input must
		// contain a space and a date with two hyphens.
		if (!StringUtils.isEmpty(time)) {
			String[] strs = time.split(" ");
			String day = strs[0].toString(); // 2013-06-23
			String[] days = day.split("-");

			StringBuilder sb = new StringBuilder();
			sb.append(days[0]);
			sb.append("年");
			sb.append(days[1]);
			sb.append("月");
			sb.append(days[2]);
			sb.append("日 | ");
			sb.append(strs[1]);

			return sb.toString();
		} else {
			// Null or empty input is returned as it is.
			return time;
		}
	}

	static class ViewHolder {
		TextView tvCont;
		TextView tvTime;
	}
}
