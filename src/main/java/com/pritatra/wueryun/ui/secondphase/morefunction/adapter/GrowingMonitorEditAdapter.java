/*
 * Backs an editable set of photo slots with captions, holding up to totalCount items plus one
 * trailing add cell while there is room. Captions live in a map keyed by slot position; setData
 * fills it from the items, and a text watcher replaced on every bind keeps it current. getOverList
 * writes the captions back into the items and assigns sort numbers. Tapping the add cell calls the
 * registered OnAddPhotoClickListener and tapping a photo opens a pager over every item, while the
 * delete icon removes the item, shifts the captions and posts on the shared event bus.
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

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.image.ImageMediaInfo;
import com.pritatra.wueryun.data.entity.record.RecordImageWordInfo;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.event.RecordPhotoSelectEvent;
import com.pritatra.wueryun.ui.photo.ImagePagerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GrowingMonitorEditAdapter extends BaseAdapter {

	private Context mContext;

	private List<RecordImageWordInfo> mDataList;

	/**
	 * Cap on the number of items; while the list is shorter, getCount adds the add cell.
	 */
	private int mTotalCount;

	private DisplayImageOptions mOptions;
	
	/**
	 * Sort number given to the single item when getOverList finds exactly one.
	 */
	private int mSortNum;
	
	/**
	 * Position of the caption last touched, or -1 until any touch; each bind gives focus back to
	 * that row.
	 */
	private Integer mIndex = -1;
	
	/**
	 * Text is keyed by position string, not item id, so it belongs to a slot; removing an item
	 * shifts the stored text along with the items.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	
	private OnAddPhotoClickListener mOnAddPhotoClickListener;
	
	public GrowingMonitorEditAdapter(Activity context, int totalCount, int sortNum) {
		mContext = context;
		mTotalCount = totalCount;
		mSortNum = sortNum;
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnLoading(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar).cacheOnDisk(true)
				.cacheInMemory(true).build();
	}

	public void setOnAddPhotoClickListener(OnAddPhotoClickListener listener) {
		mOnAddPhotoClickListener = listener;
	}
	
	public void setData(List<RecordImageWordInfo> dataList) {
		mDataList = dataList;
		// Captions that the items carry (a list saved from getOverList) go back into their slots.
		for (int i = 0; i < dataList.size(); i++) {
			if (dataList.get(i).getContent() != null) {
				map.put(String.valueOf(i), dataList.get(i).getContent());
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Appends to the list, creating it if needed. No captions are seeded, so a new item shows
	 * whatever text the map already holds for its position.
	 */
	public void addData(List<RecordImageWordInfo> dataList) {
		if (mDataList == null) {
			mDataList = new ArrayList<RecordImageWordInfo>();
		}
		if (dataList != null) {
			mDataList.addAll(dataList);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = mDataList != null ? mDataList.size() : 0;
		// Example: totalCount 3 with 2 items gives 3 cells, the last being the add cell; with 3
		// items the count stays 3 and no add cell shows.
		if (count < mTotalCount) {
			count++;
		}
		return count;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_growing_monitor_edit, null);
			holder = new ViewHolder();
			holder.imgPhoto = (ImageView) convertView
					.findViewById(R.id.img_Photo);
			holder.imgPhotoDel = (ImageView) convertView
					.findViewById(R.id.img_Photo_Del);
			holder.etContent = (EditText) convertView.findViewById(R.id.et_content);
			holder.imgPhoto.setOnClickListener(mOnClickListener);
			holder.imgPhotoDel.setOnClickListener(mOnClickListener);
			holder.etContent.setOnTouchListener(mOnTouchListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position < mDataList.size()) {
			holder.imgPhotoDel.setVisibility(View.VISIBLE);
			holder.etContent.setVisibility(View.VISIBLE);
			holder.imgPhoto.setVisibility(View.VISIBLE);
			RecordImageWordInfo info = (RecordImageWordInfo) getItem(position);
			// fromType 1 loads from the photo base prefix and fromType 2 loads a local path
			// through the file scheme; other values start no load.
			if(info.getFromType() == 1){			
				ImageLoader.getInstance().displayImage(PHOTOBASE + info.getImgPath(),
						holder.imgPhoto, mOptions);
			}else if(info.getFromType() == 2){
				ImageLoader.getInstance().displayImage("file://"+info.getImgPath(),
						holder.imgPhoto, mOptions);
			}
			// Clears the add-button background a recycled add cell may have left on this view.
			holder.imgPhoto.setBackgroundResource(R.drawable.transparent_drawable);
		} else if (position == mDataList.size() && mDataList.size() < mTotalCount) {
			holder.imgPhotoDel.setVisibility(View.INVISIBLE);
			holder.imgPhoto.setVisibility(View.VISIBLE);
			// The add cell shows the add button as a background with a transparent image on top,
			// which covers any photo left from a recycled view.
			holder.imgPhoto.setImageResource(R.drawable.transparent_drawable);
			holder.imgPhoto.setBackgroundResource(R.drawable.btn_add_blue);
			holder.etContent.setVisibility(View.VISIBLE);
		} else {
			holder.imgPhotoDel.setVisibility(View.INVISIBLE);
			holder.imgPhoto.setVisibility(View.INVISIBLE);
			holder.etContent.setVisibility(View.INVISIBLE);
		}
		holder.imgPhotoDel.setTag(position);
		holder.imgPhoto.setTag(position);
		holder.etContent.setTag(position);
		holder.etContent.setFilters(new InputFilter[] {new InputFilter.LengthFilter(110) } );
		holder.etContent.clearFocus();
		//找到当前位置的textview 并且设置焦点：
		if(mIndex != -1){		
			if(mIndex == position){	
				holder.etContent.requestFocus();
			}		
		}
		// The old watcher comes off before setText, so restoring this slot's text neither writes
		// into the map nor starts another refresh. Text is set only when it differs, which keeps
		// the cursor where it is in the row being typed in.
		if (holder.watcher != null) {
			holder.etContent.removeTextChangedListener(holder.watcher);
		}
		String content = map.get(String.valueOf(position));
		if (content == null) {
			content = "";
		}
		if (!content.equals(holder.etContent.getText().toString())) {
			holder.etContent.setText(content);
			holder.etContent.setSelection(content.length());
		}
		// A new watcher per bind reads the position from the tag at the time of the edit, stores
		// the text under that slot and redraws; text typed in the add cell is stored too, under
		// the key equal to the list size.
		holder.watcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int arg2, int arg3) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int arg2,int arg3) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s != null){
					int index = (Integer)holder.etContent.getTag();
					map.put(String.valueOf(index), s.toString());
					notifyDataSetChanged();
				}
			}
		};
		holder.etContent.addTextChangedListener(holder.watcher);
		return convertView;
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			if (v.getId() == R.id.img_Photo) {
				// A position equal to the list size is the add cell.
				if (position == mDataList.size()) {
					if(mOnAddPhotoClickListener != null){
						mOnAddPhotoClickListener.onAddPhoto();
					}
				} else {
					Intent intent = new Intent();
					intent.setClass(mContext, ImagePagerActivity.class);
					// Every item here has a photo, so the pager index is the position itself;
					// paths with fromType 1 get the photo base prefix, others are passed as they
					// are.
					ImageMediaInfo[] images = new ImageMediaInfo[mDataList.size()];
					for (int i = 0; i < images.length; i++) {
						ImageMediaInfo info = new ImageMediaInfo();
						if(mDataList.get(i).getFromType() == 1){
							info.setFile(PHOTOBASE + mDataList.get(i).getImgPath());
						}else{
							info.setFile(mDataList.get(i).getImgPath());
						}
						images[i] = info;
					}
					intent.putExtra("image_media_list", images);
					intent.putExtra("image_index", position);
					mContext.startActivity(intent);
				}
			} else if (v.getId() == R.id.img_Photo_Del) {
				if (position < mDataList.size()) {
					// Removing shifts later items down one position and makes room for the add
					// cell again; stored text is shifted along with them.
					int oldSize = mDataList.size();
					// Example: captions {0:a, 1:b, 2:c} and a delete at 1. At i=1, c moves to key
					// 1; at i=2, nothing is found at key 3 and key 2 is cleared, giving {0:a,
					// 1:c}. A caption typed in the add cell at key oldSize moves to oldSize-1,
					// where the add cell now sits.
					for (int i = position; i < oldSize; i++) {
						String next = map.remove(String.valueOf(i + 1));
						if (next != null) {
							map.put(String.valueOf(i), next);
						} else {
							map.remove(String.valueOf(i));
						}
					}
					mDataList.remove(position);
					DataManager.getInstance().getBus().post(new RecordPhotoSelectEvent(8));
					notifyDataSetChanged();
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
			// Returning false leaves normal touch handling to the EditText.
			return false;
		}
	};
	
	
	public List<RecordImageWordInfo> getOverList(){	
		Set<String> set = map.keySet(); 
		for(String key:set){
			// Keys at or beyond the list size belong to the add cell, so they are not written into
			// any item.
			if(Integer.parseInt(key)<mDataList.size()){
				mDataList.get(Integer.parseInt(key)).setContent(map.get(key));;
			}
		}
		int size = mDataList.size();
		// A single item gets mSortNum and two items get "1" and "2"; lists of other sizes keep
		// their sort numbers.
		if(size == 1){
			mDataList.get(0).setSortNum(String.valueOf(mSortNum));
		}else if(size == 2){
			mDataList.get(0).setSortNum("1");
			mDataList.get(1).setSortNum("2");
		}
		return mDataList;
	}

	
	/**
	 * Counts items only, not the add cell.
	 */
	public int getPhotoCount() {
		return mDataList != null ? mDataList.size() : 0;
	}

	private static final String PHOTOBASE = "http://photos.example";

	static class ViewHolder {
		ImageView imgPhoto;
		ImageView imgPhotoDel;
		EditText etContent;
		TextWatcher watcher;
	}
	
	/**
	 * Callback for a tap on the add cell, which is how new photos get requested from outside the
	 * adapter.
	 */
	public interface OnAddPhotoClickListener {
		void onAddPhoto();
	}
	
}
