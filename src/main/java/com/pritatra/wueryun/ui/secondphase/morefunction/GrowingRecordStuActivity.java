/*
 * Shows the signed-in user's growing records. On start it loads the user's record books, picks
 * one, then loads that book's pages into a list whose header carries the student's avatar. Control
 * runs onCreate → getRecordList → LoadRecordListTask; on success it sets mRecordBookInfo and runs
 * getRecordCatalogueTask, whose body goes to mRecordInfoStu and is drawn by displayRecordInfo. The
 * title arrow toggles a grid of books, and picking another book repeats the catalogue load. A
 * RecordUpdateEvent on the app bus reloads everything from the book list.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.RecordApi;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.classinfo.HomePageClass;
import com.pritatra.wueryun.data.entity.kindergarten.ClassInfo;
import com.pritatra.wueryun.data.entity.record.RecordBookInfo;
import com.pritatra.wueryun.data.entity.record.RecordInfoStu;
import com.pritatra.wueryun.data.entity.record.RecordInfoStuResponse;
import com.pritatra.wueryun.data.entity.record.RecordInfoTeaResponse;
import com.pritatra.wueryun.data.entity.record.RecordInfoTeaWrapper;
import com.pritatra.wueryun.data.entity.record.RecordPageInfo;
import com.pritatra.wueryun.data.entity.record.RecordStudentInfo;
import com.pritatra.wueryun.data.file.DataSerializationManager;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.event.RecordUpdateEvent;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.h5.BaseH5Activity;
import com.pritatra.wueryun.ui.secondphase.morefunction.adapter.RecordGridAdapter;
import com.pritatra.wueryun.ui.secondphase.morefunction.adapter.RecordPageAdapter;
import com.pritatra.wueryun.ui.secondphase.morefunction.holder.RecordErrorHolder;
import com.pritatra.wueryun.util.Logger;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.view.CircleAvatarView;
import com.pritatra.wueryun.view.LoadingView;
import com.pritatra.wueryun.view.TitleLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import java.util.List;

public class GrowingRecordStuActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = "GrowingRecordStuActivity";
	
	private TitleLayout mTitleLayout;
	//成长档案
    private TextView mTvGrowingRecord;

    private TextView mTvLookRecord;
    private TextView mTvName;
    private CircleAvatarView mCircleAvatarView;
    private TextView mTvPageUpdateDate;
    
    // 档案类别
    private GridView mGridView;
    private LinearLayout mLinearLayoutRecord;
    private RecordGridAdapter mGridAdapter;
    
	/**
	 * Book whose pages are shown. It is set to the first book only when nothing is chosen yet, so
	 * a reload keeps the user's choice, and getRecordCatalogueTask reads its id.
	 */
	private RecordBookInfo mRecordBookInfo;
	private HomePageClass mHomePageClass;
	/**
	 * Filled only when the cached home-page data has exactly one class. If it stays empty,
	 * initViews returns early and neither the click listeners nor the grid adapter are set up.
	 */
	private String mClassId;
	
	private RecordPageAdapter mAdapter;
    private ListView mListView;
    private View mHeaderView;
    private View mFooterView;

    private LoadingView mLoadingView;
    
    /**
     * Last catalogue body received; the header and title click handlers do nothing while it is
     * null.
     */
    private RecordInfoStu mRecordInfoStu;
    private RecordErrorHolder errorHolder;
    /**
     * Avatars are cached in memory and on disk, and the default photo shows while loading, for an
     * empty uri and on failure.
     */
    private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
    .cacheInMemory(true).cacheOnDisk(true)
    .showImageForEmptyUri(R.drawable.default_photo)
    .showImageOnFail(R.drawable.default_photo)
    .showImageOnLoading(R.drawable.default_photo).build();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_growing_record_student);
		// Registered here and unregistered in onDestroy, so bus events reach refreshRecordList
		// only while the activity exists.
		DataManager.getInstance().getBus().register(this);
		findViews();
		initViews();
		
		getRecordList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DataManager.getInstance().getBus().unregister(this);
	}
	
	private void findViews() {
		mTitleLayout = (TitleLayout)findViewById(R.id.TitleLayout_Title);
		mTvGrowingRecord = (TextView)findViewById(R.id.tv_Growing_Record);
		
		mLoadingView = (LoadingView)findViewById(R.id.LoadingView);
		// home page
		mListView = (ListView)findViewById(R.id.ListView_Record_Page_List);
		// Header and footer are inflated with no parent; the header is attached in initViews,
		// while the footer is added only when a book has no pages.
		mHeaderView = getLayoutInflater().inflate(R.layout.layout_record_page_info, null);
		mFooterView = getLayoutInflater().inflate(R.layout.layout_record_page_empty, null);
		mTvLookRecord = (TextView)mHeaderView.findViewById(R.id.TextView_Look_Record);
		mTvName = (TextView)mHeaderView.findViewById(R.id.tv_Record_Name);
		mCircleAvatarView = (CircleAvatarView)mHeaderView.findViewById(R.id.CircleAvatarView_Record);
		mTvPageUpdateDate = (TextView)mHeaderView.findViewById(R.id.tv_Record_Update_Date);
		
		// 档案类别
		mLinearLayoutRecord = (LinearLayout)findViewById(R.id.LinearLayout_GridView);
		mGridView = (GridView)findViewById(R.id.GridView_Record);
		
		errorHolder = new RecordErrorHolder(this, R.id.layout_error);
		
	}
	
	private void initViews() {
		mTitleLayout.setTitle(R.string.growing_record);
		mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
			
			@Override
			public void onTitleClick(int postion) {
				// Title position 0 closes the screen and position 3 toggles the book-choice
				// overlay.
				if (postion == 0) {
					finish();
				} else if (postion == 3) {
					// The toggle is ignored when the adapter was never made (no class id) or holds
					// at most one book, since there is nothing to choose between.
					if (mGridAdapter== null || mGridAdapter.getCount() <= 1) {
						return;
					}
					if (mLinearLayoutRecord.getVisibility() == View.VISIBLE) {
						mLinearLayoutRecord.setVisibility(View.GONE);
					} else {
						mLinearLayoutRecord.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// The header is added as not selectable, so taps on it are not list item clicks.
		mListView.addHeaderView(mHeaderView, null, false);
		
		mHomePageClass = new DataSerializationManager(this).getHomePageClass();
		if (mHomePageClass != null) {
			List<ClassInfo> classList = mHomePageClass.getClasses();
			// A class id is taken only for exactly one class; zero or several classes leave it
			// null and stop setup below.
			if (classList != null && classList.size() == 1) {
				mClassId = mHomePageClass.getClasses().get(0).getClassId();
			}
		}
		
		if (StringUtils.isEmpty(mClassId)) {
			return;
		}
		mTvGrowingRecord.setOnClickListener(this);
		mTvLookRecord.setOnClickListener(this);
		
		mGridAdapter = new RecordGridAdapter(this);
		mGridView.setAdapter(mGridAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				
				// The catalogue reloads only for a non-null book different from the current one;
				// tapping the current book just closes the overlay.
				RecordBookInfo info = mGridAdapter.getItemAtPosition(index);
				if (info != null && mRecordBookInfo != info) {
					mRecordBookInfo = info;
					getRecordCatalogue();
				}
				
				mRecordBookInfo = info;
				mLinearLayoutRecord.setVisibility(View.GONE);
			}
		});
		// Tapping the overlay area outside the grid closes it without changing the book.
		mLinearLayoutRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mLinearLayoutRecord.setVisibility(View.GONE);
				
			}
		});
		mHeaderView.findViewById(R.id.iv_banner).setVisibility(View.GONE);
		errorHolder.hide();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_What_Record) {
			startActivity(new Intent(this, WhatGrowingRecordActivity.class));
		} else if (v.getId() == R.id.tv_Growing_Record && mRecordInfoStu != null) {
			UserInfo user = DataManager.getInstance().getUserInfo();
			RecordStudentInfo studentInfo = new RecordStudentInfo();
			studentInfo.setUserName(mRecordInfoStu.getUserName());
			// The stored user id is a string and is parsed here; a non-numeric id throws
			// NumberFormatException.
			studentInfo.setUserId(Integer.parseInt(user.getUserId()));
			Intent intent = new Intent(this, RecordListActivity.class);
			intent.putExtra("student_info", studentInfo);
			intent.putExtra("class_id", mClassId);
			startActivity(intent);
		} else if (v.getId() == R.id.TextView_Look_Record && mRecordInfoStu != null) {
			// The record web page opens only when the catalogue gave a non-empty model path.
			if (!StringUtils.isEmpty(mRecordInfoStu.getModelPath())) {
				Intent intent = new Intent(this, BaseH5Activity.class);
				intent.putExtra("url", mRecordInfoStu.getModelPath());
				intent.putExtra("title", "成长档案");
				startActivity(intent);
			}
		}
	}
	
	private void displayRecordInfo() {
		
		// With pages, the header content and page adapter are shown; with a null or empty page
		// list, the title is cleared and the empty footer takes their place.
		if (mRecordInfoStu.getPageList() != null && !mRecordInfoStu.getPageList().isEmpty()) {
			mTitleLayout.setTitle(mRecordInfoStu.getBookName());
			// Removing the footer before any add keeps it from being stacked twice when records
			// are refreshed repeatedly.
			mListView.removeFooterView(mFooterView);
			mHeaderView.findViewById(R.id.RelativeLayout_Un_Empty_View).setVisibility(View.VISIBLE);
			
			//学生头像
			ImageLoader.getInstance().displayImage(
					"http://record-images.example"+mRecordInfoStu.getHeadImg(), mCircleAvatarView,
					mOptions);
			// A new adapter is built on each render, keyed by the chosen book's id and name and
			// the class id.
			mAdapter = new RecordPageAdapter(this, mRecordBookInfo.getId(), mClassId, mRecordBookInfo.getBookName());
			List<RecordPageInfo> list = mRecordInfoStu.getPageList();
			if (list != null && list.size() > 0) {
				mAdapter.setData(list);
			}
		} else {
			mTitleLayout.setTitle("");
			mAdapter = null;
			mListView.removeFooterView(mFooterView);
			mListView.addFooterView(mFooterView, null, false);
			mHeaderView.findViewById(R.id.RelativeLayout_Un_Empty_View).setVisibility(View.GONE);
		}
		// Setting the adapter, null in the empty case, replaces the pages of any earlier render.
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * Otto subscriber: any RecordUpdateEvent reloads the whole book list, which then reloads the
	 * catalogue.
	 */
	@Subscribe public void refreshRecordList(RecordUpdateEvent event) {
		getRecordList();
	}
	
	private void getRecordList() {
		UserInfo user = DataManager.getInstance().getUserInfo();
		// The session token becomes params[0] of the task.
		new LoadRecordListTask().execute(user.getToken());
	}
	
	private void getRecordCatalogue() {
		UserInfo user = DataManager.getInstance().getUserInfo();
		new getRecordCatalogueTask().execute(user.getToken());
	}
	
	private void getRecordHomePage() {
		UserInfo user = DataManager.getInstance().getUserInfo();
		new GetRecordHomePageStu().execute(user.getToken());
	}
	
	/*************************ASYNC TASK*****************************************/
	class LoadRecordListTask extends AsyncTask<String, Void, RecordInfoTeaResponse> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.showLoading();
			errorHolder.hide();
		}
		
		@Override
		protected RecordInfoTeaResponse doInBackground(String... params) {
			// Book list is fetched with the token and the user id parsed to an Integer.
			return RecordApi.getRecordList(params[0], Integer.valueOf(DataManager.getInstance().getUserInfo().getUserId()));
		}
		
		@Override
		protected void onPostExecute(RecordInfoTeaResponse response) {
			super.onPostExecute(response);
			// A null response means no reply and shows the no-network state; success hides the
			// loader; any other reply shows the server's message.
			if (response == null) {
				if (mLoadingView.getVisibility() != View.VISIBLE) {
					mLoadingView.setVisibility(View.VISIBLE);
				}
				mLoadingView.showNoNetwork();
			} else if (response.isSuccessful()) {
				mLoadingView.setVisibility(View.GONE);
				RecordInfoTeaWrapper info = response.getBody();
				// A null body shows the no-record message; an empty or null book list instead
				// clears the grid and shows the create-record message.
				if (info == null) {
					errorHolder.show(R.string.open_no_growing_record);					
				} else {
					List<RecordBookInfo> list = info.getBookList();
					if (list != null && list.size() > 0) {
						Logger.d(TAG, "list size = " + list.size());
						if (mGridAdapter != null) {
							mGridAdapter.setData(list);
						}
						
						if (list.size() > 0) {
							// A choice made earlier survives reloads: if the user picked the
							// second of three books, a refresh keeps it rather than jumping back
							// to the first.
							if (mRecordBookInfo == null) {
								mRecordBookInfo = list.get(0);
							}
							// The arrow image signals a choice only when there are two or more
							// books.
							if (list.size() > 1) {
								mTitleLayout.setTitleImage(R.drawable.btn_arrow_pressed);
							}
							mTitleLayout.setTitle(mRecordBookInfo.getBookName());
							// Pages load only after a book is fixed, because the catalogue request
							// needs its id.
							getRecordCatalogue();
						}
						
					} else {
						if (mGridAdapter != null) {
							mGridAdapter.setData(null);
						}
						errorHolder.show(R.string.create_no_growing_record);
					}
				}
			} else {
				if (mLoadingView.getVisibility() != View.VISIBLE) {
					mLoadingView.setVisibility(View.VISIBLE);
				}
				mLoadingView.showDataError(response.getMsg());
			}
		}
	}
	
	/**
	 * Fetches the student's home-page record with the token and stores the body in mRecordInfoStu
	 * only when the reply succeeds with a non-null body; a failure leaves the old value.
	 */
	class GetRecordHomePageStu extends AsyncTask<String, Void, RecordInfoStuResponse> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected RecordInfoStuResponse doInBackground(String... params) {
			return RecordApi.getRecordHomePageStu(params[0]);
		}
		
		@Override
		protected void onPostExecute(RecordInfoStuResponse resultInfo) {
			super.onPostExecute(resultInfo);
			if (resultInfo != null && resultInfo.isSuccessful()) {
				RecordInfoStu wrapper = resultInfo.getBody();
				if (wrapper != null) {
					mRecordInfoStu = wrapper;
				}
			} 
		}
	}
	
	
	/**
	 * Loads the pages of the book in mRecordBookInfo and hands them to displayRecordInfo.
	 */
	class getRecordCatalogueTask extends AsyncTask<String, Void, RecordInfoStuResponse> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.showLoading();
		}
		
		@Override
		protected RecordInfoStuResponse doInBackground(String... params) {
			// mRecordBookInfo is read when the background work runs, not when the task was
			// created.
			return RecordApi.getRecordCatalogue(params[0], mRecordBookInfo.getId());
		}
		
		@Override
		protected void onPostExecute(RecordInfoStuResponse response) {
			super.onPostExecute(response);
			if (response == null) {
				if (mLoadingView.getVisibility() != View.VISIBLE) {
					mLoadingView.setVisibility(View.VISIBLE);
				}
				mLoadingView.showNoNetwork();
			} else if (response.isSuccessful()) {
				mLoadingView.setVisibility(View.GONE);
				// A successful reply replaces mRecordInfoStu even with a null body; nothing is
				// then drawn, and the header click handlers stay idle.
				mRecordInfoStu = response.getBody();
				if (mRecordInfoStu != null) {
					displayRecordInfo();
				}
			} else {
				if (mLoadingView.getVisibility() != View.VISIBLE) {
					mLoadingView.setVisibility(View.VISIBLE);
				}
				mLoadingView.showDataError(response.getMsg());
			}
		}
	}

}
