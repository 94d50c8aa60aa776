/*
 * Binds a list of ScoreInfo records to rows showing a subject name and a score, inflating each row
 * once and reusing it through a view holder kept in the row's tag. setData swaps in the list and
 * triggers a redraw. Until a list is set, the count is zero.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.grade.ScoreInfo;

import java.util.List;

/** 
 * GradeAdapter.java
 * 
 * 成绩适配器
 */
public class GradeAdapter extends BaseAdapter {

	private Context mContext;
	
	private List<ScoreInfo> mDataList;

	public GradeAdapter(Context context) {
		mContext = context;
	}
	
	public void setData(List<ScoreInfo> dataList) {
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
		// Rows carry no stable ids; every position reports 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView already carries its holder in its tag, so the two findViewById
		// lookups run only when a row is first inflated.
		ViewHoder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_score, null);			
			holder = new ViewHoder();
			holder.tvSubject = (TextView)convertView.findViewById(R.id.tv_Subject);
			holder.tvScore = (TextView)convertView.findViewById(R.id.tv_Score);
			convertView.setTag(holder);
		} else {
			holder = (ViewHoder)convertView.getTag();
		}
		ScoreInfo info = (ScoreInfo) getItem(position);
		holder.tvSubject.setText(info.getSubjectName());
		holder.tvScore.setText(info.getScore());
		return convertView;
	}
	
	static class ViewHoder {
		TextView tvSubject;
		TextView tvScore;
	}
}
