/*
 * Lists articles, each row showing a thumbnail loaded from the completed picture address, the
 * title and the date. The list is replaced with setData, extended with addData and shrunk with
 * deleteById, and each of these calls notifyDataSetChanged so the list view redraws.
 */
package com.pritatra.wueryun.ui.column.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.PhotoHelper;
import com.pritatra.wueryun.data.entity.kindergarten.ArticleInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ArticleListAdapter extends BaseAdapter
{
	private Context mContext;
	private DisplayImageOptions mOptions;
	private List<ArticleInfo> mDataList;
	
	public ArticleListAdapter(Context context)
	{
		mContext = context;
		mDataList = new ArrayList<ArticleInfo>();
		// The same placeholder shows while loading, on failure and for an empty address.
		mOptions = new DisplayImageOptions.Builder()
			.cacheOnDisk(true).cacheInMemory(true)
			.showImageForEmptyUri(R.drawable.thumb_blue)
			.showImageOnFail(R.drawable.thumb_blue)
			.showImageOnLoading(R.drawable.thumb_blue)
			.build();
	}
	
	public void setData(List<ArticleInfo> data)
	{
		// The list is always cleared first, so null or an empty list leaves the view empty.
		mDataList.clear();
		if(data != null && data.size() > 0)
		{
			mDataList.addAll(data);
		}
		notifyDataSetChanged();
	}
	
	public void addData(List<ArticleInfo> data)
	{
		if(data != null)
		{
			mDataList.addAll(data);
		}
		notifyDataSetChanged();
	}
	
	public void deleteById(String id)
	{
		if(mDataList != null)
		{
			for(ArticleInfo item: mDataList)
			{
				// Compares the given id with the article id turned into a string, removes only the
				// first match, and breaks out before the for-each would step over the changed
				// list.
				if(id.equals(""+item.getArticleId()))
				{
					mDataList.remove(item);
					break;
				}
			}
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		// Out-of-range positions give null rather than throwing.
		if(mDataList != null && position < mDataList.size())
		{
			return mDataList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if(convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_notice, null);
			holder = new ViewHolder();
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.ImageView_Notice_Icon);
			holder.tvName = (TextView) convertView.findViewById(R.id.TextView_Notice_Name);
			holder.tvTime = (TextView) convertView.findViewById(R.id.TextView_Notice_Time);
			convertView.setTag(holder);
		}
		// Read from the tag in both cases, so a new view and a recycled one are handled alike.
		holder = (ViewHolder) convertView.getTag();
		ArticleInfo info = (ArticleInfo) getItem(position);
		// A null item returns the view as it is, so a recycled view keeps whatever it showed
		// before.
		if(info == null)	return convertView;
		String picUrl = PhotoHelper.complete(info.getPicUrl());
		ImageLoader.getInstance().displayImage(picUrl, holder.imgIcon, mOptions);
		holder.tvName.setText(info.getArticleTitle());
		holder.tvTime.setText(info.getDate());
		return convertView;
	}
	
	static class ViewHolder
	{
		ImageView imgIcon;
		TextView tvName;
		TextView tvTime;
	}
}
