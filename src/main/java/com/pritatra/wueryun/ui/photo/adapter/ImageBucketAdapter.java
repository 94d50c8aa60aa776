/*
 * Lists image folders with a choice mark on one row. Row 0 is a synthetic "all" entry whose
 * thumbnail comes from mFirstImageMediaInfo and whose count is hidden. Each later row maps to
 * mDataList at position minus one and shows the folder name, image count and first image.
 * mCurrPosition, changed through setCurrPosition, decides which row carries the checked drawable.
 */
package com.pritatra.wueryun.ui.photo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.image.ImageBucketInfo;
import com.pritatra.wueryun.data.entity.image.ImageMediaInfo;
import com.pritatra.wueryun.global.Constants;
import com.pritatra.wueryun.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.List;

public class ImageBucketAdapter extends BaseAdapter
{
	private Context mContext;

	private DisplayImageOptions mOptions;

	private List<ImageBucketInfo> mDataList;

	/**
	 * Source of the "all" row's thumbnail; setFirstImageMediaInfo does not notify, so a change
	 * shows only on the next rebind.
	 */
	private ImageMediaInfo mFirstImageMediaInfo;

	/**
	 * An adapter position, so 0 means the "all" row and folder i sits at i + 1.
	 */
	private int mCurrPosition = 0;

	public ImageBucketAdapter(Context context, List<ImageBucketInfo> dataList)
	{
		mContext = context;

		mDataList = dataList;

		// Fades in over 300 ms for network and disk loads but skips the fade for memory-cache
		// hits; empty, failed and pending loads show the loading drawable.
		mOptions = new DisplayImageOptions.Builder().
				cacheInMemory(true).
				cacheOnDisk(true).
				imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).
				displayer(new FadeInBitmapDisplayer(300, true, true, false)).
				showImageForEmptyUri(R.drawable.loading).
				showImageOnFail(R.drawable.loading).
				showImageOnLoading(R.drawable.loading).
				considerExifParams(true).
				build();
	}

	public void setFirstImageMediaInfo(ImageMediaInfo info)
	{
		mFirstImageMediaInfo = info;
	}

	public void setCurrPosition(int position)
	{
		mCurrPosition = position;

		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		int count = mDataList == null ? 0 : mDataList.size();

		// The extra one is the "all" row, so the list has at least one row even when the folder
		// list is null.
		return count + 1;
	}

	@Override
	public Object getItem(int position)
	{
		// Null marks the "all" row, which getView uses to choose its branch.
		if (position == 0)
		{
			return null;
		} else
		{
			return mDataList.get(position - 1);
		}
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View itemView = convertView;

		if (convertView == null)
		{
			itemView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_imge_bucket, null);

			ViewHolder holder = new ViewHolder();

			holder.imgThumb = (ImageView) itemView.findViewById(R.id.ImageView_Bucket_Thumb);
			holder.tvName = (TextView) itemView.findViewById(R.id.TextView_Bucket_Name);
			holder.tvCount = (TextView) itemView.findViewById(R.id.TextView_Bucket_Count);
			holder.imgCheck = (ImageView) itemView.findViewById(R.id.ImageView_Bucket_Check);

			// Thumbnail capped at 60 dp, e.g. 180 pixels at density 3.
			int size = (int) (Constants.SCREEN_DENSITY * 60);

			holder.imgThumb.setMaxWidth(size);
			holder.imgThumb.setMaxHeight(size);

			itemView.setTag(holder);
		}

		ImageBucketInfo info = (ImageBucketInfo) getItem(position);

		ViewHolder holder = (ViewHolder) itemView.getTag();

		if (info == null)
		{
			holder.tvName.setText(R.string.all);

			holder.tvCount.setVisibility(View.GONE);

			ImageViewAware aware = new ImageViewAware(holder.imgThumb, true);

			String path = mFirstImageMediaInfo != null ? mFirstImageMediaInfo.getFile() : null;

			// A missing first image becomes a null URI, so the loader shows its empty-URI
			// drawable.
			if (!StringUtils.isEmpty(path))
			{
				path = "file://" + path;
			} else
			{
				path = null;
			}

			ImageLoader.getInstance().displayImage(path, aware, mOptions);
		} else
		{
			holder.tvName.setText(info.getBuckedDisplayName());

			holder.tvCount.setVisibility(View.VISIBLE);

			// The image count followed by a unit suffix.
			holder.tvCount.setText(info.getCount() + "张");

			ImageViewAware aware = new ImageViewAware(holder.imgThumb, true);

			ImageMediaInfo imageInfo = info.getFirstImageInfo();
			String path = imageInfo != null ? imageInfo.getFile() : null;

			if (!StringUtils.isEmpty(path))
			{
				path = "file://" + path;
			} else
			{
				path = null;
			}
			
			ImageLoader.getInstance().displayImage(path, aware, mOptions);
		}

		// Set on every row, because a recycled view may still show the previous row's check.
		holder.imgCheck.setImageResource(mCurrPosition == position ? R.drawable.checked : R.drawable.unchecked);

		return itemView;
	}

	static class ViewHolder
	{
		ImageView imgThumb;
		TextView tvName;
		TextView tvCount;
		ImageView imgCheck;
	}
}
