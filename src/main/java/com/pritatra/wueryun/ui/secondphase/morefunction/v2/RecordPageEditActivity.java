/*
 * Base screen for editing one record page. It takes the page summary and detail from the launching
 * intent, or from the saved state after recreation, and saves both again on the way out.
 * Subclasses call submit with the edited text, which uploads it in the background under the
 * current user's token while a progress dialog shows. willSubmit and didSubmit are empty hooks
 * that run before the upload and after a successful one. The activity stays registered on the app
 * event bus from onCreate to onDestroy.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction.v2;

import android.app.Dialog;
import android.os.Bundle;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.RecordApi;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.record.RecordPageDetail;
import com.pritatra.wueryun.data.entity.record.RecordPageInfo;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.event.RecordPhotoWordUploadEvent;
import com.pritatra.wueryun.global.event.RecordUpdateEvent;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.util.UiUtils;
import com.pritatra.wueryun.view.TitleLayout;

public abstract class RecordPageEditActivity extends BaseActivity {

	public static final String EXTRA_KEY_PAGE_DETAIL = "page_detail";
	public static final String EXTRA_KEY_PAGE_INFO = "page_info";

	protected RecordPageDetail mRecordPageDetail;
	protected RecordPageInfo mRecordPageInfo;

	private TitleLayout mTitleLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRecordPageInfo = getIntent().getParcelableExtra(EXTRA_KEY_PAGE_INFO);
		mRecordPageDetail = getIntent().getParcelableExtra(EXTRA_KEY_PAGE_DETAIL);

		// When the activity is restored, the saved values replace the intent extras, so changes
		// made to these fields before recreation are kept.
		if (savedInstanceState != null) {
			mRecordPageInfo = savedInstanceState.getParcelable(EXTRA_KEY_PAGE_INFO);
			mRecordPageDetail = savedInstanceState.getParcelable(EXTRA_KEY_PAGE_DETAIL);
		}

		DataManager.getInstance().getBus().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DataManager.getInstance().getBus().unregister(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(EXTRA_KEY_PAGE_DETAIL, mRecordPageDetail);
		outState.putParcelable(EXTRA_KEY_PAGE_INFO, mRecordPageInfo);
	}

	/**
	 * Looks up the title bar once and caches it. It gives null until a layout containing
	 * R.id.TitleLayout_Title has been set.
	 */
	protected TitleLayout getTitleLayout() {
		if (mTitleLayout == null) {
			mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
		}
		return mTitleLayout;
	}

	/**
	 * Reads the token from the current user info at call time and passes it as the task's only
	 * parameter, read as params[0].
	 */
	protected void submit(String content) {
		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		new SubmitRecordModelTask(content).execute(userInfo.getToken());
	}

	protected void didSubmit() {

	}

	protected void willSubmit() {

	}

	class SubmitRecordModelTask extends AsyncTask<String, Void, BaseHttpResponse> {

		private Dialog dialog;
		private String content;

		protected SubmitRecordModelTask(String content) {
			this.content = content;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = UiUtils.buildProgressDialog(RecordPageEditActivity.this, null,
					getString(R.string.submiting_data));
			willSubmit();
		}

		@Override
		protected BaseHttpResponse doInBackground(String... params) {
			// Runs off the main thread. Along with the token it sends the page's book id, page id
			// and book name, a fixed true flag, and the submitted text.
			return RecordApi.submitRecordModel(params[0], mRecordPageInfo.getBookId(),
					mRecordPageInfo.getId(), true, mRecordPageInfo.getBookName(), content);
		}

		@Override
		protected void onPostExecute(BaseHttpResponse response) {
			super.onPostExecute(response);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// A null response counts as a network failure. A response that is not successful shows
			// the server's own message instead.
			if (response == null) {
				toastNetworkErr();
			} else if (response.isSuccessful()) {
				toastMsg(R.string.data_submit_success);
				// Both events are posted before didSubmit, so bus subscribers can reload the
				// record before the subclass reacts.
				DataManager.getInstance().getBus().post(new RecordUpdateEvent());
				DataManager.getInstance().getBus().post(new RecordPhotoWordUploadEvent());
				didSubmit();
			} else {
				toastMsg(response.getMsg());
			}
		}
	}

}
