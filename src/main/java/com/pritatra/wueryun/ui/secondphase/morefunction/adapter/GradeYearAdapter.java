/*
 * Lists YearInfo names for choosing a school year and colors the selected one differently. setData
 * replaces the list, setSelectedIndex moves the highlight, and both ask the list view to redraw.
 * Recycled rows keep their TextView in a ViewHolder tag.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.grade.YearInfo;

import java.util.List;

/**
 * 学年列表适配器, 当前选中的学年高亮
 */
public class GradeYearAdapter extends BaseAdapter {

    private Activity mContext;

    private List<YearInfo> mDataList;

    /**
     * -1 means no year is highlighted; the index is kept when setData brings a new list.
     */
    private int mSelectedIndex = -1;

    public GradeYearAdapter(Activity context) {
        mContext = context;
    }

    public void setData(List<YearInfo> dataList) {
        mDataList = dataList;
        // The list is kept by reference, so later edits to it need another setData or
        // notifyDataSetChanged.
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null before the first setData, which shows as an empty list.
        return mDataList != null ? mDataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_grade_year, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_Year_Name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        YearInfo info = mDataList.get(position);
        holder.tvName.setText(info.getName());
        // Every bind sets the color again, so a recycled row that was highlighted loses it when
        // reused at another position.
        holder.tvName.setTextColor(position == mSelectedIndex ? 0xff97d521 : 0xff333333);
        return convertView;
    }

    static class ViewHolder {
        TextView tvName;
    }
}
