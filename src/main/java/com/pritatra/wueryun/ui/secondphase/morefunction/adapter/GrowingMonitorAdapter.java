/*
 * Shows photo-and-caption records in a list that switches between a read-only mode and an edit
 * mode, where each caption becomes an EditText. Typed text is kept in a map keyed by item id
 * instead of being written into the items, so a recycled row gets back its own item's text when it
 * is rebound; getOverList later copies that text into the items. Tapping a photo opens a pager
 * over only the items that have images. The delete icon clears an item's image path and announces
 * it on the shared event bus, and a touch on a caption records its position so focus can be
 * restored after each refresh.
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
import java.util.Set;

public class GrowingMonitorAdapter extends BaseAdapter {

	private Context mContext;

	private List<RecordImageWordInfo> mDataList;

	private DisplayImageOptions mOptions;

	/**
	 * Starts off; setEditable chooses whether each row shows the TextView or the EditText, then
	 * redraws.
	 */
	private boolean mEditable;
	
	/**
	 * Position of the caption last touched, or -1 until any touch.
	 */
	private Integer mIndex = -1;

	/**
	 * Edited caption per item id. setData seeds it from the items and the text watcher keeps it
	 * current.
	 */
	private Map<String, String> map = new HashMap<String, String>();

	public GrowingMonitorAdapter(Activity context) {
		mContext = context;
		mEditable = false;
		// The default avatar stands in for an empty path, while loading and on failure; images are
		// cached in memory and on disk.
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnLoading(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar).cacheOnDisk(true)
				.cacheInMemory(true).build();
	}

	public void setEditable(boolean editable) {
		mEditable = editable;
		notifyDataSetChanged();
	}

	public void setData(List<RecordImageWordInfo> dataList) {
		mDataList = dataList;
		if (dataList != null && dataList.size() > 0) {
			for (int i = 0, size = dataList.size(); i < size; i++) {
				// The input prompt text is stored as an empty string, so the edit box starts empty
				// instead of holding the prompt as real content.
				if ("请输入内容".equals(dataList.get(i).getContent())) {
					map.put(dataList.get(i).getId(), "");
				} else {
					map.put(dataList.get(i).getId(), dataList.get(i)
							.getContent());
				}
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_growing_monitor, null);
			holder = new ViewHolder();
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
			holder.etContent.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int arg2,
						int arg3) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int arg2,
						int arg3) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// The tag holds the row's current position, set on each bind, so this watcher,
					// created once per inflated row, writes to whichever item the row now shows.
					int index = (Integer) holder.etContent.getTag();
					String id = mDataList.get(index).getId();
					String old = map.get(id);
					// Comparing with the stored text breaks a loop: setText during a bind fires
					// this watcher, and an unchanged value then skips the put and the refresh,
					// while a real edit is stored and rebinds the list.
					if (s != null && !s.toString().equals(old == null ? "" : old)) {
						map.put(id, s.toString());
						notifyDataSetChanged();
					}
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RecordImageWordInfo info = (RecordImageWordInfo) getItem(position);
		ImageLoader.getInstance().displayImage(
				PHOTOBASE + info.getImgPath(), holder.imgPhoto, mOptions);
		holder.tvContent.setText(info.getContent());

		// In edit mode the delete icon appears only when the item has an image; outside edit mode
		// it is INVISIBLE, so it keeps its space.
		if (mEditable) {
			if (StringUtils.isEmpty(info.getImgPath())) {
				holder.imgPhotoDel.setVisibility(View.GONE);
			} else {
				holder.imgPhotoDel.setVisibility(View.VISIBLE);
			}
			holder.etContent.setVisibility(View.VISIBLE);
			holder.tvContent.setVisibility(View.GONE);
		} else {
			holder.imgPhotoDel.setVisibility(View.INVISIBLE);
			holder.etContent.setVisibility(View.GONE);
			holder.tvContent.setVisibility(View.VISIBLE);
		}
		holder.imgPhotoDel.setTag(position);
		holder.imgPhoto.setTag(position);
		holder.etContent.setTag(position);
		holder.etContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(110) });
		// Each refresh (one per keystroke, through the watcher) rebinds the rows and would leave
		// focus wherever it landed, so focus is cleared here and handed back to the touched row
		// below.
		holder.etContent.clearFocus();
		// 找到当前位置的textview 并且设置焦点：
		if (mIndex != -1) {
			if (mIndex == position) {
				holder.etContent.requestFocus();
			}
		}
		// Edit text comes from the map, not the item, and the cursor is placed at the end so
		// typing continues after the restored text.
		if (map.get(info.getId()) != null) {
			String content = map.get(info.getId());
			holder.etContent.setText(content);
			holder.etContent.setSelection(content.length());
		} else {
			holder.etContent.setText("");
		}
		return convertView;
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			if (v.getId() == R.id.img_Photo) {
				// A row without an image opens nothing.
				if (!StringUtils.isEmpty(mDataList.get(position).getImgPath())) {
					Intent intent = new Intent();
					intent.setClass(mContext, ImagePagerActivity.class);
					// The pager gets only items that have images, and the index is the tapped
					// item's rank among them; for items [image, none, image], tapping position 2
					// gives an array of 2 and index 1.
					ImageMediaInfo[] images = new ImageMediaInfo[getPhotoCount()];
					int imageIndex = 0;
					int n = 0;
					for (int i = 0; i < mDataList.size(); i++) {
						if (!StringUtils.isEmpty(mDataList.get(i).getImgPath())) {
							if (i == position) {
								imageIndex = n;
							}
							ImageMediaInfo info = new ImageMediaInfo();
							info.setFile(PHOTOBASE + mDataList.get(i).getImgPath());
							images[n++] = info;
						}
					}
					intent.putExtra("image_media_list", images);
					intent.putExtra("image_index", imageIndex);
					mContext.startActivity(intent);
				}
			} else if (v.getId() == R.id.img_Photo_Del) {
				// Delete keeps the row and only clears its image path, and does nothing outside
				// edit mode.
				if (position < mDataList.size()) {
					if (mEditable) {
						RecordImageWordInfo info = mDataList.get(position);
						info.setImgPath(null);
						DataManager.getInstance().getBus()
								.post(new RecordPhotoSelectEvent(6));
						notifyDataSetChanged();
					}
				}
			}
		}
	};
	
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction()==MotionEvent.ACTION_UP){
				mIndex = (Integer) v.getTag();
			}
			// Returning false lets the EditText handle the touch as usual, so this listener only
			// notes the position.
			return false;
		}
	};

	/**
	 * Writes each mapped caption into the item with the same id and returns the same list, now
	 * holding the edited text; items that were seeded from the prompt come back with an empty
	 * string.
	 */
	public List<RecordImageWordInfo> getOverList() {
		Set<String> set = map.keySet();
		for (String key : set) {
			for (RecordImageWordInfo info : mDataList) {
				if (key.equals(info.getId())) {
					info.setContent(map.get(key));
				}
			}
		}
		return mDataList;
	}

	/**
	 * Counts items with a non-empty image path; the click handler also uses this to size the pager
	 * array.
	 */
	public int getPhotoCount() {
		int count = 0;
		for (RecordImageWordInfo info : mDataList) {
			if (!StringUtils.isEmpty(info.getImgPath())) {
				count++;
			}
		}
		return count;
	}

	private static final String PHOTOBASE = "http://photos.example";
	
	static class ViewHolder {
		ImageView imgPhoto;
		ImageView imgPhotoDel;
		TextView tvContent;
		EditText etContent;
	}
}
