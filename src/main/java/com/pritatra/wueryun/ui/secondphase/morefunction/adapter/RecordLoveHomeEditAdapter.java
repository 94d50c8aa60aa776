/*
 * Shows a list of photo rows, each with an image, a delete button and a caption field, and adds
 * one trailing add-photo slot while fewer than mTotalCount photos are held. Captions are not kept
 * in the items while editing. They live in map, keyed by row position: the TextWatcher writes to
 * it, getView reads it back into recycled rows, and delete re-keys it. getOverList then copies the
 * captions into the items and sets their sort numbers. setData or addData is expected to supply
 * the list before rows are drawn.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RecordLoveHomeEditAdapter extends BaseAdapter {
	
	private Context mContext;
	
	/**
	 * Chooses which preset caption a lone row gets, and is copied as the sort number when exactly
	 * one photo is returned.
	 */
	private int mSortNum;
	
	private List<RecordImageWordInfo> mDataList;
	
	/**
	 * Photo limit; the add slot appears only while the list is shorter than this.
	 */
	private int mTotalCount;
	
	private DisplayImageOptions mOptions;
	
	private OnAddPhotoClickListener mOnAddPhotoClickListener;
	
	/**
	 * Position of the caption field last touched, or -1 for none; getView gives focus back to it
	 * after each notifyDataSetChanged rebuild.
	 */
	private Integer mIndex =-1;
	/**
	 * Gates the one-time preset captions; cleared by the first getView or by setData when an item
	 * already has content.
	 */
	private boolean mIsFirstLoad;
	
	/**
	 * Caption per row, keyed by the position as a decimal string, so text survives view recycling.
	 */
	private Map<String,String> map = new HashMap<String, String>(); 

	public RecordLoveHomeEditAdapter(Activity context, int totalCount, int sortNum){
		mContext = context;
		mTotalCount = totalCount;
		mSortNum = sortNum;
		mIsFirstLoad = true;
		// The same avatar drawable covers empty paths, loading and failures, and images are cached
		// in memory and on disk.
		mOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.default_avatar) 
		.showImageOnLoading(R.drawable.default_avatar)
		.showImageOnFail(R.drawable.default_avatar)
		.cacheOnDisk(true)
		.cacheInMemory(true)
		.build();
	}
	
	public void setOnAddPhotoClickListener(OnAddPhotoClickListener listener){
		mOnAddPhotoClickListener = listener;
	}

	public void setData(List<RecordImageWordInfo> dataList){
		mDataList = dataList;
		// Captions that the items carry (a list saved from getOverList) go back into their rows
		// and take the place of the default text.
		for(int i = 0; i < dataList.size(); i++){
			// Any item that arrives with content turns off the preset captions, so saved text is
			// not overwritten.
			if(dataList.get(i).getContent() != null){
				map.put(String.valueOf(i), dataList.get(i).getContent());
				mIsFirstLoad = false;
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Appends to the current list, creating it on the first call; a null argument only refreshes.
	 */
	public void addData(List<RecordImageWordInfo> dataList){
		if(mDataList == null){
			mDataList = new ArrayList<RecordImageWordInfo>();
		}
		if(dataList != null){
			mDataList.addAll(dataList);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		int count = mDataList != null ? mDataList.size() : 0;
		// Example: one photo with a limit of 2 gives a count of 2, and row 1 is the add slot; at
		// two photos the count stays 2 and no slot is shown.
		if(count < mTotalCount){
			count ++;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Only valid below mDataList.size(); getView never asks for the add slot position.
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_record_love_home_edit, null);
			holder = new ViewHolder();
			holder.imgPhoto = (ImageView) convertView.findViewById(R.id.img_Photo);
			holder.imgPhotoDel = (ImageView) convertView.findViewById(R.id.img_Photo_Del);
			holder.etContent = (EditText) convertView.findViewById(R.id.et_content);

			holder.imgPhoto.setOnClickListener(mOnClickListener);
			holder.imgPhotoDel.setOnClickListener(mOnClickListener);
			holder.etContent.setOnTouchListener(mOnTouchListener);
			// A watcher is attached once per inflated view, and it reads the row from the field's
			// tag at change time, so a recycled view writes to the row it is currently bound to.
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
					if(s != null){
						int position = (Integer) holder.etContent.getTag(); 
						String old = map.get(String.valueOf(position));
						// The setText in getView also fires this callback; because the text then
						// equals the stored value, nothing is put and notifyDataSetChanged is not
						// called again, which stops a refresh loop. An empty field with no entry
						// counts as equal, so no empty entry is created.
						if(!s.toString().equals(old == null ? "" : old)){
							map.put(String.valueOf(position), s.toString());
							notifyDataSetChanged();
						}
					}
				}
			});
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows come in three kinds: a photo, the add slot at index size, and hidden filler.
		if(position < mDataList.size()){//photo
			holder.imgPhotoDel.setVisibility(View.VISIBLE);
			holder.etContent.setVisibility(View.VISIBLE);
			holder.imgPhoto.setVisibility(View.VISIBLE);
			RecordImageWordInfo imageInfo = (RecordImageWordInfo) getItem(position);
			// Type 1 loads through the image host prefix, and type 2 loads as a local file; any
			// other type leaves the ImageView as it is.
			if(imageInfo.getFromType() == 1){//net
				ImageLoader.getInstance().displayImage("http://images.example" + imageInfo.getImgPath(),
						holder.imgPhoto, mOptions);
			}else if(imageInfo.getFromType() == 2){//local
				ImageLoader.getInstance().displayImage("file://" + imageInfo.getImgPath(),
						holder.imgPhoto, mOptions);
			}
			holder.imgPhoto.setBackgroundResource(R.drawable.transparent_drawable);
		}else{
			// The add slot shows a transparent image over the add-button background and keeps its
			// caption field visible.
			if(position == mDataList.size() && mDataList.size() < mTotalCount){
				holder.imgPhotoDel.setVisibility(View.INVISIBLE);
				holder.imgPhoto.setVisibility(View.VISIBLE);
				holder.imgPhoto.setImageResource(R.drawable.transparent_drawable);
				holder.imgPhoto.setBackgroundResource(R.drawable.btn_add_blue);
				holder.etContent.setVisibility(View.VISIBLE);
			}else{
				holder.imgPhotoDel.setVisibility(View.INVISIBLE);
				holder.imgPhoto.setVisibility(View.INVISIBLE);
				holder.etContent.setVisibility(View.INVISIBLE);
			}
		}	
		
		// Runs once. With a count of 1 the preset depends on mSortNum (1 or 2, otherwise none).
		// With a count of 2, rows 0 and 1 each get their own fixed preset.
		if(mIsFirstLoad){
			mIsFirstLoad = false;
			if(getCount() == 1){
				if(mSortNum == 1){
					map.put("0", "我的妈妈是世界上最漂亮的妈妈，我爱你妈妈！");
				}else if(mSortNum == 2){
					map.put("0", "我的爸爸是世界上力气最大的爸爸，他可以一只手把我扛起来！");
				}
				
			}else if(getCount() == 2){
				map.put("0", "我的爸爸是世界上力气最大的爸爸，他可以一只手把我扛起来！");
				map.put("1", "我的妈妈是世界上最漂亮的妈妈，我爱你妈妈！");
			}
		}
		// The position tags are read back by the click listener, the touch listener and the
		// TextWatcher.
		holder.imgPhotoDel.setTag(position);
		holder.imgPhoto.setTag(position);
		holder.etContent.setTag(position);
		// Limits captions to 110 characters.
		holder.etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(110)});  
		// Every bound field loses focus, and only the row held in mIndex regains it.
		holder.etContent.clearFocus();
		if(mIndex != -1 && mIndex == position){
			holder.etContent.requestFocus();
		}
		if(map.get(String.valueOf(position)) != null){
			String temp = map.get(String.valueOf(position));
			holder.etContent.setText(temp);
			// Puts the cursor at the end of the restored text.
			holder.etContent.setSelection(temp.length());
		}else{
			holder.etContent.setText("");
		}
		return convertView;
	}
	
	/**
	 * Copies each caption whose key falls inside the list into that item, then numbers the rows: a
	 * single photo takes mSortNum, and two photos take "1" and "2". Other sizes keep their sort
	 * numbers. It returns the adapter's own list object.
	 */
	public  List<RecordImageWordInfo>  getOverList(){
		Iterator<String> it =  map.keySet().iterator();
		while(it.hasNext()){
			String key = it.next();
			String value = map.get(key);
			// The key equal to size belongs to the add slot, so text typed there is dropped.
			if(Integer.parseInt(key)<mDataList.size()){
				mDataList.get(Integer.parseInt(key)).setContent(value);
			}
		}
		int size = mDataList.size();
		if(size == 1){
			mDataList.get(0).setSortNum(String.valueOf(mSortNum));
		}else if(size == 2){
			mDataList.get(0).setSortNum(1 + "");
			mDataList.get(1).setSortNum(2 + "");
		}
		return mDataList;
	}
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) { 
			int position = (Integer) v.getTag();
			if(v.getId() == R.id.img_Photo){
				// The add slot's position equals the photo count.
				if(position == mDataList.size()){//add photo
					if(mOnAddPhotoClickListener != null){
						mOnAddPhotoClickListener.onAddPhoto();
					}
				}else{//show img
					Intent intent = new Intent();
					intent.setClass(mContext, ImagePagerActivity.class);
					// Builds the pager input from every photo. Remote paths get the host prefix,
					// and local paths are passed without the file scheme.
					ImageMediaInfo[] list = new ImageMediaInfo[mDataList.size()];
					for(int i = 0; i < list.length; i++){
						ImageMediaInfo imageInfo = new ImageMediaInfo();
						if(mDataList.get(i).getFromType() == 1){
							imageInfo.setFile("http://images.example" + mDataList.get(i).getImgPath());
						}else{
							imageInfo.setFile(mDataList.get(i).getImgPath());
						}
						list[i] = imageInfo;
					}
					intent.putExtra("image_media_list", list);
					// Opens the pager at the photo that was tapped.
					intent.putExtra("image_index", position);
					mContext.startActivity(intent);
				}
			}else if(v.getId() == R.id.img_Photo_Del){
				if(position < mDataList.size()){
					mDataList.remove(position);
					// Later rows move up one place, so captions are re-keyed to match. Example:
					// with keys 0, 1 and 2, deleting row 1 keeps 0, drops 1 and moves 2 to 1.
					Map<String,String> shifted = new HashMap<String, String>();
					for(Map.Entry<String,String> e : map.entrySet()){
						int key = Integer.parseInt(e.getKey());
						if(key < position){
							shifted.put(e.getKey(), e.getValue());
						}else if(key > position){
							shifted.put(String.valueOf(key - 1), e.getValue());
						}
					}
					map = shifted;
					// Notifies subscribers on the shared bus with a RecordPhotoSelectEvent built
					// from 8.
					DataManager.getInstance().getBus().post(new RecordPhotoSelectEvent(8));
					notifyDataSetChanged();
				}
			}
		}
	};
	
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Records the row on ACTION_UP and returns false so the EditText still handles the
			// touch itself.
			if(event.getAction() == MotionEvent.ACTION_UP){
				mIndex = (Integer) v.getTag();
			}
			return false;
		}
	};
	
	static class ViewHolder{
		ImageView imgPhoto;
		ImageView imgPhotoDel;
		EditText etContent;
	}
	/**
	 * Called when the add slot is tapped; the host decides how photos are picked.
	 */
	public interface OnAddPhotoClickListener{
		void onAddPhoto();
	}
	
	/**
	 * Counts photos only, without the add slot that getCount may include.
	 */
	public int getPhotoCount(){
		return (mDataList != null) ? mDataList.size() : 0;
	}

}
