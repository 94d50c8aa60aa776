/*
 * Shows album photos in a list whose rows each hold four image slots with a check mark, and tracks
 * which photos are ticked. setData or addData fill the photo list and reset or extend the
 * position-to-checked map. getView maps each row's slots to flat photo indices and stores that
 * index as a view tag. The two click listeners read the tag back to open the image pager or to
 * toggle the tick. The toggle refuses new ticks once getPhotoSelect reaches the limit given to the
 * constructor, and posts a RecordPhotoSelectEvent on each change; getSelectList builds the result
 * from the map.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.image.ImageMediaInfo;
import com.pritatra.wueryun.data.entity.kindergarten.PicItem;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.event.RecordPhotoSelectEvent;
import com.pritatra.wueryun.ui.photo.ImagePagerActivity;
import com.pritatra.wueryun.util.UiUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @description: 相册照片适配器，每行4张，可勾选
 */
public class RecordAlbumDetailAdapter extends BaseAdapter {

	/**
	 * Flat list of photos; the row at position p shows indices 4p to 4p+3.
	 */
	private List<PicItem> mDataList;

	private DisplayImageOptions mOptions;

	// key为照片的position，value为是否选中
	private Map<Integer, Boolean> map = new HashMap<>();

	private Activity mContext;

	/**
	 * Reused by getSelectList, which clears and refills it on each call, so callers always receive
	 * this same list object.
	 */
	private List<ImageMediaInfo> mSelectList;

	// 允许选取的记录照片最多的张数
	private int mTotalPhotoCount;

	public RecordAlbumDetailAdapter(Activity context, int totalPhotoCount) {
		mContext = context;
		mTotalPhotoCount = totalPhotoCount;
		mSelectList = new ArrayList<>();
		// One placeholder drawable covers loading, an empty URI and failure; loaded images are
		// cached in memory and on disk.
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnLoading(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar).cacheOnDisk(true)
				.cacheInMemory(true).build();
	}

