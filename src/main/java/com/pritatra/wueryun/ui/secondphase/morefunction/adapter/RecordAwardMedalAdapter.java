/*
 * Binds a list of medal records to grid cells that each show a medal name and an image loaded from
 * the medal's image path. setData swaps the list and refreshes, and getView reuses cells through a
 * ViewHolder.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * @description: 奖章数据适配器
 */
public class RecordAwardMedalAdapter extends BaseAdapter {

	/**
	 * May be null before setData. getCount then reports 0, so getView is not asked for any
	 * position.
	 */
	private List<RecordMedalInfo> mDataList;
	
	private DisplayImageOptions mOptions;

	private Context mContext;

	public RecordAwardMedalAdapter(Context context) {
		mContext = context;
		// One placeholder covers loading, an empty path and failure; images are cached in memory
		// and on disk.
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.reward_defend)
				.showImageOnLoading(R.drawable.reward_defend)
				.showImageOnFail(R.drawable.reward_defend).cacheOnDisk(true)
				.cacheInMemory(true).build();
	}

	public void setData(List<RecordMedalInfo> beans) {
		mDataList = beans;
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

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the layout parameters of the layout's root are not
			// applied to the cell.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.grid_item_award_medal, null);
			holder.imgMedal = (ImageView)convertView.findViewById(R.id.img_Medal);
			holder.tvName = (TextView)convertView.findViewById(R.id.tv_Name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The position indexes the medal list directly, with one medal per cell.
		RecordMedalInfo info = (RecordMedalInfo)getItem(position);
		holder.tvName.setText(info.getMedalName());
		
		// The stored medal path is relative, so the image host is put in front of it before
		// loading.
		String imgUrl = "http://photos.example" + info.getMedalImg();
		ImageLoader.getInstance().displayImage(imgUrl, holder.imgMedal, mOptions);
		
		return convertView;
	}

	static class ViewHolder {
		ImageView imgMedal;
		TextView tvName;
	}

}
