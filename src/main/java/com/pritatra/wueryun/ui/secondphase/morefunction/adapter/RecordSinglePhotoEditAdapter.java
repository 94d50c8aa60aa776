/*
 * Shows a photo grid for editing, limited to a maximum count. While below the limit, a trailing
 * add cell follows the photos. Items come from setData or addData. fromType selects a server path
 * (1) or a local file (2) both for display and for the pager. Tapping the add cell calls the
 * registered OnAddPhotoClickListener, and tapping a photo opens ImagePagerActivity at that index.
 * Deleting removes the item from the held list, posts a RecordPhotoSelectEvent and refreshes, and
 * the add cell returns once the count drops below the limit.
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

import java.util.ArrayList;
import java.util.List;

public class RecordSinglePhotoEditAdapter extends BaseAdapter
{
	private List<RecordImageWordInfo> mDataList;
	private Context mContext;
	/**
	 * Maximum number of photos. While the list is shorter, one extra trailing cell acts as the add
	 * button.
	 */
	private int mTotalCount;
	private DisplayImageOptions mOptions;
	private DisplayImageOptions mEmptyOptions;
	/**
	 * Optional. When it is null, taps on the add cell are ignored.
	 */
	private OnAddPhotoClickListener mOnAddPhotoClickListener;
	
	public void setOnAddPhotoClickListener(OnAddPhotoClickListener mOnAddPhotoClickListener) {
		this.mOnAddPhotoClickListener = mOnAddPhotoClickListener;
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int postion = (Integer)v.getTag();
			if(v.getId() == R.id.img_Photo)
			{
				// The add cell sits at the index equal to the photo count, right after the last
				// photo, so this tap asks for a new photo instead of opening the pager.
				if(postion == getPhotoCount())
				{
					if(mOnAddPhotoClickListener != null)
					{
						mOnAddPhotoClickListener.onAddPhoto();
					}
				}
				else
				{
					Intent intent = new Intent();
					intent.setClass(mContext, ImagePagerActivity.class);
					ImageMediaInfo[] mFileArray = new ImageMediaInfo[mDataList.size()];
					for(int i=0; i<mFileArray.length; i++)
					{
						ImageMediaInfo mediaInfo = new ImageMediaInfo();
						// Items with fromType 1 are server paths and get the server prefix. Any
						// other type is passed to the pager unchanged.
						if(mDataList.get(i).getFromType() == 1)
						{
							mediaInfo.setFile("http://grow.example" + mDataList.get(i).getImgPath());
						}
						else
						{
							mediaInfo.setFile(mDataList.get(i).getImgPath());
						}
						mFileArray[i] = mediaInfo;
					}
					intent.putExtra("image_media_list", mFileArray);
					// The index lines up with the array because the add cell is never in the array
					// and always comes after the photos.
					intent.putExtra("image_index", postion);
					mContext.startActivity(intent);
				}
			}
			else if(v.getId() == R.id.img_Photo_Del)
			{
				// Deletion needs no edit flag here, since the delete icon is shown only on photo
				// cells. This adapter posts the value 2.
				if(postion < mDataList.size())
				{
					mDataList.remove(postion);
					DataManager.getInstance().getBus().post(new RecordPhotoSelectEvent(2));
					notifyDataSetChanged();
				}
			}
		}
	};
	
	public RecordSinglePhotoEditAdapter(Activity mContext, int totalCount)
	{
		this.mContext = mContext;
		mTotalCount = totalCount;
		mOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.default_avatar) //resource or drawable
		.showImageOnLoading(R.drawable.default_avatar)
		.showImageOnFail(R.drawable.default_avatar)
		.cacheOnDisk(true)
		.cacheInMemory(true)
		.build();
		// Used only by the add cell. Loading a null URI makes the loader show the add drawable as
		// its empty-URI image.
		mEmptyOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.btn_add_blue) //resource or drawable
		.build();
	}
	
	public void setData(List<RecordImageWordInfo> mDataList)
	{
		this.mDataList = mDataList;
		notifyDataSetChanged();
	}
	
	/**
	 * Appends to the current list, creating an ArrayList first when none is set. A null argument
	 * only triggers a refresh.
	 */
	public void addData(List<RecordImageWordInfo> list)
	{
		if(this.mDataList == null)
		{
			this.mDataList = new ArrayList<RecordImageWordInfo>();
		}
		if(list != null)
		{
			this.mDataList.addAll(list);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		// one extra cell for the "add photo" button while below the limit
		int curSize = (mDataList != null)? mDataList.size() : 0;
		// Example with mTotalCount 9: 3 photos give 4 cells, the fourth being the add cell, while
		// 9 photos give 9 cells and no add cell.
		return (curSize < mTotalCount)? ++curSize : curSize;
	}

	@Override
	public Object getItem(int position)
	{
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
		if(position < getPhotoCount())
		{
			mHolder.imgPhotoDel.setVisibility(View.VISIBLE);
			mHolder.imgPhoto.setVisibility(View.VISIBLE);
			RecordImageWordInfo mCourseImage = (RecordImageWordInfo)getItem(position);
			if(mCourseImage.getFromType() == 1)
			{
				ImageLoader.getInstance().displayImage("http://grow.example" + mCourseImage.getImgPath(), mHolder.imgPhoto, mOptions);
			}
			else if(mCourseImage.getFromType() == 2)
			{
				ImageLoader.getInstance().displayImage("file://" + mCourseImage.getImgPath(), mHolder.imgPhoto, mOptions);
			}
			mHolder.imgPhoto.setBackgroundResource(R.drawable.transparent_drawable);
		}
		else
		{
			// The add cell shows only the add image. Any other position hides both images.
			if(position == getPhotoCount() && getPhotoCount() < mTotalCount)
			{
				mHolder.imgPhotoDel.setVisibility(View.INVISIBLE);
				mHolder.imgPhoto.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(null, mHolder.imgPhoto, mEmptyOptions);
			}else {
				mHolder.imgPhotoDel.setVisibility(View.INVISIBLE);
				mHolder.imgPhoto.setVisibility(View.INVISIBLE);
			}
		}
		// Tags are reset on every bind so the shared listener reads the position this recycled
		// cell now shows.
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
	
	static class ViewHolder
	{
		ImageView imgPhoto;
		ImageView imgPhotoDel;
	}
	
	/**
	 * Implemented by the host to start picking a photo when the add cell is tapped.
	 */
	public static interface OnAddPhotoClickListener
	{
		public void onAddPhoto();
	}
}
