/*
 * Lists students, each with a selection icon, and keeps each row's selected state in a map keyed
 * by list position. setData resets every position to unselected, setStuSelect toggles one row and
 * setStuSelectAll sets all rows at once. getStuSelectList and getStuSelect read the map back as
 * students or as a count. Each change triggers a refresh, so getView redraws the icons from the
 * map.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.record.BatchStudentInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @description: 学生选择列表适配器
 */
public class RecordImageStuAdapter extends BaseAdapter {

	/**
	 * The map's position keys refer to this list, so replacing the list must go through setData to
	 * keep the two in step.
	 */
	private List<BatchStudentInfo> mDataList;

	// key为学生的position，value为是否选中
	private Map<Integer, Boolean> map = new HashMap<>();

	private Context mContext;

	public RecordImageStuAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<BatchStudentInfo> beans) {
		mDataList = beans;
		map.clear();
		if (mDataList != null && mDataList.size() > 0) {
			for (int i = 0; i < mDataList.size(); i++) {
				map.put(i, false);
			}
		}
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

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_record_stu, null);
			holder.imgSelect = (ImageView)convertView.findViewById(R.id.img_select);
			holder.tvName = (TextView)convertView.findViewById(R.id.tv_Name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BatchStudentInfo info = (BatchStudentInfo)getItem(position);
		holder.tvName.setText(info.getName());
		
		// Unboxes the map value; every position has an entry because setData fills one per
		// student.
		if (map.get(position)) {
			holder.imgSelect.setImageResource(R.drawable.selected);
		} else {
			holder.imgSelect.setImageResource(R.drawable.select_null);
		}
		
		return convertView;
	}
	
	/**
	 * Toggles only positions that have an entry; an unknown position is ignored and no refresh
	 * happens.
	 */
	public void setStuSelect(int position) {
		Boolean bool = map.get(position);
		if (bool != null) {
			if (bool) {
				map.put(position, false);
				
			} else {
				map.put(position, true);
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Only changes the values of existing keys, so the set of positions stays as setData created
	 * it.
	 */
	public void setStuSelectAll(boolean selectAll) {
		if (selectAll) {
			for (Integer key : map.keySet()) {
				map.put(key, true);
			}
		} else {
			for (Integer key : map.keySet()) {
				map.put(key, false);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * The result follows the HashMap's iteration order, which need not match list order.
	 */
	public List<BatchStudentInfo> getStuSelectList() {
		List<BatchStudentInfo> resultList = new ArrayList<>();

		Iterator<Map.Entry<Integer, Boolean>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, Boolean> entry = it.next();
			Integer key = entry.getKey();
			Boolean val = entry.getValue();
			if (val != null && val) {
				resultList.add(mDataList.get(key));
			}
		}
		return resultList;
	}
	
	/**
	 * Counts true values, so the result equals the size of getStuSelectList.
	 */
	public int getStuSelect() {
		int count = 0;
		for (Integer key : map.keySet()) {
			if (map.get(key)) count++;
		}
		return count;
	}

	static class ViewHolder {
		ImageView imgSelect;
		TextView tvName;
	}

}
