/*
 * Shows a list of pictures as square thumbnails and opens the full-screen pager on tap. setData
 * copies the items in, and getView sizes each new cell, loads the completed picture address and
 * tags the thumbnail with its position. The shared click listener turns every item into an
 * ImageMediaInfo, so the pager receives the whole list, read-only, starting at the tapped picture.
 */
package com.pritatra.wueryun.ui.column.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.PhotoHelper;
import com.pritatra.wueryun.data.entity.image.ImageMediaInfo;
import com.pritatra.wueryun.data.entity.kindergarten.PicItem;
import com.pritatra.wueryun.global.Constants;
import com.pritatra.wueryun.ui.photo.ImagePagerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PictureGridAdapter extends BaseAdapter
{
	public static final int REQ_CODE_ADD_PICTURE = 18;
	
	private Activity mContext;
	private List<PicItem> mDataList;
	/**
	 * When true, each ImageMediaInfo sent to the pager also carries its PicItem.
	 */
	private boolean mCommentSetable = true;
	/**
	 * The loading drawable stands in while loading, on failure and for an empty address.
	 */
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
	.showImageOnFail(R.drawable.loading)
	.showImageForEmptyUri(R.drawable.loading)
	.showImageOnLoading(R.drawable.loading)
	.cacheInMemory(true).cacheOnDisk(true).build();
	
	public PictureGridAdapter(Activity context)
	{
		mContext = context;
		mDataList = new ArrayList<PicItem>();
	}
	
	/**
	 * Copies the items into the adapter's own list; null clears it.
	 */
	public void setData(List<PicItem> data)
	{
		mDataList.clear();
		if(data != null)
		{
			mDataList.addAll(data);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		int count = mDataList != null ? mDataList.size()  : 0;
		return count;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if(convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_single_picture, null);
			holder = new ViewHolder();
			holder.imgThumb = (ImageView) convertView.findViewById(R.id.ImageView_Photo_Thumb);
			holder.imgThumb.setOnClickListener(mOnClickListener);
			// square cells, four per row
			int thumbWidth = (int) ((Constants.SCREEN_WIDTH - Constants.SCREEN_DENSITY * 50)/4);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(thumbWidth, thumbWidth);
			params.width = thumbWidth;
			params.height = thumbWidth;
			// Applied only when the view is inflated; recycled views keep the size they were first
			// given.
			convertView.setLayoutParams(params);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		if(position < mDataList.size())
		{
			holder.imgThumb.setVisibility(View.VISIBLE);
			PicItem item = mDataList.get(position);
			// The picture path is built with PhotoHelper.complete, the same as in the click
			// handler.
			ImageLoader.getInstance().displayImage(PhotoHelper.complete(item.getPicUrl()), holder.imgThumb, mOptions);
		}
		else
		{
			holder.imgThumb.setVisibility(View.INVISIBLE);
		}
		// The click listener reads this tag as the position, so it is reset on each bind.
		holder.imgThumb.setTag(position);
		return convertView;
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int position = (Integer)v.getTag();
			if(v.getId() == R.id.ImageView_Photo_Thumb)
			{
				Intent intent = new Intent();
				intent.setClass(mContext, ImagePagerActivity.class);
				// The array is rebuilt on every tap, so it matches the current list and the tapped
				// index lines up with it.
				ImageMediaInfo[] imgMediaArray = new ImageMediaInfo[mDataList.size()];
				for(int i=0;i<imgMediaArray.length;i++)
				{
					PicItem item = mDataList.get(i);
					ImageMediaInfo info = new ImageMediaInfo();
					info.setFile(PhotoHelper.complete(item.getPicUrl()));
					info.setId(item.getPicId());
					info.setSpecification(item.getSpecification());
					if(mCommentSetable)
					{
						info.setPicItem(item);
					}
					imgMediaArray[i] = info;
				}
				intent.putExtra("image_media_list", imgMediaArray);
				intent.putExtra("image_index", position);
				// The pager is opened read-only here, whereas AddPictureAdapter passes true.
				intent.putExtra("editable", false);
				mContext.startActivity(intent);
			}
		}
	};

	static class ViewHolder
	{
		ImageView imgThumb;
	}
}
