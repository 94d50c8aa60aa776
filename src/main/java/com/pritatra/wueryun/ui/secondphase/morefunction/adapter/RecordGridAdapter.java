/*
 * Shows each RecordBookInfo's bookName as one grid cell. setData swaps the list and redraws, and
 * getItemAtPosition returns a cell's record already typed. Cells reuse views through a ViewHolder
 * kept in the tag.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.record.RecordBookInfo;

import java.util.List;

/**
 * 成长档案切换表格, 每格一本档案的名称
 */
public class RecordGridAdapter extends BaseAdapter {

    private Activity mContext;

    /**
     * Null until setData, during which the grid shows no cells.
     */
    private List<RecordBookInfo> mDataList;

    public RecordGridAdapter(Activity context) {
        mContext = context;
    }

    public void setData(List<RecordBookInfo> dataList) {
        mDataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero cells.
        return mDataList != null ? mDataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    /**
     * A typed twin of getItem that spares callers a cast; both read the same list and throw for an
     * index outside it.
     */
    public RecordBookInfo getItemAtPosition(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_record_grid, null);
            holder = new ViewHolder();
            holder.tvBookName = (TextView) convertView.findViewById(R.id.tv_Book_Name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reads the name straight from the list at each bind, so after setData with new books the
        // next redraw shows the new names.
        holder.tvBookName.setText(mDataList.get(position).getBookName());
        return convertView;
    }

    static class ViewHolder {
        TextView tvBookName;
    }
}
