/*
 * Backs a grid of picked pictures that ends with an add cell and blank padding out to whole rows
 * of four. The list is replaced through setData, shrunk through deleteImage or the delete icon,
 * and read back as a copy with getDataList. Each cell's two image views carry their position as a
 * tag. One shared click listener reads that tag to open the picker, open the pager at that
 * picture, or drop that picture.
 */
package com.pritatra.wueryun.ui.column.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.image.ImageMediaInfo;
import com.pritatra.wueryun.global.Constants;
import com.pritatra.wueryun.ui.photo.ImagePagerActivity;
import com.pritatra.wueryun.ui.photo.SelectPictureActivity;
import com.pritatra.wueryun.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AddPictureAdapter extends BaseAdapter
{
	/**
	 * Request code the hosting Activity receives in onActivityResult when the picker started from
	 * the add cell returns; the adapter does not handle that result itself.
	 */
	public static final int REQ_CODE_ADD_PICTURE = 18;
	
	private Activity mContext;
	private List<ImageMediaInfo> mDataList;
	private DisplayImageOptions mOptions;
	
	public AddPictureAdapter(Activity context)
	{
		mContext = context;
		mDataList = new ArrayList<ImageMediaInfo>();
		mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.build();
	}
	
	/**
	 * Copies the given items into the adapter's own list, so later changes to the caller's list
	 * are not seen; null leaves only the add cell and padding.
	 */
	public void setData(List<ImageMediaInfo> data)
	{
		mDataList.clear();
		if(data != null)
		{
			mDataList.addAll(data);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns a new list, so callers can change it without touching the grid, though the items
	 * themselves are shared.
	 */
	public List<ImageMediaInfo> getDataList()
	{
		List<ImageMediaInfo> list = new ArrayList<ImageMediaInfo>();
		list.addAll(mDataList);
		return list;
	}
	
	public void deleteImage(ImageMediaInfo info)
	{
		// Matches by file path and removes only the first hit; the break stops the for-each right
		// after the removal, since advancing it over the changed list would throw
		// ConcurrentModificationException.
		for(ImageMediaInfo item: mDataList)
		{
			if(item.getFile().equals(info.getFile()))
			{
				mDataList.remove(item);
				break;
			}
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		int count = mDataList != null ? mDataList.size()  : 0;
		// one extra cell for the "add" button while fewer than 9 pictures
		if(count < Constants.MAX_IMAGE_SELECTED_COUNT)
		{
			count +=1;
		}
		// pad up to full rows of 4
		int remainder = count % 4;
		if(remainder != 0)
		{
			count += (4 - remainder);
		}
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_add_picture, null);
			holder = new ViewHolder();
			holder.imgThumb = (ImageView) convertView.findViewById(R.id.ImageView_Photo_Thumb);
			holder.imgDel = (ImageView) convertView.findViewById(R.id.ImageView_Photo_Del);
			holder.imgThumb.setOnClickListener(mOnClickListener);
			holder.imgDel.setOnClickListener(mOnClickListener);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Positions below the list size show a picture, the next position shows the add cell only
		// while under the maximum, and every other position is an invisible padding cell.
		if(position < mDataList.size())
		{
			holder.imgDel.setVisibility(View.VISIBLE);
			holder.imgThumb.setVisibility(View.VISIBLE);
			ImageMediaInfo info = mDataList.get(position);
			if(info.getFile().startsWith("http"))
			{
				ImageLoader.getInstance().displayImage(info.getFile(), holder.imgThumb, mOptions);
			}
			else
			{
				ImageLoader.getInstance().displayImage("file://" + info.getFile(), holder.imgThumb, mOptions);
			}
			// Clears any add-button background left on a recycled view.
			holder.imgThumb.setBackgroundResource(R.drawable.transparent_drawable);
		}
		else if(position == mDataList.size() && mDataList.size() < Constants.MAX_IMAGE_SELECTED_COUNT)
		{
			holder.imgDel.setVisibility(View.INVISIBLE);
			holder.imgThumb.setVisibility(View.VISIBLE);
			// Drops any picture a recycled view still shows, so only the add background appears.
			holder.imgThumb.setImageResource(R.drawable.transparent_drawable);
			holder.imgThumb.setBackgroundResource(R.drawable.btn_add_blue);
		}
		else
		{
			holder.imgDel.setVisibility(View.INVISIBLE);
			holder.imgThumb.setVisibility(View.INVISIBLE);
		}
		// The click listener reads these tags, so they must be reset on every bind, not only when
		// the view is inflated.
		holder.imgDel.setTag(position);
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
				// A position equal to the list size is the add cell.
				if(position == mDataList.size())
				{
					Intent intent = new Intent(mContext, SelectPictureActivity.class);
					List<ImageMediaInfo> selectedList = new ArrayList<ImageMediaInfo>();
					// Only items with a non-empty id are sent as selected_ids; selected_count is
					// the number of items without one, so 5 items of which 3 have ids give 3 ids
					// and a count of 2.
					for(ImageMediaInfo item: mDataList)
					{
						if(!StringUtils.isEmpty(item.getId()))	selectedList.add(item);
					}
					String[] ids = new String[selectedList.size()];
					for(int i=0;i<ids.length;i++)
					{
						ids[i] = selectedList.get(i).getId();
					}
					intent.putExtra("selected_ids", ids);
					intent.putExtra("selected_count", mDataList.size() - ids.length);
					mContext.startActivityForResult(intent, REQ_CODE_ADD_PICTURE);
				}
				else
				{
					Intent intent = new Intent();
					intent.setClass(mContext, ImagePagerActivity.class);
					ImageMediaInfo[] imgMediaArray = new ImageMediaInfo[mDataList.size()];
					for(int i=0;i<imgMediaArray.length;i++)
					{
						imgMediaArray[i] = mDataList.get(i);
					}
					intent.putExtra("image_media_list", imgMediaArray);
					intent.putExtra("image_index", (Integer) v.getTag());
					intent.putExtra("editable", true);
					mContext.startActivity(intent);
				}
			}
			else if(v.getId() == R.id.ImageView_Photo_Del)
			{
				// Removes by position, unlike deleteImage, which matches by file; the check
				// ignores taps on cells past the list.
				if(position < mDataList.size())
				{
					mDataList.remove(position);
					notifyDataSetChanged();
				}
			}
		}
	};

	static class ViewHolder
	{
		ImageView imgDel;
		ImageView imgThumb;
	}
}
