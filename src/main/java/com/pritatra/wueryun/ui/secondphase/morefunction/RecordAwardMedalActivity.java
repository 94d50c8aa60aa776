/*
 * Lets the user pick a medal from a grid and award it either to the current book alone or to a
 * batch of students chosen on another screen. On creation it reads the book, class and page ids
 * from the intent or from saved state, then builds the views. It then starts two background tasks:
 * one fills the grid adapter with medals, and the other loads a count shown on the batch button. A
 * grid tap stores the chosen medal and previews its image. The batch button opens a student picker
 * for a result, and that result switches submission into batch mode. Submit runs the single or
 * batch award task, and on success either task posts a RecordUpdateEvent, sets RESULT_OK and
 * finishes.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.RecordApi;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.record.BatchStudentCount;
import com.pritatra.wueryun.data.entity.record.BatchStudentCountResponse;
import com.pritatra.wueryun.data.entity.record.BatchStudentInfo;
import com.pritatra.wueryun.data.entity.record.RecordMedalInfo;
import com.pritatra.wueryun.data.entity.record.RecordTotalMedalResponse;
import com.pritatra.wueryun.data.entity.record.RecordTotalMedalWrapper;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.event.RecordUpdateEvent;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.adapter.RecordAwardMedalAdapter;
import com.pritatra.wueryun.ui.secondphase.morefunction.v2.RecordStuListActivity;
import com.pritatra.wueryun.util.Logger;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.util.UiUtils;
import com.pritatra.wueryun.view.LoadingView;
import com.pritatra.wueryun.view.TitleLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RecordAwardMedalActivity extends BaseActivity {

    private static final String TAG = "RecordAwardMedalActivity";

    /**
     * These keys serve as intent extras, as saved-state bundle keys, and as the extras forwarded
     * to the student picker.
     */
    public static final String EXTRA_KEY_BOOK_ID = "book_id";
    public static final String EXTRA_KEY_CLASS_ID = "class_id";
    public static final String EXTRA_KEY_PAGE_ID = "page_id";
    /**
     * Matched in onActivityResult to recognise the student picker's reply.
     */
    private static final int REQ_CODE_SELECT_STUDENT = 1;

    private int mBookId;
    private String mClassId;
    private int mPageId;
    /**
     * Raw string from the count request, still null until LoadStudentCountTask succeeds;
     * updateBatchStudentCount parses it as a decimal integer.
     */
    private String mStudentCount;

    private TitleLayout mTitleLayout;
    private Button mBtnBatchUse;
    private ImageView mImgSelectMedal;
    private LoadingView mLoadingView;

    private GridView mGridView;
    private TextView mTvSubmit;
    private RecordAwardMedalAdapter mAdapter;

    /**
     * The same drawable is shown for an empty URI, while loading and on failure; images are cached
     * both on disk and in memory.
     */
    private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.reward_defend)
            .showImageOnLoading(R.drawable.reward_defend)
            .showImageOnFail(R.drawable.reward_defend)
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .build();

    /**
     * Null until a grid item is tapped; both submit tasks read its id on their worker thread.
     */
    private RecordMedalInfo mRecordMedalInfo;
    /**
     * Decides which task doPublish runs; it becomes true only after the picker returns RESULT_OK.
     */
    private boolean mIsBatch;
    private List<BatchStudentInfo> mStudents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_award_medal);
        // Missing extras default to book id 1 and page id 0.
        mBookId = getIntent().getIntExtra(EXTRA_KEY_BOOK_ID, 1);
        mClassId = getIntent().getStringExtra(EXTRA_KEY_CLASS_ID);
        mPageId = getIntent().getIntExtra(EXTRA_KEY_PAGE_ID, 0);
        // On recreation the saved ids override the intent; only these three ids are saved, so the
        // medal, batch flag and student list start over.
        if (savedInstanceState != null) {
            mBookId = savedInstanceState.getInt(EXTRA_KEY_BOOK_ID, 1);
            mClassId = savedInstanceState.getString(EXTRA_KEY_CLASS_ID);
            mPageId = savedInstanceState.getInt(EXTRA_KEY_PAGE_ID, 0);
        }
        findViews();
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_KEY_BOOK_ID, mBookId);
        outState.putString(EXTRA_KEY_CLASS_ID, mClassId);
        outState.putInt(EXTRA_KEY_PAGE_ID, mPageId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves any earlier batch selection as it was.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == REQ_CODE_SELECT_STUDENT) {
            // Each returned element is cast to BatchStudentInfo; a null or empty array still
            // yields a list holding only the current book.
            Parcelable[] array = data.getParcelableArrayExtra("book_list");
            mStudents = new ArrayList<>();
            if (array != null && array.length > 0) {
                for (int i = 0; i < array.length; i++) {
                    BatchStudentInfo info = (BatchStudentInfo) array[i];
                    mStudents.add(info);
                }
            }
            // the current book is always part of the batch
            BatchStudentInfo info = new BatchStudentInfo();
            info.setId(mBookId);
            mStudents.add(info);
            Logger.d(TAG, "list: " + mStudents.toString());
            // Picking again rebuilds mStudents from scratch rather than appending to the previous
            // batch.
            updateBatchStudentCount(mStudents.size());
            mIsBatch = true;
        }
    }

    private void findViews() {
        mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
        mBtnBatchUse = (Button) findViewById(R.id.btn_Batch_Use);
        mImgSelectMedal = (ImageView) findViewById(R.id.img_select_medal);
        mLoadingView = (LoadingView) findViewById(R.id.LoadingView);
        mGridView = (GridView) findViewById(R.id.GridView_Medal);
        mTvSubmit = (TextView) findViewById(R.id.tv_submit);
    }

    private void initViews() {
        mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleClick(int position) {
                // Only title position 0 is handled, and it closes the screen.
                if (position == 0) {
                    finish();
                }
            }
        });
        mTitleLayout.setTitle(R.string.record_medal);
        mTvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doPublish();
            }
        });
        mIsBatch = false;
        mAdapter = new RecordAwardMedalAdapter(this);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A new tap replaces the earlier choice, while any batch list already picked is
                // kept.
                mRecordMedalInfo = (RecordMedalInfo) adapterView.getItemAtPosition(position);
                // The medal's image path is appended to a fixed host prefix to form the URL for
                // the preview.
                String url = "http://images.example" + mRecordMedalInfo.getMedalImg();
                ImageLoader.getInstance().displayImage(url, mImgSelectMedal, mOptions);
            }
        });

        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        String userType = userInfo.getRole();
        // A role string of "3" hides the batch button; every other role sees it.
        if ("3".equals(userType)) {
            mBtnBatchUse.setVisibility(View.GONE);
        } else {
            mBtnBatchUse.setVisibility(View.VISIBLE);
        }
        mBtnBatchUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A medal must be chosen before picking students, because the batch request needs
                // the medal id.
                if (mRecordMedalInfo == null) {
                    toastMsg(R.string.record_medal_null);
                    return;
                }
                Intent intent = new Intent(RecordAwardMedalActivity.this, RecordStuListActivity.class);
                intent.putExtra(EXTRA_KEY_BOOK_ID, mBookId);
                intent.putExtra(EXTRA_KEY_CLASS_ID, mClassId);
                intent.putExtra(EXTRA_KEY_PAGE_ID, mPageId);
                // The three ids are forwarded so the picker works on the same class, page and
                // book.
                startActivityForResult(intent, REQ_CODE_SELECT_STUDENT);
            }
        });
        getMedalList();
    }

    /**
     * The count fills the first format argument, and the second is the server's batch number plus
     * one for the current book; with mStudentCount "5" and count 1 the label gets 1 and 6. Without
     * a server number the plain batch label is shown.
     */
    private void updateBatchStudentCount(int count) {
        if (!StringUtils.isEmpty(mStudentCount)) {
            mBtnBatchUse.setText(getString(R.string.record_batch_count, count, Integer.parseInt(mStudentCount) + 1));
        } else {
            mBtnBatchUse.setText(R.string.record_batch);
        }
    }

    private void doPublish() {
        // Without a selection nothing is sent; the same toast is used by the batch button.
        if (mRecordMedalInfo == null) {
            toastMsg(R.string.record_medal_null);
            return;
        }
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        if (mIsBatch) {
            // A null list is replaced with an empty one so the batch task never receives null.
            if (mStudents == null) {
                mStudents = new ArrayList<>();
            }
            // The user's token becomes params[0] in doInBackground.
            new BatchAwardRecordMedalTask(mStudents).execute(userInfo.getToken());
        } else {
            new SubmitRecordMedalTask().execute(userInfo.getToken());
        }
    }

    private void getMedalList() {
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        // Both tasks start together and finish in no fixed order; the count label simply updates
        // whenever its result arrives.
        new LoadStudentCountTask().execute(userInfo.getToken());
        new LoadRecordMedalTask().execute(userInfo.getToken());
    }

    class LoadStudentCountTask extends AsyncTask<String, Void, BatchStudentCountResponse> {
        @Override
        protected BatchStudentCountResponse doInBackground(String... params) {
            // The count is requested for the class, page and book passed into this screen.
            return RecordApi.getRecordStuCount(params[0], mClassId, mPageId, mBookId);
        }

        @Override
        protected void onPostExecute(BatchStudentCountResponse result) {
            super.onPostExecute(result);
            if (result != null && result.isSuccessful()) {
                BatchStudentCount count = result.getBody();
                if (count != null) {
                    mStudentCount = count.getBatchNum();
                    // Before any picking, only the current book is counted, so the label starts at
                    // 1.
                    updateBatchStudentCount(1);
                }
            }
        }
    }

    class LoadRecordMedalTask extends AsyncTask<String, Void, RecordTotalMedalResponse> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading view is shown before the request and stays visible unless the response
            // succeeds.
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showLoading();
        }

        @Override
        protected RecordTotalMedalResponse doInBackground(String... params) {
            return RecordApi.getRecordTotalMedalList(params[0]);
        }

        @Override
        protected void onPostExecute(RecordTotalMedalResponse result) {
            super.onPostExecute(result);
            // A null response is treated as a network failure, and a response that is not
            // successful shows the server's message; either way the loading view is shown again if
            // it was hidden.
            if (result == null) {
                if (mLoadingView.getVisibility() != View.VISIBLE) {
                    mLoadingView.setVisibility(View.VISIBLE);
                }
                mLoadingView.showNoNetwork();
            } else if (result.isSuccessful()) {
                mLoadingView.setVisibility(View.GONE);
                RecordTotalMedalWrapper wrap = result.getBody();
                // If the body is null, the grid keeps whatever data it already had.
                if (wrap != null) {
                    List<RecordMedalInfo> list = wrap.getMedalList();
                    mAdapter.setData(list);
                }
            } else {
                if (mLoadingView.getVisibility() != View.VISIBLE) {
                    mLoadingView.setVisibility(View.VISIBLE);
                }
                mLoadingView.showDataError(result.getMsg());
            }
        }
    }

    class SubmitRecordMedalTask extends AsyncTask<String, Void, BaseHttpResponse> {
        private Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is built here and dismissed in onPostExecute whatever the
            // outcome.
            dialog = UiUtils.buildProgressDialog(RecordAwardMedalActivity.this, null, getString(R.string.submiting_data));
        }

        @Override
        protected BaseHttpResponse doInBackground(String... params) {
            // A single award sends only the current book id and the chosen medal's id.
            return RecordApi.awardRecordMedal(params[0], mBookId, mRecordMedalInfo.getId());
        }

        @Override
        protected void onPostExecute(BaseHttpResponse result) {
            super.onPostExecute(result);
            if (dialog != null) {
                dialog.dismiss();
            }
            if (result == null) {
                toastNetworkErr();
            } else if (result.isSuccessful()) {
                toastMsg(R.string.data_submit_success);
                // Other screens that listen for RecordUpdateEvent on the shared bus refresh, and
                // RESULT_OK tells the caller that a medal was awarded.
                DataManager.getInstance().getBus().post(new RecordUpdateEvent());
                setResult(RESULT_OK);
                finish();
            } else {
                // On failure the screen stays open so the user can try again.
                toastMsg(result.getMsg());
            }
        }
    }

    class BatchAwardRecordMedalTask extends AsyncTask<String, Void, BaseHttpResponse> {
        /**
         * This field shadows the activity's list of the same name and keeps the reference handed
         * in when the task is built.
         */
        private List<BatchStudentInfo> mStudents;
        private Dialog dialog;

        public BatchAwardRecordMedalTask(List<BatchStudentInfo> students) {
            mStudents = students;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = UiUtils.buildProgressDialog(RecordAwardMedalActivity.this, null, getString(R.string.submiting_data));
        }

        @Override
        protected BaseHttpResponse doInBackground(String... params) {
            // The batch request sends the medal id with the whole list, which includes the current
            // book added in onActivityResult.
            return RecordApi.batchAwardRecordMedal(params[0], mRecordMedalInfo.getId(), mStudents);
        }

        @Override
        protected void onPostExecute(BaseHttpResponse result) {
            super.onPostExecute(result);
            if (dialog != null) {
                dialog.dismiss();
            }
            if (result == null) {
                toastNetworkErr();
            } else if (result.isSuccessful()) {
                toastMsg(R.string.data_submit_success);
                DataManager.getInstance().getBus().post(new RecordUpdateEvent());
                setResult(RESULT_OK);
                finish();
            } else {
                // On failure the screen stays open with the selection kept, so submitting again
                // resends the same batch.
                toastMsg(result.getMsg());
            }
        }
    }
}
