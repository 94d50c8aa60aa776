/*
 * Shows a progress record page as a column of rating bars, lets an authorised user switch them
 * from read-only to editable and send the scores back, and offers a batch-apply button that opens
 * the student picker. onCreate looks up the views, labels them and asks the parent page class to
 * load. The willLoadPage and didLoadPage hooks hide the content during loading, then fill the bars
 * from the page's content JSON. The list of rating views ties it together: its order decides which
 * JSON key each bar reads, which label it gets and the order in which scores are submitted.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction.v2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.RecordApi;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.record.RecordContent;
import com.pritatra.wueryun.data.entity.record.RecordPageDetailResponse;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.event.RecordUpdateEvent;
import com.pritatra.wueryun.util.JSonUtil;
import com.pritatra.wueryun.util.UiUtils;
import com.pritatra.wueryun.view.CommRatingBarView;
import com.pritatra.wueryun.view.TitleLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RecordProgressPoolActivity extends RecordPageActivity
{
	private static final String TAG = "RecordProgressActivity";
	
	/**
	 * Ordered rating bars: position i reads JSON key i+1, takes label i of the chosen string array
	 * and is submitted as the i-th text entry, so the add order in findViews fixes the data
	 * mapping.
	 */
	private List<CommRatingBarView> mCRBViewArr = new ArrayList<CommRatingBarView>();

	private Button mBtnBatchUse;
	private View mContentView;
	private TextView mTvEdit;
	private View mVLine4_1;

	/**
	 * Request code for the student picker started from the batch button.
	 */
	private static final int REQ_CODE_SELECT_STUDENT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_progress_pool);

		findViews();
		initViews();
		loadPageInfo();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK != resultCode)
		{
			return;
		}
	}

	private void findViews()
	{
		mContentView = findViewById(R.id.LinearLayout_Content_View);
		mBtnBatchUse = (Button)findViewById(R.id.btn_Batch_Use);
		mTvEdit = (TextView)findViewById(R.id.tv_edit);
		mVLine4_1 = findViewById(R.id.v_line4_1);

		// Twenty-one bars are added in screen order, and the fifth (index 4) is the optional
		// Line4_1 row.
		mCRBViewArr.add((CommRatingBarView)findViewById(R.id.Ratingbar_Line1));
		mCRBViewArr.add((CommRatingBarView)findViewById(R.id.Ratingbar_Line2));
		mCRBViewArr.add((CommRatingBarView)findViewById(R.id.Ratingbar_Line3));
		mCRBViewArr.add((CommRatingBarView)findViewById(R.id.Ratingbar_Line4));
		mCRBViewArr.add((CommRatingBarView)findViewById(R.id.Ratingbar_Line4_1));
		mCRBViewArr.add((CommRatingBarView)findViewById(R.id.Ratingbar_Line5));
		mCRBViewArr.add((CommRatingBarView)findViewById(R.id.Ratingbar_Line6));
		mCRBViewArr.add((CommRatingBarView)findViewById(R.id.Ratingbar_Line7));
		mCRBViewArr.add((CommRatingBarView)findViewById(R.id.Ratingbar_Line8));
		mCRBViewArr.add((CommRatingBarView)findViewById(R.id.Ratingbar_Line9));
		mCRBViewArr.add((CommRatingBarView)findViewById(R.id.Ratingbar_Line10));
		mCRBViewArr.add((CommRatingBarView)findViewById(R.id.Ratingbar_Line11));
		mCRBViewArr.add((CommRatingBarView)findViewById(R.id.Ratingbar_Line12));
		mCRBViewArr.add((CommRatingBarView)findViewById(R.id.Ratingbar_Line13));
		mCRBViewArr.add((CommRatingBarView)findViewById(R.id.Ratingbar_Line14));
		mCRBViewArr.add((CommRatingBarView)findViewById(R.id.Ratingbar_Line15));
		mCRBViewArr.add((CommRatingBarView)findViewById(R.id.Ratingbar_Line16));
		mCRBViewArr.add((CommRatingBarView)findViewById(R.id.Ratingbar_Line17));
		mCRBViewArr.add((CommRatingBarView)findViewById(R.id.Ratingbar_Line18));
		mCRBViewArr.add((CommRatingBarView)findViewById(R.id.Ratingbar_Line19));
		mCRBViewArr.add((CommRatingBarView)findViewById(R.id.Ratingbar_Line20));

		// For this ensemble code the Line4_1 row and its divider are hidden and dropped from the
		// list, so every later bar moves down one index: the Line5 bar then reads JSON key 5
		// instead of 6 and uses label 4 of the array.
		if("jinbudahuizong".equals(mRecordPageInfo.getEnsembleCode())){
			mCRBViewArr.get(4).setVisibility(View.GONE);
			mVLine4_1.setVisibility(View.GONE);
			// Removal comes after the hide calls, since get(4) after removal would return the
			// Line5 bar instead.
			mCRBViewArr.remove(4);
		}
	}

	private void initViews()
	{
		getTitleLayout().setOnTitleClickListener(new TitleLayout.OnTitleClickListener()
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

		// The edit link starts in read-only mode, and its text doubles as the mode flag that the
		// click handler reads.
		mTvEdit.setVisibility(isEditable() ? View.VISIBLE : View.GONE);
		mTvEdit.setText(R.string.edit);
		mTvEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Mode is decided by comparing the current text with the two string resources, so
				// any other text makes a click do nothing.
				String text = mTvEdit.getText().toString();
				if(text.equals(getString(R.string.edit))) {// 如果是编辑状态
					// 更换为提交
					mTvEdit.setText(R.string.publish);

					// 更换为可编辑状态
					mBtnBatchUse.setVisibility(View.GONE);
					// Unlocks the bars for input; the batch button stays hidden until
					// checkAuthority runs again, for example after a successful submit.
					setIndicator(false);
				}else if(text.equals(getString(R.string.publish))) {// 如果是提交状态
					submitProgressInfo();
				}
			}
		});

		//检测权限，显示按钮的隐藏
		checkAuthority();

		mBtnBatchUse.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intent = new Intent(RecordProgressPoolActivity.this,RecordStuListActivity.class);
				intent.putExtra(RecordStuListActivity.EXTRA_KEY_BOOK_ID, mRecordPageInfo.getBookId());
				intent.putExtra(RecordStuListActivity.EXTRA_KEY_CLASS_ID, mRecordPageInfo.getClassId());
				intent.putExtra(RecordStuListActivity.EXTRA_KEY_PAGE_ID, mRecordPageInfo.getId());
				startActivityForResult(intent, REQ_CODE_SELECT_STUDENT);
			}
		});
		// Each label array must hold at least as many entries as the list has bars (20 for this
		// ensemble code, 21 otherwise), or the loop reads past its end.
		if("jinbudahuizong".equals(mRecordPageInfo.getEnsembleCode())){
			String[] pItemNames = getResources().getStringArray(R.array.record_progress_item);
			for (int i = 0; i < mCRBViewArr.size(); i++)
				mCRBViewArr.get(i).setLabel(pItemNames[i]);
		}else{
			String[] pItemNames = getResources().getStringArray(R.array.zgl_record_progress_item);
			for (int i = 0; i < mCRBViewArr.size(); i++)
				mCRBViewArr.get(i).setLabel(pItemNames[i]);
		}
	}

	/**
	 * Role "3" always hides the batch button; other users see it only once a page detail is loaded
	 * and allows batch use, so before loading it stays hidden.
	 */
	public void checkAuthority() {

		if("3".equals(DataManager.getInstance().getUserInfo().getRole())){//角色为3时始终不显示按钮
			mBtnBatchUse.setVisibility(View.GONE);
		}else if(mRecordPageDetail != null && mRecordPageDetail.canBatch()){
			mBtnBatchUse.setVisibility(View.VISIBLE);
		}else{
			mBtnBatchUse.setVisibility(View.GONE);
		}

	}

	private void displayProgressInfo(JSONObject contentJson)
	{
		mContentView.setVisibility(View.VISIBLE);

		for (int i = 0; i < mCRBViewArr.size(); i++)
		{
			// Keys are 1-based strings: the first bar reads "1", the twentieth reads "20".
			int score = JSonUtil.getInt(contentJson, (i + 1) + "");
			mCRBViewArr.get(i).setRating(score);
		}

		mTvEdit.setVisibility(isEditable() ? View.VISIBLE : View.GONE);
		// Bars come back read-only after every load.
		setIndicator(true);
	}

	private void setIndicator(boolean isIndicator) {
		for (int i = 0; i < mCRBViewArr.size(); i++)
		{
			mCRBViewArr.get(i).setIsIndicator(isIndicator);
		}
	}

	private void submitProgressInfo()
	{
		// Scores are cast to int, so a rating of 3.5 is sent as 3; entries are added in list
		// order, the same order displayProgressInfo uses for keys 1, 2 and so on.
		RecordContent content = new RecordContent();
		content.setProcess(true);
		for (int i = 0; i < mCRBViewArr.size(); i++)
			content.addText((int)mCRBViewArr.get(i).getRating() + "");

		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		// The session token is the task's only parameter and is read back as params[0].
		new SubmitRecordProgressTask(content.toString()).execute(userInfo.getToken());
	}
	@Override
	protected void willLoadPage()
	{
		// Content and edit link stay hidden until didLoadPage has a page detail to show.
		super.willLoadPage();
		mContentView.setVisibility(View.GONE);
		mTvEdit.setVisibility(View.GONE);
	}
	@Override
	protected void didLoadPage(RecordPageDetailResponse response) {
		super.didLoadPage(response);
		// Without a page detail the content stays hidden from willLoadPage.
		if (mRecordPageDetail != null)
		{
			displayProgressInfo(mRecordPageDetail.getContentJSONObject());
			checkAuthority();
		}
	}

	/**
	 * Posts the edited scores: shows a progress dialog, submits on a background thread, then
	 * reports the outcome and, on success, returns the page to read-only mode.
	 */
	class SubmitRecordProgressTask extends AsyncTask<String, Void, BaseHttpResponse>
	{
		private Dialog dialog;
		private String content;
		public SubmitRecordProgressTask(String content){
			super();
			this.content = content;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			dialog = UiUtils.buildProgressDialog(RecordProgressPoolActivity.this,
					null, getString(R.string.submiting_data));
		}

		@Override
		protected BaseHttpResponse doInBackground(String... params)
		{
			// Book id, page id and book name come from the current page info, with the serialized
			// scores as content.
			return RecordApi.submitRecordModel(params[0],
					mRecordPageInfo.getBookId(), mRecordPageInfo.getId(), true,
					mRecordPageInfo.getBookName(), content);
		}

		@Override
		protected void onPostExecute(BaseHttpResponse result)
		{
			super.onPostExecute(result);
			if (dialog != null)
			{
				dialog.dismiss();
			}

			// A null result is treated as a network failure, while a non-successful response shows
			// the server message.
			if (null == result)
			{
				toastNetworkErr();
			}
			else if (result.isSuccessful())
			{
				toastMsg(R.string.data_submit_success);
				// Other screens learn of the changed record through the shared event bus.
				DataManager.getInstance().getBus().post(new RecordUpdateEvent());
				// 恢复为只读状态
				mTvEdit.setText(R.string.edit);
				setIndicator(true);
				// Re-evaluates the batch button, which the edit click had hidden.
				checkAuthority();
			}
			else
			{
				toastMsg(result.getMsg());
			}
		}

	}
}
