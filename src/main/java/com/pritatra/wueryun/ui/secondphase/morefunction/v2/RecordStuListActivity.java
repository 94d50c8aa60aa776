/*
 * Lists the class members who can receive a record page, lets the user pick some or all of them,
 * and after a confirmation applies the page to the chosen students in one request. The class, book
 * and page ids arrive as intent extras, survive recreation through the saved state, and feed both
 * the list request and the batch request. The adapter holds the selection, and updateBtnStatus
 * keeps the submit text and select-all toggle in line with it. A successful batch posts update
 * events, returns the selected students to the caller and closes after a delay.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction.v2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.RecordApi;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.record.BatchStudentInfo;
import com.pritatra.wueryun.data.entity.record.BatchStudentResponse;
import com.pritatra.wueryun.data.entity.record.BatchStudentWrapper;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.event.RecordPhotoWordUploadEvent;
import com.pritatra.wueryun.global.event.RecordUpdateEvent;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.adapter.RecordImageStuAdapter;
import com.pritatra.wueryun.util.UiUtils;
import com.pritatra.wueryun.view.LoadingView;
import com.pritatra.wueryun.view.TitleLayout;

import java.util.ArrayList;
import java.util.List;

public class RecordStuListActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Extra keys shared with callers; the same keys name the values in the saved instance state.
	 */
	public static final String EXTRA_KEY_BOOK_ID = "book_id";
	public static final String EXTRA_KEY_CLASS_ID = "class_id";
	public static final String EXTRA_KEY_PAGE_ID = "page_id";
	/**
	 * Result extra that carries the selected students as an array.
	 */
	public static final String EXTRA_KEY_BOOK_LIST = "book_list";

	private static final String TAG = "RecordStuListActivity";

	private ListView mListView;
	private TitleLayout mTitleLayout;
	private LoadingView mLoadingView;

	private View mLine;
	private TextView mTvSubmit;
	private TextView mTvAll;

	private String mClassId;
	private int mBookId;
	private int mPageId;

	private RecordImageStuAdapter mAdapter;
	

	/**
	 * True when every listed student is selected; drives the select-all toggle.
	 */
	private boolean mIsSelect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_stu_list);

		mClassId = getIntent().getStringExtra(EXTRA_KEY_CLASS_ID);
		// Missing ids fall back to 0.
		mBookId = getIntent().getIntExtra(EXTRA_KEY_BOOK_ID, 0);
		mPageId = getIntent().getIntExtra(EXTRA_KEY_PAGE_ID, 0);

		// Saved state, when present, replaces the values read from the intent.
		if (savedInstanceState != null)
		{
			mClassId = savedInstanceState.getString(EXTRA_KEY_CLASS_ID);
			mPageId = savedInstanceState.getInt(EXTRA_KEY_PAGE_ID, 0);
			mBookId = savedInstanceState.getInt(EXTRA_KEY_BOOK_ID, 0);
		}

		findViews();
		initViews();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putString(EXTRA_KEY_CLASS_ID, mClassId);
		outState.putInt(EXTRA_KEY_BOOK_ID, mBookId);
		outState.putInt(EXTRA_KEY_PAGE_ID, mPageId);
	}

	private void findViews()
	{
		mTitleLayout = (TitleLayout)findViewById(R.id.TitleLayout_Title);

		mListView = (ListView)findViewById(R.id.ListView_Stu);
		mLoadingView = (LoadingView)findViewById(R.id.LoadingView);

		mTvSubmit = (TextView)findViewById(R.id.tv_submit);
		mTvAll = (TextView)findViewById(R.id.tv_all);
		mLine = findViewById(R.id.v_line);
	}

	private void initViews()
	{
		mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener()
		{
			@Override
			public void onTitleClick(int position)
			{
				switch (position)
				{
					case 0:
					{
						finish();
						break;
					}
					default:
						break;

				}
			}
		});

		mTitleLayout.setTitle(R.string.record_select_student);
		mAdapter = new RecordImageStuAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Passes the tapped position to the adapter, which keeps the selection state.
				mAdapter.setStuSelect(position);
				// 更新选择数目
				updateBtnStatus();
			}
		});

		mTvSubmit.setOnClickListener(this);
		mTvAll.setOnClickListener(this);
		// 获取相关的学生信息
		getStuList();
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
			case R.id.tv_submit:
				doResult();
				break;
			case R.id.tv_all:
				// 全选
				mIsSelect = !mIsSelect;
				// Flips between selecting all and none; updateBtnStatus then recomputes the flag
				// from the adapter's actual counts.
				mTvAll.setSelected(mIsSelect);
				mAdapter.setStuSelectAll(mIsSelect);
				updateBtnStatus();
				break;
		}
	}

	private void doResult()
	{

		// With nothing selected the screen closes with RESULT_CANCELED and sends no request.
		List<BatchStudentInfo> stuList = mAdapter.getStuSelectList();
		if (stuList == null || stuList.size() == 0)
		{
			setResult(Activity.RESULT_CANCELED, new Intent());
			finish();
			return;
		}

		// Only the student ids go to the server.
		List<Integer> userList = new ArrayList<>();
		for (BatchStudentInfo batchStudentInfo : stuList)
		{
			userList.add(batchStudentInfo.getId());
		}
		// 如果有学生列表，那么需要批量完成
		// 进行提醒
		UiUtils.buildAlertDialog(this, "温馨提示", "批量应用会使原有的内容被新内容替换，您确定批量应用吗？", "取消", null, "确定", new DialogInterface.OnClickListener() {
			// The request is sent only from the confirm button; the cancel button sends nothing.
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// 进行提交，同时处理相关的结果
				batchUserList(userList);
			}
		});


	}

	private void updateBtnStatus()
	{
		int stuSelect = mAdapter.getStuSelect();
		int count = mAdapter.getCount();
		// The format string receives the selected count and the total row count.
		mTvSubmit.setText(getString(R.string.record_seleced_stu, stuSelect, count));
		// Select-all is on exactly when every row is selected: 10 of 10 turns it on, 9 of 10 turns
		// it off.
		mIsSelect = stuSelect == count;
		mTvAll.setSelected(mIsSelect);
	}

	private void getStuList()
	{
		// 进行请求
		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		new LoadImageRecordStuTask().execute(userInfo.getToken());
	}
	private void batchUserList(List<Integer> userList){
		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		new BatchUserListTask(userList).execute(userInfo.getToken());
	}


	class LoadImageRecordStuTask extends AsyncTask<String, Void, BatchStudentResponse>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// While loading, the submit, select-all and divider views are hidden, so nothing can
			// be submitted before the list arrives.
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.showLoading();

			mTvSubmit.setVisibility(View.GONE);
			mTvAll.setVisibility(View.GONE);
			mLine.setVisibility(View.GONE);
		}

		@Override
		protected BatchStudentResponse doInBackground(String... params)
		{
			return RecordApi.getRecordStuList(params[0], mClassId, mPageId, mBookId);
		}

		@Override
		protected void onPostExecute(BatchStudentResponse result)
		{
			super.onPostExecute(result);

			if (null == result)
			{
				// A null result means no response; the loading view is made visible if needed and
				// switched to its no-network state.
				if (mLoadingView.getVisibility() != View.VISIBLE)
				{
					mLoadingView.setVisibility(View.VISIBLE);
				}

				mLoadingView.showNoNetwork();
			}
			else if (result.isSuccessful())
			{
				BatchStudentWrapper batchStudentWrapper = result.getBody();
				if (batchStudentWrapper != null)
				{
					List<BatchStudentInfo> stuList = batchStudentWrapper.getUserList();
					// The adapter receives the list even when it is empty or null, but the action
					// views only reappear when it has at least one student.
					mAdapter.setData(stuList);
					if (stuList != null && stuList.size() > 0)
					{
						mLoadingView.setVisibility(View.GONE);

						mTvSubmit.setVisibility(View.VISIBLE);
						mTvAll.setVisibility(View.VISIBLE);
						mLine.setVisibility(View.VISIBLE);
					}
					else
					{
						if (mLoadingView.getVisibility() != View.VISIBLE)
						{
							mLoadingView.setVisibility(View.VISIBLE);
						}
						// An empty list shows an error message in place of the list.
						mLoadingView.showErrorView();
						mLoadingView.setErrorInfo("当前暂无可选班级成员！");
					}
				}
			}
			else
			{
				if (mLoadingView.getVisibility() != View.VISIBLE)
				{
					mLoadingView.setVisibility(View.VISIBLE);
				}

				// A failed response shows the server message in the loading view.
				mLoadingView.showDataError(result.getMsg());
			}
		}
	}

	/**
	 * Sends the chosen student ids for the current book and page, with a progress dialog around
	 * the request.
	 */
	class BatchUserListTask extends AsyncTask<String, Void, BaseHttpResponse>
	{
		private Dialog dialog;
		private List<Integer> userList;
		public BatchUserListTask(List<Integer> userList){
			super();
			this.userList = userList;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			dialog = UiUtils.buildProgressDialog(RecordStuListActivity.this,
					null, getString(R.string.submiting_data));
		}

		@Override
		protected BaseHttpResponse doInBackground(String... params)
		{
			return RecordApi.batchSubmitRecord(params[0], mBookId, mPageId,userList);
		}

		@Override
		protected void onPostExecute(BaseHttpResponse result)
		{
			super.onPostExecute(result);
			if (dialog != null)
			{
				dialog.dismiss();
			}

			if (null == result)
			{
				toastNetworkErr();
			}
			else if (result.isSuccessful())
			{
				// Two events tell other screens that records changed.
				DataManager.getInstance().getBus().post(new RecordPhotoWordUploadEvent());
				DataManager.getInstance().getBus().post(new RecordUpdateEvent());
				// 选中的学生（id 为档案 id）交回调用方
				List<BatchStudentInfo> stuList = mAdapter.getStuSelectList();
				// The selection is read again from the adapter and returned as an array under
				// EXTRA_KEY_BOOK_LIST.
				setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_KEY_BOOK_LIST, stuList.toArray(new BatchStudentInfo[stuList.size()])));

				// The result message shows for 3000 ms, and the screen closes after the same
				// delay, posted on the title view.
				UiUtils.showDialogResult(RecordStuListActivity.this, "批量应用成功！", 3000);

				mTitleLayout.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						finish();
					}
				}, 3000);
			}
			else
			{
				// On failure the screen stays open with the server message.
				toastMsg(result.getMsg());
			}
		}

	}
}
