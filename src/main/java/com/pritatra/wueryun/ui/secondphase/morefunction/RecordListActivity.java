/*
 * Shows a grid of one student's record books, fetched from the server with the logged-in user's
 * token, and lets the user rename a book or open its catalogue. onCreate takes the student and
 * class id from the intent or from saved state, registers on the event bus, and then initViews
 * sets up the title, adapter and click handlers and starts the first load. Loading and renaming
 * are AsyncTask subclasses whose results are applied in onPostExecute. A successful rename and any
 * RecordUpdateEvent on the bus both reload through getRecordList, and onDestroy undoes the bus
 * registration.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.RecordApi;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.record.RecordBookInfo;
import com.pritatra.wueryun.data.entity.record.RecordInfoTeaResponse;
import com.pritatra.wueryun.data.entity.record.RecordInfoTeaWrapper;
import com.pritatra.wueryun.data.entity.record.RecordNameInfo;
import com.pritatra.wueryun.data.entity.record.RecordStudentInfo;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.event.RecordUpdateEvent;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.adapter.RecordAdapter;
import com.pritatra.wueryun.util.Logger;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.util.UiUtils;
import com.pritatra.wueryun.view.CommEditDialog;
import com.pritatra.wueryun.view.LoadingView;
import com.pritatra.wueryun.view.TitleLayout;
import com.squareup.otto.Subscribe;

import java.util.List;

public class RecordListActivity extends BaseActivity {

    private static final String TAG = "RecordListActivity";

    /**
     * These keys serve both as intent extra names and as keys in the saved-state bundle.
     */
    public static final String EXTRA_KEY_STUDENT_INFO = "student_info";
    public static final String EXTRA_KEY_CLASS_ID = "class_id";

    private TitleLayout mTitleLayout;
    private GridView mGridView;
    private RecordAdapter mAdapter;
    private LoadingView mLoadingView;
    private ImageView mImgRecordEmpty;

    /**
     * Must be non-null once onCreate has run, because initViews reads its user name and
     * LoadRecordListTask reads its user id.
     */
    private RecordStudentInfo mStudentInfo;
    private String mClassId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_list);

        // Registration comes before the first load so that update events are received for the
        // whole life of the screen, until onDestroy unregisters.
        DataManager.getInstance().getBus().register(this);
        mStudentInfo = getIntent().getParcelableExtra(EXTRA_KEY_STUDENT_INFO);
        mClassId = getIntent().getStringExtra(EXTRA_KEY_CLASS_ID);

        // On recreation the saved bundle replaces whatever the intent carried, so the values
        // written in onSaveInstanceState take precedence.
        if (savedInstanceState != null) {
            mStudentInfo = savedInstanceState.getParcelable(EXTRA_KEY_STUDENT_INFO);
            mClassId = savedInstanceState.getString(EXTRA_KEY_CLASS_ID);
        }

        findViews();
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_KEY_STUDENT_INFO, mStudentInfo);
        outState.putString(EXTRA_KEY_CLASS_ID, mClassId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataManager.getInstance().getBus().unregister(this);
    }

    /**
     * Any RecordUpdateEvent posted on the bus refetches the full list, whatever the event
     * contains.
     */
    @Subscribe
    public void refreshRecordList(RecordUpdateEvent event) {
        getRecordList();
    }

    private void findViews() {
        mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
        mImgRecordEmpty = (ImageView) findViewById(R.id.img_Record_Empty);
        mLoadingView = (LoadingView) findViewById(R.id.LoadingView);
        mGridView = (GridView) findViewById(R.id.GridView_Record);
    }

    private void initViews() {
        mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {

            @Override
            public void onTitleClick(int index) {
                // Only title index 0 is handled, and it closes the screen; every other index is
                // ignored.
                if (index == 0) {
                    finish();
                }
            }
        });
        // Without a student_info extra, mStudentInfo is null and this call throws.
        mTitleLayout.setTitle(mStudentInfo.getUserName());
        mAdapter = new RecordAdapter(this);
        mGridView.setAdapter(mAdapter);
        initEvent();
        getRecordList();
    }

    private void initEvent() {
        mAdapter.setOnItemClickListener(new RecordAdapter.OnItemClickListener() {

            @Override
            public void onItemUpdate(View v, int position) {
                // data is captured when the dialog opens, so the save check compares against the
                // name the book had at that moment.
                final RecordBookInfo data = mAdapter.getItemAtPosition(position);
                final UserInfo userInfo = DataManager.getInstance().getUserInfo();
                CommEditDialog dlg = new CommEditDialog(RecordListActivity.this);
                dlg.setHint(data.getBookName());
                dlg.setOnEditListener(new CommEditDialog.OnSaveContentListener() {

                    @Override
                    public void onSave(String text) {
                        // Empty input shows a toast and sends nothing; a name equal to the current
                        // one returns quietly without a request.
                        if (StringUtils.isEmpty(text)) {
                            toastMsg(R.string.record_name_null);
                            return;
                        } else if (text.equals(data.getBookName())) {
                            return;
                        }
                        new updateBookNameTask(data.getId(), text)
                                .execute(userInfo.getToken());
                    }
                });
                dlg.show();
            }

            @Override
            public void onItemClick(View v, int position) {
                RecordBookInfo data = mAdapter.getItemAtPosition(position);
                Intent intent = new Intent(RecordListActivity.this, RecordCatalogueActivity.class);
                // These keys are written as literals, and "class_id" has the same value as
                // EXTRA_KEY_CLASS_ID.
                intent.putExtra("record_info", data);
                intent.putExtra("class_id", mClassId);
                startActivity(intent);
            }
        });
    }

    private void getRecordList() {
        // The token is read from DataManager on every call, so each reload uses the current user
        // info.
        final UserInfo userInfo = DataManager.getInstance().getUserInfo();
        new LoadRecordListTask().execute(userInfo.getToken());
    }

    class updateBookNameTask extends AsyncTask<String, Void, BaseHttpResponse> {

        private Dialog dialog;

        /**
         * Holds exactly one entry because RecordApi.updateBookName takes an array of names and
         * this task renames a single book.
         */
        private RecordNameInfo[] bookNames = new RecordNameInfo[1];

        public updateBookNameTask(int bookId, String bookName) {
            bookNames[0] = new RecordNameInfo(bookId, bookName);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog created here is closed in onPostExecute before the result is
            // inspected, so it is dismissed on every outcome.
            dialog = UiUtils.buildProgressDialog(RecordListActivity.this, null,
                    getString(R.string.submiting_data));
        }

        @Override
        protected BaseHttpResponse doInBackground(String... params) {
            return RecordApi.updateBookName(params[0], bookNames);
        }

        @Override
        protected void onPostExecute(BaseHttpResponse result) {
            super.onPostExecute(result);

            if (dialog != null) {
                dialog.dismiss();
            }

            // A null response is reported as a network error. On success, a toast is shown and the
            // list is reloaded so the new name appears. Otherwise the server's message is shown.
            if (result == null) {
                toastNetworkErr();
            } else if (result.isSuccessful()) {
                toastMsg(R.string.data_submit_success);
                getRecordList();
            } else {
                toastMsg(result.getMsg());
            }
        }
    }

    class LoadRecordListTask extends AsyncTask<String, Void, RecordInfoTeaResponse> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading view is made visible before the request, so every outcome in
            // onPostExecute starts from a visible loading view.
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showLoading();
        }

        @Override
        protected RecordInfoTeaResponse doInBackground(String... params) {
            return RecordApi.getRecordList(params[0], mStudentInfo.getUserId());
        }

        @Override
        protected void onPostExecute(RecordInfoTeaResponse result) {
            super.onPostExecute(result);
            // A null result shows the no-network state and a failed response shows the server
            // message; both keep the loading view visible instead of the grid.
            if (result == null) {
                if (mLoadingView.getVisibility() != View.VISIBLE) {
                    mLoadingView.setVisibility(View.VISIBLE);
                }
                mLoadingView.showNoNetwork();
            } else if (result.isSuccessful()) {
                mLoadingView.setVisibility(View.GONE);
                RecordInfoTeaWrapper wrapper = result.getBody();
                // If the body is null, the loading view is still hidden while the grid and the
                // empty image keep their previous state.
                if (wrapper != null) {
                    List<RecordBookInfo> list = wrapper.getBookList();
                    // For example, a list of 3 books hides the empty image and hands all 3 to the
                    // adapter. A null list or an empty one takes the other branch.
                    if (list != null && list.size() > 0) {
                        Logger.d(TAG, "list size = " + list.size());
                        mImgRecordEmpty.setVisibility(View.GONE);
                        mAdapter.setData(list);
                    } else {
                        // The adapter receives null, not an empty list, and the empty image is
                        // shown in place of the grid's content.
                        mAdapter.setData(null);
                        mImgRecordEmpty.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (mLoadingView.getVisibility() != View.VISIBLE) {
                    mLoadingView.setVisibility(View.VISIBLE);
                }
                mLoadingView.showDataError(result.getMsg());
            }
        }
    }
}
