/*
 * Shows one growth-record book as a list of pages under a header with the owner's avatar and name,
 * and lets the user switch to another book through a grid panel opened from the title. onCreate
 * first runs LoadRecordListTask, which fills the grid with the user's books and then starts
 * getRecordCatalogueTask for the book in mRecordBookInfo. That field is the shared state: the
 * grid, the bus event and both tasks read or replace it. When the catalogue arrives,
 * displayRecordInfo builds a fresh page adapter. A RecordUpdateEvent on the shared bus reloads the
 * catalogue of the current book.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.RecordApi;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.record.RecordBookInfo;
import com.pritatra.wueryun.data.entity.record.RecordInfoStu;
import com.pritatra.wueryun.data.entity.record.RecordInfoStuResponse;
import com.pritatra.wueryun.data.entity.record.RecordInfoTeaResponse;
import com.pritatra.wueryun.data.entity.record.RecordInfoTeaWrapper;
import com.pritatra.wueryun.data.entity.record.RecordPageInfo;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.event.RecordUpdateEvent;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.h5.BaseH5Activity;
import com.pritatra.wueryun.ui.secondphase.morefunction.adapter.RecordGridAdapter;
import com.pritatra.wueryun.ui.secondphase.morefunction.adapter.RecordPageAdapter;
import com.pritatra.wueryun.ui.secondphase.morefunction.holder.RecordErrorHolder;
import com.pritatra.wueryun.util.Logger;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.view.CircleAvatarView;
import com.pritatra.wueryun.view.LoadingView;
import com.pritatra.wueryun.view.TitleLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * <p>功能描述: 成长档案的页签界面</p>
 */
public class RecordCatalogueActivity extends BaseActivity {
    /**
     * Log tag used when reporting the number of books loaded.
     */
    private static final String TAG = "RecordCatalogueActivity";
    /**
     * The same key is used for the intent extra and the saved-state entry, so a recreated activity
     * restores the book that was being viewed.
     */
    public static final String EXTRA_KEY_RECORD_INFO = "record_info";
    public static final String EXTRA_KEY_CLASS_ID = "class_id";

    private ListView mListView;
    private LoadingView mLoadingView;

    private RecordPageAdapter mAdapter;
    /**
     * Last catalogue loaded for the current book; stays null until the first successful load, so
     * the "look record" click does nothing before then.
     */
    private RecordInfoStu mRecordInfoStu;
    /**
     * Currently selected book; initViews reads its id and name, so it must be non-null by then,
     * and the grid click and the list task may later replace it.
     */
    private RecordBookInfo mRecordBookInfo;

