/*
 * Shows a column's pictures grouped into date folders, with pull-to-refresh and load-more paging.
 * On start it shows the list cached on disk for the column, then fetches the first page through
 * GetPictureListTask. mKind and mStartId carry the paging cursor between requests, and a refresh
 * resets them to "1" and null. Each new load cancels the task started before it, and onDestroy
 * cancels the last one. App messages can reload the list, remove a deleted picture, or mark it for
 * reload on the next onResume. The title bar shows the count of pending upload records and, for
 * columns the user can manage, a button that opens AddPictureActivity.
 */
package com.pritatra.wueryun.ui.column.picture;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.galderel.pinnedheaderlistview.PinnedHeaderListView;
import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.KindergartenApi;
import com.pritatra.wueryun.data.database.UploadPicInfoDao;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ColumnInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ColumnPicFolder;
import com.pritatra.wueryun.data.entity.kindergarten.ColumnPicResponse;
import com.pritatra.wueryun.data.entity.kindergarten.ColumnPicResult;
import com.pritatra.wueryun.data.entity.kindergarten.PicItem;
import com.pritatra.wueryun.data.file.ColumnNewInfo;
import com.pritatra.wueryun.data.file.DataSerializationManager;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.msg.MessageManager;
import com.pritatra.wueryun.global.msg.MsgConstants;
import com.pritatra.wueryun.global.msg.MsgInfo;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.column.adapter.PictureListAdapter;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.view.LoadingView;
import com.pritatra.wueryun.view.SlideRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 图片列表页面
 *
 */
public class PictureListActivity extends BaseActivity implements MessageManager.OnMessageListener {
	public static final String EXTRA_KEY_COLUMN_INFO = "column_info";
	public static final String EXTRA_KEY_COLUMN_STYLE = "column_style";
	public static final int STYLE_GRID_SECTION = 0;
	/**
	 * STYLE_GRID makes the adapter's last constructor flag true; any other style makes it false.
	 */
	public static final int STYLE_GRID = 1;
	
    private SlideRefreshLayout mSlideRefreshLayout;
    private PinnedHeaderListView mListView;
    private View mLayoutUpload;
    private TextView mTvUpload;
    private View mLayoutCamera;
    private LoadingView mLoadingView;

    private PictureListAdapter mAdapter;
    private GetPictureListTask mGetPictureListTask;
    
    private ColumnInfo mColumnInfo;
    private int mColumnStyle;

