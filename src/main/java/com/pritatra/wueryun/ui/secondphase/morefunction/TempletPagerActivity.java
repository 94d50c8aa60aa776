/*
 * Shows the pictures of one record template in a swipeable pager with an "n/total" indicator and a
 * button to choose that template. onCreate takes the class, student, type and template from the
 * intent or the saved bundle, then initView builds one ImageMediaInfo per image path and gives the
 * list to ImagePagerAdapter, which creates an ImageDetailFragment for each page. Page changes
 * refresh the indicator. Pressing the choose image turns it blue and, one second later, opens
 * RecordCreateActivity with the template id; when that returns RESULT_OK this activity returns
 * RESULT_OK to its caller and finishes, and onResume turns the icon white again.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.image.ImageMediaInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ClassInfo;
import com.pritatra.wueryun.data.entity.record.RecordStudentInfo;
import com.pritatra.wueryun.data.entity.record.RecordTempletInfo;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.photo.ImageDetailFragment;
import com.pritatra.wueryun.view.HackyViewPager;
import com.pritatra.wueryun.view.TitleLayout;

import java.util.ArrayList;
import java.util.List;

public class TempletPagerActivity extends BaseActivity
{
    public static final String EXTRA_KEY_CLASS_INFO = "class_info";
    public static final String EXTRA_KEY_STUDENT_INFO = "student_info";
    public static final String EXTRA_KEY_CREATE_TYPE = "create_type";
    /**
     * Carries the whole RecordTempletInfo, unlike the create screen, which only gets its id.
     */
    public static final String EXTRA_KEY_TEMPLET_INFO = "templet_info";

    private ClassInfo mClassInfo;
    private RecordStudentInfo mStudentInfo;
    private int mType;
    /**
     * Its image paths fill the pager and its id goes to the create screen; initView reads it with
     * no null check.
     */
    private RecordTempletInfo mTempletInfo;

    private TitleLayout mTitlelayout;
    private HackyViewPager mPager;
    private TextView mTvIndicator;
    private ImageView mImgChose;

    private ImagePagerAdapter mAdapter;

    private static final int REQ_CODE_CREATE = 1;

    private Handler mHandler = new Handler();

    /**
     * Filled once in initView; the adapter keeps a reference to this same list rather than a copy.
     */
    private ArrayList<ImageMediaInfo> mImageList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_templet_pager);

        Intent intent = getIntent();
        mClassInfo = intent.getParcelableExtra(EXTRA_KEY_CLASS_INFO);
        mStudentInfo = intent.getParcelableExtra(EXTRA_KEY_STUDENT_INFO);
        // 1 = student record, 2 = class record
        mType = intent.getIntExtra(EXTRA_KEY_CREATE_TYPE, 1);
        mTempletInfo = intent.getParcelableExtra(EXTRA_KEY_TEMPLET_INFO);
        // On recreation the saved bundle overrides the intent values, using the keys
        // onSaveInstanceState writes.
        if (savedInstanceState != null)
        {
            mClassInfo = savedInstanceState.getParcelable(EXTRA_KEY_CLASS_INFO);
            mStudentInfo = savedInstanceState.getParcelable(EXTRA_KEY_STUDENT_INFO);
            mType = savedInstanceState.getInt(EXTRA_KEY_CREATE_TYPE, 1);
            mTempletInfo = savedInstanceState.getParcelable(EXTRA_KEY_TEMPLET_INFO);
        }

        findView();
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putParcelable(EXTRA_KEY_CLASS_INFO, mClassInfo);
        outState.putParcelable(EXTRA_KEY_STUDENT_INFO, mStudentInfo);
        outState.putInt(EXTRA_KEY_CREATE_TYPE, mType);
        outState.putParcelable(EXTRA_KEY_TEMPLET_INFO, mTempletInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode != Activity.RESULT_OK)
        {
            return;
        }

        // Passing RESULT_OK back lets RecordTempletListActivity finish too, so both selection
        // screens close after a record is created.
        if(requestCode == REQ_CODE_CREATE)
        {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Resets the icon that the click turned blue, so coming back from the create screen shows
        // the unselected state.
        mImgChose.setImageResource(R.drawable.icon_chose_white);
    }

    private void findView()
    {
        mTitlelayout = (TitleLayout)findViewById(R.id.TitleLayout_Title);
        mImgChose = (ImageView) findViewById(R.id.img_Templet_Chose);
        mPager = (HackyViewPager) findViewById(R.id.pager);
        mTvIndicator = (TextView) findViewById(R.id.ThumbnailPageIndicator_Model_Detail);
    }

    private void initView()
    {
        mTitlelayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener()
        {
            @Override
            public void onTitleClick(int index)
            {
                if(index == 0)
                {
                    finish();
                }
            }
        });

        mImgChose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The blue icon gives immediate feedback, and the 1000 ms delay keeps it visible
                // before the create screen opens.
                mImgChose.setImageResource(R.drawable.icon_chose_blue);
                mHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Intent intent = new Intent(TempletPagerActivity.this, RecordCreateActivity.class);
                        if(mType == 1)
                        {
                            intent.putExtra("student_info", mStudentInfo);
                        }
                        else if(mType == 2)
                        {
                            intent.putExtra("class_info", (Parcelable) mClassInfo);
                        }
                        intent.putExtra("templet_id", mTempletInfo.getId());
                        intent.putExtra("create_type", mType);
                        startActivityForResult(intent, REQ_CODE_CREATE);
                    }
                }, 1000);
            }
        });

        // A null or empty image list leaves mImageList empty, so the pager has zero pages and the
        // indicator reads "1/0".
        List<String> images = mTempletInfo.getImages();
        if(images != null && images.size() > 0)
        {
            for(String url : images)
            {
                ImageMediaInfo imageMediaInfo = new ImageMediaInfo();
                // Each stored path is relative, so a fixed host prefix is prepended to form the
                // full image address.
                imageMediaInfo.setFile("http://images.example" + url);
                mImageList.add(imageMediaInfo);
            }
        }

        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mImageList);
        mPager.setAdapter(mAdapter);
        // The pager starts on page 0, which the 1-based indicator shows as 1.
        updateIndicator(1, mPager.getAdapter().getCount());
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                int count = mPager.getAdapter().getCount();
                // position is zero-based; for example, the third of 12 pages has position 2 and
                // shows "3/12".
                updateIndicator(position + 1, count);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
        mPager.setCurrentItem(0);
        setStatusBarColor(Color.BLACK);
    }

    private void updateIndicator(int position, int total)
    {
        // For position 3 and total 12 the text is "3/12"; the span covers index 0 to 1, the length
        // of "3", so only the current page number takes the #dedede color.
        String string = position + "/" + total;
        SpannableString spannabledString = new SpannableString(string);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#dedede"));
        spannabledString.setSpan(foregroundColorSpan, 0, ("" + position).length(), 0);
        mTvIndicator.setText(spannabledString);
    }

    /**
     * Being a FragmentStatePagerAdapter, it destroys fragments for pages far from the current one
     * and keeps only their saved state, which keeps memory low for long picture lists.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter
    {

        private List<ImageMediaInfo> mDataList;

        public ImagePagerAdapter(FragmentManager fm, List<ImageMediaInfo> fileList)
        {
            super(fm);
            this.mDataList = fileList;
        }

        @Override
        public int getCount()
        {
            Log.d("Image", "getCount: " + mDataList.size());
            // A null list counts as zero pages.
            return mDataList == null ? 0 : mDataList.size();
        }

        @Override
        public Fragment getItem(int position)
        {
            return ImageDetailFragment.newInstance(mDataList.get(position), false, position, null);
        }

    }
}
