/*
 * Shows record images as a grid of photo cells and turns taps into actions. Each cell loads its
 * image from the server prefix plus the item's image path. Tapping a photo opens
 * ImagePagerActivity over all images, starting at the tapped index. After setEditable(true), each
 * cell shows a delete icon. Tapping it removes the item from the list given to setData, posts a
 * RecordPhotoSelectEvent on the shared bus and refreshes the grid.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.image.ImageMediaInfo;
import com.pritatra.wueryun.data.entity.record.RecordImageWordInfo;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.event.RecordPhotoSelectEvent;
import com.pritatra.wueryun.ui.photo.ImagePagerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RecordSinglePhotoAdapter extends BaseAdapter
{
	/**
	 * The list from setData is stored as is, so deletes remove entries from the caller's own list,
	 * which getOverList also returns. It stays null until setData is called.
	 */
	private List<RecordImageWordInfo> mDataList;
	private Context mContext;
	private DisplayImageOptions mOptions;
	/**
	 * Starts false. While false, getView hides the delete icon and delete taps do nothing.
	 */
	private boolean mEditable;
	
	/**
	 * One listener serves every cell's photo and delete icon. Each view carries its position as an
	 * Integer tag set in getView, and the view id picks the action.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int postion = (Integer)v.getTag();
			if(v.getId() == R.id.img_Photo)
			{
				Intent intent = new Intent();
				intent.setClass(mContext, ImagePagerActivity.class);
				// The array holds every item, not just the tapped one, so the pager can swipe
				// through all photos. For example, tapping position 2 of 5 passes five entries and
				// index 2.
				ImageMediaInfo[] mFileArray = new ImageMediaInfo[mDataList.size()];
				for(int i=0; i<mFileArray.length; i++)
				{
					ImageMediaInfo mediaInfo = new ImageMediaInfo();
					mediaInfo.setFile("http://grow.example" + mDataList.get(i).getImgPath());
					mFileArray[i] = mediaInfo;
				}
				intent.putExtra("image_media_list", mFileArray);
				intent.putExtra("image_index", postion);
				mContext.startActivity(intent);
			}
			else if(v.getId() == R.id.img_Photo_Del)
			{
				// Checks the bound before removing. notifyDataSetChanged then rebinds the cells,
				// so each one gets a fresh position tag.
				if(postion < mDataList.size() && mEditable)
				{
					mDataList.remove(postion);
					// Tells bus subscribers that a photo was removed. This adapter posts the value
					// 1.
					DataManager.getInstance().getBus().post(new RecordPhotoSelectEvent(1));
					notifyDataSetChanged();
				}
			}
		}
	};

	public RecordSinglePhotoAdapter(Activity mContext)
	{
		this.mContext = mContext;
		mEditable = false;
		// One placeholder drawable covers empty, loading and failed loads, and images are cached
		// in memory and on disk.
		mOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.default_avatar) //resource or drawable
		.showImageOnLoading(R.drawable.default_avatar)
		.showImageOnFail(R.drawable.default_avatar)
		.cacheOnDisk(true)
		.cacheInMemory(true)
		.build();
	}
	
	public void setEditable(boolean editable)
	{
		this.mEditable = editable;
		notifyDataSetChanged();
	}
	
	public void setData(List<RecordImageWordInfo> mDataList)
	{
		this.mDataList = mDataList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		return (mDataList != null)? mDataList.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		// Needs a list from setData. With a null list getCount returns 0, so the grid asks for no
		// items.
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder mHolder = null;
		if(convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_record_photo, null);
			mHolder = new ViewHolder();
			mHolder.imgPhoto = (ImageView) convertView.findViewById(R.id.img_Photo);
			mHolder.imgPhotoDel = (ImageView) convertView.findViewById(R.id.img_Photo_Del);
			mHolder.imgPhoto.setOnClickListener(mOnClickListener);
			mHolder.imgPhotoDel.setOnClickListener(mOnClickListener);
			convertView.setTag(mHolder);
		}
		else
		{
			mHolder =(ViewHolder) convertView.getTag();
		}
		// Visibility is set both ways on every bind, because a recycled cell may carry the other
		// state.
		if(mEditable)
		{
			mHolder.imgPhotoDel.setVisibility(View.VISIBLE);
		}
		else
		{
			mHolder.imgPhotoDel.setVisibility(View.INVISIBLE);
		}
		RecordImageWordInfo imageInfo = (RecordImageWordInfo)getItem(position);
		ImageLoader.getInstance().displayImage("http://grow.example" + imageInfo.getImgPath(), mHolder.imgPhoto, mOptions);
		// Tags are reset on every bind because a recycled cell may last have shown another
		// position, and the shared listener reads them.
		mHolder.imgPhotoDel.setTag(position);
		mHolder.imgPhoto.setTag(position);
		return convertView;
	}
	
	public List<RecordImageWordInfo> getOverList()
	{
		return this.mDataList;
	}
	
	public int getPhotoCount()
	{
		return (mDataList != null)? mDataList.size() : 0;
	}
	
	/**
	 * Caches a cell's two views so recycled cells skip findViewById.
	 */
	static class ViewHolder
	{
		ImageView imgPhoto;
		ImageView imgPhotoDel;
	}
}