    /**
     * mKind "1" asks for the first page and becomes "2" once a response carries a start id other
     * than "1"; a null mStartId marks the next load as a refresh.
     */
    private String mKind;
    private String mStartId;
    /**
     * Set by a gallery-update message and cleared in onResume, so that reload waits until the
     * screen is shown again.
     */
    private boolean mNeedUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_column_picture_list);
        
        Intent intent = getIntent();
        mColumnInfo = intent.getParcelableExtra(EXTRA_KEY_COLUMN_INFO);
        mColumnStyle = intent.getIntExtra(EXTRA_KEY_COLUMN_STYLE, 0);
        // Saved values replace the intent extras after recreation.
        if (savedInstanceState != null) {
        	mColumnInfo = savedInstanceState.getParcelable(EXTRA_KEY_COLUMN_INFO);
        	mColumnStyle = savedInstanceState.getInt(EXTRA_KEY_COLUMN_STYLE);
        }
        
        findViews();
        initViews();
        
        MessageManager.getInstance().registerListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_KEY_COLUMN_INFO, mColumnInfo);
        outState.putInt(EXTRA_KEY_COLUMN_STYLE, mColumnStyle);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if (mGetPictureListTask != null) {
    		mGetPictureListTask.cancel(true);
    	}
        MessageManager.getInstance().unRegisterListener(this);
    }
    
    @Override
    public void handleMessage(MsgInfo msg) {
    	if(msg.code == MsgConstants.CODE_UPLOAD_PIC_UPDATE){
    		// A new upload task changes the pending count, so the badge is re-read before the list
    		// reloads from the first page.
    		updateUploadingPicCount();
    		//刷新
    		mSlideRefreshLayout.initLoadingState();
    		mStartId = null;
    		mKind = "1";
    		loadPictureList(mKind, mStartId, null);
    	}else if(msg.code == MsgConstants.CODE_PICTURE_COLUMN_DEL){
    		// The message data is a picture id; an empty id is ignored.
    		String imageId = (String) msg.data;
    		if(!StringUtils.isEmpty(imageId)){
    			mAdapter.delPic(imageId);
    		}
    	}else if(msg.code == MsgConstants.CODE_UPDATE_PHOTO_LIST){
    		mSlideRefreshLayout.initLoadingState();
    		mStartId = null;
    		// Kind "1" goes straight into the request and mKind is left unchanged; it is updated
    		// only if the response carries a start id.
    		loadPictureList("1", null, null);
    	}else if(msg.code == MsgConstants.CODE_GALLERY_UPDATE_PHOTO){
    		mNeedUpdate = true;
    	}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// The flag is cleared before loading, so one message causes only one reload.
    	if(mNeedUpdate){
    		mNeedUpdate = false;
    		
    		mSlideRefreshLayout.initLoadingState();
    		mStartId = null;
    		mKind = "1";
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
        ((TextView)findViewById(R.id.TextView_Title_Center_Label)).setText(mColumnInfo.getColumnName());
        updateUploadingPicCount();
        // The camera entry shows only when canManage is "1"; its click handler checks the same
        // value again.
        if("1".equals(mColumnInfo.getCanManage())){
    		mLayoutCamera.setVisibility(View.VISIBLE);
    	}else{
    		mLayoutCamera.setVisibility(View.GONE);
    	}
        
        mLayoutUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(PictureListActivity.this, PictureUploadActivity.class);
				startActivity(intent);
			}
		});
        
        mLayoutCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if("1".equals(mColumnInfo.getCanManage())){
					Intent intent = new Intent();
					intent.setClass(PictureListActivity.this, AddPictureActivity.class);
					intent.putExtra(AddPictureActivity.EXTRA_TYPE, 0);
					intent.putExtra(AddPictureActivity.EXTRA_COLUMN_ID, mColumnInfo.getColumnId());
					intent.putExtra(AddPictureActivity.EXTRA_NAME, mColumnInfo.getColumnName());
					startActivity(intent);
				}else{
					toastMsg("您没有该权限");
				}
			}
		});
        
        // "312" and false are passed as they stand; the last flag is true only for STYLE_GRID.
        mAdapter = new PictureListAdapter(this,"312",false, mColumnStyle == STYLE_GRID);
        mListView.setAdapter(mAdapter);
        mAdapter.setCanManage(mColumnInfo.getCanManage());
        
        DataSerializationManager manager = new DataSerializationManager(this);
        // Shows the folders that the last refresh cached under the column id and an empty key
        // before the network result arrives. A successful refresh clears them in onPostExecute.
        ArrayList<ColumnPicFolder> historyList = manager.getPictureList(mColumnInfo.getColumnId(), "");
        mAdapter.addData(historyList);
        //immediate loading
        mSlideRefreshLayout.setLoading(true);
        mKind = "1";
        // mStartId is still null here, so this first load counts as a refresh.
        loadPictureList(mKind, mStartId, null);

        mSlideRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSlideRefreshLayout.initLoadingState();
                mStartId = null;
                mKind = "1";
                loadPictureList(mKind, mStartId, null);
            }
        });

        mSlideRefreshLayout.setOnLoadListener(new SlideRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more reuses whatever cursor the last response left in mKind and mStartId.
                loadPictureList(mKind, mStartId, null);
            }
        });
    }
    
    /**
     * The badge shows the DAO's total count; at zero the upload entry is hidden.
     */
    private void updateUploadingPicCount(){
    	UploadPicInfoDao dao = new UploadPicInfoDao(this);
		long count = dao.queryTotalCount();
		if(count > 0){
			mLayoutUpload.setVisibility(View.VISIBLE);
			mTvUpload.setText(""+count);
		}else{
			mLayoutUpload.setVisibility(View.GONE);
		}
    }
    
    private void loadPictureList(String kind, String startId, String endId) {
        // Cancelling first means a slower earlier request cannot overwrite the adapter after a
        // newer one was started.
        if (mGetPictureListTask != null) {
            mGetPictureListTask.cancel(true);
        }
        UserInfo user = DataManager.getInstance().getUserInfo();
        mGetPictureListTask = new GetPictureListTask();
        // The parameters are positional (token, column id, kind, start id, end id), and
        // doInBackground reads them back by these indices. Every shown caller passes a null end
        // id.
        mGetPictureListTask.execute(user.getToken(), mColumnInfo.getColumnId(), kind, startId, endId);
    }

    /**
     * Fetches one page on a background thread, sorts it there, and applies it to the adapter and
     * the cursor in onPostExecute.
     */
    class GetPictureListTask extends AsyncTask<String, Void, ColumnPicResponse> {
        private String kind;
        private String startId;
        private String endId;
        /**
         * Filled on the background thread and read in onPostExecute; it is set only for kind "1"
         * requests.
         */
        private String firstItemId;
        private String lastItemId;
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoadingView.setVisibility(View.GONE);
        }

        @Override
        protected ColumnPicResponse doInBackground(String... params) {
            String token = params[0];
            String columnId = params[1];
            kind = params[2];
            startId = params[3];
            endId = params[4];

            // The folders are sorted in place, so the same response reaches onPostExecute already
            // ordered.
            ColumnPicResponse response = KindergartenApi.getPictureColumnList(token, columnId, kind, startId, endId);
            if(response != null && response.isSuccessful()){
            	ColumnPicResult result = response.getBody();
            	if(result != null){
            		List<ColumnPicFolder> folderList = result.getPicFolds();
            		if(folderList != null && folderList.size() > 0){
            			// Folders go in reverse date-string order, and the pictures inside each
            			// folder in reverse id-string order.
            			Collections.sort(folderList, new ColumnPicInfoComparator());
            			for(ColumnPicFolder item : folderList){
            				List<PicItem> picList = item.getPictures();
            				if(picList != null && picList.size() > 0){
            					Collections.sort(picList, new ColumnPicItemComparator());
            				}
            			}
            			for(int i = folderList.size() - 1; i >= 0; i--){
            				ColumnPicFolder item = folderList.get(i);
            				List<PicItem> picList = item.getPictures();
            				if(picList != null && picList.size() > 0){
            					lastItemId = picList.get(picList.size() - 1).getPicId();
            					break;
            				}
            			}
            			// For a first-page request, this takes the id of the first picture in the
            			// first folder that has any, which is the first item after sorting. A
            			// refresh stores it as the column's record.
            			if("1".equals(kind)){
            				for(int i = 0; i < folderList.size(); i++){
                				ColumnPicFolder item = folderList.get(i);
                				List<PicItem> picList = item.getPictures();
                				if(picList != null && picList.size() > 0){
                					firstItemId = picList.get(0).getPicId();
                					break;
                				}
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
            // The spinner and load state are reset before the outcome is handled, so every path
            // below starts from the same state.
            if(mSlideRefreshLayout.isRefreshing()){
        		mSlideRefreshLayout.setRefreshing(false);
        	}
        	mSlideRefreshLayout.initLoadingState();
            mSlideRefreshLayout.setVisibility(View.VISIBLE);
            // A null response is shown as a network error and leaves the cursor unchanged.
            if (response == null){
            	mSlideRefreshLayout.setLoading(false);
                mSlideRefreshLayout.showLoadingErrorInfo(getString(R.string.network_err_info));
                return;
            }
            if (response.isSuccessful()) {
            	ColumnPicResult result = response.getBody();
            	if(result != null){
            		// A start id of "1" keeps kind "1", and any other value switches to "2". With
            		// no start id, the cursor stays as it was.
            		if(result.getStartId() != null){
            			mStartId = result.getStartId();
            			if("1".equals(mStartId)){
            				mKind = "1";
            			}else{
            				mKind = "2";
            			}
            		}
            		// Comments are enabled only when comment_pic_set is "0".
            		mAdapter.setCommentSetable("0".equals(result.getComment_pic_set()));
            		List<ColumnPicFolder> folderList = result.getPicFolds();
            		// With date flag "1", the result's flat picList is wrapped in a single folder
            		// with a null date, and the adapter draws no section headers. If picList is
            		// empty, folderList keeps what getPicFolds returned.
            		if("1".equals(result.getDateFlag())){
            			mAdapter.setmNoSection(true);
            			List<PicItem> picList = result.getPicList();
                		if(picList != null && picList.size() > 0){
                			ColumnPicFolder fakeItem = new ColumnPicFolder();
                			fakeItem.setPicDate(null);
                			fakeItem.setPictures(picList);
                			folderList = new ArrayList<ColumnPicFolder>();
                			folderList.add(fakeItem);
                		}
            		}else{
            			mAdapter.setmNoSection(false);
            		}
            		
            		// startId is the task's own request value, not mStartId, so only a request
            		// made with a null start id replaces the list and rewrites the cache.
            		if(startId == null){//刷新
            			mAdapter.clear();
            			if(folderList != null){
            				DataSerializationManager manager = new DataSerializationManager(PictureListActivity.this);
                    		//store record
                    		manager.savePictureList(mColumnInfo.getColumnId(), "", (ArrayList<ColumnPicFolder>)folderList);
                    		ColumnNewInfo info = manager.getColumnRecord();
                    		if(info == null){
                    			info = new ColumnNewInfo();
                    		}
                    		// The record update uses firstItemId, which stays null when no folder
                    		// had pictures.
                    		info.updateColumnTypes(mColumnInfo.getColumnId(), firstItemId);
                    		manager.saveColumnRecord(info);
            			}
            		}
            		mAdapter.addData(folderList);
            		// An empty page ends paging. The "no content" view appears only if the adapter
            		// is still empty after addData.
            		if(folderList == null || folderList.isEmpty()){
            			if(mAdapter.getCount() == 0){
            				mLoadingView.setVisibility(View.VISIBLE);
            				mLoadingView.showErrorView();
            				mLoadingView.setErrorInfo("暂无内容", "");
            			}
            			mSlideRefreshLayout.setLoadComplete();
            		}else{
            			// With a start id of "1", the cursor moves to the id of the last picture
            			// in the last folder. The cursor is left as it was when that folder has no pictures.
            			if("1".equals(mStartId)){
            				List<PicItem> itemList = folderList.get(folderList.size() - 1).getPictures();
            				if(itemList != null && itemList.size() > 0){
                        		mStartId = itemList.get(itemList.size() - 1).getPicId();
            				}
            			}
            		}
            	}else{
            		// A successful response with no body is treated like an empty page.
            		if(mAdapter.getCount() == 0){
        				mLoadingView.setVisibility(View.VISIBLE);
        				mLoadingView.showErrorView();
        				mLoadingView.setErrorInfo("暂无内容", "");
        			}
        			mSlideRefreshLayout.setLoadComplete();
            	}
            } else {
                // An unsuccessful response shows the error state with an empty message and leaves
                // the cursor unchanged.
                mSlideRefreshLayout.setLoading(false);
                mSlideRefreshLayout.showLoadingErrorInfo("");
            }
        }
    }
    
	/**
	 * Returns the reverse lexicographic order of the folder date strings; each date is passed
	 * through getUnnullString before comparing.
	 */
	static class ColumnPicInfoComparator implements Comparator<ColumnPicFolder> {
		@Override
		public int compare(ColumnPicFolder lhs, ColumnPicFolder rhs) {
			String lDate = StringUtils.getUnnullString(lhs.getPicDate());
			String rDate = StringUtils.getUnnullString(rhs.getPicDate());
			return rDate.compareTo(lDate);
		}
	}
	
	/**
	 * Picture ids are compared as strings in reverse, so ids "10" and "9" sort with "9" first.
	 */
	static class ColumnPicItemComparator implements Comparator<PicItem> {
		@Override
		public int compare(PicItem lhs, PicItem rhs) {
			String lDate = StringUtils.getUnnullString(lhs.getPicId());
			String rDate = StringUtils.getUnnullString(rhs.getPicId());
			return rDate.compareTo(lDate);
		}
	}
}
