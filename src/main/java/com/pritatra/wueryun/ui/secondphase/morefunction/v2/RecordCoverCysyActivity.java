/*
 * Shows a cover variant with the name, class and a self-introduction in disabled EditText fields,
 * plus an avatar image. The name comes from text1, the class from text2 and the introduction from
 * text3 of the page detail's JSON content. Name and class fall back to the page detail's own user
 * and class names when empty. The avatar URL is built from the content's imgPath. The screen
 * follows the same load flow as the other record pages: the block is hidden before loading and
 * filled after it. Both the title position 1 and the edit button open RecordCoverCysyEditActivity.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction.v2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.record.RecordPageDetailResponse;
import com.pritatra.wueryun.util.JSonUtil;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.view.TitleLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * 成长记录封面
 *
 */
public class RecordCoverCysyActivity extends RecordPageActivity
{
    private static final String TAG = "RecordCoverActivity";

    private View mCoverView;
    private ImageView mIvCover;
    private TextView mTvEdit;
    /**
     * Holds the iv_avatar image view that displayCoverInfo loads the avatar into.
     */
    private ImageView mTvAvatar;
    private EditText mEtName;
    private EditText mEtClass;
    private EditText mEtMySelf;

    /**
     * Holds the layout_my container around the self-introduction field.
     */
    private LinearLayout mLlMySelf;

    /**
     * The default avatar is used for an empty URI, while loading and on failure, with memory and
     * disk caching.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.default_avatar).showImageOnFail(R.drawable.default_avatar)
            .showImageOnLoading(R.drawable.default_avatar).build();

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_cover_cysy);

        findViews();
        initViews();
    }

    private void findViews()
    {
        // Refers to the layout_content block that willLoadPage hides and displayCoverInfo shows
        // again.
        mCoverView = findViewById(R.id.layout_content);
        mIvCover = (ImageView) findViewById(R.id.iv_cover);
        mTvAvatar = (ImageView) findViewById(R.id.iv_avatar);
        mTvEdit = (TextView) findViewById(R.id.tv_edit);
        mEtName = (EditText) findViewById(R.id.et_name);
        mEtClass = (EditText) findViewById(R.id.et_class);
        mEtMySelf = (EditText) findViewById(R.id.et_my);

        mLlMySelf = (LinearLayout) findViewById(R.id.layout_my);

        // The cover image is hidden as soon as it is found, and nothing in this class shows it
        // again.
        mIvCover.setVisibility(View.GONE);
    }

    private void initViews()
    {
        TitleLayout titleLayout = getTitleLayout();
        titleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {

            @Override
            public void onTitleClick(int position)
            {
                if (position == 0)
                {
                    finish();
                }
                else if (position == 1)
                {
                    Intent intent = new Intent(RecordCoverCysyActivity.this, RecordCoverCysyEditActivity.class);
                    intent.putExtra("page_info", mRecordPageInfo);
                    intent.putExtra("page_detail", mRecordPageDetail);
                    startActivityForResult(intent, REQ_CODE_EDIT);
                }
            }
        });

        if (mRecordPageInfo != null) {
            titleLayout.setTitle(mRecordPageInfo.getName());
        }

        mTvEdit.setVisibility(isEditable() ? View.VISIBLE : View.GONE);
        mTvEdit.setText(R.string.edit);
        mTvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(RecordCoverCysyActivity.this, RecordCoverCysyEditActivity.class);
                intent.putExtra("page_info", mRecordPageInfo);
                intent.putExtra("page_detail", mRecordPageDetail);
                startActivityForResult(intent, REQ_CODE_EDIT);
            }
        });

        // Loading starts only after the views, listeners and title are set, so the load hooks can
        // use them.
        loadPageInfo();
    }

    private void displayCoverInfo()
    {
        mCoverView.setVisibility(View.VISIBLE);
        JSONObject json = mRecordPageDetail.getContentJSONObject();
        Log.v(TAG, json.toString());

        String name = JSonUtil.getString(json, "text1");
        String clazz = JSonUtil.getString(json, "text2");
        String introduce = JSonUtil.getString(json, "text3");

        // An empty text2 falls back to the page detail's class name; for example "" becomes that
        // class name, while any non-empty text is kept.
        String className = StringUtils.isEmpty(clazz) ? mRecordPageDetail.getClassName() : clazz;
        String userName = StringUtils.isEmpty(name) ? mRecordPageDetail.getUserName() : name;
        // Only null is replaced here; an empty introduction is shown as empty text.
        String myself = introduce == null ? "" : introduce;

        mEtName.setText(userName);
        mEtClass.setText(className);
        mEtMySelf.setText(myself);

        // The fields are disabled so the EditText views act as read-only labels on this screen.
        mEtName.setEnabled(false);
        mEtClass.setEnabled(false);
        mEtMySelf.setEnabled(false);

        // 返回的imgPath没有域名
        String imgPath = JSonUtil.getString(json, "imgPath");
        String imageUrl = "http://grow.example" + imgPath;
        ImageLoader.getInstance().displayImage(imageUrl, mTvAvatar, options);
    }

    @Override
    protected void willLoadPage()
    {
        super.willLoadPage();

        // Hides the content block during loading so stale name, class and avatar are not visible.
        mCoverView.setVisibility(View.GONE);
    }

    @Override
    protected void didLoadPage(RecordPageDetailResponse response)
    {
        super.didLoadPage(response);

        // Fills the fields only after the base class has handled the response.
        displayCoverInfo();
    }
}
