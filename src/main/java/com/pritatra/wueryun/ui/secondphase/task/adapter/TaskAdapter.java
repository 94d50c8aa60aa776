/*
 * Feeds a ListView with task rows, binding each TaskInfo's title, time, user name and read flag
 * into a recycled row. The caller installs a list with setData or appends pages with addData. The
 * list is kept by reference, so later addData calls grow the list the caller passed to setData.
 * setFlag marks one row read in place and redraws.
 */
package com.pritatra.wueryun.ui.secondphase.task.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.task.TaskInfo;

import java.util.ArrayList;
import java.util.List;

public class TaskAdapter extends BaseAdapter {
    
    /**
     * Null until setData or addData runs; getCount treats null as zero rows, but getItem and
     * setFlag need a list.
     */
    private List<TaskInfo> mDataList;
    private LayoutInflater mInflater;
    
    public TaskAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }
    
    public void setData(List<TaskInfo> dataList) {
        mDataList = dataList;
        notifyDataSetChanged();
    }
    
    /**
     * Creates an empty list on first use, so addData works without setData; a null batch adds
     * nothing but still triggers a redraw.
     */
    public void addData(List<TaskInfo> dataList) {
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }
        
        if (dataList != null) {
            mDataList.addAll(dataList);
        }
        
        notifyDataSetChanged();
    }
    
    /**
     * Only a flag of "0" changes, to "1", and only then is a redraw requested; a flag already "1"
     * or any other value is left as is.
     */
    public void setFlag(int position){
        if("0".equals(mDataList.get(position).getFlag())){
            mDataList.get(position).setFlag("1");
            notifyDataSetChanged();
        }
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
        
        // A fresh row is inflated only when there is no view to recycle; its child views are
        // looked up once and cached in a ViewHolder stored as the view's tag.
        if (convertView == null) {
        	convertView = mInflater.inflate(R.layout.list_item_task, null);
            ViewHolder holder = new ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_Task_Title);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_task_Time);
            holder.tvTearcher = (TextView) convertView.findViewById(R.id.tv_task_Teacher);
            holder.imgRedDot = (ImageView) convertView.findViewById(R.id.img_Reddot);
            convertView.setTag(holder);
        }
        
        ViewHolder holder = (ViewHolder) convertView.getTag();
        TaskInfo task = (TaskInfo) getItem(position);
        holder.tvTitle.setText(task.getTitle());
        holder.tvTime.setText(task.getTime());
        holder.tvTearcher.setText(task.getUserName());
        // Visibility is set on each bind because a recycled row may still carry the dot state of
        // the position it showed before.
        if("0".equals(task.getFlag())){
            holder.imgRedDot.setVisibility(View.VISIBLE);
        }else if("1".equals(task.getFlag())){
            holder.imgRedDot.setVisibility(View.GONE);
        }
        
        return convertView;
    }
    
    static class ViewHolder {

    	TextView tvTitle;
    	TextView tvTime;
    	TextView tvTearcher;
    	ImageView imgRedDot;
    }
    

}
