/*
 * Shows a kindergarten record page. After the inherited loader fetches the detail,
 * displayCoverInfo fills a cover image and text from the detail's JSON content and lays the cover
 * over the background image. Besides the edit link, which opens RecordPhotoWordEditActivity, a
 * batch button opens RecordStuListActivity for the same class, book and page. checkAuthority
 * decides that button's visibility once during setup and again after each successful load, because
 * it depends on the loaded detail.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction.v2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.record.RecordPageDetailResponse;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.util.JSonUtil;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.view.TitleLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class RecordKinderGartenActivity extends RecordPageActivity
{
	private static final String TAG = "RecordKinderGarten";
	private static final int REQ_CODE_SELECT_STU = 3;
	private View mCoverView;
	private ImageView mIvCover, mIvBackground;
	private TextView mTvContent, mTvEdit;
	private Button mBtnBatchUse;
	/**
	 * face_banner shows for an empty address, for a failed load and while loading.
	 */
	private DisplayImageOptions options =new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.face_banner)
            .showImageOnFail(R.drawable.face_banner)
            .showImageOnLoading(R.drawable.face_banner)
            .build();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_kinder_garten);
		findViews();
		initViews();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The base class reloads the page after a successful edit. A result from the student list
		// triggers nothing else here.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
	}
	
	private void findViews() {
		mCoverView = findViewById(R.id.LinearLayout_Cover_Info);
		mIvCover = (ImageView) findViewById(R.id.iv_cover);
		mIvBackground = (ImageView) findViewById(R.id.iv_background);
		mTvContent = (TextView) findViewById(R.id.tv_content);
		mTvEdit = (TextView) findViewById(R.id.tv_edit);
		mBtnBatchUse = (Button) findViewById(R.id.btn_Batch_Use);
	}
	
	private void initViews() {
		TitleLayout titleLayout = getTitleLayout();
		titleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener()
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
		// Sets an early title from the page info. A successful load replaces it with the detail's
		// name.
		if (mRecordPageInfo != null) {
			titleLayout.setTitle(mRecordPageInfo.getName());
		}
		mTvEdit.setText(R.string.edit);
		// Editability is decided once here, from the page info alone, and is not rechecked after
		// loading.
		mTvEdit.setVisibility(isEditable() ? View.VISIBLE : View.GONE);
		mTvEdit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(RecordKinderGartenActivity.this, RecordPhotoWordEditActivity.class);
				intent.putExtra(EXTRA_KEY_PAGE_INFO, mRecordPageInfo);
				intent.putExtra("page_detail", mRecordPageDetail);
				startActivityForResult(intent, REQ_CODE_EDIT);
			}
		});
		// mRecordPageDetail is still null here, since loading starts below, so the batch button
		// starts hidden. displayCoverInfo calls this again after a load.
		checkAuthority();
		mBtnBatchUse.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(RecordKinderGartenActivity.this, RecordStuListActivity.class);
				intent.putExtra("class_id", mRecordPageInfo.getClassId());
				intent.putExtra("book_id", mRecordPageInfo.getBookId());
				intent.putExtra("page_id", mRecordPageInfo.getId());
				startActivityForResult(intent, REQ_CODE_SELECT_STU);
			}
		});
		
		// Starts the asynchronous load, whose result arrives in didLoadPage.
		loadPageInfo();
	}
	
	  public void checkAuthority () {
	        if ("3".equals(DataManager.getInstance().getUserInfo().getRole())) {
	            mBtnBatchUse.setVisibility(View.GONE);
	        } else {
	            // Roles other than "3" get the button only when a loaded detail allows batch use.
	            if (mRecordPageDetail != null && mRecordPageDetail.canBatch()) {
	                mBtnBatchUse.setVisibility(View.VISIBLE);
	            } else {
	                mBtnBatchUse.setVisibility(View.GONE);
	            }
	        }
	    }
	
	private void displayCoverInfo() {
		mCoverView.setVisibility(View.VISIBLE);
		JSONObject jobj = mRecordPageDetail.getContentJSONObject();
		// Logs the raw content JSON at verbose level.
		Log.v(TAG, jobj.toString());
		String content = JSonUtil.getString(jobj, "text");
		String imgPath = JSonUtil.getString(jobj, "imgPath");
		mTvContent.setText(content);
		// An empty imgPath skips loading and leaves the cover view as the layout sets it.
		// Otherwise the path is appended to a fixed base address.
		if (!StringUtils.isEmpty(imgPath)) {
			String url = "http://files.example" + imgPath;
			ImageLoader.getInstance().displayImage(url, mIvCover, options);
		}
		// Sizes the cover to the background's current measured size, which is 0 by 0 if the
		// background has not been laid out.
		ViewGroup.LayoutParams lp = mIvCover.getLayoutParams();
		lp.width = mIvBackground.getWidth();
		lp.height = mIvBackground.getHeight();
		mIvCover.setLayoutParams(lp);
		checkAuthority();
	}

	@Override
	protected void willLoadPage()
	{
		super.willLoadPage();
		// Hides the cover block while loading. displayCoverInfo shows it again on success, and a
		// failed load leaves it hidden behind the loading view.
		mCoverView.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void didLoadPage(RecordPageDetailResponse resp)
	{
		super.didLoadPage(resp);
		// super runs first because it sets mRecordPageDetail, which stays null after a failed
		// first load.
		if (mRecordPageDetail != null) {
			displayCoverInfo();
		}
	}

}
