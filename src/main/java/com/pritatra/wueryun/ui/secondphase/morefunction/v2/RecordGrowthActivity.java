/*
 * Shows one growth-record page read-only. The inherited loader fetches the page detail, and this
 * activity fills a photo and optional text from its JSON content once the load finishes. The edit
 * link opens RecordPhotoWordEditActivity with the page info and detail. A successful return makes
 * the base class reload the page, which runs willLoadPage and didLoadPage again.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

public class RecordGrowthActivity extends RecordPageActivity
{
	private View mContainView;
	private ImageView mIvBackground;
	private TextView mTvTitle;
	private TextView mTvEdit;
	private ImageView mIvPhoto;
	private EditText mEtContent;
	private DisplayImageOptions mOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_growth);
		mOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.face_banner)
			.showImageOnLoading(R.drawable.face_banner)
			.showImageOnFail(R.drawable.face_banner)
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
		mContainView = findViewById(R.id.LinearLayout_Content);
		mIvBackground = (ImageView) findViewById(R.id.iv_background);
		mIvPhoto = (ImageView) findViewById(R.id.iv_photo);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mEtContent = (EditText) findViewById(R.id.et_content);
		mTvEdit = (TextView) findViewById(R.id.tv_edit);
		// The text field only displays content here, and it stays hidden until a load brings
		// non-empty text.
		mEtContent.setEnabled(false);
		mEtContent.setClickable(false);
		mEtContent.setVisibility(View.GONE);
		// Hides the edit link at once for role "3" on a locked page, the same test isEditable
		// applies. didLoadPage sets its visibility again after each load.
		if ("3".equals(DataManager.getInstance().getUserInfo().getRole()) && "1".equals(mRecordPageInfo.getIsLock())) {
			mTvEdit.setVisibility(View.GONE);
		}
		mTvEdit.setText(R.string.edit);
		mTvEdit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(RecordGrowthActivity.this, RecordPhotoWordEditActivity.class);
				intent.putExtra(EXTRA_KEY_PAGE_INFO, mRecordPageInfo);
				intent.putExtra("page_detail", mRecordPageDetail);
				startActivityForResult(intent, REQ_CODE_EDIT);
			}
		});
		loadPageInfo();
	}
	

	@Override
	protected void willLoadPage()
	{
		super.willLoadPage();
		// Keeps the edit link out of reach while a load is running.
		mTvEdit.setVisibility(View.INVISIBLE);
	}


	@Override
	protected void didLoadPage(RecordPageDetailResponse resp)
	{
		super.didLoadPage(resp);
		// mRecordPageDetail stays null until a load succeeds, and a later failed load keeps the
		// previous detail.
		if (mRecordPageDetail != null) {
			mContainView.setVisibility(View.VISIBLE);
			mTvEdit.setVisibility(isEditable() ? View.VISIBLE : View.GONE);
			// Gives the photo the background's current size so it covers it exactly. If the
			// background had not been laid out yet, both sizes would be 0.
			ViewGroup.LayoutParams lp = mIvPhoto.getLayoutParams();
			lp.width = mIvBackground.getWidth();
			lp.height = mIvBackground.getHeight();
			mIvPhoto.setLayoutParams(lp);
			JSONObject jObj = mRecordPageDetail.getContentJSONObject();
			String imgPath = JSonUtil.getString(jObj, "imgPath");
			// The content's imgPath is appended to a fixed base address. The face_banner
			// placeholder from mOptions shows while loading, on failure or for an empty address.
			ImageLoader.getInstance().displayImage("http://files.example" + imgPath, mIvPhoto, mOptions);
			String text = JSonUtil.getString(jObj, "text");
			mEtContent.setText(text);
			if (!StringUtils.isEmpty(text)) {
				mEtContent.setVisibility(View.VISIBLE);
			}
		} else {
			mEtContent.setVisibility(View.GONE);
		}
	}
}
