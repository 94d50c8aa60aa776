/*
 * Lists one row per student book record for a class. Each row shows the student's avatar and name
 * and, when a book exists, its cover, name, date and counts. A record with id 0 stands for a
 * student who has no book yet. Such a row shows a notice naming the student in place of the book
 * details, and its taps are ignored. In other rows, tapping the title area opens
 * RecordListActivity for that student, and tapping the book area opens RecordCatalogueActivity for
 * that record. Both receive the current class id.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.record.RecordBookInfo;
import com.pritatra.wueryun.data.entity.record.RecordStudentInfo;
import com.pritatra.wueryun.ui.secondphase.morefunction.RecordCatalogueActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.RecordListActivity;
import com.pritatra.wueryun.view.CircleAvatarView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RecordTeaAdapter extends BaseAdapter
{
	private Context mContext;
	private LayoutInflater mInflater;
	private List<RecordBookInfo> mDataList;
	/**
	 * Read when a row is tapped, so setClassId affects later taps without rebinding.
	 */
	private String mClassId;
	/**
	 * Options for the avatar: placeholder for empty, loading and failed loads, with memory and
	 * disk caching.
	 */
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()  
	.cacheInMemory(true)  
	.cacheOnDisk(true)  
	.showImageForEmptyUri(R.drawable.icon_avatar)  
	.showImageOnFail(R.drawable.icon_avatar)   
	.showImageOnLoading(R.drawable.icon_avatar)  
	.build();
	/**
	 * Same settings for the book cover image, using the book placeholder drawable.
	 */
	private DisplayImageOptions mOptionsPage = new DisplayImageOptions.Builder()  
	.cacheInMemory(true)  
	.cacheOnDisk(true)  
	.showImageForEmptyUri(R.drawable.my_book)  
	.showImageOnFail(R.drawable.my_book)   
	.showImageOnLoading(R.drawable.my_book)  
	.build();
	
	/**
	 * Shared by the title and book areas of every row. Each area carries its row's RecordBookInfo
	 * as a tag set in getView.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			RecordBookInfo mBookInfo = (RecordBookInfo)v.getTag();
			// A null tag or an id of 0 marks a row without a book, so neither area opens anything
			// for it.
			if(mBookInfo == null || mBookInfo.getId() == 0)
			{
				return;
			}
			if(v.getId() == R.id.LinearLayout_Title)
			{
				// The student screen gets a new RecordStudentInfo holding only the row's user id
				// and name, plus the class id.
				RecordStudentInfo mStudent = new RecordStudentInfo();
				mStudent.setUserId(mBookInfo.getUserId());
				mStudent.setUserName(mBookInfo.getUserName());
				Intent mIntent = new Intent(mContext, RecordListActivity.class);
				mIntent.putExtra("student_info", mStudent);
				mIntent.putExtra("class_id", mClassId);
				mContext.startActivity(mIntent);
			}
			else if(v.getId() == R.id.LinearLayout_Book)
			{
				// The catalogue screen receives the whole record along with the class id.
				Intent mIntent = new Intent(mContext, RecordCatalogueActivity.class);
				mIntent.putExtra("record_info", mBookInfo);
				mIntent.putExtra("class_id", mClassId);
				mContext.startActivity(mIntent);
			}
		}
	};

	public RecordTeaAdapter(Context mContext, String mClassId)
	{
		mInflater = LayoutInflater.from(mContext);
		this.mContext = mContext;
		this.mClassId = mClassId;
	}
	
	public void setClassId(String classId)
	{
		this.mClassId = classId;
	}
	
	public void setData(List<RecordBookInfo> mDataList)
	{
		this.mDataList = mDataList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		return (mDataList != null)? mDataList.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder mHolder = null;
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.list_item_record, null);
			mHolder = new ViewHolder();
			mHolder.llTitle = (LinearLayout)convertView.findViewById(R.id.LinearLayout_Title);
			mHolder.llBook = (LinearLayout)convertView.findViewById(R.id.LinearLayout_Book);
			mHolder.llBookInfo = (LinearLayout)convertView.findViewById(R.id.LinearLayout_Book_Info);
			mHolder.avatarView = (CircleAvatarView)convertView.findViewById(R.id.CircleAvatarView_Record);
			mHolder.tvUserName = (TextView)convertView.findViewById(R.id.tv_User_Name);
			mHolder.tvBookName = (TextView)convertView.findViewById(R.id.tv_Book_Name);
			mHolder.tvDate = (TextView)convertView.findViewById(R.id.tv_Date);
			mHolder.imgPage = (ImageView)convertView.findViewById(R.id.img_Page);
			mHolder.tvPicNum = (TextView)convertView.findViewById(R.id.tv_Pic_Num);
			mHolder.tvTextNum = (TextView)convertView.findViewById(R.id.tv_Text_Num);
			mHolder.tvAddNewStudent = (TextView)convertView.findViewById(R.id.tv_Add_New_Student);
			convertView.setTag(mHolder);
		}
		else
		{
			mHolder = (ViewHolder)convertView.getTag();
		}
		RecordBookInfo mRecord = (RecordBookInfo)getItem(position);
		// Id 0 builds the "no book yet" row: book name, date, info block and cover are hidden, and
		// the add-new-student text names the student.
		if(mRecord.getId() == 0)
		{
			mHolder.tvBookName.setText("当前还没有成长档案");
			mHolder.tvDate.setText("老师快帮忙建一本吧");
			mHolder.llBookInfo.setVisibility(View.GONE);
			mHolder.imgPage.setVisibility(View.GONE);
			mHolder.tvAddNewStudent.setVisibility(View.VISIBLE);
			mHolder.tvBookName.setVisibility(View.GONE);
			mHolder.tvDate.setVisibility(View.GONE);
			
			mHolder.tvAddNewStudent.setText(mRecord.getUserName() + "同学还未新建成长档案");
		}
		else
		{
			// Everything the empty branch hid is shown again and the notice is hidden, since
			// convertView may be a recycled empty row.
			mHolder.tvBookName.setVisibility(View.VISIBLE);
			mHolder.tvDate.setVisibility(View.VISIBLE);
			mHolder.tvBookName.setText(mRecord.getBookName());
			mHolder.tvDate.setText(mRecord.getCreateTime());
			// Counts are shown as existing over due, so 3 existing images of 10 due gives "3/10".
			mHolder.tvPicNum.setText(mRecord.getExistImgNum() + "/" + mRecord.getDueImgNum());
			mHolder.tvTextNum.setText(mRecord.getExistTextNum() + "/" + mRecord.getDueTxtNum());
			
			mHolder.tvAddNewStudent.setVisibility(View.GONE);
			mHolder.llBookInfo.setVisibility(View.VISIBLE);
			mHolder.imgPage.setVisibility(View.VISIBLE);
			// The cover path gets the server prefix before loading.
			ImageLoader.getInstance().displayImage("http://grow.example" + mRecord.getSubjectImgPath(), mHolder.imgPage, mOptionsPage);
		}
		// The avatar path is loaded as is, without the server prefix, for both kinds of row.
		ImageLoader.getInstance().displayImage(mRecord.getImgPath(), mHolder.avatarView, mOptions);
		mHolder.tvUserName.setText(mRecord.getUserName());
		// Listeners and tags are set on every bind so a recycled row opens the record it now
		// shows.
		mHolder.llBook.setOnClickListener(mOnClickListener);
		mHolder.llBook.setTag(mRecord);
		mHolder.llTitle.setOnClickListener(mOnClickListener);
		mHolder.llTitle.setTag(mRecord);
		
		return convertView;
	}
	
	
	/**
	 * Caches a row's views so recycled rows skip findViewById.
	 */
	static class ViewHolder
	{
		CircleAvatarView avatarView;
		TextView tvUserName;
		TextView tvBookName;
		TextView tvDate;
		LinearLayout llBook;
		LinearLayout llTitle;
		LinearLayout llBookInfo;
		ImageView imgPage;
		TextView tvPicNum;
		TextView tvTextNum;
		TextView tvAddNewStudent;
	}

}
