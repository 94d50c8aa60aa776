/*
 * Lists task comments in a ListView, each row showing the commenter's avatar, name, time and
 * comment text. Data arrives through setData, which keeps the caller's list by reference, or
 * through addData, which appends to it, and each call redraws the list. getView recycles rows
 * through a ViewHolder and hands avatar loading to the Universal Image Loader singleton with one
 * shared set of options.
 */
package com.pritatra.wueryun.ui.secondphase.task.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.PhotoHelper;
import com.pritatra.wueryun.data.entity.task.TaskCommentInfo;
import com.pritatra.wueryun.view.CircleAvatarView;
import com.pritatra.wueryun.view.chat.EmojiTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TaskCommentAdapter extends BaseAdapter {
    
    private List<TaskCommentInfo> mDataList;
    private LayoutInflater mInflater;
    /**
     * Shared by every row: images are cached in memory and on disk, and the default head-portrait
     * drawable stands in while loading, on failure and when the URI is empty.
     */
    private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.pic_head_portrait)
            .showImageOnFail(R.drawable.pic_head_portrait)
            .showImageOnLoading(R.drawable.pic_head_portrait)
            .build();
    
    public TaskCommentAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }
    
    public void setData(List<TaskCommentInfo> dataList) {
        mDataList = dataList;
        notifyDataSetChanged();
    }
    
    /**
     * Lazily creates the backing list, so this works before setData; a null batch appends nothing
     * but still notifies the view.
     */
    public void addData(List<TaskCommentInfo> dataList) {
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }
        
        if (dataList != null) {
            mDataList.addAll(dataList);
        }
        
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        // Zero rows until a list is set, so the list view asks for no items before then.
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
        
        // Caching the four child views in the tag means findViewById runs once per created row,
        // not once per bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_task_comment, null);
            ViewHolder holder = new ViewHolder();
            holder.avatarView = (CircleAvatarView) convertView.findViewById(R.id.CircleAvatarView_Chat_Avatar);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_Name);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_Time);
            holder.tvContent = (EmojiTextView) convertView.findViewById(R.id.tv_Content);
            convertView.setTag(holder);
        }
        
        ViewHolder holder = (ViewHolder) convertView.getTag();
        TaskCommentInfo taskCommentInfo = (TaskCommentInfo) getItem(position);
        // The stored head-image path is passed through PhotoHelper.complete before loading; the
        // loader fills the recycled avatar view asynchronously, showing the placeholder until the
        // image arrives.
        ImageLoader.getInstance().displayImage(PhotoHelper.complete(taskCommentInfo.getHeadImg()), holder.avatarView, mOptions);
        holder.tvName.setText(taskCommentInfo.getUserName());
        holder.tvTime.setText(taskCommentInfo.getTime());
        holder.tvContent.setText(taskCommentInfo.getContext());
        return convertView;
    }
    
    static class ViewHolder {
        
        CircleAvatarView avatarView;
        TextView tvName;
        TextView tvTime;
        EmojiTextView tvContent;
    }
    
}
