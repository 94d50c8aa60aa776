/*
 * Loads one growth-record page through the inherited loadPageInfo and shows it as fourteen
 * title/value rows plus a photo. The rows are filled from a RecordInfo built from the page
 * detail's JSON content. willLoadPage hides the content and the edit button. didLoadPage shows
 * them again and fills the rows, but only when a page detail is present. The edit button opens
 * RecordEditActivity with the current page info and detail. A RESULT_OK result with request code 1
 * triggers a reload.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction.v2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.record.RecordInfo;
import com.pritatra.wueryun.data.entity.record.RecordPageDetailResponse;
import com.pritatra.wueryun.ui.secondphase.morefunction.holder.RecordItemHolder;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.view.TitleLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * 宝宝成长记录中的基本信息界面
 *
 */
public class RecordActivity extends RecordPageActivity
{
    private static final String TAG = RecordActivity.class.getSimpleName();

    private TextView mTvEdit;
    private ImageView mImgPhoto;

    private View mRecordView;
    private RecordInfo mRecordInfo;
    /**
     * The fourteen slots map in order to v_item_1 through v_item_14, and displayRecordInfo
     * addresses them by the same indices, so the size, the view ids and the indices must change
     * together.
     */
    private RecordItemHolder[] itemHolders = new RecordItemHolder[14];

