/*
 * Lists pictures still uploading and pictures whose upload state is not 0, each kind with its own
 * row layout. The upload state picks the view type, and the view type picks both the inflated
 * layout and whether a progress bar is bound. Rows still uploading hand their progress bar,
 * wrapped in CustomProgressBarAware, to FileUploadManager under the task key from
 * UploadPictureService. The list is shared with the caller of setData and is null until then.
 */
package com.pritatra.wueryun.ui.column.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galderel.http.upload.FileUploadManager;
import com.galderel.http.upload.progressaware.BaseViewAware;
import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.kindergarten.UploadPicInfo;
import com.pritatra.wueryun.service.UploadPictureService;
import com.pritatra.wueryun.util.Logger;
import com.pritatra.wueryun.view.CustomProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PicUploadAdapter extends BaseAdapter
{
	private static final int TYPE_UPLOADING = 0;
	private static final int TYPE_UPLOAD_FAIL = 1;
	
	private Context mContext;
	private List<UploadPicInfo> mDataList;
	private DisplayImageOptions mOptions;
	
	public PicUploadAdapter(Context context)
	{
		mContext = context;
		mOptions = new DisplayImageOptions.Builder()
			.cacheOnDisk(true).cacheInMemory(true)
			.showImageForEmptyUri(R.drawable.thumb_blue)
			.showImageOnFail(R.drawable.thumb_blue)
			.showImageOnLoading(R.drawable.thumb_blue)
			.build();
	}
	
	public void setData(List<UploadPicInfo> dataList)
	{
		// Keeps the caller's list itself, not a copy, so deleteData removes from that same list,
		// and outside changes show on the next redraw.
		mDataList = dataList;
		notifyDataSetChanged();
	}
	
	public void deleteData(UploadPicInfo item)
	{
		if(mDataList != null)
		{
			mDataList.remove(item);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Collects every item whose state is not 0, in list order; returns an empty list when no data
	 * was set.
	 */
	public List<UploadPicInfo> getUploadFailData()
	{
		List<UploadPicInfo> retList = new ArrayList<UploadPicInfo>();
		if(mDataList != null)
		{
			for(UploadPicInfo item: mDataList)
			{
				// state 0 means still uploading
				if(item.getUploadState() != 0)
				{
					retList.add(item);
				}
			}
		}
		return retList;
	}
	
	@Override
	public int getItemViewType(int position)
	{
		UploadPicInfo uploadInfo = (UploadPicInfo) getItem(position);
		if(uploadInfo != null)
		{
			return uploadInfo.getUploadState() == 0 ? TYPE_UPLOADING: TYPE_UPLOAD_FAIL;
		}
		// Positions with no item count as uploading.
		return TYPE_UPLOADING;
	}
	
	@Override
	public int getViewTypeCount()
	{
		// Two types let the list view recycle failure rows and uploading rows separately, so an
		// uploading row is never handed a recycled view that lacks a progress bar.
		return 2;
	}
	
	@Override
	public int getCount()
	{
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position)
	{
		if(mDataList != null && position < mDataList.size())
		{
			return mDataList.get(position);
		}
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
		ViewHolder holder = null;
		int type = getItemViewType(position);
		if(convertView == null)
		{
			holder = new ViewHolder();
			// Failure rows have no progress bar, so holder.progressBar stays null for them.
			if(type == TYPE_UPLOAD_FAIL)
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_pic_upload_error, null);
			}
			else
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_pic_upload, null);
				holder.progressBar = (CustomProgressBar) convertView.findViewById(R.id.ProgressBar_Upload);
			}
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.ImageView_Upload_Icon);
			holder.tvName = (TextView) convertView.findViewById(R.id.TextView_Upload_Name);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		UploadPicInfo info = (UploadPicInfo) getItem(position);
		if(info != null)
		{
			ImageLoader.getInstance().displayImage("file://"+info.getFile(), holder.imgIcon, mOptions);
			holder.tvName.setText(info.getTaskName());
			// Only uploading rows touch the progress bar, because it is null in failure holders.
			if(type == TYPE_UPLOADING)
			{
				FileUploadManager.getInstance().updateProgress(UploadPictureService.getUploadTaskKey(info), 
						info.getFile(), new CustomProgressBarAware(holder.progressBar), 0);
			}
		}
		return convertView;
	}

	public static class ViewHolder
	{
		ImageView imgIcon;
		TextView tvName;
		CustomProgressBar progressBar;
	}
	
	public class CustomProgressBarAware extends BaseViewAware
	{
		public CustomProgressBarAware(CustomProgressBar imageView)
		{
			super(imageView);
		}

		@Override
		public void setProgress(int progress, View target)
		{
			Logger.d("Upload", "real update progress...");
			// Assumes the target is a CustomProgressBar, the kind of view this wrapper is built
			// around.
			CustomProgressBar progressBar = (CustomProgressBar) target;
			progressBar.setProgress(progress);
		}
	}
}
