/*
 * Feeds a photo-picker grid and tracks which images the user has ticked. With mShowAll true,
 * position 0 is a take-photo cell and each later position maps to mDataList at position minus one;
 * otherwise positions map straight onto the list. Selection lives in mSelectedImageIdList as image
 * ids. The check button of each image cell toggles an id, and every bind restores the cell's state
 * from that list, since cells are recycled. Selection toggles are announced through a separate
 * DataSetObservable reached by registerObserver, while data or mode changes go through the
 * adapter's own notifyDataSetChanged.
 */
package com.pritatra.wueryun.ui.photo.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.image.ImageMediaInfo;
import com.pritatra.wueryun.global.Constants;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.util.UiUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter
{
	/**
	 * 拍照
	 */
	private static final int ITEM_TYPE_TAKE_PHOTO = 0;

	/**
	 * 正常显示图片
	 */
	private static final int ITEM_TYPE_IMAGE = 1;

	private Context mContext;

	/**
	 * Shared by every image cell: caches in memory and on disk, samples down by powers of two, and
	 * fades in over 500 ms whether the image comes from network, disk or memory. It shows the
	 * loading drawable for empty, failed or pending loads and applies EXIF orientation.
	 */
	private DisplayImageOptions mOptions;

	private List<ImageMediaInfo> mDataList;
	
	/**
	 * Observers registered here hear selection toggles from the check buttons, not list or mode
	 * changes, which go to the BaseAdapter observers instead.
	 */
	private DataSetObservable mDataObservable;

	/**
	 * When true the grid has one extra leading take-photo cell, which shifts every image index by
	 * one.
	 */
	private boolean mShowAll = true;

	/**
	 * Shared listener for every check button. The button carries its ImageMediaInfo as its plain
	 * tag and its ViewHolder under the R.string.app_name key, both set in getView.
	 */
	private OnClickListener mOnClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			ImageMediaInfo info = (ImageMediaInfo) v.getTag();
			
			if (info != null)
			{
				ViewHolder holder = (ViewHolder) v.getTag(R.string.app_name);
				
				// Already selected: deselect and hide the mask; deselecting is never limited by
				// the cap.
				if (mSelectedImageIdList.contains(info.getId()))
				{
					mSelectedImageIdList.remove(info.getId());
					
					((ImageView) v).setImageResource(R.drawable.unchecked);
					
					holder.imgMask.setVisibility(View.INVISIBLE);
				} else
				{
					int count = getSelectedCount();
					
					// Ids counted elsewhere weigh against the cap too. With mTotalCount 9 and
					// mHasSelectedImageCount 3, six picks here give 6 + 3 = 9, so a seventh is
					// refused with a toast naming the limit.
					if (count + mHasSelectedImageCount >= mTotalCount)
					{
						UiUtils.toast(mContext, false, "最多只能选" + mTotalCount + "张");
						return;
					} else
					{
						mSelectedImageIdList.add(info.getId());
						
						((ImageView) v).setImageResource(R.drawable.checked);
						
						holder.imgMask.setVisibility(View.VISIBLE);
					}
				}
				
				// Reached on both add and remove, but not when the cap refuses a pick, since that
				// branch returns early.
				mDataObservable.notifyChanged();
			}
		}
	};

	private OnClickListener mOnTakePhotoClickListener;

	/**
	 * Ids in the order they were picked; contains and remove compare by equals, so stored ids must
	 * match ImageMediaInfo.getId exactly.
	 */
	private List<String> mSelectedImageIdList;
	
	/**
	 * Cap on the local selection plus mHasSelectedImageCount.
	 */
	private int mTotalCount;
	
	/**
	 * Count supplied by setHasSelectedImageCount and added to the local selection when checking
	 * the cap; zero until set.
	 */
	private int mHasSelectedImageCount;

	/**
	 * hasLimit chooses between the caller's count and Constants.MAX_IMAGE_SELECTED_COUNT as the
	 * cap. The data list stays null until setData, so getCount starts at 1 in show-all mode.
	 */
	public ImageAdapter(Context context, boolean hasLimit, int count)
	{
		mContext = context;
		
		mOptions = new DisplayImageOptions.Builder().
				cacheInMemory(true).
				cacheOnDisk(true).
				imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).
				displayer(new FadeInBitmapDisplayer(500, true, true, true)).
				showImageForEmptyUri(R.drawable.loading).
				showImageOnFail(R.drawable.loading).
				showImageOnLoading(R.drawable.loading).
				considerExifParams(true).
				build();
		
		mSelectedImageIdList = new ArrayList<String>();
		
		mDataObservable = new DataSetObservable();
		
		mDataObservable.notifyChanged();
		
		if (hasLimit)
		{
			mTotalCount = count;
		} else
		{
			mTotalCount = Constants.MAX_IMAGE_SELECTED_COUNT;
		}
	}
	
	public void registerObserver(DataSetObserver observer)
	{
		mDataObservable.registerObserver(observer);
	}
	
	public void unregisterObserver(DataSetObserver observer)
	{
		mDataObservable.unregisterObserver(observer);
	}

	public void setData(List<ImageMediaInfo> data)
	{
		mDataList = data;
		
		notifyDataSetChanged();
	}
	
	public List<ImageMediaInfo> getDataList()
	{
		return mDataList;
	}

	public void setOnTakePhotoClickListener(OnClickListener listener)
	{
		mOnTakePhotoClickListener = listener;
	}

	public void showAllPhoto(boolean showAll)
	{
		mShowAll = showAll;

		notifyDataSetChanged();
	}
	
	public boolean isShowAll()
	{
		return mShowAll;
	}

	public int getSelectedCount()
	{
		return mSelectedImageIdList != null ? mSelectedImageIdList.size() : 0;
	}
	
	public List<String> getSelectedImageIdList()
	{
		return mSelectedImageIdList;
	}
	
	public void setHasSelectedImageCount(int count)
	{
		mHasSelectedImageCount = count;
	}
	
	/**
	 * Appends to the current selection without clearing it or checking for duplicates, and fires
	 * no notification, so cells already bound keep their old check state until rebound.
	 */
	public void setSelectedImageIds(String[] ids)
	{
		if (ids != null && ids.length > 0)
		{
			for (String id : ids)
			{
				mSelectedImageIdList.add(id);
			}
		}
	}

	@Override
	public int getCount()
	{
		int count;
		
		// A null list counts as empty; the take-photo cell is added on top, so an empty show-all
		// grid still has one cell.
		count = mDataList != null ? mDataList.size() : 0;

		if (mShowAll)
		{
			count++;
		}

		return count;
	}

	@Override
	public Object getItem(int position)
	{
		// Returns null for the take-photo cell, so callers must check the view type before
		// casting.
		if (mShowAll)
		{
			if (position == 0)
			{
				return null;
			} else
			{
				return mDataList.get(position - 1);
			}
		} else
		{
			return mDataList.get(position);
		}
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public int getItemViewType(int position)
	{
		if (mShowAll)
		{
			if (position == 0)
			{
				return ITEM_TYPE_TAKE_PHOTO;
			} else
			{
				return ITEM_TYPE_IMAGE;
			}
		} else
		{
			return ITEM_TYPE_IMAGE;
		}
	}

	/**
	 * Matches the two ITEM_TYPE values, so the list only hands back a recycled view of the same
	 * type; that is why getView can skip rebuilding whenever convertView is non-null.
	 */
	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// 模式ＡＬＬ下0-拍照，其余-图片

		int itemViewType = getItemViewType(position);

		if (convertView == null)
		{
			View itemView = null;
			
			// Cell edge in pixels: a quarter of the screen width after 20 dp are taken off, e.g.
			// (1080 - 3 * 20) / 4 = 255 on a 1080-pixel, density-3 screen.
			int size = (Constants.SCREEN_WIDTH - (int) (Constants.SCREEN_DENSITY * 20)) / 4;

			if (itemViewType == ITEM_TYPE_IMAGE)
			{
				// 普通图像显示item
				itemView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_imge, null);

				ViewHolder holder = new ViewHolder();

				holder.imgThumb = (ImageView) itemView.findViewById(R.id.ImageView_Photo_Thumb);
				holder.imgCheck = (ImageView) itemView.findViewById(R.id.ImageView_Photo_CheckState);
				holder.imgMask = (ImageView) itemView.findViewById(R.id.ImageView_Photo_Mask);
				
				holder.imgCheck.setOnClickListener(mOnClickListener);
				
				holder.imgThumb.setMaxWidth(size);
				holder.imgThumb.setMaxHeight(size);
				
				itemView.setTag(holder);
			} else
			{
				itemView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_take_photo, null);
				
				AbsListView.LayoutParams params = (AbsListView.LayoutParams) itemView.getLayoutParams();
				
				// Inflating without a parent can leave the view with no layout params, so the
				// take-photo cell falls back to a size-by-size square.
				if (params == null)
				{
					params = new AbsListView.LayoutParams(size, size);
				}
				
				itemView.setLayoutParams(params);
				
				// The outer listener is read at click time, so setOnTakePhotoClickListener may be
				// called after the cell exists.
				itemView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (mOnTakePhotoClickListener != null)
						{
							mOnTakePhotoClickListener.onClick(v);
						}
					}
				});
			}
			convertView = itemView;
		}

		if (itemViewType == ITEM_TYPE_IMAGE)
		{
			ImageMediaInfo info = (ImageMediaInfo) getItem(position);
			
			if (info != null)
			{
				ViewHolder holder = (ViewHolder) convertView.getTag();
				
				String path = info.getFile();
				
				// An empty path becomes a null URI, which makes the loader show the empty-URI
				// drawable instead of requesting a bare file URI.
				if (!StringUtils.isEmpty(path))
				{
					path = "file://" + path;
				} else
				{
					path = null;
				}

				ImageViewAware aware = new ImageViewAware(holder.imgThumb, true);

				ImageLoader.getInstance().displayImage(path, aware, mOptions);
				
				Log.d("Decode", "rotation : " + info.getOrientation());
				
				// Check icon and mask are rebound from the id list every time, because a recycled
				// cell may still show another image's state.
				if (mSelectedImageIdList.contains(info.getId()))
				{
					holder.imgCheck.setImageResource(R.drawable.checked);
					
					holder.imgMask.setVisibility(View.VISIBLE);
				} else
				{
					holder.imgCheck.setImageResource(R.drawable.unchecked);
					
					holder.imgMask.setVisibility(View.INVISIBLE);
				}

				// Tags are refreshed on each bind so a recycled check button toggles the image it
				// now shows, not the one it was built for.
				holder.imgCheck.setTag(info);
				holder.imgCheck.setTag(R.string.app_name, holder);
				
			}
		}

		return convertView;
	}

	static class ViewHolder
	{
		ImageView imgThumb;
		ImageView imgCheck;
		ImageView imgMask;
	}
}
