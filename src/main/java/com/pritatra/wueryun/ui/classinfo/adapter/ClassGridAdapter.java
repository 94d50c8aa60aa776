package com.pritatra.wueryun.ui.classinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.kindergarten.ClassInfo;

import java.util.ArrayList;

/**
 * 班级选择表格, 当前选中的班级高亮
 */
public class ClassGridAdapter extends BaseAdapter {

    private Context mContext;

    private ArrayList<ClassInfo> mDataList;

    private int mSelectedIndex = -1;

    public ClassGridAdapter(Context context, ArrayList<ClassInfo> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_class_grid, null);
            holder = new ViewHolder();
            holder.tvClassName = (TextView) convertView.findViewById(R.id.tv_Class_Name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ClassInfo info = mDataList.get(position);
        holder.tvClassName.setText(info.getClassName());
        holder.tvClassName.setTextColor(position == mSelectedIndex ? 0xff97d521 : 0xff333333);
        return convertView;
    }

    static class ViewHolder {
        TextView tvClassName;
    }
}
