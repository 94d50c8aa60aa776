/*
 * Shows the albumName of each RecordAlbumInfo as one row, with no selection state. setData
 * replaces the list and redraws, and recycled rows keep their TextView in a ViewHolder tag.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.record.RecordAlbumInfo;

import java.util.List;

/**
 * 班级相册列表适配器
 */
public class RecordAlbumAdapter extends BaseAdapter {

    private Activity mContext;

    /**
     * Null until setData; getCount reports 0 in that state instead of throwing.
     */
    private List<RecordAlbumInfo> mDataList;

    public RecordAlbumAdapter(Activity context) {
        mContext = context;
    }

    public void setData(List<RecordAlbumInfo> dataList) {
        // Kept by reference, so later edits to the caller's list need another setData or
        // notifyDataSetChanged to appear.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh view is inflated and searched with findViewById; a reused view gets its
        // holder straight from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_record_album, null);
            holder = new ViewHolder();
            holder.tvAlbumName = (TextView) convertView.findViewById(R.id.tv_Album_Name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RecordAlbumInfo info = mDataList.get(position);
        // Reads the album from the current list at each bind, so the text always matches the data
        // last set.
        holder.tvAlbumName.setText(info.getAlbumName());
        return convertView;
    }

    static class ViewHolder {
        TextView tvAlbumName;
    }
}
