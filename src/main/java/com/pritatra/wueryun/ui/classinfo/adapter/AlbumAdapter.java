/*
 * Binds a list of albums to grid cells showing a cover image, the name with a grayed photo count,
 * and an upload button whose visibility depends on the class's manage flag, the user's role and
 * each album's system flag. setData supplies the list together with the class and column info that
 * clicks later forward, and updateAlbumPhotoCount and getAlbumInfoById find albums in that list by
 * id. One shared click listener reads the row position from a view tag set during binding, then
 * either starts the picture upload screen for a result or opens the album's photo list. The role
 * is read once, when the adapter is built.
 */
package com.pritatra.wueryun.ui.classinfo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.PhotoHelper;
import com.pritatra.wueryun.data.entity.classinfo.AlbumInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ClassInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ColumnInfo;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.ui.classinfo.AlbumActivity;
import com.pritatra.wueryun.ui.classinfo.AlbumPhotoListActivity;
import com.pritatra.wueryun.ui.column.picture.AddPictureActivity;
import com.pritatra.wueryun.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AlbumAdapter extends BaseAdapter {
	private Activity mContext;
	private ClassInfo mClassInfo;
	private ColumnInfo mColumnInfo;
	private List<AlbumInfo> mDataList;
	private DisplayImageOptions mOptions;
	private ForegroundColorSpan mGrayColorSpan = new ForegroundColorSpan(0xFF98ACAC);
	private String mRole;
	
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ignores clicks that arrive after the hosting activity has started finishing.
			if (mContext == null || mContext.isFinishing()) {
				return;
			}
			
			if (v.getId() == R.id.Button_Album_Upload_Photo) {
				// The position tag is rewritten on every bind in getView, so a recycled cell
				// reports the row it currently shows.
				int position = (Integer)v.getTag(R.string.app_name);
				AlbumInfo albumInfo = (AlbumInfo) getItem(position);
				
				Intent intent = new Intent();
				intent.setClass(mContext, AddPictureActivity.class);
				intent.putExtra("album_id", albumInfo.getAlbumId());
				intent.putExtra("type", 1);
				intent.putExtra("task_name", albumInfo.getAlbumName());
				// Started for a result so the host activity receives the upload outcome under its
				// request code.
				mContext.startActivityForResult(intent, AlbumActivity.REQ_CODE_ADD_PIC);
			} else if (v.getId() == R.id.ImageView_Album_Photo) {
				int position = (Integer)v.getTag(R.string.app_name);
				AlbumInfo albumInfo = (AlbumInfo) getItem(position);
				
				Intent intent = new Intent(mContext, AlbumPhotoListActivity.class);
				// The extras go through the Parcelable overload of putExtra, so these entities
				// must implement Parcelable or the cast throws ClassCastException.
				intent.putExtra("class_info", (Parcelable) mClassInfo);
				intent.putExtra("album_info", (Parcelable) albumInfo);
				intent.putExtra("column_info", (Parcelable) mColumnInfo);
				mContext.startActivity(intent);
			}
		}
	};
	
	public AlbumAdapter(Activity context) {
		mContext = context;
		mOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.album_default)
			.showImageOnLoading(R.drawable.album_default)
			.showImageOnFail(R.drawable.album_default)
			.cacheOnDisk(true).cacheInMemory(true).build();
		// Captured once, so a role change after construction is not reflected until a new adapter
		// is built.
		mRole = DataManager.getInstance().getUserInfo().getRole();
	}
	
	/**
	 * mClassInfo must be non-null before the list is drawn, because getView dereferences it for
	 * every cell.
	 */
	public void setData(List<AlbumInfo> dataList, ClassInfo classInfo, ColumnInfo columnInfo) {
		mDataList = dataList;
		mClassInfo = classInfo;
		mColumnInfo = columnInfo;
		notifyDataSetChanged();
	}
	
	/**
	 * Adds the delta to the first album whose id matches, for example 5 photos with a delta of -2
	 * leaves 3. The list is redrawn even when no id matched.
	 */
	public void updateAlbumPhotoCount(String albumId, int deltaCount) {
		if (mDataList != null) {
			for (AlbumInfo info : mDataList) {
				if (info.getAlbumId().equals(albumId)) {
					info.setPicNum(info.getPicNum() + deltaCount);
					break;
				}
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Linear scan that returns null when there is no list or no match.
	 */
	public AlbumInfo getAlbumInfoById(String albumId) {
		if (mDataList != null) {
			for (AlbumInfo info : mDataList) {
				if (info.getAlbumId().equals(albumId)) {
					return info;
				}
			}
		}
		return null;
	}

	@Override
	public int getCount() {
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returning null past the end lets getView probe position + 1 for the last cell without an
		// index check.
		if (mDataList != null && position < mDataList.size()) {
			return mDataList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_album, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.imgPhoto = (ImageView)convertView.findViewById(R.id.ImageView_Album_Photo);
			viewHolder.tvName = (TextView)convertView.findViewById(R.id.TextView_Album_Name);
			viewHolder.tvCount = (TextView)convertView.findViewById(R.id.TextView_Album_Count);
			viewHolder.btnUpload = (Button)convertView.findViewById(R.id.Button_Album_Upload_Photo);
			// Listeners are attached only at inflation, since they read the position from tags
			// instead of capturing it.
			viewHolder.imgPhoto.setOnClickListener(mOnClickListener);
			viewHolder.btnUpload.setOnClickListener(mOnClickListener);
			convertView.setTag(viewHolder);
		}
		
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		AlbumInfo albumInfo = mDataList.get(position);
		// An empty URI makes the loader show album_default through showImageForEmptyUri, replacing
		// any cover left on a recycled view.
		if (StringUtils.isEmpty(albumInfo.getPic())) {
			ImageLoader.getInstance().displayImage("", viewHolder.imgPhoto, mOptions);
		} else {
			ImageLoader.getInstance().displayImage(PhotoHelper.complete(albumInfo.getPic()), viewHolder.imgPhoto, mOptions);
		}
		
		String albumName = StringUtils.getUnnullString(albumInfo.getAlbumName());
		// With name "Trip" and 12 photos the text is "Trip (12)张", and the span from index 4 to
		// the end grays " (12)张".
		SpannableString ss = new SpannableString(albumName + " (" + albumInfo.getPicNum() + ")张");
		ss.setSpan(mGrayColorSpan, albumName.length(), ss.length(), 0);
		viewHolder.tvName.setText(ss);
		viewHolder.imgPhoto.setTag(R.string.app_name, position);
		viewHolder.btnUpload.setTag(R.string.app_name, position);
		// Anyone allowed to manage the class sees the upload button on every album.
		if ("1".equals(mClassInfo.getCanManage())) {
			viewHolder.btnUpload.setVisibility(View.VISIBLE);
		} else if ("3".equals(mRole)) {
			if ("0".equals(albumInfo.getIsSys())) {
				viewHolder.btnUpload.setVisibility(View.VISIBLE);
			} else {
				if (position % 2 == 0) { // 左
					AlbumInfo rightAlbumInfo = (AlbumInfo) getItem(position + 1);
					if (rightAlbumInfo != null && "0".equals(rightAlbumInfo.getIsSys())) {
						viewHolder.btnUpload.setVisibility(View.INVISIBLE);
					} else {
						viewHolder.btnUpload.setVisibility(View.GONE);
					}
				} else { // 右
					AlbumInfo leftAlbumInfo = (AlbumInfo) getItem(position - 1);
					if (leftAlbumInfo != null && "0".equals(leftAlbumInfo.getIsSys())) {
						viewHolder.btnUpload.setVisibility(View.INVISIBLE);
					} else {
						viewHolder.btnUpload.setVisibility(View.GONE);
					}
				}
			}
		} else {
			// Every other role never sees the upload button.
			viewHolder.btnUpload.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Caches the child views found at inflation so rebinding a recycled cell skips findViewById.
	 */
	static class ViewHolder {
		ImageView imgPhoto;
		TextView tvName;
		TextView tvCount;
		Button btnUpload;
	}
}
