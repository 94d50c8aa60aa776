/*
 * Shows the paged browse records of one task, with a header that holds two counts from the
 * response. The task id comes from the intent and is restored from saved state. onCreate then
 * calls findViews and initViews, and initViews loads the first page. loadScanList starts a
 * LoadScanListTask, which replaces or appends the adapter data and saves the last record's id as
 * the start id for the next page.
 */
package com.pritatra.wueryun.ui.secondphase.task;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.TaskApi;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.task.TaskScanInfo;
import com.pritatra.wueryun.data.entity.task.TaskScanResponse;
import com.pritatra.wueryun.data.entity.task.TaskScanWrapper;
import com.pritatra.wueryun.data.sp.AccountKeeper;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.secondphase.task.adapter.TaskScanAdapter;
import com.pritatra.wueryun.view.LoadingView;
import com.pritatra.wueryun.view.SlideRefreshLayout;
import com.pritatra.wueryun.view.TitleLayout;

import java.util.List;

public class ScanRecordActivity extends BaseActivity
{
	private static final String TAG = "ScanRecordActivity";
	
	/**
	 * Intent and saved-state key for the task whose records are listed.
	 */
	public static final String EXTRA_KEY_TASK_ID = "task_id";
	private static final String PAGE_SIZE = "10";

	private TitleLayout mTitleLayout;
	private SlideRefreshLayout mSlideRefreshLayout;
	private ListView mListView;
	private View mHeaderView;
	private TextView mTvScanSum;
	private TextView mTvScanTotal;
	private LoadingView mLoadingView;
	
	private LoadScanListTask mLoadScanListTask;
	private TaskScanAdapter mAdapter;

	private String mTaskId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_scan_record);

		mTaskId = getIntent().getStringExtra(EXTRA_KEY_TASK_ID);
		if(savedInstanceState != null)
		{
			mTaskId = savedInstanceState.getString(EXTRA_KEY_TASK_ID);
		}

		findViews();
		initViews();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString(EXTRA_KEY_TASK_ID, mTaskId);
	}
	
	private void findViews()
	{
		mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
		mListView = (ListView) findViewById(R.id.ListView_Scan_List);
		mSlideRefreshLayout = (SlideRefreshLayout) findViewById(R.id.SwipeRefreshLayout);
		mLoadingView = (LoadingView) findViewById(R.id.LoadingView);
		
		// Inflated without a parent and added as a list header in initViews.
		mHeaderView = getLayoutInflater().inflate(R.layout.layout_task_scan_info, null);
		mTvScanSum = (TextView)mHeaderView.findViewById(R.id.tv_Scan_Sum);
		mTvScanTotal = (TextView)mHeaderView.findViewById(R.id.tv_Scan_Total);
	}

	private void initViews()
	{
		mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener()
		{
			@Override
			public void onTitleClick(int index)
			{
				if(index == 0)
				{
					finish();
				}
			}
		});
		mTitleLayout.setTitle(R.string.scan_record);
		
		// Added before setAdapter, with null data and false so the header row cannot be selected.
		mListView.addHeaderView(mHeaderView, null, false);
		mAdapter = new TaskScanAdapter(this);
		mListView.setAdapter(mAdapter);
		
		mSlideRefreshLayout.setLoading(true);
		loadScanList(true);
		mSlideRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				mSlideRefreshLayout.initLoadingState();
				loadScanList(true);
			}
		});
		mSlideRefreshLayout.setOnLoadListener(new SlideRefreshLayout.OnLoadListener()
		{
			@Override
			public void onLoad()
			{
				loadScanList(false);
			}
		});
	}
	
	/**
	 * A refresh sends kind "1" with a null start id. A load-more sends kind "2" with the id stored
	 * after the last successful page.
	 */
	private void loadScanList(boolean refresh)
	{
		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		String startId = AccountKeeper.getTaskScanStartId(this);
		mLoadScanListTask = new LoadScanListTask();
		if(refresh)
		{
			mLoadScanListTask.execute(userInfo.getToken(), "1", PAGE_SIZE, null);
		}
		else
		{
			mLoadScanListTask.execute(userInfo.getToken(), "2", PAGE_SIZE, startId);
		}
	}

	class LoadScanListTask extends AsyncTask<String, Void, TaskScanResponse>
	{
		/**
		 * Set in doInBackground so onPostExecute knows whether to replace or append the records.
		 */
		private String kind;
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mLoadingView.setVisibility(View.GONE);
		}
		
		@Override
		protected TaskScanResponse doInBackground(String... params)
		{
			String token = params[0];
			kind = params[1];
			String pageSize = params[2];
			String startId = params[3];
			// Uses the task id fixed in onCreate for every page request.
			return TaskApi.getTaskScanRecordList(token, mTaskId, kind, startId, null, pageSize);
		}

		@Override
		protected void onPostExecute(TaskScanResponse response)
		{
			super.onPostExecute(response);
			
			// Stops the pull indicator and resets the footer state before the result is handled,
			// so both are cleared on every outcome.
			if(mSlideRefreshLayout.isRefreshing())
			{
				mSlideRefreshLayout.setRefreshing(false);
			}
			mSlideRefreshLayout.initLoadingState();
			mSlideRefreshLayout.setVisibility(View.VISIBLE);
			
			if(response == null)
			{
				mSlideRefreshLayout.setLoading(false);
				mSlideRefreshLayout.showLoadingErrorInfo(getString(R.string.network_err_info));
			}
			else if(response.isSuccessful())
			{
				TaskScanWrapper body = response.getBody();
				if(body != null)
				{
					// Both header counts are rewritten from every successful response, so they
					// show the values from the latest page.
					mTvScanSum.setText(getString(R.string.scan_sum, body.getNum()));
					mTvScanTotal.setText(getString(R.string.scan_total, body.getAllNum()));
					
					List<TaskScanInfo> scanList = body.getHomeworkBrowsebList();
					if(scanList != null && scanList.size() > 0)
					{
						// The last record's id becomes the start id for the next load-more.
						String startId = scanList.get(scanList.size()-1).getId();
						AccountKeeper.saveTaskScanStartId(ScanRecordActivity.this, startId);
					}
					
					if("1".equals(kind))
					{
						mAdapter.setData(scanList);
					}
					else
					{
						mAdapter.addData(scanList);
					}
					
					// The empty-content view appears only when the adapter holds nothing after the
					// update.
					if(mAdapter.getCount() == 0)
					{
						mLoadingView.setVisibility(View.VISIBLE);
						mLoadingView.showErrorView();
						mLoadingView.setErrorInfo("暂无内容", "");
					}
					
					// A missing list or a page under PAGE_SIZE ends paging; 10 records keep it
					// going, while 4 stop it.
					if(scanList == null || scanList.size() < Integer.parseInt(PAGE_SIZE))
					{
						mSlideRefreshLayout.setLoadComplete();
					}
				}
			}
			else
			{
				// A failed response shows the server's message in the footer.
				mSlideRefreshLayout.setLoading(false);
				mSlideRefreshLayout.showLoadingErrorInfo(response.getMsg());
			}
		}
	}
}
