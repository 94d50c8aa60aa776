/*
 * Shows a growth-record cover page with up to five read-only label/value rows whose layout depends
 * on whether the page info is custom. initViews sets the title from the page info, wires two
 * routes to RecordCoverEditActivity and ends by calling loadPageInfo. The two routes are title
 * position 1 and the edit button, and the button is visible only when isEditable() is true.
 * willLoadPage hides the cover block. didLoadPage fills and shows it through displayCoverInfo,
 * using values from the page detail and from text1, text2 and text3 in its JSON content.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction.v2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.record.RecordPageDetailResponse;
import com.pritatra.wueryun.ui.secondphase.morefunction.holder.RecordCoverItemHolder;
import com.pritatra.wueryun.util.JSonUtil;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.view.TitleLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.json.JSONObject;

/**
 * 成长记录封面
 *
 */
public class RecordCoverActivity extends RecordPageActivity
{
    private static final String TAG = "RecordCoverActivity";

    private View mCoverView;
    private ImageView mIvCover;
    private TextView mTvEdit;

    private RecordCoverItemHolder itemHolder1;
    private RecordCoverItemHolder itemHolder2;
    private RecordCoverItemHolder itemHolder3;
    private RecordCoverItemHolder itemHolder4;
    private RecordCoverItemHolder itemHolder5;

    /**
     * The banner drawable stands in for empty URIs, loading and failures; images are cached in
     * memory and on disk.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.face_banner).showImageOnFail(R.drawable.face_banner)
            .showImageOnLoading(R.drawable.face_banner).build();

    /**
     * loadPageInfo is called at the end of initViews, so every view and listener is ready before
     * any load hook runs.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_cover);

        findViews();
        initViews();
    }

    private void findViews()
    {
        mCoverView = findViewById(R.id.LinearLayout_Cover_Info);
        mIvCover = (ImageView) findViewById(R.id.iv_cover);
        mTvEdit = (TextView) findViewById(R.id.tv_edit);

        itemHolder1 = new RecordCoverItemHolder(findViewById(R.id.item_1));
        itemHolder2 = new RecordCoverItemHolder(findViewById(R.id.item_2));
        itemHolder3 = new RecordCoverItemHolder(findViewById(R.id.item_3));
        itemHolder4 = new RecordCoverItemHolder(findViewById(R.id.item_4));
        itemHolder5 = new RecordCoverItemHolder(findViewById(R.id.item_5));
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
                    // This opens the same editor with the same extras and request code as the edit
                    // button below, so both routes behave the same.
                    Intent intent = new Intent(RecordCoverActivity.this, RecordCoverEditActivity.class);
                    intent.putExtra("page_info", mRecordPageInfo);
                    intent.putExtra("page_detail", mRecordPageDetail);
                    startActivityForResult(intent, REQ_CODE_EDIT);
                }
            }
        });

        // Without page info the title keeps whatever the layout sets.
        if (mRecordPageInfo != null) {
            titleLayout.setTitle(mRecordPageInfo.getName());
        }

        mTvEdit.setVisibility(isEditable() ? View.VISIBLE : View.GONE);
        mTvEdit.setText(R.string.edit);
        mTvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(RecordCoverActivity.this, RecordCoverEditActivity.class);
                intent.putExtra("page_info", mRecordPageInfo);
                intent.putExtra("page_detail", mRecordPageDetail);
                startActivityForResult(intent, REQ_CODE_EDIT);
            }
        });

        loadPageInfo();
    }

    /**
     * Makes the cover block visible again after willLoadPage hid it. Every row is disabled, so the
     * holders act only as display.
     */
    private void displayCoverInfo()
    {
        mCoverView.setVisibility(View.VISIBLE);
        JSONObject json = mRecordPageDetail.getContentJSONObject();
        Log.v(TAG, json.toString());
        // Custom pages show five rows: school, class, name, teacher and term. Other pages show
        // only name, class and school, and hide rows four and five.
        if (mRecordPageInfo.isCustom())
        {
            itemHolder1.setVisibility(View.VISIBLE);
            itemHolder1.setEnabled(false);
            itemHolder1.setTitle("学校：");
            itemHolder1.setContent(mRecordPageDetail.getSchoolName());

            itemHolder2.setVisibility(View.VISIBLE);
            itemHolder2.setEnabled(false);
            itemHolder2.setTitle("班级：");
            itemHolder2.setContent(mRecordPageDetail.getClassName());

            itemHolder3.setVisibility(View.VISIBLE);
            itemHolder3.setEnabled(false);
            itemHolder3.setTitle("姓名：");
            // The name comes from text1 on custom pages. If text1 is empty, for example "", the
            // user name from the page detail is shown instead.
            itemHolder3.setContent(JSonUtil.getString(json, "text1"));
            if (StringUtils.isEmpty(itemHolder3.getContent()))
            {
                itemHolder3.setContent(mRecordPageDetail.getUserName());
            }

            itemHolder4.setVisibility(View.VISIBLE);
            itemHolder4.setEnabled(false);
            itemHolder4.setTitle("老师：");
            // Teacher and term come straight from text2 and text3, with no fallback value.
            itemHolder4.setContent(JSonUtil.getString(json, "text2"));
            StringUtils.isEmpty(itemHolder4.getContent());

            itemHolder5.setVisibility(View.VISIBLE);
            itemHolder5.setEnabled(false);
            itemHolder5.setTitle("学期：");
            itemHolder5.setContent(JSonUtil.getString(json, "text3"));
            StringUtils.isEmpty(itemHolder5.getContent());
        }
        else
        {
            itemHolder1.setVisibility(View.VISIBLE);
            itemHolder1.setEnabled(false);
            itemHolder1.setTitle("姓名：");
            // On non-custom pages the name is read from text3, not text1, and it also falls back
            // to the page detail's user name when empty.
            itemHolder1.setContent(JSonUtil.getString(json, "text3"));
            if (StringUtils.isEmpty(itemHolder1.getContent()))
            {
                itemHolder1.setContent(mRecordPageDetail.getUserName());
            }

            itemHolder2.setVisibility(View.VISIBLE);
            itemHolder2.setEnabled(false);
            itemHolder2.setTitle("班级：");
            itemHolder2.setContent(mRecordPageDetail.getClassName());

            itemHolder3.setVisibility(View.VISIBLE);
            itemHolder3.setEnabled(false);
            itemHolder3.setTitle("学校：");
            itemHolder3.setContent(mRecordPageDetail.getSchoolName());

            // Rows four and five are hidden explicitly because a holder made visible for an
            // earlier custom page would otherwise stay shown.
            itemHolder4.setVisibility(View.GONE);

            itemHolder5.setVisibility(View.GONE);
        }
    }

    @Override
    protected void willLoadPage()
    {
        super.willLoadPage();

        // The whole cover block is hidden while a page loads, so old values are never on screen
        // during the request.
        mCoverView.setVisibility(View.GONE);
    }

    @Override
    protected void didLoadPage(RecordPageDetailResponse response)
    {
        super.didLoadPage(response);

        // Runs after super.didLoadPage, so the base class handles the response before the cover is
        // drawn.
        displayCoverInfo();
    }
}
