/*
 * An Android screen where the user builds a list of photos with captions for one record page and
 * publishes it. Images come in through the launching intent or from a class-album or phone-album
 * picker, and updateImage turns each one into a RecordImageWordInfo row in the adapter.
 * mSelectedCount tracks how many photos are in use. An event-bus event lowers it, and it limits
 * how many more photos each picker may return. On publish, phone photos are uploaded first and
 * replaced by server URLs and sizes, then the rows are sorted by sort number and sent in a
 * background task that posts update events and closes the screen on success.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galderel.http.upload.FileUploadInfo;
import com.galderel.http.upload.FileUploadManager;
import com.galderel.http.upload.UploadOptions;
import com.galderel.http.upload.listener.OnUploadListener;
import com.galderel.http.upload.preprocessor.ImagePreProcessor;
import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.RecordApi;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.image.ImageMediaInfo;
import com.pritatra.wueryun.data.entity.image.UploadFileResponse;
import com.pritatra.wueryun.data.entity.kindergarten.PicItem;
import com.pritatra.wueryun.data.entity.record.RecordImageWordInfo;
import com.pritatra.wueryun.data.entity.record.RecordPageInfo;
import com.pritatra.wueryun.global.AppConfig;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.Constants;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.event.RecordPhotoSelectEvent;
import com.pritatra.wueryun.global.event.RecordPhotoWordUploadEvent;
import com.pritatra.wueryun.global.event.RecordUpdateEvent;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.photo.SelectPictureActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.adapter.GrowingMonitorEditAdapter;
import com.pritatra.wueryun.util.Logger;
import com.pritatra.wueryun.util.StorageUtils;
import com.pritatra.wueryun.util.UiUtils;
import com.pritatra.wueryun.view.TitleLayout;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GrowingMonitorEditActivity extends BaseActivity {
    /**
     * Book the page belongs to; defaults to 1 when neither the intent nor saved state supplies it.
     */
    private int mBookId;
    private String mClassId;
    private RecordPageInfo mRecordPageInfo;
    private List<ImageMediaInfo> mImageList = new ArrayList<>();
    private static final String TAG = "RecordLoveHomeEditActivity";
    /**
     * Request codes that tell onActivityResult which picker answered; they also fix mFromType as 1
     * for the class album and 2 for the phone album.
     */
    private static final int REQ_CODE_CLASS_ALBUM = 1;
    private static final int REQ_CODE_PHONE_ALBUM = 2;
    private TitleLayout mTitleLayout;
    private TextView mTvSubmit;
    private GrowingMonitorEditAdapter mAdapter;
    private ListView mListView;
    /**
     * Photos currently in the list, counting initial, picked and restored ones minus removals
     * reported on the bus; the picker limit is mPhotoCount minus this value.
     */
    private int mSelectedCount;
    private int mPhotoCount;
    /**
     * Image source: 1 is the class album, whose images need no upload, 2 is the phone album, and 0
     * (the default) leaves the add button without an action.
     */
    private int mFromType;
    private int mSortNum;
    /**
     * Options handed to every upload call in doSubmit, built once in onCreate.
     */
    private UploadOptions mUploadOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_love_home_edit);

        mBookId = getIntent().getIntExtra("book_id", 1);
        mClassId = getIntent().getStringExtra("class_id");
        mRecordPageInfo = getIntent().getParcelableExtra("page_info");
        mPhotoCount = getIntent().getIntExtra("photo_count", 0);
        mFromType = getIntent().getIntExtra("album_type", 0);
        mSortNum = getIntent().getIntExtra("sort_num", 0);

        // Images passed in at launch become the first rows, unless saved state restores the rows
        // instead.
        Parcelable[] images = getIntent().getParcelableArrayExtra("image_list");
        if (images != null && images.length > 0) {
            for (int i = 0; i < images.length; i++) {
                ImageMediaInfo info = (ImageMediaInfo) images[i];
                mImageList.add(info);
            }
        }
        // Saved state overrides the scalar fields and the page info; the images and captions that
        // were on screen come back after initViews.
        if (savedInstanceState != null) {
            mBookId = savedInstanceState.getInt("book_id", 1);
            mClassId = savedInstanceState.getString("class_id");
            mRecordPageInfo = savedInstanceState.getParcelable("page_info");
            mPhotoCount = savedInstanceState.getInt("photo_count", 0);
            mFromType = savedInstanceState.getInt("album_type", 0);
            mSortNum = savedInstanceState.getInt("sort_num", 0);
        }
        // Registration lets UpdateSelectPhotoCount receive removal events; onDestroy unregisters
        // it.
        DataManager.getInstance().getBus().register(this);

        // Uploaded images go through a preprocessor given the app's own image cache directory and
        // the maximum upload width and height.
        ImagePreProcessor imagePreProcessor = new ImagePreProcessor(StorageUtils.getOwnCacheDirectory(this, AppConfig.IMAGE_CACHE_PATH), Constants.MAX_UPLOAD_IMAGE_WIDTH, Constants.MAX_UPLOAD_IMAGE_HEIGHT);
        mUploadOptions = new UploadOptions.Builder()
                .setPreProcessor(imagePreProcessor)
                .build();
        findViews();
        initViews();
        // On recreation the saved rows, captions included, replace the list, and the saved count
        // overwrites the value initViews just built from mImageList, so the initial images are not
        // counted twice.
        if (savedInstanceState != null && savedInstanceState.getString("image_words") != null) {
            mSelectedCount = savedInstanceState.getInt("selected_count");
            mAdapter.setData(JSON.parseArray(savedInstanceState.getString("image_words"), RecordImageWordInfo.class));
        } else {
            // First launch: rows built from the launch images replace whatever the adapter holds.
            updateImage(mImageList, true);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker changes nothing, neither the source type nor the count.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_CODE_CLASS_ALBUM:
                    // The source switches to the picker that answered, so the new rows, and later
                    // add-button taps, use the class album.
                    mFromType = 1;
                    initIntentData(data);
                    break;

                case REQ_CODE_PHONE_ALBUM:
                    mFromType = 2;
                    initIntentData(data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 接收 SelectPictureActivity/RecordClassAlbumActivity 选择图片的返回数据
     */
    private void initIntentData(Intent data) {
        List<ImageMediaInfo> mNewList = new ArrayList<ImageMediaInfo>();
        Parcelable[] images = data.getParcelableArrayExtra("image_list");

        if (images != null && images.length > 0) {
            // The count grows by the number returned: with a cap of 9 and 3 selected the picker
            // was offered 6, and returning 2 makes the count 5.
            mSelectedCount += images.length;
            for (int i = 0; i < images.length; i++) {
                ImageMediaInfo info = (ImageMediaInfo) images[i];
                mNewList.add(info);
            }
        }
        Logger.d(TAG, "list: " + mImageList.toString());
        // New rows are appended, keeping existing rows and their captions.
        updateImage(mNewList, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("book_id", mBookId);
        outState.putString("class_id", mClassId);
        outState.putParcelable("page_info", mRecordPageInfo);
        outState.putInt("photo_count", mPhotoCount);
        outState.putInt("album_type", mFromType);
        outState.putInt("sort_num", mSortNum);
        outState.putInt("selected_count", mSelectedCount);
        // The adapter rows are stored as a JSON string, which onCreate parses back into
        // RecordImageWordInfo objects.
        outState.putString("image_words", JSON.toJSONString(mAdapter.getOverList()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataManager.getInstance().getBus().unregister(this);
    }

    @Subscribe
    public void UpdateSelectPhotoCount(RecordPhotoSelectEvent event) {
        // Only events of type 8 lower the count; other types are ignored.
        if (event.getmType() == 8) {
            mSelectedCount--;
        }
    }
    private void findViews() {
        mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
        mListView = (ListView) findViewById(R.id.ListView_Photo_World);
        mTvSubmit = (TextView) findViewById(R.id.tv_submit);
    }

    private void initViews() {
        mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {

            @Override
            public void onTitleClick(int btnId) {
                // Button id 0 closes the screen without submitting.
                if (btnId == 0) {
                    finish();
                }
            }
        });

        // The page info from the intent or saved state must be non-null here, or getName fails.
        mTitleLayout.setTitle(mRecordPageInfo.getName());
        mTvSubmit.setText(R.string.publish);
        mTvSubmit.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                doSubmit();
            }
        });

        // Photos passed in at launch count against the cap from the start.
        mSelectedCount += mImageList.size();
        mAdapter = new GrowingMonitorEditAdapter(this, mPhotoCount, mSortNum);
        mListView.setAdapter(mAdapter);
        initEvent();

    }

    private void initEvent() {
        mAdapter.setOnAddPhotoClickListener(new GrowingMonitorEditAdapter.OnAddPhotoClickListener() {

            @Override
            public void onAddPhoto() {
                // The add button reopens whichever picker supplied the current images.
                if (mFromType == 1) {
                    selectFromClassAlbum();
                } else if (mFromType == 2) {
                    selectFromPhoneAlbum();
                }
            }
        });

    }

    private void selectFromClassAlbum() {
        Intent intent = new Intent(this, RecordClassAlbumActivity.class);
        intent.putExtra("class_id", mClassId);
        // The picker receives the remaining allowance, such as 9 minus 4 giving 5.
        intent.putExtra("total_count", mPhotoCount - mSelectedCount);
        startActivityForResult(intent, REQ_CODE_CLASS_ALBUM);
    }

    private void selectFromPhoneAlbum() {
        Intent intent = new Intent(this, SelectPictureActivity.class);
        intent.putExtra("from_record", true);
        intent.putExtra("total_count", mPhotoCount - mSelectedCount);
        startActivityForResult(intent, REQ_CODE_PHONE_ALBUM);
    }

    /**
     * 将选择的图片转换为列表数据，isClear 为 true 时替换现有数据，否则追加
     */
    private void updateImage(List<ImageMediaInfo> data, boolean isClear) {
        List<RecordImageWordInfo> wordInfos = new ArrayList<>();
        for (ImageMediaInfo info : data) {
            RecordImageWordInfo wordInfo = new RecordImageWordInfo();
            wordInfo.setFromType(mFromType);
            wordInfo.setImgPath(info.getFile());
            // Only class-album images carry a known size; phone images get width and height from
            // the upload response in doSubmit.
            if (mFromType == 1) {
                wordInfo.setWidth(info.getWidth());
                wordInfo.setHeight(info.getHeight());
            }
            wordInfos.add(wordInfo);
        }

        if (isClear) {
            mAdapter.setData(wordInfos);
        } else {
            mAdapter.addData(wordInfos);
        }
    }

    /**
     * 提交至服务器
     */
    private void doSubmit() {
        // Submission takes the adapter's rows: class-album rows go as they are, and phone rows are
        // uploaded first; an empty list shows a prompt instead.
        List<RecordImageWordInfo> mDatas = mAdapter.getOverList();
        final UserInfo userInfo = DataManager.getInstance().getUserInfo();
        if (mDatas != null && !mDatas.isEmpty()) {

            final List<RecordImageWordInfo>    mSubmitList = new ArrayList<RecordImageWordInfo>();
            boolean     fileCreated = false;
            final Dialog dialog     = UiUtils.buildProgressDialog(this, null, "正在上传图片，请稍后...");

            for (final RecordImageWordInfo data : mDatas) {
                // Class-album rows already hold a server image, so they go straight into the
                // submit list and count toward its completion size.
                if (data.getFromType() == 1) {  // 图片来自班级相册，无需上传
                    mSubmitList.add(data);
                }
                else {  // 图片需先上传
                    final Map<String,String> params = new HashMap<String,String>();
                    params.put("token", userInfo.getToken());
                    params.put("code", "960");
                    // The row's hashCode serves as the upload id, and the local file path is what
                    // gets uploaded.
                    FileUploadManager.getInstance().uploadFile(params, data.hashCode()+"",data.getImgPath(), "image/*",
                            "https://app.upload-service.example/apps/uploadserv",
                            new OnUploadListener() {
                                @Override
                                public void onError(FileUploadInfo fileInfo, int errorCode, String msg) {
                                    Logger.d("AddTask","upload file fail:\n"+msg);
                                    // On any failed upload the progress dialog closes and nothing
                                    // is submitted.
                                    dialog.dismiss();
                                    toastMsg("图片上传失败，请重试");
                                }

                                @Override
                                public void onSuccess(FileUploadInfo fileInfo, Object obj) {
                                    Logger.d("AddArticle", "upload file succ");
                                    // A replacement row is built from the server's URL and size,
                                    // keeping the original caption and sort number; a result of
                                    // any other type adds nothing.
                                    if(obj != null && obj instanceof UploadFileResponse) {
                                        UploadFileResponse uploadFileResponse = (UploadFileResponse) obj;
                                        PicItem picItem = uploadFileResponse.getBody();
                                        RecordImageWordInfo wordInfo = new RecordImageWordInfo();
                                        wordInfo.setImgPath(picItem.getPicUrl());
                                        wordInfo.setHeight(picItem.getHeight());
                                        wordInfo.setWidth(picItem.getWidth());
                                        wordInfo.setContent(data.getContent());
                                        wordInfo.setSortNum(data.getSortNum());
                                        mSubmitList.add(wordInfo);
                                    }

                                    // Submission starts once the collected rows match the adapter
                                    // list in size: with 2 class-album rows and 3 uploads, the
                                    // list starts at 2 and reaches 5 on the third success.
                                    if(mSubmitList.size() == mDatas.size()) {
                                        dialog.dismiss();
                                        new SubmitPhotoWorldListTask(mSubmitList).execute(userInfo.getToken());
                                    }
                                }
                            },mUploadOptions);
                    // Marks that at least one upload was started, so the direct submit below is
                    // skipped and the upload callbacks submit instead.
                    fileCreated = true;
                }
            }
            // When every row came from the class album, nothing was uploaded and the adapter rows
            // are submitted at once.
            if(!fileCreated) {
                dialog.dismiss();
                new SubmitPhotoWorldListTask(mDatas).execute(userInfo.getToken());
            }
        } else {
            toastMsg("请添加图片");
        }

    }

    /*自定义排序*/
    class RecordImageWordItemComparator implements Comparator<RecordImageWordInfo> {

        @Override
        public int compare(RecordImageWordInfo one, RecordImageWordInfo another) {
            // Each sort number is a string that must parse as a long, or parseLong throws; rows
            // are ordered ascending by that value.
            long oneSortNum = Long.parseLong(one.getSortNum());
            long anotherSortNum = Long.parseLong(another.getSortNum());
            if(oneSortNum>anotherSortNum){
                return 1;
            }else if ( oneSortNum == anotherSortNum ) {
                return 0;
            }else {
                return -1;
            }
        }

    }

    class SubmitPhotoWorldListTask extends AsyncTask<String, Void, BaseHttpResponse> {

        private Dialog dialog;
        private List<RecordImageWordInfo> dataList;

        /**
         * Sends the rows for this book and page in a background task while a progress dialog
         * shows.
         */
        public SubmitPhotoWorldListTask(List<RecordImageWordInfo> datas) {
            this.dataList = datas;
            // Sorts the given list in place by sort number before it is sent.
            Collections.sort(this.dataList, new RecordImageWordItemComparator());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // 显示转圈动画dialog
            dialog = UiUtils.buildProgressDialog(GrowingMonitorEditActivity.this, null,
                    getString(R.string.submiting_data));

        }

        @Override
        protected BaseHttpResponse doInBackground(String... params) {
            // params[0] is the user token; the request code and the ids come from the activity's
            // fields.
            return RecordApi.submitImageTextList("965", params[0],
                    mBookId, mRecordPageInfo.getId(), dataList);
        }

        @Override
        protected void onPostExecute(BaseHttpResponse response) {
            super.onPostExecute(response);
            if (dialog != null) {
                dialog.dismiss();
            }
            // A null response means the request itself failed; success posts two bus events so
            // other screens refresh, then closes this one; otherwise the server's message is
            // shown.
            if (response == null) {
                toastNetworkErr();
            } else if (response.isSuccessful()) {
                toastMsg(R.string.data_submit_success);
                DataManager.getInstance().getBus().post(new RecordPhotoWordUploadEvent());
                DataManager.getInstance().getBus().post(new RecordUpdateEvent());
                finish();
            } else {
                toastMsg(response.getMsg());
            }
        }
    }
}
