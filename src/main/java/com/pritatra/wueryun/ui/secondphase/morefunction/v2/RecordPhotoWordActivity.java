/*
 * Lists a record page's photo and text slots. An adapter sized by the page's expected image and
 * text counts is filled with the content of each loaded page detail. After each load, the screen
 * recounts uploaded photos for the header and rechecks whether the batch-use button may show. The
 * edit, class album, phone album and batch-use clicks each start another screen for a result,
 * passing it either the page data or the number of photos still allowed. A
 * RecordPhotoWordUploadEvent on the bus triggers a fresh page load.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.record.RecordPageDetailResponse;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.event.RecordPhotoWordUploadEvent;
import com.pritatra.wueryun.ui.photo.SelectPictureActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.RecordClassAlbumActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.adapter.RecordPhotoWordAdapter;
import com.pritatra.wueryun.ui.secondphase.morefunction.holder.RecordHeaderHolder;
import com.pritatra.wueryun.view.TitleLayout;
import com.squareup.otto.Subscribe;

public class RecordPhotoWordActivity extends RecordPageActivity  {

	private static final String TAG = "RecordPhotoWordActivity";

	private static final int REQ_CODE_CLASS_ALBUM = 1;
	private static final int REQ_CODE_PHONE_ALBUM = 2;
	private static final int REQ_CODE_SELECT_STU = 3;

	private View mContentView;
	private View mLayoutClassAlbum;
	private View mLayoutPhoneAlbum;
	private ListView mListView;
	private RecordHeaderHolder headerHolder;
	private TextView mTvEdit;
	private Button mBtnBatchUse;
	private RecordPhotoWordAdapter mAdapter;
	private int mPhotoUploadCount;
	private int mPhotoTotalCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_photo_world);
		findViews();
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
	}


	//Subscribe methods

	@Override
	@Subscribe
	public void refreshPhotoList(RecordPhotoWordUploadEvent event) {
		// RecordPageEditActivity posts this event after a successful submit. The page is then
		// fetched again instead of being patched locally.
		loadPageInfo();
	}

	@Override
	protected void willLoadPage() {
		super.willLoadPage();
		mContentView.setVisibility(View.GONE);
	}

	@Override
	protected void didLoadPage(RecordPageDetailResponse response) {
		super.didLoadPage(response);
		if (mRecordPageDetail != null) {
			mContentView.setVisibility(View.VISIBLE);
			// The adapter rebuilds its rows from the detail's JSON content. The photo count is
			// read from the adapter right after, so this order matters.
			mAdapter.setData(mRecordPageDetail.getContentJSONObject());
			updatePhotoCount();
			checkAuthority();
		}
	}


	private void findViews() {
		mContentView = findViewById(R.id.LinearLayout_Content_View);
		mLayoutClassAlbum = findViewById(R.id.LinearLayout_Class_Album);

		mLayoutPhoneAlbum = findViewById(R.id.LinearLayout_Phone_Album);
		mListView = (ListView) findViewById(R.id.ListView_Photo_World);
		mTvEdit = (TextView) findViewById(R.id.tv_edit);
		mBtnBatchUse = (Button) findViewById(R.id.btn_Batch_Use);
	}

	private void initViews() {
		getTitleLayout().setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
			@Override
			public void onTitleClick(int key) {
				if (key == 0) {
					finish();
				}
			}
		});
		// mRecordPageInfo must come from the launching intent or the saved state, because it is
		// read here without a null check.
		getTitleLayout().setTitle(mRecordPageInfo.getName());

		mTvEdit.setVisibility(isEditable() ? View.VISIBLE : View.GONE);
		mTvEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RecordPhotoWordActivity.this, RecordPhotoWordEditActivity.class);
				// The edit screen receives both page objects under the keys that
				// RecordPageEditActivity reads in its onCreate.
				intent.putExtra(RecordPageEditActivity.EXTRA_KEY_PAGE_INFO, mRecordPageInfo);
				intent.putExtra(RecordPageEditActivity.EXTRA_KEY_PAGE_DETAIL, mRecordPageDetail);
				startActivityForResult(intent, REQ_CODE_EDIT);
			}
		});

		mPhotoTotalCount = mRecordPageInfo.getDueImgNum();
		View headerView = LayoutInflater.from(this).inflate(R.layout.list_header_record, null);
		headerHolder = new RecordHeaderHolder(headerView);
		// With no images expected, the header is never added to the list, so its photo counter
		// stays off screen even though updatePhotoCount still writes to it.
		if (mRecordPageInfo.getDueImgNum() == 0) {
			headerView.setVisibility(View.GONE);
		} else {
			mListView.addHeaderView(headerView);
		}

		// The adapter must exist before loadPageInfo runs at the end of this method, because
		// didLoadPage writes into it.
		mAdapter = new RecordPhotoWordAdapter(this, mRecordPageInfo.getDueImgNum(),
				mRecordPageInfo.getDueTxtNum());
		mListView.setAdapter(mAdapter);

		//班级相簿
		mLayoutClassAlbum.setVisibility(View.GONE);
		mLayoutClassAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RecordPhotoWordActivity.this, RecordClassAlbumActivity.class);
				intent.putExtra("class_id", mRecordPageDetail.getClassId());
				// Passes how many more photos may be picked. For example, 9 expected and 4 already
				// uploaded gives 5.
				intent.putExtra("total_count", mPhotoTotalCount - mPhotoUploadCount);
				startActivityForResult(intent, REQ_CODE_CLASS_ALBUM);
			}
		});

		//手机相册
		mLayoutPhoneAlbum.setVisibility(View.GONE);
		mLayoutPhoneAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RecordPhotoWordActivity.this, SelectPictureActivity.class);
				intent.putExtra("from_record", true);
				intent.putExtra("total_count",
						mPhotoTotalCount - mPhotoUploadCount);
				startActivityForResult(intent, REQ_CODE_PHONE_ALBUM);
			}
		});
		
		// This first check uses whatever detail came from the intent or saved state. didLoadPage
		// runs it again once a detail has been loaded.
		checkAuthority();
		
		mBtnBatchUse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RecordPhotoWordActivity.this, RecordStuListActivity.class);
				intent.putExtra("class_id", mRecordPageInfo.getClassId());
				intent.putExtra("book_id", mRecordPageInfo.getBookId());
				intent.putExtra("page_id", mRecordPageInfo.getId());
				startActivityForResult(intent, REQ_CODE_SELECT_STU);
			}
		});
		
		loadPageInfo();
	}
	
	/**
	 * Hides the batch-use button when the user's role is "3", when no detail is loaded, or when
	 * the detail disallows batching. It shows the button in every other case.
	 */
	public void checkAuthority() {
		if ("3".equals(DataManager.getInstance().getUserInfo().getRole())) {
			mBtnBatchUse.setVisibility(View.GONE);
		} else {
			if (mRecordPageDetail == null) {
				mBtnBatchUse.setVisibility(View.GONE);
			}
			else {
				if (mRecordPageDetail.canBatch()) {
					mBtnBatchUse.setVisibility(View.VISIBLE);
				} else {
					mBtnBatchUse.setVisibility(View.GONE);
				}
			}
		}
	}

	private void updatePhotoCount() {
		// Caches the adapter's photo count so that both album launchers can work out the remaining
		// quota from it.
		mPhotoUploadCount = mAdapter.getPhotoCount();
		headerHolder.updatePhotoCount(mPhotoUploadCount, mPhotoTotalCount);
	}

}
