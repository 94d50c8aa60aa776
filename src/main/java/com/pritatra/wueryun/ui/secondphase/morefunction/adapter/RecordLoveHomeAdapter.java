/*
 * Shows picture-and-text entries that switch between a read-only text view and an editable field
 * with a delete icon. Typed text is held in a map keyed by entry id rather than in the beans, so
 * it survives row recycling; getOverList writes it back into the beans. A touch listener remembers
 * which field was tapped last, so getView can give it focus again after each refresh. Tapping a
 * photo opens the image pager over only the entries that have pictures. Deleting clears the
 * entry's picture path and posts a RecordPhotoSelectEvent.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.image.ImageMediaInfo;
import com.pritatra.wueryun.data.entity.record.RecordImageWordInfo;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.event.RecordPhotoSelectEvent;
import com.pritatra.wueryun.ui.photo.ImagePagerActivity;
import com.pritatra.wueryun.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description: 图文条目适配器，可切换展示与编辑模式
 */
public class RecordLoveHomeAdapter extends BaseAdapter {

	private List<RecordImageWordInfo> mDataList;

	private Context mContext;

	/**
	 * Starts false; setEditable switches it and redraws every row.
	 */
	private boolean mEditable;

	private DisplayImageOptions mOptions;

	// key为条目id，value为输入的文字
	private Map<String, String> map = new HashMap<>();

	// 用于打开editText弹起软键盘，获取焦点
	private Integer mIndex = -1;

	public RecordLoveHomeAdapter(Activity context) {
		mContext = context;
		mEditable = false;
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnLoading(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar).cacheOnDisk(true)
				.cacheInMemory(true).build();
	}

	/**
	 * @param isEdit
	 *            : true 可编辑可删除 - - false 仅展示
	 */
	public void setEditable(boolean isEdit) {
		mEditable = isEdit;
		notifyDataSetChanged();
	}

