/*
 * Shows the list of monitor records for one book id and lets the user add or delete entries.
 * onCreate resolves mBookId, and initViews then wires the title, the add button and the list
 * before starting LoadRecordMonitorTask. That task fills RecordMonitorAdapter and moves
 * LoadingView between the loading, no-network, empty and error states. Adding goes through
 * RecordMonitorEditActivity, started for a result, and a RESULT_OK return reloads the list. A
 * confirmed long press runs DeleteMonitorItemTask, and a successful delete also reloads the list,
 * so each change ends in a fresh fetch using the current user's token.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.RecordApi;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.record.RecordMonitorInfo;
import com.pritatra.wueryun.data.entity.record.RecordMonitorResponse;
import com.pritatra.wueryun.data.entity.record.RecordMonitorWrapper;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.adapter.RecordMonitorAdapter;
import com.pritatra.wueryun.util.UiUtils;
import com.pritatra.wueryun.view.LoadingView;
import com.pritatra.wueryun.view.TitleLayout;

import java.util.List;

public class RecordMonitorActivity extends BaseActivity {

    public static final String EXTRA_KEY_BOOK_ID = "book_id";
    private static final String TAG = "RecordMonitorActivity";

    /**
     * Request code for RecordMonitorEditActivity; onActivityResult reloads only when this code
     * comes back together with RESULT_OK.
     */
    private static final int REQ_CODE_EDIT = 0x01;


    private TitleLayout mTitleLayout;

    private ListView mListView;
    private TextView mTvEdit;

    private RecordMonitorAdapter mAdapter;
    private LoadingView mLoadingView;

    /**
     * Book whose records are listed and handed on to the edit screen; it defaults to 1 when
     * neither the intent nor the saved state carries one.
     */
    private int mBookId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_monitor);
        mBookId = getIntent().getIntExtra(EXTRA_KEY_BOOK_ID, 1);
        // Saved state takes priority over the intent extra, so a recreated activity keeps the id
        // it stored in onSaveInstanceState.
        if (savedInstanceState != null) {
            mBookId = savedInstanceState.getInt(EXTRA_KEY_BOOK_ID, 1);
        }
        findViews();
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_KEY_BOOK_ID, mBookId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed edit leaves the list as it is and sends no request.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQ_CODE_EDIT) {
            getMonitorInfo();
        }
    }

    private void findViews() {
        mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
        mListView = (ListView) findViewById(R.id.ListView_Monitor);
        mLoadingView = (LoadingView) findViewById(R.id.LoadingView);
        mTvEdit = (TextView) findViewById(R.id.tv_edit);
    }

    private void initViews() {
        mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleClick(int index) {
                // Index 0 of the title bar closes the screen; every other index is ignored.
                switch (index) {
                    case 0:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
        mTitleLayout.setTitle(R.string.record_monitor);
        // mTvEdit acts as the add button and opens the edit screen with the same book id.
        mTvEdit.setText(R.string.add);
        mTvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecordMonitorActivity.this, RecordMonitorEditActivity.class);
                intent.putExtra(RecordMonitorEditActivity.EXTRA_KEY_BOOK_ID, mBookId);
                startActivityForResult(intent, REQ_CODE_EDIT);
            }
        });
        mAdapter = new RecordMonitorAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
                // The user must confirm first. The cancel button has no listener, so only the
                // confirm button leads to a delete.
                UiUtils.buildAlertDialog(RecordMonitorActivity.this, "提示", "您确定要删除吗？", "取消", null,
                                "确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The item is looked up when confirm is pressed, using the
                                        // position captured at the long press.
                                        RecordMonitorInfo info = (RecordMonitorInfo)
                                                parent.getItemAtPosition(position);
                                        doDelete(info.getId());
                                    }
                                });
                // Returning true marks the long press as consumed.
                return true;
            }
        });
        // The initial load runs after the adapter is attached, so setData has somewhere to put the
        // rows.
        getMonitorInfo();
    }

    private void doDelete(String monitorId) {
        UserInfo user = DataManager.getInstance().getUserInfo();
        new DeleteMonitorItemTask().execute(user.getToken(), monitorId);
    }

    private void getMonitorInfo() {
        // Each request uses the token of the user that DataManager holds at the moment of the
        // call.
        UserInfo user = DataManager.getInstance().getUserInfo();
        new LoadRecordMonitorTask().execute(user.getToken());
    }

    class LoadRecordMonitorTask extends AsyncTask<String, Void, RecordMonitorResponse> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showLoading();
        }

        @Override
        protected RecordMonitorResponse doInBackground(String... params) {
            return RecordApi.getRecordMonitor(params[0], mBookId);
        }

        @Override
        protected void onPostExecute(RecordMonitorResponse response) {
            super.onPostExecute(response);
            // A null response is treated as a network failure and shown inside LoadingView instead
            // of as a toast.
            if (response == null) {
                if (mLoadingView.getVisibility() != View.VISIBLE) {
                    mLoadingView.setVisibility(View.VISIBLE);
                }
                mLoadingView.showNoNetwork();
            } else {
                if (response.isSuccessful()) {
                    // On success the loading view is hidden first and shown again only if the
                    // returned list leaves the adapter empty. A null body leaves the previous rows
                    // in place.
                    mLoadingView.setVisibility(View.GONE);
                    RecordMonitorWrapper monitorWrapper = response.getBody();
                    if (monitorWrapper != null) {
                        List<RecordMonitorInfo> records = monitorWrapper.getGrowthList();
                        mAdapter.setData(records);
                        // The adapter count is checked after setData instead of the list itself,
                        // so the empty state follows whatever the adapter keeps.
                        if (mAdapter.getCount() == 0) {
                            mLoadingView.setVisibility(View.VISIBLE);
                            mLoadingView.showErrorView();
                            mLoadingView.setErrorInfo("暂无数据", "");
                        }
                    }
                } else {
                    if (mLoadingView.getVisibility() != View.VISIBLE) {
                        mLoadingView.setVisibility(View.VISIBLE);
                    }
                    // A server-side failure shows the message carried by the response.
                    mLoadingView.showDataError(response.getMsg());
                }
            }
        }
    }

    class DeleteMonitorItemTask extends AsyncTask<String, Void, BaseHttpResponse> {

        @Override
        protected BaseHttpResponse doInBackground(String... params) {
            String token = params[0];
            // Parameters are positional: the token comes first, then the monitor id passed in by
            // doDelete.
            String monitorId = params[1];
            return RecordApi.deleteMonitorItem(token, monitorId);
        }

        @Override
        protected void onPostExecute(BaseHttpResponse response) {
            super.onPostExecute(response);
            if (response == null) {
                toastNetworkErr();
            } else {
                if (response.isSuccessful()) {
                    toastMsg("删除成功");
                    // The list is reloaded from the server instead of having the row removed
                    // locally, so it matches the server after each delete.
                    getMonitorInfo();
                } else {
                    toastMsg(response.getMsg());
                }
            }
        }
    }
}
