/*
 * Lists the pages of a record book. Each row shows the page name, picture and text counts as
 * existing/due, and an edit mark. Tapping a row's info area stamps the book name, class id and
 * book id onto that page and opens an editor activity chosen by the page's ensemble code; unknown
 * codes fall back to the photo-and-text editor. The adapter holds its context as an Activity
 * because the click listener starts activities from it.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.record.RecordPageInfo;
import com.pritatra.wueryun.ui.secondphase.morefunction.v2.RecordActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.v2.RecordCoverActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.v2.RecordCoverCysyActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.v2.RecordCoverYpbyActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.v2.RecordGrowthActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.v2.RecordKinderGartenActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.v2.RecordPhotoActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.v2.RecordPhotoWordActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.v2.RecordProgressPoolActivity;

import java.util.ArrayList;
import java.util.List;

public class RecordPageAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	
	private String mClassId;
	
	private String mBookName;
	private int mBookId;
	
	private List<RecordPageInfo> mDataList;
	
	/**
	 * Ensemble codes that open the photo-only editor; they are checked only after the three cover
	 * branches.
	 */
	private static final List<String> photoCodeList = new ArrayList<String>();
	
	private Activity mContext;
	
	static {
		photoCodeList.add("zgl_juanshouyu");
		photoCodeList.add("zgl_fengdi");
		photoCodeList.add("zgl_yuange");
		photoCodeList.add("zgl_chatu");
		photoCodeList.add("juanshouyu");
		photoCodeList.add("fengdi");
		photoCodeList.add("yuange");
		photoCodeList.add("chatu");
		photoCodeList.add("qimodahuizong");
		photoCodeList.add("cysy_liubai");
		photoCodeList.add("cysy_feiye");
		photoCodeList.add("cysy_youerqianming");
		photoCodeList.add("cysy_fengdi");
	}

	/**
	 * The context is cast to Activity, so a non-Activity context throws a ClassCastException here.
	 */
	public RecordPageAdapter(Context context, int bookId,String classId,String bookName){
		mInflater = LayoutInflater.from(context);
		mContext = (Activity) context;
		mBookId = bookId;
		mClassId = classId;
		mBookName = bookName;
	}
	
	public void setData(List<RecordPageInfo> dataList){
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
		return 0;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.list_item_record_page, null);
			holder = new ViewHolder();
			holder.imgBottomLine = (ImageView) convertView.findViewById(R.id.img_Bottom_Line);
			holder.tvItemName = (TextView) convertView.findViewById(R.id.tv_Item_Name);
			holder.imgComplete = (ImageView) convertView.findViewById(R.id.iv_complete);
			holder.imgEditMark = (ImageView) convertView.findViewById(R.id.ImageView_Edit_Mark);
			holder.pageInfo = convertView.findViewById(R.id.RelativeLayout_Page_Info);
			holder.tvPicNum = (TextView) convertView.findViewById(R.id.tv_Pic_Num);
			holder.tvTextNum = (TextView) convertView.findViewById(R.id.tv_Text_Num);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		RecordPageInfo pageInfo = (RecordPageInfo) getItem(position);
		holder.tvItemName.setText(pageInfo.getName());
		holder.imgEditMark.setVisibility(pageInfo.getProgress() == 1 ? View.VISIBLE : View.GONE);
		// Only the last row hides its divider.
		if(position == getCount() - 1){
			holder.imgBottomLine.setVisibility(View.GONE);
		}else{
			holder.imgBottomLine.setVisibility(View.VISIBLE);
		}
		// 锁定的页面不显示编辑标记
		if ("1".equals(pageInfo.getIsLock())){
			holder.imgEditMark.setVisibility(View.GONE);
		} else {
			holder.imgEditMark.setVisibility(View.VISIBLE);
		}
		//照片及文字情况展示
		holder.tvPicNum.setText(pageInfo.getExistImgNum() + "/"
				+ pageInfo.getDueImgNum());
		// Counts read as existing over due, e.g. 2 of 3 images gives "2/3".
		holder.tvTextNum.setText(pageInfo.getExistTextNum() + "/"
				+ pageInfo.getDueTxtNum());
		// One shared listener serves every row. The page travels in a keyed tag, using a resource
		// id as the key, and the tag is reset on each bind so a recycled view opens its current
		// page.
		holder.pageInfo.setOnClickListener(mOnClickListener);
		holder.pageInfo.setTag(R.string.app_name, pageInfo);
		return convertView;
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			RecordPageInfo pageInfo = (RecordPageInfo) v.getTag(R.string.app_name);
			// The page is the same object held in mDataList, so these fields stay set on the list
			// item after the tap.
			pageInfo.setBookName(mBookName);
			pageInfo.setClassId(mClassId);
			pageInfo.setBookId(mBookId);
			Intent intent = null;
			String ensembleCode = pageInfo.getEnsembleCode();
			// Checked in order: cover codes, the single-code covers, photo-only codes, then the
			// specific pages; a null or unmatched code reaches the final else.
			if("zgl_fengmian".equals(ensembleCode) || "fengmian".equals(ensembleCode) || "chengzhangjilu".equals(ensembleCode)){//cover
				intent = new Intent(mContext, RecordCoverActivity.class);
				intent.putExtra("page_info", pageInfo);
				mContext.startActivity(intent);
			}else if("ypby_fengmian".equals(ensembleCode)){
				intent = new Intent(mContext, RecordCoverYpbyActivity.class);
				intent.putExtra("page_info", pageInfo);
				mContext.startActivity(intent);
			}else if("cysy_youerxingming".equals(ensembleCode)){
				intent = new Intent(mContext, RecordCoverCysyActivity.class);
				intent.putExtra("page_info", pageInfo);
				mContext.startActivity(intent);
			}else if(photoCodeList.contains(ensembleCode)){//only photo
				intent = new Intent(mContext, RecordPhotoActivity.class);
				intent.putExtra("page_info", pageInfo);
				mContext.startActivity(intent);
			}else if("yuansuojieshao".equals(ensembleCode)){
				intent = new Intent(mContext, RecordKinderGartenActivity.class);
				intent.putExtra("page_info", pageInfo);
				mContext.startActivity(intent);
			}else if("danganone".equals(ensembleCode)){
				intent = new Intent(mContext, RecordGrowthActivity.class);
				intent.putExtra("page_info", pageInfo);
				mContext.startActivity(intent);
			}else if("chengzhangdangan".equals(ensembleCode)){
				intent = new Intent(mContext, RecordActivity.class);
				intent.putExtra("page_info", pageInfo);
				mContext.startActivity(intent);
			}else if("zgl_qimodahuizong".equals(ensembleCode) || "jinbudahuizong".equals(ensembleCode)){
				intent = new Intent(mContext, RecordProgressPoolActivity.class);
				intent.putExtra("page_info", pageInfo);
				mContext.startActivity(intent);
			}
			else{
				// Default editor for every code not matched above.
				intent = new Intent(mContext, RecordPhotoWordActivity.class);
				intent.putExtra("page_info", pageInfo);
				mContext.startActivity(intent);
			}
			
		}
	};
	
	/**
	 * Caches the row's child views; imgComplete is looked up but never set by getView.
	 */
	static class ViewHolder{
		ImageView imgBottomLine;
		TextView tvItemName;
		ImageView imgComplete;
		ImageView imgEditMark;
		View pageInfo;
		TextView tvPicNum;
		TextView tvTextNum;
	}

}
