/*
 * Backs a photo grid that holds at most mTotalCount (2) vacation record photos, followed by an add
 * cell while it is below that limit. Callers fill mDataList through setData or addData, and
 * setEditable switches between viewing and editing; each of these rebinds the grid. getView stores
 * each cell's position as a tag on its two image views. One shared click listener reads that tag
 * to report an add request, open the full-screen pager at that photo, or delete the photo and post
 * a RecordPhotoSelectEvent. getOverList returns the list the adapter itself edits, so deletions
 * show up there too.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import java.util.List;

public class RecordVacationAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Photos in display order; null until setData or addData runs, which getCount and
     * getPhotoCount treat as empty. setData keeps the caller's list itself, so addData and
     * deletions change that list.
     */
    private List<RecordImageWordInfo> mDataList;
    /**
     * Upper limit on photos; once the list reaches it, getCount drops the add cell.
     */
    private int mTotalCount;
    /**
     * When true, photos show a delete badge and the add cell shows as a tappable add button.
     */
    private boolean mEditable;
    private DisplayImageOptions mOptions;
    private OnAddPhotoClickListener mOnAddPhotoClickListener;

    public void setOnAddPhotoClickListener(
            OnAddPhotoClickListener onAddPhotoClickListener) {
        this.mOnAddPhotoClickListener = onAddPhotoClickListener;
    }

    /**
     * Starts read-only with a limit of 2. The default avatar drawable stands in while loading, for
     * empty URIs and on load failure, and loaded images are cached in memory and on disk.
     */
    public RecordVacationAdapter(Activity context) {
        this.mContext = context;
        this.mEditable = false;
        this.mTotalCount = 2;
        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_avatar)
                .showImageOnLoading(R.drawable.default_avatar)
                .showImageOnFail(R.drawable.default_avatar).cacheOnDisk(true)
                .cacheInMemory(true).build();
    }

    public void setEditable(boolean editable) {
        this.mEditable = editable;
        notifyDataSetChanged();
    }

    public void setData(List<RecordImageWordInfo> dataList) {
        mDataList = dataList;
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list, creating one first if none was set; a null argument only
     * triggers a rebind.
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
        // Example: 1 photo gives 2 cells (photo + add), and 2 photos give 2 cells (no add). A null
        // list gives 1 cell, and getView treats it as empty.
        int totalCount = mDataList != null ? mDataList.size() : 0;
        // extra cell for the "add photo" button while below the limit
        if (totalCount < mTotalCount) {
            totalCount += 1;
        }
        return totalCount;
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
        // Inflates and wires the listener once per new cell; recycled views reuse the holder
        // stored in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.list_item_record_vacation, null);
            holder = new ViewHolder();
            holder.imgPhoto = (ImageView) convertView
                    .findViewById(R.id.img_Photo);
            holder.imgPhotoDel = (ImageView) convertView
                    .findViewById(R.id.img_Photo_Del);
            holder.imgPhoto.setOnClickListener(mOnClickListener);
            holder.imgPhotoDel.setOnClickListener(mOnClickListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Cells below the photo count show photos, the cell at the count is the add cell, and
        // anything else is hidden.
        int dataSize = getPhotoCount();
        if (position < dataSize) {
            if (mEditable) {
                holder.imgPhotoDel.setVisibility(View.VISIBLE);
            } else {
                holder.imgPhotoDel.setVisibility(View.INVISIBLE);
            }

            holder.imgPhoto.setVisibility(View.VISIBLE);
            RecordImageWordInfo ImageWordInfo = (RecordImageWordInfo) getItem(position);
            // fromType 0/1: image on the server, 2: local file
            if (ImageWordInfo.getFromType() == 1 || ImageWordInfo.getFromType() == 0)
                ImageLoader.getInstance().displayImage(
                        "http://images.example" + ImageWordInfo.getImgPath(),
                        holder.imgPhoto, mOptions);
            else if(ImageWordInfo.getFromType() == 2)
                ImageLoader.getInstance().displayImage(
                        "file://" +ImageWordInfo.getImgPath(),
                        holder.imgPhoto, mOptions);
            // Clears the add-button background that a recycled add cell may still carry.
            holder.imgPhoto.setBackgroundResource(R.drawable.transparent_drawable);
        } else if (position == dataSize && dataSize < mTotalCount) {
            if (mEditable) {
                holder.imgPhotoDel.setVisibility(View.INVISIBLE);
                holder.imgPhoto.setVisibility(View.VISIBLE);
                // Blanks the image so a photo left over from a recycled cell does not cover the
                // add-button background.
                holder.imgPhoto.setImageResource(R.drawable.transparent_drawable);
                holder.imgPhoto.setBackgroundResource(R.drawable.btn_add_blue);
            }else {
                holder.imgPhotoDel.setVisibility(View.INVISIBLE);
                holder.imgPhoto.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.imgPhotoDel.setVisibility(View.INVISIBLE);
            holder.imgPhoto.setVisibility(View.INVISIBLE);
        }
        // The shared click listener reads these tags to know which cell was tapped; they are
        // refreshed on every bind because recycled views change position.
        holder.imgPhotoDel.setTag(position);
        holder.imgPhoto.setTag(position);

        return convertView;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            switch (v.getId()) {
                case R.id.img_Photo:
                    // Tapping the add cell in edit mode only notifies the listener; every other
                    // tap on an image opens the pager.
                    if ((position == getPhotoCount()) && mEditable) {
                        if (mOnAddPhotoClickListener != null) {
                            mOnAddPhotoClickListener.onAddPhoto();
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(mContext, ImagePagerActivity.class);
                        ImageMediaInfo[] images = new ImageMediaInfo[mDataList.size()];
                        for (int i = 0; i < images.length; i++) {
                            ImageMediaInfo imageInfo = new ImageMediaInfo();
                            if (mDataList.get(i).getFromType() == 1 || mDataList.get(i).getFromType() ==0)
                                imageInfo.setFile("http://images.example" + mDataList.get(i).getImgPath());
                            else
                                imageInfo.setFile(mDataList.get(i).getImgPath());
                            images[i] = imageInfo;
                        }
                        intent.putExtra("image_media_list", images);
                        // The pager opens at the tapped photo, since photo cell positions match
                        // list indexes.
                        intent.putExtra("image_index", position);
                        mContext.startActivity(intent);
                    }
                    break;
                case R.id.img_Photo_Del:
                    // Deletion applies only in edit mode and only to a real photo cell; removing a
                    // photo shifts later photos down, and the rebind reassigns their tags.
                    if ((position < mDataList.size()) && mEditable) {
                        mDataList.remove(position);
                        // Posts on the app event bus after the list shrinks; the event carries the
                        // value 5.
                        DataManager.getInstance().getBus().post(new RecordPhotoSelectEvent(5));
                        notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    /**
     * Caches a cell's two image views so getView avoids repeated findViewById calls.
     */
    static class ViewHolder {
        ImageView imgPhoto;
        ImageView imgPhotoDel;
    }

    /**
     * Fired when the add cell is tapped in edit mode; it is optional and skipped when unset.
     */
    public interface OnAddPhotoClickListener {
        void onAddPhoto();
    }

    public List<RecordImageWordInfo> getOverList() {
        return mDataList;
    }

    /**
     * Number of actual photos, excluding the add cell; 0 when no list has been set.
     */
    public int getPhotoCount() {
        return mDataList != null ? mDataList.size() : 0;
    }

}
