/*
 * Lists the albums of one class and acts as a step in a photo-picking flow. The class id and a
 * total count come from intent extras, or from the saved state after recreation. LoadAlbumListTask
 * fetches the albums and sets the class name as the title. Tapping an album opens
 * RecordClassAlbumDetailActivity for a result. An OK result from there is handed straight back to
 * this screen's caller, and the screen closes.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.RecordApi;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.record.RecordAlbumInfo;
import com.pritatra.wueryun.data.entity.record.RecordAlbumResponse;
import com.pritatra.wueryun.data.entity.record.RecordAlbumWrapper;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.adapter.RecordAlbumAdapter;
import com.pritatra.wueryun.view.LoadingView;
import com.pritatra.wueryun.view.TitleLayout;

import java.util.List;

/**
 * <p>功能描述: 班级相册界面</p>
 */
public class RecordClassAlbumActivity extends BaseActivity {

    /**
     * Matches the result of the album detail screen in onActivityResult.
     */
    private final static int REQ_CODE_SELECT_PHOTO = 1;

    private TitleLayout mTitleLayout;
    private ListView mListView;
    private RecordAlbumAdapter mAdapter;
    private LoadingView mLoadingView;

    private String mClassId;
    /**
     * Not used on this screen apart from saving it; it is forwarded unchanged to the detail screen
     * and defaults to 0 when absent.
     */
    private int mTotalCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_class_album);

        mClassId = getIntent().getStringExtra("class_id");
        mTotalCount = getIntent().getIntExtra("total_count", 0);
        // A saved state overrides the intent extras after recreation.
        if (savedInstanceState != null) {
            mClassId = savedInstanceState.getString("class_id");
            mTotalCount = savedInstanceState.getInt("total_count", 0);
        }

        findViews();
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled detail screen, such as one closed with back, leaves this list open so
        // another album can be picked.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQ_CODE_SELECT_PHOTO:
                // The detail screen's data is passed on as-is, so the picked result reaches
                // whoever started this screen.
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("class_id", mClassId);
        outState.putInt("total_count", mTotalCount);
    }

    private void findViews() {
        mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
        mListView = (ListView) findViewById(R.id.ListView_Class_Album);
        mLoadingView = (LoadingView) findViewById(R.id.LoadingView);
    }

    private void initViews() {
        mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleClick(int viewId) {
                // 0: left button
                if (viewId == 0) {
                    finish();
                }
            }
        });

        mAdapter = new RecordAlbumAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the list's adapter, and each of its items is cast to
                // RecordAlbumInfo.
                RecordAlbumInfo recordAlbumInfo = (RecordAlbumInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(RecordClassAlbumActivity.this, RecordClassAlbumDetailActivity.class);
                intent.putExtra("total_count", mTotalCount);
                intent.putExtra("album_info", recordAlbumInfo);
                startActivityForResult(intent, REQ_CODE_SELECT_PHOTO);
            }
        });
        // Started after the adapter is attached, so the task's result always has an adapter to
        // fill.
        getAlbumList();
    }

    private void getAlbumList() {
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        new LoadAlbumListTask().execute(userInfo.getToken());
    }

    class LoadAlbumListTask extends AsyncTask<String, Void, RecordAlbumResponse> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showLoading();
        }

        @Override
        protected RecordAlbumResponse doInBackground(String... params) {
            // The class id from the intent or saved state selects the albums; the token is the
            // task's only parameter.
            return RecordApi.getRecordAlbumList(params[0], mClassId);
        }

        @Override
        protected void onPostExecute(RecordAlbumResponse response) {
            super.onPostExecute(response);
            // Null means no response at all and is shown as a network problem; an unsuccessful
            // response shows the server's message.
            if (response == null) {
                if (mLoadingView.getVisibility() != View.VISIBLE) {
                    mLoadingView.setVisibility(View.VISIBLE);
                }
                mLoadingView.showNoNetwork();
            } else if (response.isSuccessful()) {
                mLoadingView.setVisibility(View.GONE);
                RecordAlbumWrapper recordAlbumWrapper = response.getBody();
                // A successful response without a body just hides the loader and leaves the list
                // empty.
                if (recordAlbumWrapper != null) {
                    mTitleLayout.setTitle(recordAlbumWrapper.getClassName());
                    List<RecordAlbumInfo> albumInfoList = recordAlbumWrapper.getAlbums();
                    mAdapter.setData(albumInfoList);
                }
            } else {
                if (mLoadingView.getVisibility() != View.VISIBLE) {
                    mLoadingView.setVisibility(View.VISIBLE);
                }
                mLoadingView.showDataError(response.getMsg());
            }
        }
    }
}
