/*
 * Edits the text of a growth-record page and publishes it through the inherited submit path. It
 * also offers a batch button that opens RecordStuListActivity for the same class, book and page.
 * onCreate fills the photo and text from mRecordPageDetail, which must already be set when it
 * runs. It then decides the batch button's visibility by role and starts a background task that
 * fetches the student count shown on that button. After a submit, the screen closes with RESULT_OK
 * only when the batch button is hidden.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.RecordApi;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.record.BatchStudentCount;
import com.pritatra.wueryun.data.entity.record.BatchStudentCountResponse;
import com.pritatra.wueryun.data.entity.record.RecordContent;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.util.JSonUtil;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.view.TitleLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class RecordGrowthEditActivity extends RecordPageEditActivity
{
	private static final int REQ_CODE_SELECT_STU = 3;
	private View mContainView;
	private TextView mTvTitle;
	private TextView mTvEdit;
	private ImageView mIvPhoto;
	private EditText mEtContent;
	private DisplayImageOptions mOptions;
	private Button mBtnBatch;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_growth_edit);
		mOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.banner_gary_max)
			.showImageOnLoading(R.drawable.banner_gary_max)
			.showImageOnFail(R.drawable.banner_gary_max)
			.cacheOnDisk(true)
			.cacheInMemory(true)
			.build();
		getTitleLayout().setOnTitleClickListener(new TitleLayout.OnTitleClickListener()
		{
			
			@Override
			public void onTitleClick(int index)
			{
				if (index == 0)
				{
					finish();
				}
			}
		});
		mBtnBatch = (Button) findViewById(R.id.btn_Batch_Use);
		mContainView = findViewById(R.id.LinearLayout_Content);
		mIvPhoto = (ImageView) findViewById(R.id.iv_photo);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mEtContent = (EditText) findViewById(R.id.et_content);
		mTvEdit = (TextView) findViewById(R.id.tv_edit);
		mTvEdit.setText(R.string.publish);
		mTvEdit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String content = mEtContent.getText().toString();
				RecordContent rc = new RecordContent();
				// Builds the content from the page's due image and text counts, adds only the
				// typed text, and hands the serialized string to submit.
				rc.set(mRecordPageInfo.getDueImgNum(), mRecordPageInfo.getDueTxtNum());
				rc.addText(content);
				submit(rc.toString());
			}
		});
		// Hidden until checkAuthority, a few lines below, decides by role.
		mBtnBatch.setVisibility(View.GONE);
		mBtnBatch.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(RecordGrowthEditActivity.this, RecordStuListActivity.class);
				intent.putExtra("class_id", mRecordPageInfo.getClassId());
				intent.putExtra("book_id", mRecordPageInfo.getBookId());
				intent.putExtra("page_id", mRecordPageInfo.getId());
				startActivityForResult(intent, REQ_CODE_SELECT_STU);
			}
		});
		// Only the page's subject image is shown. A null path skips loading and leaves the photo
		// view as the layout sets it.
		String imgPath = mRecordPageDetail.getPageSubjectImgPath();
		if (imgPath != null) {
			ImageLoader.getInstance().displayImage("http://files.example" + imgPath, mIvPhoto, mOptions);
		}
		
		JSONObject jObj = mRecordPageDetail.getContentJSONObject();
		// Prefills the editor with the content's "text" value, so publishing without changes sends
		// the same text back.
		mEtContent.setText(JSonUtil.getString(jObj, "text"));
		checkAuthority();
		getStuCount();
	}


	@Override
	protected void willSubmit()
	{
		super.willSubmit();
	}


	@Override
	protected void didSubmit()
	{
		super.didSubmit();
		// Users who see the batch button (any role other than "3") stay on the screen after
		// publishing. Others return RESULT_OK to the caller and close.
		if (mBtnBatch.getVisibility() != View.VISIBLE) {
			setResult(RESULT_OK);
			finish();
		}
	}

	  public void checkAuthority () {
	        // Role "3" never sees the batch button. Every other role does, with no check of the
	        // page detail.
	        if ("3".equals(DataManager.getInstance().getUserInfo().getRole())) {
	            mBtnBatch.setVisibility(View.GONE);
	        } else {
	            mBtnBatch.setVisibility(View.VISIBLE);
	        }
	    }
	    
	    private void getStuCount() {
	        UserInfo useInfo = DataManager.getInstance().getUserInfo();
	        new LoadStudentCountTask().execute(useInfo.getToken());
	    }
	    
	    private void updateBatchStudentCount(int clickCount){
	        if (!StringUtils.isEmpty(mStudentCount)) {
	            // The label receives clickCount and the fetched count plus one. For example, a
	            // batchNum of "5" with clickCount 1 gives 1 and 6. A count that is not a whole
	            // number makes parseInt throw NumberFormatException.
	            mBtnBatch.setText(getString(R.string.record_batch_count, clickCount, Integer.parseInt(mStudentCount)+1));
	        } else {
	            // Without a count, the plain batch label is used.
	            mBtnBatch.setText(R.string.record_batch);
	        }
	    }
	    
	    /**
	     * Batch count as a string, set only by LoadStudentCountTask on a successful response with
	     * a body.
	     */
	    private String mStudentCount;
	    class LoadStudentCountTask extends AsyncTask<String, Void, BatchStudentCountResponse> {

	        @Override
	        protected BatchStudentCountResponse doInBackground(String... params) {
	            // Runs in the background with the user's token, the class id converted to a
	            // string, the page id and the book id.
	            return RecordApi.getRecordStuCount(params[0], mRecordPageInfo.getClassId()+"", mRecordPageInfo.getId(), mRecordPageInfo.getBookId());
	        }

	        @Override
	        protected void onPostExecute(BatchStudentCountResponse result) {
	            super.onPostExecute(result);
	            // A null, unsuccessful or bodiless response leaves the button label as the layout
	            // set it.
	            if (result!= null && result.isSuccessful()) {
	                BatchStudentCount count = result.getBody();
	                if (count!=null) {
	                    mStudentCount = count.getBatchNum();
	                    updateBatchStudentCount(1);
	                }
	            }
	        }
	    }
}