	/**
	 * Replaces the photos and resets every tick to false, so a new list never inherits ticks by
	 * position. A null or empty list leaves the map empty.
	 */
	public void setData(List<PicItem> beans) {
		mDataList = beans;
		map.clear();
		if (mDataList != null && mDataList.size() > 0) {
			for (int i = 0; i < mDataList.size(); i++) {
				map.put(i, false);
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Appends photos and adds unticked map entries only for the new indices, keeping earlier
	 * ticks. For example, 8 existing photos plus 5 new ones add keys 8 to 12. A null list only
	 * refreshes.
	 */
	public void addData(List<PicItem> list) {
		if (mDataList == null) mDataList = new ArrayList<>();
		int oldCount = mDataList.size();
		if (list != null) {
			mDataList.addAll(list);
			if (mDataList.size() > oldCount) {
				for (int i = oldCount; i < mDataList.size(); i++) {
					map.put(i, false);
				}
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Counts rows, not photos. For example, 9 photos give 9/4 = 2 with remainder 1, so 3 rows;
		// 0 photos or a null list give 0.
		int count = mDataList != null ? mDataList.size() : 0;
		int mod = count % 4;
		int result = count / 4;
		if (mod > 0)
			result += 1;
		return result;
	}

	@Override
	public Object getItem(int position) {
		// Indexes the flat photo list, so position here is a photo index, not a row index.
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_record_photo, null);
			holder.imgStore1 = (ImageView) convertView
					.findViewById(R.id.ImageView_Store_Photo1);
			holder.imgStore2 = (ImageView) convertView
					.findViewById(R.id.ImageView_Store_Photo2);
			holder.imgStore3 = (ImageView) convertView
					.findViewById(R.id.ImageView_Store_Photo3);
			holder.imgStore4 = (ImageView) convertView
					.findViewById(R.id.ImageView_Store_Photo4);

			// Listeners are attached once, when the row view is created. Which photo a click
			// refers to comes from the tag that is set on every bind below.
			holder.imgStore1.setOnClickListener(mOnClickListener);
			holder.imgStore2.setOnClickListener(mOnClickListener);
			holder.imgStore3.setOnClickListener(mOnClickListener);
			holder.imgStore4.setOnClickListener(mOnClickListener);

			holder.imgArr = new ImageView[] { holder.imgStore1,
					holder.imgStore2, holder.imgStore3, holder.imgStore4 };

			holder.imgCheckArr = new ImageView[4];

			holder.imgCheckArr[0] = (ImageView) convertView
					.findViewById(R.id.ImageView_Store_Check1);
			holder.imgCheckArr[1] = (ImageView) convertView
					.findViewById(R.id.ImageView_Store_Check2);
			holder.imgCheckArr[2] = (ImageView) convertView
					.findViewById(R.id.ImageView_Store_Check3);
			holder.imgCheckArr[3] = (ImageView) convertView
					.findViewById(R.id.ImageView_Store_Check4);

			holder.imgCheckArr[0].setOnClickListener(mOnCheckClickListener);
			holder.imgCheckArr[1].setOnClickListener(mOnCheckClickListener);
			holder.imgCheckArr[2].setOnClickListener(mOnCheckClickListener);
			holder.imgCheckArr[3].setOnClickListener(mOnCheckClickListener);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 根据position判断图片是否显示，可显示的赋图，超出数据的隐藏
		int img_count = 4;

		for (int i = 0; i < img_count; i++) {
			// Flat photo index for slot i. With 9 photos, row 2 puts index 8 in slot 0 and hides
			// slots 1 to 3.
			int realIndex = position * img_count + i;

			if (realIndex < mDataList.size()) {
				holder.imgArr[i].setVisibility(View.VISIBLE);
				holder.imgCheckArr[i].setVisibility(View.VISIBLE);
				// 设置时，设置真实的位置
				PicItem bean = mDataList.get(realIndex);
				String url = "http://photos.example" + bean.getPicUrl();
				ImageLoader.getInstance().displayImage(url, holder.imgArr[i],
						mOptions);
				
				// Unboxes the map value, so every shown index needs an entry; setData and addData
				// create one per photo.
				if (map.get(realIndex)) {
					holder.imgCheckArr[i]
							.setImageResource(R.drawable.checked);
				} else {
					holder.imgCheckArr[i]
							.setImageResource(R.drawable.unchecked);
				}

				// 赋值findviewbyid中产生的图片对应的position
				holder.imgArr[i].setTag(R.string.app_name, realIndex);
				// Tags are rewritten on each bind because a recycled row view would otherwise
				// still point at the photos of its previous row.
				holder.imgCheckArr[i].setTag(R.string.app_name, realIndex);

			} else {
				// INVISIBLE rather than GONE keeps the spacing of the four slots in a last row
				// that is only partly filled.
				holder.imgArr[i].setVisibility(View.INVISIBLE);
				holder.imgCheckArr[i].setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView imgStore1;
		ImageView imgStore2;
		ImageView imgStore3;
		ImageView imgStore4;

		ImageView[] imgArr;
		ImageView[] imgCheckArr;
	}

	/**
	 * Opens the pager with every photo in the list, not only this row's, and uses the tapped
	 * photo's flat index as the start position.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// 标志唯一性
			Integer index = (Integer) v.getTag(R.string.app_name);
			// 跳转到图片详情
			ImageMediaInfo[] medias = new ImageMediaInfo[mDataList.size()];
			for (int i = 0; i < medias.length; i++) {
				ImageMediaInfo info = new ImageMediaInfo();
				info.setFile("http://photos.example"
						+ mDataList.get(i).getPicUrl());
				medias[i] = info;
			}

			Intent intent = new Intent();
			intent.setClass(mContext, ImagePagerActivity.class);
			intent.putExtra("image_media_list", medias);

			intent.putExtra("image_index", index);
			mContext.startActivity(intent);

		}
	};

	private View.OnClickListener mOnCheckClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// 图片index和选中标志同步
			int index = (Integer) v.getTag(R.string.app_name);
			// A missing entry counts as unticked, so it falls into the selection branch.
			Boolean bool = map.get(index);

			if (bool != null && bool) {
				// 当点击的是已勾选的图片时，取消勾选，允许remove一项
				map.put(index, false);
				// Unticking has no limit check; every change posts the same event and redraws, so
				// the check images follow the map.
				DataManager.getInstance().getBus()
						.post(new RecordPhotoSelectEvent(7));
				notifyDataSetChanged();

			} else {
				// 当点击的是未选的控件时，先判断是否超出允许的选择的最多项数
				if (getPhotoSelect() >= mTotalPhotoCount) {
					// A new tick is blocked once the count equals or exceeds the limit. For
					// example, with a limit of 3 and 3 photos ticked, a fourth tap only shows this
					// toast.
					UiUtils.toast(mContext, false, "最多只能选"+mTotalPhotoCount+"张");
					return;

				} else {
					// 该项未被选，且没超出最大选择项
					map.put(index, true);
					DataManager.getInstance().getBus()
							.post(new RecordPhotoSelectEvent(7));
					notifyDataSetChanged();
					return;
				}
			}
		}
	};

	/**
	 * @description:记录选择相册的照片数量有几张
	 */
	public int getPhotoSelect() {
		// Counts true values across the whole map, so ticks in every row count toward the limit,
		// not only those in visible rows.
		int count = 0;
		Iterator<Map.Entry<Integer, Boolean>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, Boolean> entry = it.next();
			Integer key = entry.getKey();
			Boolean val = entry.getValue();
			if (val != null && val) {
				count++;
			}
		}
		return count;

	}

	public List<ImageMediaInfo> getSelectList() {
		// Entries come out in the HashMap's iteration order, which need not match list order. Each
		// entry copies the stored photo path together with its width and height.
		mSelectList.clear();
		Iterator<Map.Entry<Integer, Boolean>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, Boolean> entry = it.next();
			Integer key = entry.getKey();
			Boolean val = entry.getValue();
			if (val != null && val) {
				ImageMediaInfo info = new ImageMediaInfo();
				info.setFile(mDataList.get(key).getPicUrl());
				info.setWidth(mDataList.get(key).getWidth());
				info.setHeight(mDataList.get(key).getHeight());
				mSelectList.add(info);
			}
		}

		return mSelectList;
	}

}
