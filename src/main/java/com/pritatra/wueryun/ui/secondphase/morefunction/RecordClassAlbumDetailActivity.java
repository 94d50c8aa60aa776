/*
 * Shows the photos of one record album as a paged list, lets the user pick photos, and returns the
 * picks to the caller. onCreate reads the total count and album info, registers on the event bus,
 * and initViews starts the first load. Pull-to-refresh reloads page one, and load-more fetches the
 * next page from a start id that the previous load stored in AccountKeeper. Selection events from
 * the adapter update the submit button, and submit returns the chosen photos as the activity
 * result.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.RecordApi;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.image.ImageMediaInfo;
import com.pritatra.wueryun.data.entity.kindergarten.PicItem;
import com.pritatra.wueryun.data.entity.record.RecordAlbumInfo;
import com.pritatra.wueryun.data.entity.record.RecordPicResponse;
import com.pritatra.wueryun.data.entity.record.RecordPicWrapper;
import com.pritatra.wueryun.data.sp.AccountKeeper;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.event.RecordPhotoSelectEvent;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.adapter.RecordAlbumDetailAdapter;
import com.pritatra.wueryun.util.Logger;
import com.pritatra.wueryun.view.LoadingView;
import com.pritatra.wueryun.view.SlideRefreshLayout;
import com.pritatra.wueryun.view.TitleLayout;
import com.squareup.otto.Subscribe;

import java.util.List;

public class RecordClassAlbumDetailActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "RecordClassAlbumDetailActivity";

    /**
     * Kept as a string because it is passed as a task parameter; onPostExecute parses it to detect
     * a short, final page.
     */
    private static final String PAGE_SIZE = "32";


    private TitleLayout mTitleLayout;
    private SlideRefreshLayout mSlideRefreshLayout;
    private ListView mListView;

    // 程序加载时的动画
    private LoadingView mLoadingView;
    private TextView mTvSubmit;
    private RecordAlbumDetailAdapter mAdapter;

    /**
     * Total shown in the submit label and passed to the adapter; it is 0 when the extra is absent.
     */
    private int mTotalCount;
    /**
     * Must be non-null: initViews reads its name and every load reads its album id.
     */
    private RecordAlbumInfo mRecordAlbumInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_class_album_detail);
        DataManager.getInstance().getBus().register(this);
        mTotalCount = getIntent().getIntExtra(RecordExtraKey.EXTRA_KEY_TOTAL_COUNT, 0);
        mRecordAlbumInfo = getIntent().getParcelableExtra(RecordExtraKey.EXTRA_KEY_ALBUM_INFO);
        // Saved state, when present, takes precedence over the intent extras read just above.
        if(savedInstanceState!=null){
            mTotalCount = savedInstanceState.getInt(RecordExtraKey.EXTRA_KEY_TOTAL_COUNT,0);
            mRecordAlbumInfo = savedInstanceState.getParcelable(RecordExtraKey.EXTRA_KEY_ALBUM_INFO);
        }
        findViews();
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(RecordExtraKey.EXTRA_KEY_TOTAL_COUNT,mTotalCount);
        outState.putParcelable(RecordExtraKey.EXTRA_KEY_ALBUM_INFO,mRecordAlbumInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate so the bus stops delivering selection events to a
        // destroyed activity.
        DataManager.getInstance().getBus().unregister(this);
    }

    @Subscribe
    public void UpdateSelectPhotoCount(RecordPhotoSelectEvent event){
        // Only type 7 events change the button, and others are ignored. With 3 selected of 10
        // total, the label is formatted with (3, 10). With none selected, the button is disabled
        // and reset to the plain OK text.
        if(event.getmType() == 7){
            int selectCount = mAdapter.getPhotoSelect();
            if (selectCount == 0) {
                mTvSubmit.setEnabled(false);
                mTvSubmit.setText(R.string.ok);
            } else {
                mTvSubmit.setEnabled(true);
                mTvSubmit.setText(getString(R.string.record_seleced_stu, selectCount, mTotalCount));
            }
        }
    }

    private void findViews() {
        mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
        mSlideRefreshLayout = (SlideRefreshLayout) findViewById(R.id.SwipeRefreshLayout);
        mListView = (ListView) findViewById(R.id.ListView_Photo_List);
        mLoadingView = (LoadingView) findViewById(R.id.LoadingView);
        mTvSubmit = (TextView) findViewById(R.id.tv_submit);
    }

    private void initViews() {
        mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleClick(int which) {
                if (which == 0) {
                    RecordClassAlbumDetailActivity.this.finish();
                }
            }
        });
        mTitleLayout.setTitle(mRecordAlbumInfo.getAlbumName());
        mTvSubmit.setOnClickListener(this);
        // Stays disabled until a selection event reports at least one chosen photo.
        mTvSubmit.setEnabled(false);

        mAdapter = new RecordAlbumDetailAdapter(this,mTotalCount);
        mListView.setAdapter(mAdapter);

        // Puts the layout in its loading state before the first page request is sent.
        mSlideRefreshLayout.setLoading(true);
        getPhotoList(true);

        mSlideRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets the layout's loading state before page one is requested again.
                mSlideRefreshLayout.initLoadingState();
                getPhotoList(true);
            }
        });
        mSlideRefreshLayout.setOnLoadListener(new SlideRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                getPhotoList(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_submit){
            List<ImageMediaInfo> list = mAdapter.getSelectList();
            // A null or empty selection does nothing and the screen stays open. Otherwise the list
            // is copied into an array and returned under the image_list key with RESULT_OK.
            if(list != null && list.size()>0){
                ImageMediaInfo[] infos = new ImageMediaInfo[list.size()];
                for (int i = 0;i<infos.length;i++){
                    infos[i] = list.get(i);
                }
                Intent intent = new Intent();
                intent.putExtra("image_list", infos);
                setResult(RESULT_OK,intent);
                finish();
            }
        }
    }


    /**
     * Fetches one page of album photos. Its params are, in order, the token, the kind (1 for the
     * first page, 2 for the next), the page size and the start id.
     */
    class LoadPhotoListTask extends AsyncTask<String,Void,RecordPicResponse>{

        private String kind;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the empty-album view before each request; onPostExecute shows it again only if
            // the adapter ends up empty.
            mLoadingView.setVisibility(View.GONE);
        }

        @Override
        protected RecordPicResponse doInBackground(String... params) {
            String token = params[0];
            // Stored in a field because onPostExecute needs it to choose between replacing and
            // appending the adapter data.
            kind = params[1];
            String pageSize = params[2];
            String pageInfo = params[3];

            return RecordApi.getRecordPhotoList(token,kind,pageInfo,mRecordAlbumInfo.getAlbumId(),pageSize);
        }

        @Override
        protected void onPostExecute(RecordPicResponse response) {
            super.onPostExecute(response);
            // Stops the pull-to-refresh spinner and shows the list whatever the outcome.
            if(mSlideRefreshLayout.isRefreshing()){
                mSlideRefreshLayout.setRefreshing(false);
            }
            mSlideRefreshLayout.initLoadingState();
            mSlideRefreshLayout.setVisibility(View.VISIBLE);

            // A null response is shown as a network error in the list's error area.
            if(response == null){
                mSlideRefreshLayout.setLoading(false);
                String errMsg = getString(R.string.network_err_info);
                mSlideRefreshLayout.showLoadingErrorInfo(errMsg);
                return;
            }
            if(response.isSuccessful()){
                RecordPicWrapper wrapper = response.getBody();
                if(wrapper != null){
                    List<PicItem> list = wrapper.getPicList();
                    if(list!=null && list.size()>0){
                        // The last photo's id becomes the start id for the next load-more request;
                        // an empty page leaves the previous start id in place.
                        String startId = list.get(list.size()-1).getPicId();
                        AccountKeeper.saveRecordAlbumStartId(RecordClassAlbumDetailActivity.this,startId);
                        Logger.d(TAG,"list size = "+list.size());
                    }
                    // "1": first page / refresh, otherwise append
                    if("1".equals(kind)){
                        mAdapter.setData(list);
                    }
                    else {
                        mAdapter.addData(list);
                    }
                    // Checked after merging, so an empty append to a non-empty list keeps the list
                    // and the submit button visible.
                    if(mAdapter.getCount() == 0){
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.showErrorView();
                        String text = "该相册还没有照片，\n请速去更新吧！";
                        mLoadingView.setErrorInfo(text,"");
                        mTvSubmit.setVisibility(View.GONE);
                    }
                    else {
                        mTvSubmit.setVisibility(View.VISIBLE);
                    }
                    // A page shorter than the page size ends paging. For example, 20 items is
                    // below 32, so load-more is switched off, while exactly 32 keeps it on. A null
                    // list also ends paging.
                    if(list == null || list.size()<Integer.parseInt(PAGE_SIZE)){
                        mSlideRefreshLayout.setLoadComplete();
                    }
                }
            }
            else{
                // A failed response shows the server's message in the list's error area.
                mSlideRefreshLayout.setLoading(false);
                mSlideRefreshLayout.showLoadingErrorInfo(response.getMsg());
            }
        }
    }

    /**
     * Refresh requests kind 1 with no start id. Load-more requests kind 2 starting from the id
     * saved by the last non-empty page. The start id is read in both cases but only used for
     * load-more.
     */
    private void getPhotoList(boolean isRefresh){
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        String startId = AccountKeeper.getRecordAlbumStartId(this);
        if(isRefresh){
            new LoadPhotoListTask().execute(userInfo.getToken(), "1", PAGE_SIZE,null);
        }
        else {
            new LoadPhotoListTask().execute(userInfo.getToken(), "2", PAGE_SIZE, startId);
        }
    }

}
