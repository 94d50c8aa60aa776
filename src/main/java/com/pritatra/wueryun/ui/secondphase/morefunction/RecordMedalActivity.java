/*
 * Shows the medals of a record book in a grid under two tabs, one for the teacher list and one for
 * the student list. A single LoadRecordMedalTask request fills both lists, and switching tabs only
 * swaps which cached list the adapter shows. The first tab is chosen from the user's role. The
 * title's right button opens RecordAwardMedalActivity, and a successful return from it reloads the
 * lists.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.RecordApi;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.record.RecordMedalInfo;
import com.pritatra.wueryun.data.entity.record.RecordMedalResponse;
import com.pritatra.wueryun.data.entity.record.RecordMedalWrapper;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.adapter.RecordMedalAdapter;
import com.pritatra.wueryun.view.LoadingView;
import com.pritatra.wueryun.view.TitleLayout;

import java.util.List;

public class RecordMedalActivity extends BaseActivity implements View.OnClickListener
{
	private static final String TAG = "RecordMedalActivity";
	private static final int REQ_CODE_AWARD = 1;
	/**
	 * These keys serve as intent extras, saved state keys and the extras passed to
	 * RecordAwardMedalActivity.
	 */
	public static final String EXTRA_KEY_BOOK_ID = "book_id";
	public static final String EXTRA_KEY_CLASS_ID = "class_id";
	public static final String EXTRA_KEY_PAGE_ID = "page_id";
	
	private TitleLayout mTitleLayout;
	private TextView mTvTeaLabel, mTvStuLabel;
	private View mBgView;
	private LoadingView mLoadingView;
	private GridView mGridView;
	private RecordMedalAdapter mAdapter;
	private int mBookId;
	private String mClassId;
	private int mPageId;
	
	/**
	 * true shows the teacher list, false the student list; displayMedalInfo reads it to style the
	 * tabs.
	 */
	private boolean mIsSelectTea;
	/**
	 * Both lists stay null until a load succeeds with a body, and each such load replaces them.
	 */
	private List<RecordMedalInfo> mTeaMedalList;
	private List<RecordMedalInfo> mStuMedalList;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_medal);
		mBookId = getIntent().getIntExtra(EXTRA_KEY_BOOK_ID, 1);
		mClassId = getIntent().getStringExtra(EXTRA_KEY_CLASS_ID);
		mPageId = getIntent().getIntExtra(EXTRA_KEY_PAGE_ID, 0);
		if(savedInstanceState != null)
		{
			mBookId = savedInstanceState.getInt(EXTRA_KEY_BOOK_ID, 1);
			mClassId = savedInstanceState.getString(EXTRA_KEY_CLASS_ID);
			mPageId = savedInstanceState.getInt(EXTRA_KEY_PAGE_ID, 0);
		}
		findViews();
		initViews();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt(EXTRA_KEY_BOOK_ID, mBookId);
		outState.putString(EXTRA_KEY_CLASS_ID,mClassId);
		outState.putInt(EXTRA_KEY_PAGE_ID, mPageId);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK)
		{
			return;
		}
		// Reloads so medals just awarded appear.
		if (requestCode == REQ_CODE_AWARD)
		{
			getMedalList();
		}
	}
	
	private void findViews()
	{
		mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
		mTvTeaLabel = (TextView) findViewById(R.id.tv_Tea_Label);
		mTvStuLabel = (TextView) findViewById(R.id.tv_Stu_Label);
		mBgView = findViewById(R.id.LinearLayout_bg_View);
		mLoadingView = (LoadingView) findViewById(R.id.LoadingView);
		mGridView = (GridView) findViewById(R.id.GridView_Medal);
	}
	
	private void initViews()
	{
		mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener()
		{
			
			@Override
			public void onTitleClick(int position)
			{
				// Position 0 goes back; position 1, the right label, opens the award screen with
				// the same three ids.
				if (position == 0)
				{
					finish();
				} else if (position == 1)
				{
					Intent intent = new Intent(RecordMedalActivity.this, RecordAwardMedalActivity.class);
					intent.putExtra(EXTRA_KEY_BOOK_ID, mBookId);
					intent.putExtra(EXTRA_KEY_CLASS_ID, mClassId);
					intent.putExtra(EXTRA_KEY_PAGE_ID, mPageId);
					startActivityForResult(intent, REQ_CODE_AWARD);
				}
			}
		});
		mTitleLayout.setTitle(R.string.record_medal);
		mTitleLayout.setRightLabel(R.string.record_select_medal);
		mAdapter = new RecordMedalAdapter(this);
		mGridView.setAdapter(mAdapter);
		mTvTeaLabel.setOnClickListener(this);
		mTvStuLabel.setOnClickListener(this);
		
		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		// Role "3" starts on the student tab; any other role starts on the teacher tab.
		if ("3".equals(userInfo.getRole()))
		{
			mIsSelectTea = false;
		} else
		{
			mIsSelectTea = true;
		}
		getMedalList();
	}
	
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.tv_Tea_Label)
		{
			// Tapping the tab already shown does nothing; switching only redraws from the cached
			// lists, with no request.
			if (!mIsSelectTea)
			{
				mIsSelectTea = true;
				displayMedalInfo();
			}
		} else if (v.getId() == R.id.tv_Stu_Label)
		{
			if (mIsSelectTea)
			{
				mIsSelectTea = false;
				displayMedalInfo();
			}
		}
	}
	
	private void displayMedalInfo()
	{
		// The background view is made visible on the first display.
		if (mBgView.getVisibility() != View.VISIBLE)
		{
			mBgView.setVisibility(View.VISIBLE);
		}
		if (mIsSelectTea)
		{
			// The selected tab gets a blue background with white text, the other grey with darker
			// grey text, and the background image follows the tab.
			mTvTeaLabel.setBackgroundColor(0xFF54C4DE);
			mTvTeaLabel.setTextColor(Color.WHITE);
			mTvStuLabel.setBackgroundColor(0xFFDBDBDB);
			mTvStuLabel.setTextColor(0xFF949494);
			mBgView.setBackgroundResource(R.drawable.reward_my);
			// If a tab is switched before any load succeeds, the list handed over is still null.
			mAdapter.setData(mTeaMedalList);
		} else
		{
			mTvTeaLabel.setBackgroundColor(0xFFDBDBDB);
			mTvTeaLabel.setTextColor(0xFF949494);
			mTvStuLabel.setBackgroundColor(0xFF54C4DE);
			mTvStuLabel.setTextColor(Color.WHITE);
			mBgView.setBackgroundResource(R.drawable.reward_my_baby);
			mAdapter.setData(mStuMedalList);
		}
	}
	
	private void getMedalList()
	{
		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		// The token is the task's only parameter.
		new LoadRecordMedalTask().execute(userInfo.getToken());
	}
	
	class LoadRecordMedalTask extends AsyncTask<String, Void, RecordMedalResponse>
	{
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// The loading view shows on every load, reloads after awarding included.
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.showLoading();
		}
		
		@Override
		protected RecordMedalResponse doInBackground(String... params)
		{
			return RecordApi.getRecordMedalList(params[0], mBookId);				
		}
		
		@Override
		protected void onPostExecute(RecordMedalResponse result)
		{
			super.onPostExecute(result);
			// Null shows the no-network state; a failed result shows the server message. A success
			// with no body hides the loading view but leaves the earlier lists in place.
			if (result == null)
			{
				if (mLoadingView.getVisibility() != View.VISIBLE)
				{
					mLoadingView.setVisibility(View.VISIBLE);
				}
				mLoadingView.showNoNetwork();
			} else if (result.isSuccessful())
			{
				mLoadingView.setVisibility(View.GONE);
				RecordMedalWrapper wrapper = result.getBody();
				if (wrapper != null)
				{
					// Both lists are replaced together, then the current tab is redrawn.
					mTeaMedalList = wrapper.getTeaMedalList();
					mStuMedalList = wrapper.getStuMedalList();
					displayMedalInfo();
				}
				
			} else
			{
				if (mLoadingView.getVisibility() != View.VISIBLE)
				{
					mLoadingView.setVisibility(View.VISIBLE);
				}
				mLoadingView.showDataError(result.getMsg());
			}
		}
	}
}
