/*
 * Backs a list view with one row per content item, showing only the item's text. setData swaps in
 * the caller's list, addData appends to the held list, and getView binds each row through a holder
 * stored in the row's tag.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.record.RecordSpecialContentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 故事页文字列表适配器, 每行一段已发布的文字
 */
public class RecordStoryAdapter extends BaseAdapter {

    private Activity mContext;

    private List<RecordSpecialContentInfo> mDataList;

    public RecordStoryAdapter(Activity context) {
        mContext = context;
    }

    /**
     * Keeps the given list itself, not a copy, so later addData calls append into the caller's
     * list. Null is allowed, and getCount then reports 0.
     */
    public void setData(List<RecordSpecialContentInfo> dataList) {
        mDataList = dataList;
        notifyDataSetChanged();
    }

    /**
     * Starts a new list when none is held yet. dataList must not be null, since addAll would
     * throw.
     */
    public void addData(List<RecordSpecialContentInfo> dataList) {
        if (mDataList == null) {
            mDataList = new ArrayList<RecordSpecialContentInfo>();
        }
        mDataList.addAll(dataList);
        notifyDataSetChanged();
    }

    public List<RecordSpecialContentInfo> getContentList() {
        return mDataList;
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
        // The position doubles as the id, so an id changes when items shift after setData or
        // addData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its holder in its tag, so findViewById runs only once per
        // inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_record_story, null);
            holder = new ViewHolder();
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvContent.setText(mDataList.get(position).getContent());
        return convertView;
    }

    static class ViewHolder {
        TextView tvContent;
    }
}
