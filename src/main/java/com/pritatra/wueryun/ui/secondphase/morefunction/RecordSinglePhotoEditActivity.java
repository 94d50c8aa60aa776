/*
 * Builds and publishes the photo list for one record page, optionally for several students at
 * once. onCreate reads the intent extras, lets saved state override most of them, registers on the
 * event bus, then sets up views and seeds the grid adapter with the passed images. Tapping "add"
 * opens the class album or the phone picker with the remaining quota, and the results are appended
 * in onActivityResult. The batch button opens a student list, whose result switches submission to
 * batch mode. doSubmit uploads phone images first and, once every slot holds a server image, runs
 * the batch or single submit task, which posts update events and finishes on success.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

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
import com.pritatra.wueryun.data.entity.record.BatchStudentCount;
import com.pritatra.wueryun.data.entity.record.BatchStudentCountResponse;
import com.pritatra.wueryun.data.entity.record.BatchStudentInfo;
import com.pritatra.wueryun.data.entity.record.RecordImageWordInfo;
import com.pritatra.wueryun.data.entity.record.RecordPageInfo;
import com.pritatra.wueryun.global.AppConfig;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.Constants;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.event.RecordPhotoSelectEvent;
import com.pritatra.wueryun.global.event.RecordPhotoUploadEvent;
import com.pritatra.wueryun.global.event.RecordUpdateEvent;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.photo.SelectPictureActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.adapter.RecordSinglePhotoEditAdapter;
import com.pritatra.wueryun.ui.secondphase.morefunction.v2.RecordStuListActivity;
import com.pritatra.wueryun.util.Logger;
import com.pritatra.wueryun.util.StorageUtils;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.util.UiUtils;
import com.pritatra.wueryun.view.TitleLayout;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordSinglePhotoEditActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "RecordSinglePhotoEditActivity";

    /**
     * Request codes let onActivityResult tell apart the class album, phone album and student-list
     * results.
     */
    private static final int REQ_CODE_CLASS_ALBUM = 1;
    private static final int REQ_CODE_PHONE_ALBUM = 2;
    private static final int REQ_CODE_SELECT_STU = 3;

    private TitleLayout mTitleLayout;
    private GridView mGridView;
    private TextView mTvSubmit;
    private Button mBtnBatchUse;

    /**
     * Falls back to 1 when neither the intent nor saved state supplies a book id.
     */
    private int mBookId;
    private String mClassId;
    private RecordPageInfo mRecordPageInfo;
    /**
     * Upper bound on photos for the page; pickers are given mPhotoCount - mSelectedCount as their
     * limit, e.g. 9 - 4 = 5.
     */
    private int mPhotoCount;

    /**
     * Running count of chosen photos: raised by the initial list and each picker result, lowered
     * by RecordPhotoSelectEvent of type 2.
     */
    private int mSelectedCount;

    private UploadOptions mUploadOptions;

    private RecordSinglePhotoEditAdapter mAdapter;
    private List<ImageMediaInfo> mImageList = new ArrayList<ImageMediaInfo>();
    /**
     * Stays null until a student selection returns or doSubmit replaces null with an empty list.
     */
    private List<BatchStudentInfo> mStudents;

    /**
     * Batch student count as returned by the server; parsed as an int for the button label.
     */
    private String mStudentCount;
    /**
     * Becomes true only after a student selection returns OK, and decides which submit task
     * doSubmit runs.
     */
    private boolean mIsBatch;

    // 1: class album, 2: phone album
    private int mFromType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_single_photo_edit);
        // Intent extras are read first; on recreation the saved-state block below overwrites the
        // same keys, but the image list comes only from the intent.
        mBookId = getIntent().getIntExtra("book_id", 1);
        mClassId = getIntent().getStringExtra("class_id");
        mRecordPageInfo = getIntent().getParcelableExtra("page_info");
        mPhotoCount = getIntent().getIntExtra("photo_count", 0);
        mFromType = getIntent().getIntExtra("album_type", 0);

        Parcelable[] images = getIntent().getParcelableArrayExtra("image_list");
        if(images != null && images.length > 0) {
            for(int i = 0; i < images.length; i++) {
                ImageMediaInfo image = (ImageMediaInfo) images[i];
                mImageList.add(image);
            }
        }

        if(savedInstanceState != null) {
            mBookId = savedInstanceState.getInt("book_id", 1);
            mClassId = savedInstanceState.getString("class_id");
            mRecordPageInfo = savedInstanceState.getParcelable("page_info");
            mPhotoCount = savedInstanceState.getInt("photo_count", 0);
            mFromType = savedInstanceState.getInt("album_type", 0);

        }
        // Registration is needed for the @Subscribe handler to receive events and is undone in
        // onDestroy.
        DataManager.getInstance().getBus().register(this);

        // Built once and reused for every phone-image upload; the preprocessor gets the app's
        // image cache directory and the maximum upload width and height.
        mUploadOptions = new UploadOptions.Builder().setPreProcessor(new ImagePreProcessor(StorageUtils.
                getOwnCacheDirectory(this, AppConfig.IMAGE_CACHE_PATH), Constants.MAX_UPLOAD_IMAGE_WIDTH, Constants.MAX_UPLOAD_IMAGE_HEIGHT)).build();

        // Order matters: initViews uses the views found here and creates mAdapter, which
        // updateImage needs; isSet true replaces the adapter data with the passed images.
        findViews();
        initViews();
        updateImage(mImageList, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed picker leaves every field and the grid unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }

        // mFromType is set before initIntentData because updateImage stamps each new item with it
        // and uses it to decide whether to copy dimensions.
        if(requestCode == REQ_CODE_CLASS_ALBUM) {
            mFromType = 1;
            initIntentData(data);
        } else if(requestCode == REQ_CODE_PHONE_ALBUM ) {
            mFromType = 2;
            initIntentData(data);
        } else if(requestCode == REQ_CODE_SELECT_STU) {
            // The student list returns BatchStudentInfo objects under the "book_list" key; a
            // missing extra still yields a list holding only the current book.
            Parcelable[] imageList = data.getParcelableArrayExtra("book_list");
            mStudents = new ArrayList<BatchStudentInfo>();
            if(imageList != null && imageList.length > 0) {
                for(int i = 0; i < imageList.length; i++) {
                    BatchStudentInfo bookImage = (BatchStudentInfo) imageList[i];
                    mStudents.add(bookImage);
                }
            }
            // the current student's book is always included in the batch
            BatchStudentInfo bookImage = new BatchStudentInfo();
            bookImage.setId(mBookId);
            mStudents.add(bookImage);

            Logger.d(TAG, "list: " + mStudents.toString());
            // The count shown includes the current student added above, so picking 3 students
            // shows 4.
            updateBatchStudentCount(mStudents.size());
            mIsBatch = true;
        }
    }

    private void initIntentData(Intent data) {
        // Button visibility is recomputed on each picker result.
        checkAuthority();
        Parcelable[] imageList = data.getParcelableArrayExtra("image_list");

        List<ImageMediaInfo> list = new ArrayList<ImageMediaInfo>();
        if(imageList != null && imageList.length > 0) {
            // Only picked images raise the count; an empty result adds nothing but still calls
            // updateImage with an empty list.
            mSelectedCount += imageList.length;
            for(int i = 0; i < imageList.length; i++) {
                ImageMediaInfo image = (ImageMediaInfo) imageList[i];
                list.add(image);
            }
        }

        Logger.d(TAG, "list: " + mImageList.toString());
        // false appends the new items after the ones already in the adapter.
        updateImage(list, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match those read back in onCreate; the image list, selected count and student list
        // are not saved here.
        outState.putInt("book_id", mBookId);
        outState.putString("class_id", mClassId);
        outState.putParcelable("page_info", mRecordPageInfo);
        outState.putInt("photo_count", mPhotoCount);
        outState.putInt("album_type", mFromType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataManager.getInstance().getBus().unregister(this);
    }

    @Subscribe
    public void UpdateSelectPhotoCount(RecordPhotoSelectEvent event) {
        if(event.getmType() == 2) {
            mSelectedCount--;
        }
    }

    private void findViews() {
        mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
        mGridView = (GridView) findViewById(R.id.GridView_Photo);
        mBtnBatchUse = (Button) findViewById(R.id.btn_Batch_Use);
        mTvSubmit = (TextView) findViewById(R.id.tv_submit);
    }

    private void initViews() {
        mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleClick(int type) {
                // 0: back button
                if(type == 0) {
                    finish();
                }
            }
        });

        // Relies on page_info being present in the intent or saved state.
        mTitleLayout.setTitle(mRecordPageInfo.getName());
        mTvSubmit.setText(R.string.publish);
        mTvSubmit.setVisibility(View.VISIBLE);

        // Batch mode always starts off; only a student-list result turns it on.
        mIsBatch = false;
        checkAuthority();
        // The images passed in at launch count against the quota before any picker opens.
        mSelectedCount += mImageList.size();
        // The adapter receives the photo limit along with the context.
        mAdapter = new RecordSinglePhotoEditAdapter(this, mPhotoCount);
        mGridView.setAdapter(mAdapter);

        mBtnBatchUse.setOnClickListener(this);

        mTvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSubmit();
            }
        });

        // initEvent must run after the adapter is created since it installs the adapter's
        // add-photo listener.
        initEvent();
        getStuCount();
    }

    private void getStuCount() {
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        // The user's token is passed as the task's single parameter and used as params[0].
        new LoadStudentCountTask().execute(userInfo.getToken());
    }

    private void updateBatchStudentCount(int studentNum) {
        if(!StringUtils.isEmpty(mStudentCount)) {
            // With a known server count the label shows the selected number and the total plus the
            // current student, e.g. count "20" and studentNum 3 give 3 and 21; without it the
            // plain batch label is used.
            mBtnBatchUse.setText(getString(R.string.record_batch_count, studentNum, Integer.parseInt(mStudentCount) + 1));
        } else {
            mBtnBatchUse.setText(R.string.record_batch);
        }
    }

    public void checkAuthority() {
        String role = DataManager.getInstance().getUserInfo().getRole();
        // Role "3" hides the batch button; any other role, including null, shows it.
        if ("3".equals(role)) {
            mBtnBatchUse.setVisibility(View.GONE);
        } else {
            mBtnBatchUse.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the batch button routes here; the title and submit views have their own listeners.
        if(v.getId() == R.id.btn_Batch_Use) {
            Intent intent = new Intent(this, RecordStuListActivity.class);
            intent.putExtra("class_id", mClassId);
            intent.putExtra("book_id", mBookId);
            // The student list receives the class, book and page so it can list candidates for
            // this page.
            intent.putExtra("page_id", mRecordPageInfo.getId());
            startActivityForResult(intent, REQ_CODE_SELECT_STU);
        }
    }

    private void initEvent() {
        mAdapter.setOnAddPhotoClickListener(new RecordSinglePhotoEditAdapter.OnAddPhotoClickListener() {
            @Override
            public void onAddPhoto() {
                // The picker reopened is the one the activity was launched from; with album_type 0
                // the add click does nothing.
                if(mFromType == 1) {
                    selectFromClassAlbum();
                } else if(mFromType == 2) {
                    selectFromPhoneAlbum();
                }
            }
        });
    }

    private void selectFromClassAlbum() {
        Intent intent = new Intent(this, RecordClassAlbumActivity.class);
        intent.putExtra("class_id", mClassId);
        // The class album gets the class id and the remaining quota.
        intent.putExtra("total_count", mPhotoCount - mSelectedCount);
        startActivityForResult(intent, REQ_CODE_CLASS_ALBUM);
    }

    private void selectFromPhoneAlbum() {
        Intent intent = new Intent(this, SelectPictureActivity.class);
        intent.putExtra("from_record", true);
        // from_record marks the phone picker as opened from this screen; the limit is computed as
        // for the class album.
        intent.putExtra("total_count", mPhotoCount - mSelectedCount);
        startActivityForResult(intent, REQ_CODE_PHONE_ALBUM);
    }

    private void updateImage(List<ImageMediaInfo> imageMediaInfoList, boolean isSet) {
        List<RecordImageWordInfo> list = new ArrayList<RecordImageWordInfo>();
        for(ImageMediaInfo mediaInfo: imageMediaInfoList) {
            RecordImageWordInfo info = new RecordImageWordInfo();
            info.setFromType(mFromType);
            info.setImgPath(mediaInfo.getFile());
            // Only class-album items copy width and height here; phone images get their dimensions
            // from the upload response in doSubmit.
            if(mFromType == 1) {
                info.setWidth(mediaInfo.getWidth());
                info.setHeight(mediaInfo.getHeight());
            }
            list.add(info);
        }
        if(isSet) {
            mAdapter.setData(list);
        } else {
            mAdapter.addData(list);
        }
    }

    private void doSubmit() {
        // The adapter's current list is the source of what gets submitted.
        final List<RecordImageWordInfo> imgList = mAdapter.getOverList();
        final UserInfo userInfo = DataManager.getInstance().getUserInfo();
        if (mStudents == null) {
            mStudents = new ArrayList<BatchStudentInfo>();
        }
        // An empty grid shows a toast asking the user to add images and sends nothing.
        if (imgList == null || imgList.isEmpty()) {
            toastMsg("请添加图片");
            return;
        }

        // Class-album items are added synchronously in the loop; each phone image keeps its slot
        // until its upload fills it, so the submitted order matches the user's arrangement.
        final List<RecordImageWordInfo> dataList = new ArrayList<RecordImageWordInfo>();
        final Dialog dialog = UiUtils.buildProgressDialog(RecordSinglePhotoEditActivity.this, null, "正在上传图片，请稍后...");
        boolean hasPhoneImage = false;
        for (final RecordImageWordInfo info : imgList) {
            // class album images are already on the server; phone images are uploaded first
            if (info.getFromType() == 1) {
                dataList.add(info);
            } else {
                hasPhoneImage = true;
                // The index is taken before the placeholder is added, so it points at the slot
                // this image owns. For [class, phone, class] the list becomes [class, null, class]
                // and this upload fills index 1.
                final int index = dataList.size();
                dataList.add(null);
                Map<String, String> formData = new HashMap<String, String>();
                // Each upload sends the token and the fixed code as form fields alongside the
                // file.
                formData.put("token", userInfo.getToken());
                formData.put("code", "960");

                // The item's hashCode string is used as the upload id, with the local image path
                // as the file.
                FileUploadManager.getInstance().uploadFile(formData, info.hashCode() + "", info.getImgPath(), "image/*",
                        "https://upload-server.example/apps/uploadserv", new OnUploadListener() {

                            @Override
                            public void onError(FileUploadInfo uploadInfo, int errorCode, String errorMsg) {
                                Logger.d("AddTask", "upload file fail:\n" + errorMsg);
                                // A failed upload never fills its slot in dataList, so the check
                                // below never passes for this attempt and nothing is
                                // submitted.
                                dialog.dismiss();
                                toastMsg("图片上传失败，请重试");
                            }

                            @Override
                            public void onSuccess(FileUploadInfo uploadInfo, Object result) {
                                Logger.d("AddArticle", "upload file succ");
                                // A success without an UploadFileResponse also leaves its slot in
                                // dataList empty.
                                if (result != null && (result instanceof UploadFileResponse)) {
                                    // The returned PicItem supplies the server URL and dimensions
                                    // that replace the local path in the submitted list.
                                    UploadFileResponse fileResp = (UploadFileResponse) result;
                                    PicItem picItem = fileResp.getBody();
                                    RecordImageWordInfo recordImageInfo = new RecordImageWordInfo();
                                    recordImageInfo.setImgPath(picItem.getPicUrl());
                                    recordImageInfo.setHeight(picItem.getHeight());
                                    recordImageInfo.setWidth(picItem.getWidth());
                                    dataList.set(index, recordImageInfo);
                                }

                                // submit once every image is available on the server
                                if (dataList.size() == imgList.size() && !dataList.contains(null)) {
                                    dialog.dismiss();
                                    if(mIsBatch) {
                                        new BatchPhotoListTask(mStudents, dataList).execute(userInfo.getToken());
                                    } else {
                                        new SubmitPhotoListTask(dataList).execute(userInfo.getToken());
                                    }
                                }

                            }
                        }, mUploadOptions);
            }
        }

        // With no phone images nothing is uploaded, so the dialog closes at once and the adapter's
        // list is submitted as is.
        if (!hasPhoneImage) {
            dialog.dismiss();
            if(mIsBatch) {
                new BatchPhotoListTask(mStudents, imgList).execute(userInfo.getToken());
            } else {
                new SubmitPhotoListTask(imgList).execute(userInfo.getToken());
            }
        }
    }

    /**
     * Sends the chosen images for every student in mStudents, which includes the current book when
     * a selection returned.
     */
    class BatchPhotoListTask extends AsyncTask<String, Void, BaseHttpResponse> {

        private Dialog dialog;
        private List<BatchStudentInfo> mBookList;
        private List<RecordImageWordInfo> mImgList;

        public BatchPhotoListTask(List<BatchStudentInfo> bookList, List<RecordImageWordInfo> imgList) {
            mBookList = bookList;
            mImgList = imgList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = UiUtils.buildProgressDialog(RecordSinglePhotoEditActivity.this, null, getString(R.string.submiting_data));
        }

        @Override
        protected BaseHttpResponse doInBackground(String... params) {
            // The page id is read from the activity; the student and image lists are those
            // captured when the task was created.
            return RecordApi.batchSubmitRecordImage(params[0], mBookList, mImgList, mRecordPageInfo.getId());
        }

        @Override
        protected void onPostExecute(BaseHttpResponse baseHttpResponse) {
            super.onPostExecute(baseHttpResponse);
            if(dialog != null) {
                dialog.dismiss();
            }
            // A null response is treated as a network error; a non-success response shows the
            // server's message and keeps the screen open.
            if (baseHttpResponse == null) {
                toastNetworkErr();
            } else if (baseHttpResponse.isSuccessful()) {
                toastMsg(R.string.data_submit_success);
                // Both events are posted before finish so other screens can refresh the record.
                DataManager.getInstance().getBus().post(new RecordPhotoUploadEvent());
                DataManager.getInstance().getBus().post(new RecordUpdateEvent());
                finish();
            } else {
                toastMsg(baseHttpResponse.getMsg());
            }
        }
    }

    /**
     * Submits the images only for the current book on this page.
     */
    class SubmitPhotoListTask extends AsyncTask<String, Void, BaseHttpResponse> {
        private Dialog dialog;

        private List<RecordImageWordInfo> dataList;

        public SubmitPhotoListTask(List<RecordImageWordInfo> list) {
            dataList = list;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = UiUtils.buildProgressDialog(RecordSinglePhotoEditActivity.this, null, getString(R.string.submiting_data));
        }

        @Override
        protected BaseHttpResponse doInBackground(String... params) {
            // Sends the fixed code, the token, book id and page id with the captured image list.
            return RecordApi.submitSimpleImageList("965", params[0], mBookId, mRecordPageInfo.getId(), dataList);
        }

        @Override
        protected void onPostExecute(BaseHttpResponse baseHttpResponse) {
            super.onPostExecute(baseHttpResponse);
            if(dialog != null) {
                dialog.dismiss();
            }
            // Result handling matches the batch task: network toast on null, server message on
            // failure, events and finish on success.
            if (baseHttpResponse == null) {
                toastNetworkErr();
            } else if (baseHttpResponse.isSuccessful()) {
                toastMsg(R.string.data_submit_success);
                DataManager.getInstance().getBus().post(new RecordPhotoUploadEvent());
                DataManager.getInstance().getBus().post(new RecordUpdateEvent());
                finish();
            } else {
                toastMsg(baseHttpResponse.getMsg());
            }
        }
    }

    /**
     * Loads the batch student count for the label of the batch button; it runs once from
     * initViews.
     */
    class LoadStudentCountTask extends AsyncTask<String, Void, BatchStudentCountResponse> {

        @Override
        protected BatchStudentCountResponse doInBackground(String... params) {
            // Queries by class, page and book with the token as params[0].
            return RecordApi.getRecordStuCount(params[0], mClassId, mRecordPageInfo.getId(), mBookId);
        }

        @Override
        protected void onPostExecute(BatchStudentCountResponse response) {
            super.onPostExecute(response);
            // On a null or failed response mStudentCount stays unset, so the button keeps the
            // plain label.
            if(response != null && response.isSuccessful()) {
                BatchStudentCount stuCount = response.getBody();
                if(stuCount != null) {
                    mStudentCount = stuCount.getBatchNum();
                    // Only the current student is selected at this point, so the label starts at
                    // 1.
                    updateBatchStudentCount(1);
                }
            }
        }
    }
}
