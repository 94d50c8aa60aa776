/*
 * Base for record page screens. It takes the page info from the intent or saved state, loads the
 * page detail with a background task, and gives subclasses two hooks: willLoadPage before the
 * request and didLoadPage after it. The base hooks drive a shared loading view and store the
 * parsed detail in mRecordPageDetail, so overrides call super first and then read that field.
 * Loads are repeated after a successful edit result and whenever a RecordPhotoWordUploadEvent
 * arrives on the event bus.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.RecordApi;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.record.RecordPageDetail;
import com.pritatra.wueryun.data.entity.record.RecordPageDetailResponse;
import com.pritatra.wueryun.data.entity.record.RecordPageInfo;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.event.RecordPhotoWordUploadEvent;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.view.LoadingView;
import com.pritatra.wueryun.view.TitleLayout;
import com.squareup.otto.Subscribe;

import org.json.JSONException;

public abstract class RecordPageActivity extends BaseActivity
{
	public static final String EXTRA_KEY_PAGE_INFO = "page_info";
	protected static final int REQ_CODE_EDIT = 0X01;
	private TitleLayout mTitleLayout;
	private LoadingView mLoadingView;
	protected RecordPageInfo mRecordPageInfo;
	protected RecordPageDetail mRecordPageDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mRecordPageInfo = getIntent().getParcelableExtra(EXTRA_KEY_PAGE_INFO);
		if (savedInstanceState != null) {
			// Saved state wins over the intent extra, so the page info survives recreation.
			mRecordPageInfo = savedInstanceState.getParcelable(EXTRA_KEY_PAGE_INFO);
		}
		// Stays registered for the activity's lifetime so refreshPhotoList receives upload events.
		// onDestroy unregisters it.
		DataManager.getInstance().getBus().register(this);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		DataManager.getInstance().getBus().unregister(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		
		super.onSaveInstanceState(outState);
		outState.putParcelable(EXTRA_KEY_PAGE_INFO, mRecordPageInfo);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		// Only a successful edit triggers a reload here. Other request codes are left to
		// subclasses.
		if (requestCode == REQ_CODE_EDIT) {
			loadPageInfo();
		}
	}
	
	@Subscribe
	public void refreshPhotoList(RecordPhotoWordUploadEvent event) {
		loadPageInfo();
	}
	
	protected boolean isEditable() {
		// Returns false only for role "3" on a page whose isLock is "1". Any other role or lock
		// value allows editing. mRecordPageInfo must be set before this is called.
		return !("3".equals(DataManager.getInstance().getUserInfo().getRole()) && "1".equals(mRecordPageInfo.getIsLock()));
	}

	protected TitleLayout getTitleLayout() {
		// Looked up on first use and cached after that.
		if (mTitleLayout == null) {
			mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
		}
		return mTitleLayout;
	}
	
	protected LoadingView getLoadingView() {
		if (mLoadingView == null) {
			mLoadingView = (LoadingView) findViewById(R.id.LoadingView);
		}
		return mLoadingView;
	}
	
	class LoadRecordPageDetailTask extends AsyncTask<String, Void, RecordPageDetailResponse>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			willLoadPage();
		}

		@Override
		protected RecordPageDetailResponse doInBackground(String... params)
		{
			// Runs in the background with the token, the book id and the page id.
			return RecordApi.getRecordPageDetail(params[0], mRecordPageInfo.getBookId(), mRecordPageInfo.getId());
		}

		@Override
		protected void onPostExecute(RecordPageDetailResponse resp)
		{
			super.onPostExecute(resp);
			didLoadPage(resp);
		}
	}
	
	protected void loadPageInfo() {
		UserInfo info = DataManager.getInstance().getUserInfo();
		// Each call starts a new task with the current user's token.
		new LoadRecordPageDetailTask().execute(info.getToken());
	}
	
	protected void willLoadPage() {
		getLoadingView().setVisibility(View.VISIBLE);
		getLoadingView().showLoading();
	}
	
	protected void didLoadPage(RecordPageDetailResponse resp) {
		// A null response is shown as no network.
		if (resp == null) {
			if (getLoadingView().getVisibility() != View.VISIBLE) {
				getLoadingView().setVisibility(View.VISIBLE);
			}
			getLoadingView().showNoNetwork();
		} else if (resp.isSuccessful()) {
			getLoadingView().setVisibility(View.GONE);
			String json = resp.getBody();
			try {
				// A parse failure is only printed, leaving mRecordPageDetail as it was (null on a
				// first load) while the loading view is already hidden.
				mRecordPageDetail = new RecordPageDetail(json);
				if (mRecordPageDetail != null) {
					getTitleLayout().setTitle(mRecordPageDetail.getName());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			if (getLoadingView().getVisibility() != View.VISIBLE) {
				getLoadingView().setVisibility(View.VISIBLE);
			}
			// Any other unsuccessful response shows the server's message.
			getLoadingView().showDataError(resp.getMsg());
		}
	}
	
}
