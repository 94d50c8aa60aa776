/*
 * Shows a record's cover page read-only: the name, class and self-introduction fields are filled
 * from the page detail's content JSON and disabled, and the cover image is loaded into a view
 * sized to the screen width. mRecordPageInfo, mRecordPageDetail, isEditable, loadPageInfo and
 * REQ_CODE_EDIT come from RecordPageActivity. The willLoadPage and didLoadPage overrides hide the
 * content and then fill it from the loaded response. Both the title's second button and the edit
 * text open RecordCoverYpbyEditActivity with the same two extras. onCreate must call findViews
 * before initViews, because initViews uses the found views and ends by calling loadPageInfo.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction.v2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.record.RecordPageDetailResponse;
import com.pritatra.wueryun.global.Constants;
import com.pritatra.wueryun.util.JSonUtil;
import com.pritatra.wueryun.view.TitleLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class RecordCoverYpbyActivity extends RecordPageActivity {
	private static final String TAG = "RecordCoverActivity";

	private View mCoverView;
	private ImageView mIvCover, mTvAvatar;
	private TextView mTvEdit;
    private EditText mEtName, mEtClass, mEtMySelf;
    private LinearLayout mLlMySelf;

    /**
     * Uses face_banner as the placeholder for an empty URI, a failed load and while loading, and
     * caches the image in memory and on disk.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.face_banner)
            .showImageOnFail(R.drawable.face_banner)
            .showImageOnLoading(R.drawable.face_banner).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_cover_cysy);
		findViews();
		initViews();
	}

	private void findViews() {
		mCoverView = findViewById(R.id.layout_content);
		mIvCover = (ImageView) findViewById(R.id.iv_cover);
		mTvAvatar = (ImageView) findViewById(R.id.iv_avatar);
		mTvEdit = (TextView) findViewById(R.id.tv_edit);
        mEtName = (EditText) findViewById(R.id.et_name);
        mEtClass = (EditText) findViewById(R.id.et_class);
        mEtMySelf = (EditText) findViewById(R.id.et_my);
        mLlMySelf = (LinearLayout) findViewById(R.id.layout_my);

        // The avatar image is not used on this cover style.
        mTvAvatar.setVisibility(View.GONE);

        // Stretches the cover to the screen width while keeping the drawable's aspect ratio, e.g.
        // a 750x300 drawable on a 1080-wide screen gives 300*1080/750 = 432. This needs the
        // layout's drawable with a positive intrinsic width.
        int w = mIvCover.getDrawable().getIntrinsicWidth();
        int h = mIvCover.getDrawable().getIntrinsicHeight();
        int targetWidth = Constants.SCREEN_WIDTH;
        int targetHeight = h * targetWidth / w;
        ViewGroup.LayoutParams lp = mIvCover.getLayoutParams();
        lp.width = targetWidth;
        lp.height = targetHeight;
        mIvCover.setLayoutParams(lp);

	}

	private void initViews() {
		TitleLayout layout = getTitleLayout();
		layout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
			@Override
			public void onTitleClick(int position) {
				// Position 0 closes the page and position 1 opens the editor, the same action as
				// the edit text below.
				if (position == 0) {
					finish();
				} else if(position == 1) {
					Intent intent = new Intent(RecordCoverYpbyActivity.this,
							RecordCoverYpbyEditActivity.class);
					intent.putExtra("page_info", mRecordPageInfo);
					intent.putExtra("page_detail", mRecordPageDetail);
					startActivityForResult(intent, REQ_CODE_EDIT);
				}
			}
		});
		if (mRecordPageInfo != null) {
			layout.setTitle(mRecordPageInfo.getName());
		}
		// The edit text is shown only when isEditable() allows it.
		mTvEdit.setVisibility(isEditable() ? View.VISIBLE : View.GONE);
		mTvEdit.setText(R.string.edit);
		mTvEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RecordCoverYpbyActivity.this,
						RecordCoverYpbyEditActivity.class);
				intent.putExtra("page_info", mRecordPageInfo);
				intent.putExtra("page_detail", mRecordPageDetail);
				startActivityForResult(intent, REQ_CODE_EDIT);
			}
		});

        // The self-introduction section stays hidden, although displayCoverInfo still fills its
        // field.
        mLlMySelf.setVisibility(View.GONE);

		loadPageInfo();
	}
	
	private void displayCoverInfo() {
        mCoverView.setVisibility(View.VISIBLE);
		JSONObject json = mRecordPageDetail.getContentJSONObject();
		Log.v(TAG, json.toString());
		//封面
        String txt1 = JSonUtil.getString(json, "text1");
        String txt2 = JSonUtil.getString(json, "text2");
        String txt3 = JSonUtil.getString(json, "text3");
        // Only text3 is replaced with an empty string when missing; text1 and text2 are passed on
        // as returned.
        if(txt3 == null) txt3 = "";
        mEtName.setText(txt1);
        mEtClass.setText(txt2);
        mEtMySelf.setText(txt3);
        mEtName.setEnabled(false);
        mEtClass.setEnabled(false);
        mEtMySelf.setEnabled(false);

        // imgPath is stored as a server-relative path, so a fixed host is put in front of it.
        String url = "http://grow.example"+JSonUtil.getString(json, "imgPath");
		ImageLoader.getInstance().displayImage(url, mIvCover, options);
	}

    @Override
    protected void willLoadPage() {
        super.willLoadPage();

        // Content stays hidden while the page loads and is shown again by displayCoverInfo.
        mCoverView.setVisibility(View.GONE);
    }

    @Override
    protected void didLoadPage(RecordPageDetailResponse response) {
        super.didLoadPage(response);

        displayCoverInfo();
    }
}
