/*
 * Fills a grid of record books, showing each book's name, creation date, cover image, and counts
 * of existing versus due pictures and texts. The cell count is padded to an even number, and
 * padding cells hide their content. A tap on the cover reaches the OnItemClickListener as
 * onItemClick and a tap on the name area as onItemUpdate, each with the cell's position.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.record.RecordBookInfo;
import com.pritatra.wueryun.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RecordAdapter extends BaseAdapter {

	private Activity mContext;

	private List<RecordBookInfo> mDataList;

	private DisplayImageOptions mOptions;

	private OnItemClickListener mOnItemClickListener;

	public RecordAdapter(Activity context) {
		mContext = context;
		// The book placeholder stands in for an empty path, while loading and on failure.
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.my_book)
				.showImageOnLoading(R.drawable.my_book)
				.showImageOnFail(R.drawable.my_book).cacheOnDisk(true)
				.cacheInMemory(true).build();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setData(List<RecordBookInfo> dataList) {
		mDataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = mDataList != null ? mDataList.size() : 0;
		// Example: 3 books give 4 cells; position 3 lies past the list and getView shows it blank.
		return count % 2 != 0 ? count + 1 : count;
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	/**
	 * Typed form of getItem, valid only below the list size, never for the padding cell.
	 */
	public RecordBookInfo getItemAtPosition(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only a fresh inflate creates the holder; after that, both new and recycled views read it
		// from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.grid_item_record, null);
			ViewHolder newHolder = new ViewHolder();
			newHolder.tvBookName = (TextView) convertView
					.findViewById(R.id.tv_Book_Name);
			newHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_Date);
			newHolder.name = convertView.findViewById(R.id.LinearLayout_Name);
			newHolder.imgPage = (ImageView) convertView.findViewById(R.id.Img_Page);
			newHolder.tvPicNum = (TextView) convertView.findViewById(R.id.tv_Pic_Num);
			newHolder.tvTextNum = (TextView) convertView.findViewById(R.id.tv_Text_Num);
			convertView.setTag(newHolder);
		}
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		if (position < mDataList.size()) {					
			RecordBookInfo record = (RecordBookInfo) getItem(position);
			holder.name.setVisibility(View.VISIBLE);
			holder.tvDate.setVisibility(View.VISIBLE);
			holder.imgPage.setVisibility(View.VISIBLE);
			holder.tvBookName.setText(record.getBookName());
			// Counts read existing/due, so 3 images out of 5 show as "3/5".
			holder.tvPicNum.setText(record.getExistImgNum() + "/" + record.getDueImgNum());
			holder.tvTextNum.setText(record.getExistTextNum() + "/" + record.getDueTxtNum());
			if (!StringUtils.isEmpty(record.getCreateTime())) {
				holder.tvDate.setText(record.getCreateTime());
			} else {
				// Cleared explicitly so a recycled cell doesn't keep another book's date.
				holder.tvDate.setText("");
			}
			String url =  BASE_URL+record.getSubjectImgPath();
			ImageLoader.getInstance().displayImage(url, holder.imgPage, mOptions);
			// Listeners are set on every bind so they capture this bind's position, not the one
			// the recycled view had before.
			holder.imgPage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(holder.imgPage,
								position);
					}
				}
			});
			holder.name.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemUpdate(holder.name, position);
					}
				}
			});
		} else {
			// GONE views take no clicks, so listeners left from an earlier bind don't fire on a
			// padding cell.
			holder.name.setVisibility(View.GONE);
			holder.tvDate.setVisibility(View.GONE);
			holder.imgPage.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static final String BASE_URL = "http://photos.example";
	static class ViewHolder {
		TextView tvBookName;
		TextView tvDate;
		View name;
		ImageView imgPage;
		TextView tvPicNum;
		TextView tvTextNum;
	}

	public interface OnItemClickListener {
		/**
		 * 当图片被点击时回调此方法
		 * 
		 * @param view
		 * @param position
		 */
		void onItemClick(View view, int position);

		/**
		 * Called when the name area of a book cell is tapped.
		 */
		void onItemUpdate(View view, int position);
	}
}
