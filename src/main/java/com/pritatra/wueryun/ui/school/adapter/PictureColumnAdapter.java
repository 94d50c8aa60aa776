/*
 * Shows PicItem entries as picture tiles with a title in a RecyclerView, and opens
 * ImagePagerActivity on a tap. Callers pass data in through set, can size tiles with setWidth, and
 * set the manage and comment flags that are forwarded to the pager. With three or more items the
 * adapter reports an endless item count and wraps positions back onto the list, so the row scrolls
 * round in a loop.
 */
package com.pritatra.wueryun.ui.school.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.PhotoHelper;
import com.pritatra.wueryun.data.entity.image.ImageMediaInfo;
import com.pritatra.wueryun.data.entity.kindergarten.PicItem;
import com.pritatra.wueryun.ui.photo.ImagePagerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 栏目-图片
 */
public class PictureColumnAdapter extends RecyclerView.Adapter<PictureColumnAdapter.ViewHolder>
{
	Context mContext;
	List<PicItem> mInfos;
	int mCount;
	boolean canManage;//true编辑，false不能编辑
	boolean mCommentSetable;

	/**
	 * Tile width in pixels; while it is zero, tiles keep the size of the inflated layout.
	 */
	int mWidth;
	/** 160 * 150 */
	int mHeight;

	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.loading)
			.showImageForEmptyUri(R.drawable.loading)
			.showImageOnLoading(R.drawable.loading)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();

	public PictureColumnAdapter(Context context)
	{
		mContext = context;
	}

	public void set(List<PicItem> infos, int count)
	{
		mInfos = infos;
		mCount = count;
		notifyDataSetChanged();
	}

	public void setWidth(int width)
	{
		mWidth = width;
		// Keeps the 160:150 ratio with integer division, e.g. width 320 gives 300 and width 100
		// gives 93.
		mHeight = mWidth * 150 / 160;
	}

	public void setCanManage(boolean canManage)
	{
		this.canManage = canManage;
	}

	public void setCommentSetable(boolean commentSetable)
	{
		mCommentSetable = commentSetable;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_column_picture, parent, false);
		return new ViewHolder(convertView);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position)
	{
		// Wraps the virtual position onto the real list, e.g. with 5 pictures position 12 binds
		// item 2.
		int mPosition = position % mInfos.size();
		holder.set(mInfos.get(mPosition));
		if (mWidth > 0)
		{
			ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
			// A holder not yet attached can have no layout params, so new ones are built;
			// otherwise the existing ones are resized in place.
			if (layoutParams == null)
			{
				layoutParams = new RecyclerView.LayoutParams(mWidth, mHeight);
			}
			else
			{
				layoutParams.width = mWidth;
				layoutParams.height = mHeight;
			}
			holder.itemView.setLayoutParams(layoutParams);
		}
	}

	@Override
	public int getItemCount()
	{
		if( mInfos!=null)
		{
			if(mInfos.size() <3){
				return mInfos.size();
			}
			// Three or more pictures report Integer.MAX_VALUE so the list can scroll without end,
			// relying on the modulo in onBindViewHolder; fewer pictures are shown once each.
			return Integer.MAX_VALUE;
		}
		
		return 0;
	}

	class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		PicItem mInfo;
		ImageView mImageView;
		TextView mTvName;
		public ViewHolder(View itemView)
		{
			super(itemView);
			mImageView = (ImageView)itemView.findViewById(R.id.ImageView);
			mTvName = (TextView)itemView.findViewById(R.id.TextView_Name);
			itemView.setOnClickListener(this);
		}
		
		void set(PicItem info)
		{
			mInfo = info;
			mTvName.setText(info.getPicTitle());
			String url = PhotoHelper.complete(info.getPicUrl());
			ImageLoader.getInstance().displayImage(url, mImageView, mOptions);
		}

		@Override
		public void onClick(View v)
		{
			// indexOf returns the first equal entry, so the pager opens at that entry's place in
			// the real list, not at the wrapped adapter position.
			int index = mInfos.indexOf(mInfo);
			Intent intent = new Intent();
			intent.setClass(mContext, ImagePagerActivity.class);
			ImageMediaInfo[] data = new ImageMediaInfo[mInfos.size()];
			for (int i = 0; i<data.length; i++)
			{
				PicItem picItem = mInfos.get(i);
				String file = PhotoHelper.complete(picItem.getPicUrl());
				ImageMediaInfo imageInfo = new ImageMediaInfo();
				imageInfo.setId(picItem.getPicId());
				// The full-size path is the completed URL with "_BRE" removed, while the thumbnail
				// keeps it.
				imageInfo.setFile(file.replace("_BRE", ""));
				imageInfo.setThumbnailFile(file);
				imageInfo.setSpecification(picItem.getSpecification());
				if (mCommentSetable)
				{
					imageInfo.setPicItem(picItem);
				}

				data[i] = imageInfo;
			}
			// The pager receives the whole list, not just the tapped picture; "editable" mirrors
			// canManage and "312" is passed on unchanged.
			intent.putExtra("image_media_list", data);
			intent.putExtra("image_index", index);
			intent.putExtra("editable", canManage);
			intent.putExtra("del_pic_code", "312");
			mContext.startActivity(intent);
		}
	}

}
