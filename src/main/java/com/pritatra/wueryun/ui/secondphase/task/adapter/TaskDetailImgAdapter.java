/*
 * Shows a task's attached images in an adapter view and opens a full-screen pager when one is
 * tapped. setData installs the list by reference, and getView loads each path through the image
 * loader and records the row position in the ImageView's tag. The shared click listener reads that
 * tag to start ImagePagerActivity at the tapped image, handing it every image in the list.
 */
package com.pritatra.wueryun.ui.secondphase.task.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.PhotoHelper;
import com.pritatra.wueryun.data.entity.image.ImageMediaInfo;
import com.pritatra.wueryun.data.entity.task.TaskDetailImageInfo;
import com.pritatra.wueryun.ui.photo.ImagePagerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TaskDetailImgAdapter extends BaseAdapter {
    
    private List<TaskDetailImageInfo> mDataList;
    private LayoutInflater mInflater;
    /**
     * Kept to build and start the pager intent from the click listener.
     */
    private Context mContext;

    public TaskDetailImgAdapter(Context context) {
    	mInflater = LayoutInflater.from(context);
    	this.mContext = context;
    }
    
    public void setData(List<TaskDetailImageInfo> dataList) {
    	mDataList = dataList;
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
        
        if (convertView == null) {
        	convertView = mInflater.inflate(R.layout.list_item_task_detail_img, null);
            ViewHolder holder = new ViewHolder();
            holder.imgPhoto = (ImageView) convertView.findViewById(R.id.ImageView_Photo);
            // One listener instance serves all rows; it is already set when getView first runs
            // because field initializers complete during construction.
            holder.imgPhoto.setOnClickListener(mOnClickListener);
            convertView.setTag(holder);
        }
        
        ViewHolder holder = (ViewHolder) convertView.getTag();
        TaskDetailImageInfo taskDetailImageInfo = (TaskDetailImageInfo) getItem(position);
        ImageLoader.getInstance().displayImage(PhotoHelper.complete(taskDetailImageInfo.getPath()), holder.imgPhoto);
        // Rewritten on each bind so a recycled view reports its current position, not the one it
        // was created for; the click handler unboxes this tag as an int.
        holder.imgPhoto.setTag(position);

        return convertView;
    }
    
    static class ViewHolder {
        
        ImageView imgPhoto;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
    	@Override
    	public void onClick(View v) {
    		final int tag = (int)v.getTag();
    		switch (v.getId()) {
				case R.id.ImageView_Photo:  //查看图片
					Intent intent = new Intent();
					intent.setClass(mContext, ImagePagerActivity.class);
					// The pager receives all images, not just the tapped one: with three images
					// and a tap on the second, the array has three entries and image_index is 1.
					ImageMediaInfo[] mediaInfos = new ImageMediaInfo[mDataList.size()];
					for(int i = 0;i < mediaInfos.length;i++) {
						ImageMediaInfo info = new ImageMediaInfo();
						// Each entry's file is a fixed host prefix followed by the stored path.
						info.setFile("http://grow.kinderapp.example" +mDataList.get(i).getPath());
						mediaInfos[i] = info;
					}
					intent.putExtra("image_media_list",mediaInfos);
					intent.putExtra("image_index",tag);
					mContext.startActivity(intent);
					break;
				default:
					break;
    		}
    	}
    };
}