    private TitleLayout mTitleLayout;
    /**
     * Header inflated on its own rather than found in the content view, then added to the list as
     * a non-selectable header in initViews.
     */
    private View mHeaderView;
    private CircleAvatarView mCircleAvatarView;
    private TextView mTvName;
    private TextView mTvLookRecord;
    /**
     * The default photo is shown while the avatar loads, when its URL is empty and when loading
     * fails, and images are cached both in memory and on disk.
     */
    private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.default_photo)
            .showImageOnFail(R.drawable.default_photo)
            .showImageOnLoading(R.drawable.default_photo)
            .build();

    private RecordGridAdapter mGridAdapter;
    private GridView mGridView;
    /**
     * Overlay panel holding the book grid; the title toggles it and tapping an item or the panel
     * itself closes it.
     */
    private LinearLayout mLinearLayoutRecord;

    private RecordErrorHolder errorHolder;

    private String mClassId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_catalogue);
        // Registration lets refreshRecordCatalogue receive events; it is undone in onDestroy so a
        // destroyed screen is not called.
        DataManager.getInstance().getBus().register(this);

        mRecordBookInfo = getIntent().getParcelableExtra(EXTRA_KEY_RECORD_INFO);
        mClassId = getIntent().getStringExtra(EXTRA_KEY_CLASS_ID);
        // A saved state overrides the intent extras, so after recreation the last book chosen in
        // the grid is kept instead of the one first passed in.
        if (savedInstanceState != null) {
            mRecordBookInfo = savedInstanceState.getParcelable(EXTRA_KEY_RECORD_INFO);
            mClassId = savedInstanceState.getString(EXTRA_KEY_CLASS_ID);
        }

        findViews();
        initViews();
        // Must come after initViews, because the task's callbacks use the adapters and views set
        // up there.
        getRecordList();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_KEY_RECORD_INFO, mRecordBookInfo);
        outState.putString(EXTRA_KEY_CLASS_ID, mClassId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        DataManager.getInstance().getBus().unregister(this);
    }

    private void findViews() {
        mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
        mLoadingView = (LoadingView) findViewById(R.id.LoadingView);
        mListView = (ListView) findViewById(R.id.ListView_Record_Page_List);
        mHeaderView = getLayoutInflater().inflate(R.layout.layout_record_page, null);
        mCircleAvatarView = (CircleAvatarView) mHeaderView.findViewById(R.id.CircleAvatarView_Record);
        mTvName = (TextView) mHeaderView.findViewById(R.id.tv_Record_Name);
        mTvLookRecord = (TextView) mHeaderView.findViewById(R.id.TextView_Look_Record);
        mLinearLayoutRecord = (LinearLayout) findViewById(R.id.LinearLayout_GridView);
        mGridView = (GridView) findViewById(R.id.GridView_Record);

        errorHolder = new RecordErrorHolder(this, R.id.layout_error);
    }

    private void initViews() {
        mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleClick(int viewId) {
                // 0: left button, 3: title text
                if (viewId == 0) {
                    finish();
                } else if (viewId == 3) {
                    // The panel only opens when there is a choice: with one book, getCount is 1
                    // and the tap is ignored.
                    if (mGridAdapter == null || mGridAdapter.getCount() <= 1) {
                        return;
                    }
                    if (mLinearLayoutRecord.getVisibility() == View.VISIBLE) {
                        mLinearLayoutRecord.setVisibility(View.GONE);
                    } else {
                        mLinearLayoutRecord.setVisibility(View.VISIBLE);
                    }

                }
            }
        });

        // Passing false makes the header non-selectable, so tapping it does not count as a list
        // item click.
        mListView.addHeaderView(mHeaderView, null, false);
        // Placeholder adapter with no pages; displayRecordInfo replaces it once the catalogue has
        // been loaded.
        mAdapter = new RecordPageAdapter(this, mRecordBookInfo.getId(), mClassId, mRecordBookInfo.getBookName());
        mListView.setAdapter(mAdapter);

        mTvLookRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a loaded catalogue with a non-empty model path; otherwise the tap has no
                // effect.
                if (mRecordInfoStu != null && !StringUtils.isEmpty(mRecordInfoStu.getModelPath())) {
                    Intent intent = new Intent(v.getContext(), BaseH5Activity.class);
                    intent.putExtra("url", mRecordInfoStu.getModelPath());
                    intent.putExtra("title", "成长档案");
                    startActivity(intent);
                }
            }
        });

        mGridAdapter = new RecordGridAdapter(this);
        mGridView.setAdapter(mGridAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecordBookInfo recordBookInfo = mGridAdapter.getItemAtPosition(position);
                // Compared by reference, so tapping the grid item that is already the current
                // object does not reload.
                if (recordBookInfo != null && mRecordBookInfo != recordBookInfo) {
                    mRecordBookInfo = recordBookInfo;
                    getRecordCatalogue();
                }
                mRecordBookInfo = recordBookInfo;
                // The panel closes whether or not the selection changed.
                mLinearLayoutRecord.setVisibility(View.GONE);
            }
        });

        mLinearLayoutRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLinearLayoutRecord.setVisibility(View.GONE);
            }
        });
    }

    @Subscribe
    public void refreshRecordCatalogue(RecordUpdateEvent event) {
        getRecordCatalogue();
    }

    private void getRecordList() {
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        // The token is passed as the task's only parameter and read back as params[0].
        new LoadRecordListTask().execute(userInfo.getToken());
    }

    private void getRecordCatalogue() {
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        new getRecordCatalogueTask().execute(userInfo.getToken());
    }

    class getRecordCatalogueTask extends AsyncTask<String, Void, RecordInfoStuResponse> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showLoading();
        }

        @Override
        protected RecordInfoStuResponse doInBackground(String... params) {
            // mRecordBookInfo is read when the background step runs, so a selection made after
            // execute() but before this point is the one that gets fetched.
            return RecordApi.getRecordCatalogue(params[0], mRecordBookInfo.getId());
        }

        @Override
        protected void onPostExecute(RecordInfoStuResponse response) {
            super.onPostExecute(response);
            // A null response is shown as a network failure; a response that is not successful
            // shows the server's message instead.
            if (response == null) {
                if (mLoadingView.getVisibility() != View.VISIBLE) {
                    mLoadingView.setVisibility(View.VISIBLE);
                }
                mLoadingView.showNoNetwork();
            } else if (response.isSuccessful()) {
                mLoadingView.setVisibility(View.GONE);
                mRecordInfoStu = response.getBody();
                // A successful response with no body hides the loader and leaves the previous page
                // list on screen.
                if (mRecordInfoStu != null) {
                    displayRecordInfo();
                }
            } else {
                if (mLoadingView.getVisibility() != View.VISIBLE) {
                    mLoadingView.setVisibility(View.VISIBLE);
                }
                mLoadingView.showDataError(response.getMsg());
            }
        }
    }

    class LoadRecordListTask extends AsyncTask<String, Void, RecordInfoTeaResponse> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showLoading();

            // Hides any earlier "no record" message before reloading.
            errorHolder.hide();
        }

        @Override
        protected RecordInfoTeaResponse doInBackground(String... params) {
            // The user id is stored as a string and must parse as an integer, since
            // Integer.valueOf throws NumberFormatException otherwise.
            return RecordApi.getRecordList(params[0], Integer.valueOf(mRecordBookInfo.getUserId()));
        }

        @Override
        protected void onPostExecute(RecordInfoTeaResponse response) {
            super.onPostExecute(response);
            if (response == null) {
                if (mLoadingView.getVisibility() != View.VISIBLE) {
                    mLoadingView.setVisibility(View.VISIBLE);
                }
                mLoadingView.showNoNetwork();
            } else if (response.isSuccessful()) {
                mLoadingView.setVisibility(View.GONE);
                RecordInfoTeaWrapper recordInfoTeaWrapper = response.getBody();
                if (recordInfoTeaWrapper != null) {
                    List<RecordBookInfo> list = recordInfoTeaWrapper.getBookList();
                    if (list != null && list.size() > 0) {
                        Logger.d(TAG, "list size = " + list.size());
                        mGridAdapter.setData(list);
                        if (list.size() > 0) {
                            // A book passed in or restored keeps priority; the first book in the
                            // list is only the default.
                            if (mRecordBookInfo == null) {
                                mRecordBookInfo = list.get(0);
                            }
                            if (list.size() > 1) {
                                // The arrow image signals that the title opens the book picker,
                                // matching the more-than-one check in the title click handler.
                                mTitleLayout.setTitleImage(R.drawable.btn_arrow_pressed);
                            }
                            // A temporary title; displayRecordInfo overwrites it once the
                            // catalogue arrives.
                            mTitleLayout.setTitle(mRecordBookInfo.getBookName());
                            getRecordCatalogue();
                        }
                    } else {
                        // Clearing the grid also keeps the title toggle from opening a stale
                        // panel, since its count check then fails.
                        mGridAdapter.setData(null);
                        errorHolder.show(R.string.create_no_growing_record);
                    }
                } else {
                    errorHolder.show(R.string.open_no_growing_record);
                }
            } else {
                if (mLoadingView.getVisibility() != View.VISIBLE) {
                    mLoadingView.setVisibility(View.VISIBLE);
                }
                mLoadingView.showDataError(response.getMsg());
            }
        }
    }

    private void displayRecordInfo() {
        List<RecordPageInfo> pageInfoList = mRecordInfoStu.getPageList();
        if (pageInfoList == null || pageInfoList.isEmpty()) {
            mTitleLayout.setTitle("");
            // With no pages, the header's content area is hidden, the title is blanked and the
            // adapter is reset to an empty one.
            mHeaderView.findViewById(R.id.RelativeLayout_Un_Empty_View).setVisibility(View.GONE);
            mAdapter = new RecordPageAdapter(this, mRecordBookInfo.getId(), mClassId, mRecordBookInfo.getBookName());
        } else {
            // Title format is owner name, a hyphen, then book name; for owner "Lily" and book
            // "Spring" it reads "Lily-Spring".
            mTitleLayout.setTitle(StringUtils.getUnnullString(mRecordInfoStu.getUserName()) + "-" + mRecordInfoStu.getBookName());
            mHeaderView.findViewById(R.id.Content_View).setVisibility(View.VISIBLE);
            mHeaderView.findViewById(R.id.RelativeLayout_Un_Empty_View).setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(mRecordInfoStu.getHeadImg(), mCircleAvatarView, mOptions);
            List<RecordPageInfo> pageList = mRecordInfoStu.getPageList();
            if (pageList != null && pageList.size() > 0) {
                // A new adapter is built for each load so that it carries the id and name of the
                // book now selected.
                mAdapter = new RecordPageAdapter(this, mRecordBookInfo.getId(), mClassId, mRecordBookInfo.getBookName());
                mAdapter.setData(pageList);
            }
        }
        // Runs in both branches, so the list always switches to the adapter chosen above.
        mListView.setAdapter(mAdapter);
    }

}
