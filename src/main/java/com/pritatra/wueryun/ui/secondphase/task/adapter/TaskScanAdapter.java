/*
 * Binds TaskScanInfo records, a name, time and date each, into recycled ListView rows. setData
 * replaces the list by reference and addData appends to it, creating a list when none exists yet.
 * Both redraw the list, and getCount reports zero until one of them has run.
 */
package com.pritatra.wueryun.ui.secondphase.task.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.task.TaskScanInfo;

import java.util.ArrayList;
import java.util.List;

public class TaskScanAdapter extends BaseAdapter {
    
    private List<TaskScanInfo> mDataList;
    private LayoutInflater mInflater;
    
    public TaskScanAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }
    
    public void setData(List<TaskScanInfo> dataList) {
        mDataList = dataList;
        notifyDataSetChanged();
    }
    
    /**
     * A null batch is ignored apart from the redraw; because setData keeps the caller's list,
     * appending here also grows that list.
     */
    public void addData(List<TaskScanInfo> dataList) {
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
        return mDataList != null ? mDataList.size() : 0;
    }
    
    @Override
    public Object getItem(int position) {
        // Needs a list and an in-range position; with no data set getCount is zero, so the list
        // view makes no such call.
        return mDataList.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        // Child views are looked up once per inflated row and held in a ViewHolder tag, so
        // rebinding a recycled row only sets text.
        if (convertView == null) {
        	convertView = mInflater.inflate(R.layout.list_item_task_scan, null);
            ViewHolder holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_Name);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_Time);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_Date);
            convertView.setTag(holder);
        }
        
        ViewHolder holder = (ViewHolder) convertView.getTag();
        TaskScanInfo taskScanInfo = (TaskScanInfo) getItem(position);
        holder.tvName.setText(taskScanInfo.getName());
        holder.tvTime.setText(taskScanInfo.getTime());
        holder.tvDate.setText(taskScanInfo.getDate());
        
        return convertView;
    }
    
    static class ViewHolder {

    	TextView tvName;
    	TextView tvTime;
    	TextView tvDate;
    }
    

}