	public void setData(List<RecordImageWordInfo> beans) {
		mDataList = beans;
		// Seeds the map with each entry's saved content. The map is not cleared here, so ids from
		// an earlier list stay in it.
		if (mDataList != null && mDataList.size() > 0) {
			int size = mDataList.size();
			for (int i = 0; i < size; i++) {
				map.put(mDataList.get(i).getId(), mDataList.get(i).getContent());
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_record_love_home, null);

			holder.imgPhoto = (ImageView) convertView
					.findViewById(R.id.img_Photo);
			holder.imgPhotoDel = (ImageView) convertView
					.findViewById(R.id.img_Photo_Del);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.etContent = (EditText) convertView
					.findViewById(R.id.et_content);

			holder.imgPhoto.setOnClickListener(mOnClickListener);
			holder.imgPhotoDel.setOnClickListener(mOnClickListener);

			holder.etContent.setOnTouchListener(mOnTouchListener);

			// 设置记录值
			// 这里view是从convertView中查出来的,
			final ViewHolder viewHolder = holder;
			holder.etContent.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (s != null) {

						// The position is read from the tag when the text changes, because a
						// recycled row's field moves between positions.
						int index = (Integer) viewHolder.etContent.getTag();
						String id = mDataList.get(index).getId();
						String old = map.get(id);
						// Only a real change is stored and triggers a refresh. The refresh calls
						// setText on the field again with the stored value, which fires this
						// watcher once more. Because the text then equals the map value, no second
						// refresh follows. A null map value compares as empty text.
						if (!s.toString().equals(old == null ? "" : old)) {
							map.put(id, s.toString());
							notifyDataSetChanged();
						}
					}
				}

			});

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		RecordImageWordInfo info = (RecordImageWordInfo) getItem(position);
		String url = "http://photos.example" + info.getImgPath();
		ImageLoader.getInstance().displayImage(url, holder.imgPhoto, mOptions);
		// The text view shows the bean's content, which is only updated from the map by
		// getOverList; the edit field shows the map value set below.
		holder.tvContent.setText(info.getContent());

		if (mEditable) {
			if (StringUtils.isEmpty(info.getImgPath())) {
				// 可编辑 图片地址为空 --不可删除
				holder.imgPhotoDel.setVisibility(View.GONE);

			} else {
				// 可编辑 图片地址非空 -- 可删除
				holder.imgPhotoDel.setVisibility(View.VISIBLE);

			}

			// 设置可编辑模式
			holder.etContent.setVisibility(View.VISIBLE);
			holder.tvContent.setVisibility(View.GONE);

		} else {

			// 不可编辑 -- 不可删除
			holder.imgPhotoDel.setVisibility(View.INVISIBLE);

			// 设置展示模式
			holder.etContent.setVisibility(View.GONE);
			holder.tvContent.setVisibility(View.VISIBLE);

		}

		// The tags must be set before the setText call below. setText fires the watcher, which
		// reads the tag to choose the entry id, so a recycled field would otherwise compare its
		// text against the previous row's entry.
		holder.imgPhotoDel.setTag(position);
		holder.imgPhoto.setTag(position);
		holder.etContent.setTag(position);

		// Caps input at 110 characters.
		holder.etContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(110)});
		// Focus is cleared on every bind and requested only for the row tapped last, so after a
		// refresh focus stays on the field being edited.
		holder.etContent.clearFocus();
		if (mIndex != -1 && mIndex == position) {
			holder.etContent.requestFocus();
		}

		if (map.get(info.getId()) != null) {
			String value = map.get(info.getId());
			holder.etContent.setText(value);
			// Puts the cursor at the end of the restored text.
			holder.etContent.setSelection(value.length());
		} else {
			holder.etContent.setText("");
		}

		return convertView;
	}

	/**
	 * @description:将本页最后输入的文字加入bean中，并返回结果
	 */
	public List<RecordImageWordInfo> getOverList() {
		// Copies each stored text into the entry with the same id and returns the same list
		// object, so the beans are changed in place.
		for (String key : map.keySet()) {
			for (RecordImageWordInfo info : mDataList) {
				if (key.equals(info.getId())) {
					info.setContent(map.get(key));
				}
			}
		}
		return mDataList;
	}

	/**
	 * @description:统计图片地址非空的条目数目
	 */
	public int getPhotoCount(){
		int count = 0;
		// Skips entries whose picture path StringUtils.isEmpty accepts; the photo click uses this
		// count to size its array.
		for (RecordImageWordInfo info : mDataList) {
			if (!StringUtils.isEmpty(info.getImgPath())) {
				count++ ;
			}
		}
		return count;
	}
	
	static class ViewHolder {
		ImageView imgPhoto; // 照片
		ImageView imgPhotoDel; // 删除图标
		TextView tvContent; // 存放文字
		EditText etContent; // 存放文字
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// 标志唯一性
			int index = -1;

			switch (v.getId()) {
			case R.id.img_Photo:
				// 点击图片的时候，判断是否有图片地址，若无 -- 不进入新界面
				index = (Integer) v.getTag();
				if (StringUtils.isEmpty(mDataList.get(index).getImgPath())) {
					return;
				}
				// 跳转到图片详情
				Intent intent = new Intent();
				intent.setClass(mContext, ImagePagerActivity.class);
				// For example, entries 0 (no picture), 1 and 2 (pictures): tapping entry 2 gives
				// an array of 2 and current = 1, because current counts only entries that have
				// pictures.
				ImageMediaInfo[] medias = new ImageMediaInfo[getPhotoCount()];
				int photoIndex = 0;
				int current = 0;
				for (int i = 0; i < mDataList.size(); i++) {
					if (!StringUtils.isEmpty(mDataList.get(i).getImgPath())) {
						if (i == index) {
							current = photoIndex;
						}
						ImageMediaInfo info = new ImageMediaInfo();
						info.setFile("http://photos.example"
								+ mDataList.get(i).getImgPath());
						medias[photoIndex++] = info;
					}
				}
				intent.putExtra("image_media_list", medias);
				intent.putExtra("image_index", current);
				mContext.startActivity(intent);

				break;
			case R.id.img_Photo_Del:

				// 当且仅当可编辑模式时 -- 可删除
				index = (Integer) v.getTag();

				// Deleting only clears the path, so the entry and its text remain, and on redraw
				// the delete icon turns GONE because the path is now empty.
				if (index < mDataList.size() && mEditable) {

					// 删除照片
					mDataList.get(index).setImgPath(null);
					DataManager.getInstance().getBus()
							.post(new RecordPhotoSelectEvent(6));
					notifyDataSetChanged();
				}
				break;

			default:
				break;
			}

		}
	};

	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_UP) {

				// Recorded when the finger lifts; returning false lets the field still handle the
				// touch as usual.
				mIndex = (Integer) v.getTag();

			}
			return false;
		}
	};

}
