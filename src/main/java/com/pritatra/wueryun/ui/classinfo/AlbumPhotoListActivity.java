/*
 * Shows the photos of one class album as a list with pinned headers, first from a locally cached
 * copy and then from the server, fetching further pages as the user slides to the end. onCreate
 * takes the album, class and column info from the intent or from saved state and fills in the
 * album's details from the cached album list. It then builds the views and starts the first load.
 * Every load goes through loadPictureList, which replaces any running GetPictureListTask. The task
 * sorts the result in the background and, on completion, rewrites the shared paging cursor
 * mKind/mStartId that the next slide-load reuses. MessageManager events about uploads, deletions
 * and photo changes either reload from the first page or defer that reload to onResume.
 */
package com.pritatra.wueryun.ui.classinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.galderel.pinnedheaderlistview.PinnedHeaderListView;
import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.ClassApi;
import com.pritatra.wueryun.data.database.UploadPicInfoDao;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.classinfo.AlbumInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ClassInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ColumnInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ColumnPicFolder;
import com.pritatra.wueryun.data.entity.kindergarten.ColumnPicResponse;
import com.pritatra.wueryun.data.entity.kindergarten.ColumnPicResult;
import com.pritatra.wueryun.data.entity.kindergarten.PicItem;
import com.pritatra.wueryun.data.file.DataSerializationManager;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.msg.MessageManager;
import com.pritatra.wueryun.global.msg.MsgConstants;
import com.pritatra.wueryun.global.msg.MsgInfo;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.column.adapter.PictureListAdapter;
import com.pritatra.wueryun.ui.column.picture.AddPictureActivity;
import com.pritatra.wueryun.ui.column.picture.PictureUploadActivity;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.view.LoadingView;
import com.pritatra.wueryun.view.SlideRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlbumPhotoListActivity extends BaseActivity implements MessageManager.OnMessageListener {

    public static final String EXTRA_KEY_ALBUM_INFO = "album_info";
    public static final String EXTRA_KEY_CLASS_INFO = "class_info";
    public static final String EXTRA_KEY_COLUMN_INFO = "column_info";

    private SlideRefreshLayout mSlideRefreshLayout;
    private PinnedHeaderListView mListView;
    private View mLayoutUpload;
    private TextView mTvUpload;
    private View mLayoutCamera;
    private LoadingView mLoadingView;

    private PictureListAdapter mAdapter;
    private GetPictureListTask mGetPictureListTask;
    private AlbumInfo mAlbumInfo;
    private ClassInfo mClassInfo;
    private ColumnInfo mColumnInfo;
    /**
     * mKind and mStartId form the paging cursor: kind "1" with a null start means load from the
     * beginning, and onPostExecute rewrites both after each response so onLoad continues from
     * where the last page ended.
     */
    private String mKind = "1";
    private String mStartId;
    /**
     * Set by a gallery update message and cleared in onResume, so that reload waits until the
     * activity is in the foreground again.
     */
    private boolean mNeedUpdate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_picture_list);
        Intent it = getIntent();
        mAlbumInfo = it.getParcelableExtra(EXTRA_KEY_ALBUM_INFO);
        mClassInfo = it.getParcelableExtra(EXTRA_KEY_CLASS_INFO);
        mColumnInfo = it.getParcelableExtra(EXTRA_KEY_COLUMN_INFO);
        // When the activity is recreated, saved state takes precedence over the intent extras.
        if (savedInstanceState != null) {
            mAlbumInfo = savedInstanceState.getParcelable(EXTRA_KEY_ALBUM_INFO);
            mClassInfo = savedInstanceState.getParcelable(EXTRA_KEY_CLASS_INFO);
            mColumnInfo = savedInstanceState.getParcelable(EXTRA_KEY_COLUMN_INFO);
        }

        // Must run before initViews, because initViews reads the album name for the title and the
        // album id for the cache key.
        checkAlbumAndClass();

        findViews();
        initViews();

        // Paired with unRegisterListener in onDestroy, so messages stop reaching this activity
        // once it is destroyed.
        MessageManager.getInstance().registerListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_KEY_ALBUM_INFO, mAlbumInfo);
        outState.putParcelable(EXTRA_KEY_CLASS_INFO, mClassInfo);
        outState.putParcelable(EXTRA_KEY_COLUMN_INFO, mColumnInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageManager.getInstance().unRegisterListener(this);
        // Stops any load still running when the activity goes away.
        if (mGetPictureListTask != null) {
            mGetPictureListTask.cancel(true);
        }
    }

    @Override
    public void handleMessage(MsgInfo msg) {
        // An upload change first refreshes the pending-upload badge, then resets the cursor and
        // reloads from the first page.
        if (msg.code == MsgConstants.CODE_UPLOAD_PIC_UPDATE) {
            updateUploadingPicCount();
            mSlideRefreshLayout.initLoadingState();
            mKind = "1";
            mStartId = null;
            loadPictureList(mKind, mStartId, null);

        } else if (msg.code == MsgConstants.CODE_PICTURE_COLUMN_DEL) {
            // The message data is the picture's sort code; a null or empty code removes nothing.
            String sortCode = (String) msg.data;
            if (!StringUtils.isEmpty(sortCode)) {
                mAdapter.delPic(sortCode);
            }

        } else if (msg.code == MsgConstants.CODE_UPDATE_PHOTO_LIST) {
            mSlideRefreshLayout.initLoadingState();
            mKind = "1";
            mStartId = null;
            loadPictureList(mKind, mStartId, null);

        } else if (msg.code == MsgConstants.CODE_GALLERY_UPDATE_PHOTO) {
            // Only sets a flag here; the actual reload runs in onResume.
            mNeedUpdate = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mNeedUpdate) {
            mNeedUpdate = false;
            mSlideRefreshLayout.initLoadingState();
            mKind = "1";
            mStartId = null;
            loadPictureList(mKind, mStartId, null);
        }
    }

    private void findViews() {
        mSlideRefreshLayout = (SlideRefreshLayout) findViewById(R.id.SwipeRefreshLayout);
        mListView = (PinnedHeaderListView) findViewById(R.id.ListView_Picture_List);
        mLayoutUpload = findViewById(R.id.LinearLayout_Title_Upload);
        mTvUpload = (TextView) findViewById(R.id.TextView_Title_Upload);
        mLayoutCamera = findViewById(R.id.LinearLayout_Title_Right);
        mLoadingView = (LoadingView) findViewById(R.id.LoadingView);
    }

    private void initViews() {
        findViewById(R.id.LinearLayout_Title_Left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.TextView_Title_Center_Label)).setText(mAlbumInfo.getAlbumName());
        updateUploadingPicCount();

        // The add-picture button appears only when the class's canManage value is exactly "1".
        if (checkUserAuthority()) {
            mLayoutCamera.setVisibility(View.VISIBLE);
        } else {
            mLayoutCamera.setVisibility(View.GONE);
        }

        mLayoutUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(AlbumPhotoListActivity.this, PictureUploadActivity.class);
                startActivity(it);
            }
        });

        mLayoutCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(AlbumPhotoListActivity.this, AddPictureActivity.class);
                it.putExtra("album_id", mAlbumInfo.getAlbumId());
                it.putExtra("task_name", mAlbumInfo.getAlbumName());
                it.putExtra("type", 1);
                startActivity(it);
            }
        });

        mAdapter = new PictureListAdapter(this, "334", true, false);
        mListView.setAdapter(mAdapter);
        // Management rights reach the adapter as "1" or null, and commenting is enabled only when
        // column info was passed and it allows praise.
        mAdapter.setCanManage(checkUserAuthority() ? "1" : null);
        mAdapter.setCommentSetable(mColumnInfo != null && mColumnInfo.isPraise());

        DataSerializationManager dsm = new DataSerializationManager(this);
        // The cache key is "album" plus the album id together with the class id, the same key
        // onPostExecute saves under. This lets the last fetched first page appear before the
        // network answers.
        ArrayList<ColumnPicFolder> pictureList = dsm.getPictureList("album" + mAlbumInfo.getAlbumId(), mClassInfo.getClassId());
        mAdapter.addData(pictureList);

        // Initial load from the first page, with the loading indicator shown.
        mSlideRefreshLayout.setLoading(true);
        mKind = "1";
        mStartId = null;
        loadPictureList(mKind, mStartId, null);

        mSlideRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh discards the cursor and starts again from the first page.
                mSlideRefreshLayout.initLoadingState();
                mKind = "1";
                mStartId = null;
                loadPictureList(mKind, mStartId, null);
            }
        });

        mSlideRefreshLayout.setOnLoadListener(new SlideRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // A slide-load reuses the cursor exactly as the previous response left it.
                loadPictureList(mKind, mStartId, null);
            }
        });
    }

    /**
     * If the album arrived without a name, it looks the album up by id in the cached album list of
     * its class and replaces mAlbumInfo with the full entry. The album is left unchanged if either
     * info object is missing, the class id is null, or no id matches.
     */
    private void checkAlbumAndClass() {
        DataSerializationManager dsm = new DataSerializationManager(getApplicationContext());
        if (mAlbumInfo != null && mClassInfo != null) {
            if (mAlbumInfo.getAlbumName() == null && mClassInfo.getClassId() != null) {
                List<AlbumInfo> list = dsm.getAlbumList(mClassInfo.getClassId());
                if (list != null && list.size() > 0) {
                    for (AlbumInfo info : list) {
                        if (info.getAlbumId().equals(mAlbumInfo.getAlbumId())) {
                            mAlbumInfo = info;
                            break;
                        }
                    }
                }
            }
        }
    }

    private boolean checkUserAuthority() {
        // The constant is placed first, so a null canManage value simply gives false.
        if ("1".equals(mClassInfo.getCanManage())) {
            return true;
        } else {
            return false;
        }
    }

    private void updateUploadingPicCount() {
        UploadPicInfoDao dao = new UploadPicInfoDao(this);
        // Shows the number of pending uploads held by the DAO as a badge when it is above zero,
        // for example "3" for three rows; at zero the upload button is hidden.
        long count = dao.queryTotalCount();
        if (count > 0) {
            mLayoutUpload.setVisibility(View.VISIBLE);
            mTvUpload.setText("" + count);
        } else {
            mLayoutUpload.setVisibility(View.GONE);
        }
    }

    /**
     * 加载列表数据
     */
    private void loadPictureList(String kind, String startId, String endId) {
        // Keeps one load in progress at a time: the previous task is cancelled and the field then
        // refers to the newest one.
        if (mGetPictureListTask != null) {
            mGetPictureListTask.cancel(true);
        }
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        mGetPictureListTask = new GetPictureListTask();
        // Parameter order is token, album id, kind, start id, end id, matching the indices read in
        // doInBackground; every call here passes a null end id.
        mGetPictureListTask.execute(userInfo.getToken(), mAlbumInfo.getAlbumId(), kind, startId, endId);
    }

    /**
     * Orders folders by picture date, in descending string order, with null dates replaced through
     * getUnnullString. The comparison is lexicographic, so "9" sorts ahead of "10".
     */
    static class ColumnPicInfoComparator implements Comparator<ColumnPicFolder> {
        @Override
        public int compare(ColumnPicFolder lhs, ColumnPicFolder rhs) {
            String lhsTime = StringUtils.getUnnullString(lhs.getPicDate());
            String rhsTime = StringUtils.getUnnullString(rhs.getPicDate());
            return rhsTime.compareTo(lhsTime);
        }
    }

    /**
     * Orders pictures by descending id as strings, so ids of different lengths compare character
     * by character: "9" comes before "10".
     */
    static class ColumnPicItemComparator implements Comparator<PicItem> {
        @Override
        public int compare(PicItem lhs, PicItem rhs) {
            String lhsTime = StringUtils.getUnnullString(lhs.getPicId());
            String rhsTime = StringUtils.getUnnullString(rhs.getPicId());
            return rhsTime.compareTo(lhsTime);
        }
    }

    class GetPictureListTask extends AsyncTask<String, Void, ColumnPicResponse> {

        private String kind;
        private String startId;
        private String endId;
        /**
         * Id of the last picture in the last non-empty folder after sorting, which becomes the
         * next start id for paging.
         */
        private String lastItemId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides any empty or error view left from a previous load before this one begins.
            mLoadingView.setVisibility(View.GONE);
        }

        @Override
        protected ColumnPicResponse doInBackground(String... params) {
            String token = params[0];
            String albumId = params[1];
            kind = params[2];
            startId = params[3];
            endId = params[4];
            // The request and all the sorting run on the background thread, and onPostExecute then
            // receives an already ordered result.
            ColumnPicResponse response = ClassApi.getAlbumPhotoList(token, albumId, kind, startId, endId);
            if (response != null && response.isSuccessful()) {
                ColumnPicResult result = response.getBody();
                if (result != null) {
                    List<ColumnPicFolder> picFolds = result.getPicFolds();
                    if (picFolds != null && picFolds.size() > 0) {
                        //按日期排序
                        Collections.sort(picFolds, new ColumnPicInfoComparator());
                        //数据排序
                        for (ColumnPicFolder picFold : picFolds) {
                            List<PicItem> pics = picFold.getPictures();
                            if (pics != null && pics.size() > 0) {
                                Collections.sort(pics, new ColumnPicItemComparator());
                            }
                        }
                        //获取最后一项图片id
                        for (int i = picFolds.size() - 1; i >= 0; i--) {
                            ColumnPicFolder picFold = picFolds.get(i);
                            List<PicItem> pics = picFold.getPictures();
                            if (pics != null && pics.size() > 0) {
                                int count = pics.size();
                                lastItemId = pics.get(count - 1).getPicId();
                                break;
                            }
                        }
                    }
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(ColumnPicResponse response) {
            super.onPostExecute(response);
            // Stops the pull-to-refresh spinner and resets the footer loading state before the
            // result is handled.
            if (mSlideRefreshLayout.isRefreshing()) {
                mSlideRefreshLayout.setRefreshing(false);
            }
            mSlideRefreshLayout.initLoadingState();
            mSlideRefreshLayout.setVisibility(View.VISIBLE);

            // A null response counts as a network failure.
            if (response == null) {
                mSlideRefreshLayout.setLoading(false);
                mSlideRefreshLayout.showLoadingErrorInfo(getString(R.string.network_err_info));
            } else if (response.isSuccessful()) {
                ColumnPicResult result = response.getBody();
                if (result != null) {
                    // The server's startId chooses the next cursor. "1" keeps kind "1" and moves
                    // the start to lastItemId. Any other non-null value becomes the start with
                    // kind "2". A null value switches to kind "2" from lastItemId when one exists;
                    // otherwise the cursor is left unchanged.
                    String endId = result.getStartId();
                    if (endId != null) {
                        mStartId = result.getStartId();
                        if (mStartId.equals("1")) {
                            mKind = "1";
                            mStartId = lastItemId;
                        } else {
                            mKind = "2";
                        }
                    } else if (lastItemId != null) {
                        mStartId = lastItemId;
                        mKind = "2";
                    }
                    List<ColumnPicFolder> picFolds = result.getPicFolds();
                    // This startId is the task's own copy and is null only for first-page loads.
                    // Those loads clear the adapter and overwrite the cache with the fresh page.
                    if (startId == null) {
                        mAdapter.clear();
                        if (picFolds != null) {
                            DataSerializationManager dsm = new DataSerializationManager(AlbumPhotoListActivity.this);
                            dsm.savePictureList("album" + mAlbumInfo.getAlbumId(), mClassInfo.getClassId(), (ArrayList<ColumnPicFolder>) picFolds);
                        }
                    }
                    mAdapter.addData(picFolds);
                    // A non-empty page returns here and leaves the footer open for further
                    // slide-loads. A missing or empty page falls through and ends paging.
                    if (picFolds != null && !picFolds.isEmpty()) {
                        return;
                    }
                }
                // If nothing is left to show after that, a "no content yet" view is displayed.
                if (mAdapter.getCount() == 0) {
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.showErrorView();
                    mLoadingView.setErrorInfo("暂无内容", "");
                }
                mSlideRefreshLayout.setLoadComplete();
            } else {
                // An unsuccessful response stops loading and shows an error with an empty message.
                mSlideRefreshLayout.setLoading(false);
                mSlideRefreshLayout.showLoadingErrorInfo("");
            }
        }
    }
}
