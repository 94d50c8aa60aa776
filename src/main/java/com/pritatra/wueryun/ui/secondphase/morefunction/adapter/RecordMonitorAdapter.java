/*
 * Lists growth measurements, one row per record with its date, height and weight. setData replaces
 * the list by reference, and while the list is unset the list shows no rows.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.record.RecordMonitorInfo;

import java.util.List;

public class RecordMonitorAdapter extends BaseAdapter {
	
	private Context mContext;
	
	private List<RecordMonitorInfo> mDataList;

	public RecordMonitorAdapter(Context context){
		mContext = context;
	}
	
	public void setData(List<RecordMonitorInfo> dataList){
		mDataList = dataList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the item by reference; getView casts it back to RecordMonitorInfo.
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_monitor, null);
			holder = new ViewHolder();
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_Date);
			holder.tvHeight = (TextView) convertView.findViewById(R.id.tv_Height);
			holder.tvWeight = (TextView) convertView.findViewById(R.id.tv_Weight);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		RecordMonitorInfo info = (RecordMonitorInfo) getItem(position);
		holder.tvDate.setText(info.getDate());
		// The values are printed as their getters return them, followed by a unit, e.g. a height
		// of 102 gives "102CM" and a weight of 17 gives "17KG".
		holder.tvHeight.setText(info.getHeight() + "CM");
		holder.tvWeight.setText(info.getWeight() + "KG");
		return convertView;
	}
	static class ViewHolder{
		TextView tvDate;
		TextView tvHeight;
		TextView tvWeight;
	}

}