    /**
     * The default avatar stands in while the photo loads, when the URI is empty and when loading
     * fails, and results are cached both in memory and on disk.
     */
    private DisplayImageOptions mOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_avatar)
            .showImageOnLoading(R.drawable.default_avatar).showImageOnFail(R.drawable.default_avatar).cacheOnDisk(true).cacheInMemory(true)
            .build();

    /**
     * setContentView must come before findViews because findViewById needs the inflated layout.
     * loadPageInfo comes last so the load hooks find every view already assigned.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);

        findViews();
        initViews();

        loadPageInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed edit returns here without reloading, so the rows keep their
        // current values.
        if (resultCode != Activity.RESULT_OK)
        {
            return;
        }

        if (requestCode == 1)
        {
            loadPageInfo();//重新请求数据
        }
    }

    private void findViews()
    {
        mRecordView = findViewById(R.id.FrameLayout_Content);
        mImgPhoto = (ImageView) findViewById(R.id.img_Photo);
        mTvEdit = (TextView) findViewById(R.id.tv_edit);
        itemHolders[0] = new RecordItemHolder(findViewById(R.id.v_item_1));
        itemHolders[1] = new RecordItemHolder(findViewById(R.id.v_item_2));
        itemHolders[2] = new RecordItemHolder(findViewById(R.id.v_item_3));
        itemHolders[3] = new RecordItemHolder(findViewById(R.id.v_item_4));
        itemHolders[4] = new RecordItemHolder(findViewById(R.id.v_item_5));
        itemHolders[5] = new RecordItemHolder(findViewById(R.id.v_item_6));
        itemHolders[6] = new RecordItemHolder(findViewById(R.id.v_item_7));
        itemHolders[7] = new RecordItemHolder(findViewById(R.id.v_item_8));
        itemHolders[8] = new RecordItemHolder(findViewById(R.id.v_item_9));
        itemHolders[9] = new RecordItemHolder(findViewById(R.id.v_item_10));
        itemHolders[10] = new RecordItemHolder(findViewById(R.id.v_item_11));
        itemHolders[11] = new RecordItemHolder(findViewById(R.id.v_item_12));
        itemHolders[12] = new RecordItemHolder(findViewById(R.id.v_item_13));
        itemHolders[13] = new RecordItemHolder(findViewById(R.id.v_item_14));
    }

    private void initViews()
    {
        // Only title position 0 (close) is handled; clicks on any other position do nothing on
        // this screen.
        getTitleLayout().setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {

            @Override
            public void onTitleClick(int position)
            {
                if (position == 0)
                {
                    finish();
                }
            }
        });

        mTvEdit.setText(R.string.edit);
        mTvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(RecordActivity.this, RecordEditActivity.class);
                // The editor receives the already-loaded page info and detail, so it starts from
                // the values shown here rather than from empty fields.
                intent.putExtra("page_info", mRecordPageInfo);
                intent.putExtra("page_detail", mRecordPageDetail);
                startActivityForResult(intent, REQ_CODE_EDIT);
            }
        });
    }

    /**
     * Requires mRecordPageDetail to be non-null; its only caller, didLoadPage, checks that first.
     */
    private void displayRecordInfo()
    {
        JSONObject json = mRecordPageDetail.getContentJSONObject();
        mRecordInfo = new RecordInfo(json);

        itemHolders[0].setTitle("姓名");
        itemHolders[1].setTitle("乳名");
        itemHolders[2].setTitle("生日");
        itemHolders[3].setTitle("民族");
        itemHolders[4].setTitle("性别");
        itemHolders[5].setTitle("生肖");
        itemHolders[6].setTitle("体重");
        itemHolders[7].setTitle("身高");
        itemHolders[8].setTitle("入校时间");
        itemHolders[9].setTitle("我的班级");
        itemHolders[10].setTitle("我喜欢的人");
        itemHolders[11].setTitle("我喜欢的食物");
        itemHolders[12].setTitle("我喜欢的游戏");
        itemHolders[13].setTitle("我喜欢的动画片");

        // These defaults are written first and then overwritten below. Name, birthday, sex,
        // weight, height, entry time and class are replaced only when the record has a usable
        // value. The other seven rows are always replaced by the record's value.
        itemHolders[0].setContent(mRecordPageDetail.getUserName());
        itemHolders[2].setContent("2014-09-01");
        itemHolders[4].setContent("男");
        itemHolders[6].setContent(" KG");
        itemHolders[7].setContent(" CM");
        itemHolders[8].setContent("2014-09-01");
        itemHolders[9].setContent(mRecordPageDetail.getClassName());

        // If the record's own name is empty, the user name from the page detail set above stays in
        // place.
        if (!StringUtils.isEmpty(mRecordInfo.getUserName()))
        {
            itemHolders[0].setContent(mRecordInfo.getUserName());
        }
        // This row and the other unconditional rows take the record value as-is, with no fallback.
        itemHolders[1].setContent(mRecordInfo.getInfantName());
        if (!StringUtils.isEmpty(mRecordInfo.getBirthday()))
        {
            itemHolders[2].setContent(mRecordInfo.getBirthday());
        }
        itemHolders[3].setContent(mRecordInfo.getNation());
        if (!StringUtils.isEmpty(mRecordInfo.getSex()))
        {
            itemHolders[4].setContent(mRecordInfo.getSex());
        }
        itemHolders[5].setContent(mRecordInfo.getChineseZodiac());
        // Weight is checked for null rather than emptiness. A weight of 15 shows as "15 KG", while
        // null leaves the default " KG" with no number.
        if (mRecordInfo.getWeight() != null)
        {
            itemHolders[6].setContent(mRecordInfo.getWeight() + " KG");
        }
        if (mRecordInfo.getHeight() != null)
        {
            itemHolders[7].setContent(mRecordInfo.getHeight() + " CM");
        }
        if (!StringUtils.isEmpty(mRecordInfo.getParkTime()))
        {
            itemHolders[8].setContent(mRecordInfo.getParkTime());
        }
        if (!StringUtils.isEmpty(mRecordInfo.getMyClass()))
        {
            itemHolders[9].setContent(mRecordInfo.getMyClass());
        }
        itemHolders[10].setContent(mRecordInfo.getInterestPerson());
        itemHolders[11].setContent(mRecordInfo.getInterestFood());
        itemHolders[12].setContent(mRecordInfo.getInterestGame());
        itemHolders[13].setContent(mRecordInfo.getInterestCatoon());

        String imgPath = mRecordInfo.getImgPath();
        // The record's image path is appended to a fixed host prefix to form the photo URL.
        ImageLoader.getInstance().displayImage("http://grow.example" + imgPath, mImgPhoto, mOptions);
    }

    @Override
    protected void willLoadPage()
    {
        super.willLoadPage();

        // Hiding the content and the edit button while loading keeps stale rows from showing and
        // keeps the editor from opening before fresh data arrives.
        mRecordView.setVisibility(View.GONE);
        mTvEdit.setVisibility(View.GONE);
    }

    @Override
    protected void didLoadPage(RecordPageDetailResponse response)
    {
        super.didLoadPage(response);

        // With no page detail after loading, the content and edit button stay hidden from
        // willLoadPage and no rows are filled.
        if (mRecordPageDetail != null) {
            mRecordView.setVisibility(View.VISIBLE);
            mTvEdit.setVisibility(View.VISIBLE);
            displayRecordInfo();
        }
    }
}
