/*
 * Fills a grid of medals: each cell shows the medal name, a date cut from the medal's time, and
 * its image loaded from the image host. setData replaces the list by reference and refreshes the
 * grid; an unset list shows no cells.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.record.RecordMedalInfo;
import com.pritatra.wueryun.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RecordMedalAdapter extends BaseAdapter {
	
	private Context mContext;
	
	private List<RecordMedalInfo> mDataList;
	
	private DisplayImageOptions mOptions;

	public RecordMedalAdapter(Context context){
		mContext = context;
		// The same reward drawable stands in for empty paths, loading and failures, and images are
		// cached in memory and on disk.
		mOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.reward_defend) 
		.showImageOnLoading(R.drawable.reward_defend)
		.showImageOnFail(R.drawable.reward_defend)
		.cacheOnDisk(true)
		.cacheInMemory(true)
		.build();
	}

	public void setData(List<RecordMedalInfo> dataList){
		mDataList = dataList;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mDataList != null ? mDataList.size() : 0;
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
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_medal, null);
			holder = new ViewHolder();
			holder.imgMedal = (ImageView) convertView.findViewById(R.id.img_Medal);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_Name);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_Date);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		RecordMedalInfo medalInfo = (RecordMedalInfo) getItem(position);
		holder.tvName.setText(medalInfo.getMedalName());
		// An empty time clears the date text so a recycled cell does not keep an old date;
		// otherwise only the first ten characters of the time are shown.
		if(!StringUtils.isEmpty(medalInfo.getTime())){
			holder.tvDate.setText(medalInfo.getTime().substring(0, 10));
		}else{
			holder.tvDate.setText("");
		}
		// The medal image path is appended to the image host prefix.
		ImageLoader.getInstance().displayImage("http://images.example" + medalInfo.getMedalImg(),
				holder.imgMedal, mOptions);
		return convertView;
	}
	
	static class ViewHolder{
		ImageView imgMedal;
		TextView tvName;
		TextView tvDate;
	}

}
