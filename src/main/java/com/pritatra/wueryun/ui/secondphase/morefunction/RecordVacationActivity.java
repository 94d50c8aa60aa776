/*
 * Shows one vacation record page for a book, lets the user edit its text and photos, and publishes
 * the result. LoadVacationListTask fills the adapter with server images and switches the screen to
 * read-only mode. Picking photos or students returns through onActivityResult, which switches to
 * edit mode and adds the images to the adapter. doSubmit uploads phone images, then runs
 * SubmitVacationListTask for this book or BatchVacationListTask for the picked students.
 * mFromType, mPhotoUploadCount, mIsBatch and mStudents are shared across these steps, and each
 * successful submit reloads the list, which clears batch mode.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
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
import com.pritatra.wueryun.data.entity.record.RecordSpecialContentInfo;
import com.pritatra.wueryun.data.entity.record.RecordSpecialResponse;
import com.pritatra.wueryun.data.entity.record.RecordSpecialWrapper;
import com.pritatra.wueryun.global.AppConfig;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.Constants;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.event.RecordPhotoSelectEvent;
import com.pritatra.wueryun.global.event.RecordUpdateEvent;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.photo.SelectPictureActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.adapter.RecordVacationAdapter;
import com.pritatra.wueryun.ui.secondphase.morefunction.v2.RecordStuListActivity;
import com.pritatra.wueryun.util.AccountUtil;
import com.pritatra.wueryun.util.Logger;
import com.pritatra.wueryun.util.StorageUtils;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.util.UiUtils;
import com.pritatra.wueryun.view.LoadingView;
import com.pritatra.wueryun.view.TitleLayout;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 假期活动
 */
public class RecordVacationActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "RecordVacationActivity";

    /**
     * Request codes for the three pickers started for a result. onActivityResult dispatches on
     * them, and the two photo codes also decide mFromType.
     */
    private static final int REQ_CODE_CLASS_ALBUM = 1;
    private static final int REQ_CODE_PHONE_ALBUM = 2;
    private static final int REQ_CODE_SELECT_STU = 3;

    private TitleLayout mTitleLayout;
    private View mContentView;
    private View mContentButton;
    private TextView mTvPhotoUploadCount;
    private TextView mTvPhotoCount;
    private LoadingView mLoadingView;

    private Button mBtnBatchUse;

    private ListView mListView;
    private RecordVacationAdapter mAdapter;

    private RecordPageInfo mRecordPageInfo;
    private int mBookId;
    private String mClassId;

    /**
     * Cap on the photos a page holds. The pickers receive total minus mPhotoUploadCount as
     * total_count, so with 1 photo already present a picker is allowed 1 more.
     */
    private int mPhotoTotalCount = 2;
    /**
     * Photos currently on the page. The loader sets it from the server list size, each photo pick
     * adds the number chosen, and a type 5 select event re-reads it from the adapter.
     */
    private int mPhotoUploadCount;

    private UploadOptions mUploadOptions;

    private View mFooterView;
    private TextView mTvContent;
    private EditText mEtContent;
    /**
     * Source of the latest photo pick: 1 for the class album, 2 for the phone album. Server images
     * are tagged 0 by the loader. The adapter's add button reopens the picker that matches this
     * value.
     */
    private int mFromType;
    private TextView mTvEdit;
    /**
     * Batch number string from LoadStudentCountTask. It stays null until that task succeeds, and
     * updateBatchStudentCount falls back to the plain label when it is empty.
     */
    private String mStudentCount;
    /**
     * Set when the student picker returns. It routes doSubmit to the batch task and is cleared by
     * every successful list load.
     */
    private boolean mIsBatch = false;

    /**
     * Picked students plus an entry for the current book. It is null until the student picker
     * returns or doSubmit creates an empty list.
     */
    private List<BatchStudentInfo> mStudents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_vacation);
        // Intent extras are read first, and the saved state overrides them when the activity is
        // recreated. book_id defaults to 1 in both cases.
        this.mBookId = getIntent().getIntExtra("book_id", 1);
        this.mClassId = getIntent().getStringExtra("class_id");
        this.mRecordPageInfo = getIntent().getParcelableExtra("page_info");

        if (savedInstanceState != null) {
            mBookId = savedInstanceState.getInt("book_id", 1);
            mClassId = savedInstanceState.getString("class_id");
            mRecordPageInfo = savedInstanceState.getParcelable("page_info");
        }

        // Registration on the bus lets adapter RecordPhotoSelectEvents reach
        // UpdateSelectPhotoCount. onDestroy unregisters it.
        DataManager.getInstance().getBus().register(this);

        // One set of upload options is reused for every upload in doSubmit. Its image preprocessor
        // is built with the app's own cache directory and the maximum upload width and height.
        mUploadOptions = new UploadOptions.Builder()
                .setPreProcessor(
                        new ImagePreProcessor(StorageUtils.getOwnCacheDirectory(this, AppConfig.IMAGE_CACHE_PATH),
                                Constants.MAX_UPLOAD_IMAGE_WIDTH, Constants.MAX_UPLOAD_IMAGE_HEIGHT)).build();
        // findViews must run first because initViews uses the found views and starts both network
        // loads. Those loads read mRecordPageInfo, so the page_info extra or saved state has to be
        // present.
        findViews();
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker leaves all state unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }

        // mFromType is set before initIntentData because updateImage reads it to tag each new
        // item.
        if (requestCode == REQ_CODE_CLASS_ALBUM) {
            this.mFromType = 1;
            initIntentData(data);

        } else if (requestCode == REQ_CODE_PHONE_ALBUM) {
            this.mFromType = 2;
            initIntentData(data);

        } else if (requestCode == REQ_CODE_SELECT_STU) {
            // Builds mStudents from the picked list and then appends an entry with mBookId, so the
            // batch also covers this book. For example, 3 picked students give a size of 4, which
            // is the count shown on the button.
            Parcelable[] ps = data.getParcelableArrayExtra("book_list");
            mStudents = new ArrayList<BatchStudentInfo>();
            if (ps != null && ps.length > 0) {
                for (int i = 0; i < ps.length; i++) {
                    BatchStudentInfo info = (BatchStudentInfo) ps[i];
                    mStudents.add(info);
                }
            }
            BatchStudentInfo info = new BatchStudentInfo();
            info.setId(mBookId);
            mStudents.add(info);
            Logger.d(TAG, "list: " + mStudents.toString());
            updateBatchStudentCount(mStudents.size());
            mIsBatch = true;
        }
    }

    /**
     * Switches the screen to edit mode. It sets the label to publish, hides the source buttons,
     * makes the adapter editable, moves the text into the EditText and applies the role check.
     * Then it appends the picked images and adds their number to mPhotoUploadCount.
     */
    private void initIntentData(Intent data) {
        this.mTvEdit.setText(R.string.publish);
        this.mTvEdit.setVisibility(View.VISIBLE);
        this.mContentButton.setVisibility(View.GONE);
        mAdapter.setEditable(true);
        initEditContent();
        checkAuthority();

        Parcelable[] ps = data.getParcelableArrayExtra("image_list");
        List<ImageMediaInfo> list = new ArrayList<>();
        if (ps != null && ps.length > 0) {
            this.mPhotoUploadCount += ps.length;
            for (int i = 0; i < ps.length; i++) {
                list.add((ImageMediaInfo) ps[i]);
            }
        }
        Logger.d(TAG, "list: " + list.toString());
        this.updateImage(list);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("book_id", mBookId);
        outState.putString("class_id", mClassId);
        outState.putParcelable("page_info", mRecordPageInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataManager.getInstance().getBus().unregister(this);
    }

    @Subscribe
    public void UpdateSelectPhotoCount(RecordPhotoSelectEvent event) {
        // For type 5 events the count is re-read from the adapter. Every event refreshes the
        // labels.
        if (event.getmType() == 5) {
            this.mPhotoUploadCount = this.mAdapter.getPhotoCount();
        }
        updatePhotoCount();
    }

    /**
     * Formats the total and the uploaded-versus-remaining counts. With a total of 2 and 1
     * uploaded, undo is 1. The red span covers the second-to-last character of the formatted
     * message, whose position depends on the string resource.
     */
    private void updatePhotoCount() {
        this.mTvPhotoCount.setText(getString(R.string.record_photo_count, this.mPhotoTotalCount));
        int undo = this.mPhotoTotalCount - this.mPhotoUploadCount;
        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
        String msg = getString(R.string.record_photo_upload_count, this.mPhotoUploadCount, undo);
        SpannableString spannableString = new SpannableString(msg);
        spannableString.setSpan(span, spannableString.length() - 2, spannableString.length() - 1, 0);
        this.mTvPhotoUploadCount.setText(spannableString);
    }

    /**
     * Copies the read-only text into the EditText and swaps their visibility. A null text is
     * passed through StringUtils.getUnnullString before it is set.
     */
    private void initEditContent() {
        String content = this.mTvContent.getText().toString();

        this.mTvContent.setVisibility(View.GONE);
        this.mEtContent.setVisibility(View.VISIBLE);
        this.mEtContent.setText(StringUtils.getUnnullString(content));
    }

    private void findViews() {
        this.mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
        this.mContentView = findViewById(R.id.LinearLayout_Content_View);
        this.mContentButton = findViewById(R.id.LinearLayout_Content_Button);
        this.mTvPhotoCount = (TextView) findViewById(R.id.tv_Photo_Count);
        this.mTvPhotoUploadCount = (TextView) findViewById(R.id.tv_Photo_Upload_Count);
        this.mLoadingView = (LoadingView) findViewById(R.id.LoadingView);
        this.mBtnBatchUse = (Button) findViewById(R.id.btn_Batch_Use);
        this.mListView = (ListView) findViewById(R.id.ListView_Vacation_Photo);

        // The edit footer is inflated without a parent and later attached as a list footer, so its
        // text views scroll with the photos.
        this.mFooterView = getLayoutInflater().inflate(R.layout.layout_record_vacation_edit, null);
        mTvContent = (TextView) this.mFooterView.findViewById(R.id.tv_content);
        mEtContent = (EditText) this.mFooterView.findViewById(R.id.et_content);

        mTvEdit = (TextView) findViewById(R.id.tv_edit);
    }

    private void initViews() {
        this.mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleClick(int position) {
                if (position == 0) {
                    finish();
                }
            }
        });
        // mRecordPageInfo must be non-null here, because its name becomes the title.
        this.mTitleLayout.setTitle(mRecordPageInfo.getName());
        this.mTvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's mode is read from its label text. The edit label enters edit mode
                // and the publish label submits, so any label change must use these same string
                // resources.
                String edit = mTvEdit.getText().toString();
                if (edit.equals(getString(R.string.edit))) {
                    mTvEdit.setText(R.string.publish);
                    initEditContent();
                    mAdapter.setEditable(true);
                } else if (edit.equals(getString(R.string.publish))) {
                    doSubmit();
                }
            }
        });
        this.mAdapter = new RecordVacationAdapter(this);
        // The footer is added before the adapter is set and is not selectable.
        mListView.addFooterView(mFooterView, null, false);
        this.mListView.setAdapter(mAdapter);

        findViewById(R.id.LinearLayout_Class_Album).setOnClickListener(this);
        findViewById(R.id.LinearLayout_Phone_Album).setOnClickListener(this);
        mBtnBatchUse.setOnClickListener(this);

        // The student count and the page content load as two independent tasks.
        initEvent();
        getStuCount();
        getVacationList();
    }

    private void initEvent() {
        // The adapter's add-photo button reopens the picker of the last used source. While
        // mFromType is still 0 nothing happens.
        this.mAdapter.setOnAddPhotoClickListener(new RecordVacationAdapter.OnAddPhotoClickListener() {
            @Override
            public void onAddPhoto() {
                if (mFromType == 1) {
                    selectFromClassAlbum();
                } else if (mFromType == 2) {
                    selectFromPhoneAlbum();
                }
            }
        });
    }

    /**
     * A role of "3" hides the batch button, and any other role shows it. The user info is read
     * from DataManager and must be non-null.
     */
    public void checkAuthority() {
        UserInfo user = DataManager.getInstance().getUserInfo();
        if ("3".equals(user.getRole())) {
            mBtnBatchUse.setVisibility(View.GONE);
        } else {
            mBtnBatchUse.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With mStudentCount "5" and size 1, the label gets 1 and 6, which is the server count plus
     * one. An empty count shows the plain batch label.
     */
    private void updateBatchStudentCount(int size) {
        if (!StringUtils.isEmpty(mStudentCount)) {
            mBtnBatchUse.setText(getString(R.string.record_batch_count, size, (Integer.parseInt(mStudentCount) + 1)));
        } else {
            mBtnBatchUse.setText(R.string.record_batch);
        }
    }

    @Override
    public void onClick(View v) {
        // The class album is blocked when AccountUtil.checkRole() returns true. The phone album
        // has no such check.
        if (v.getId() == R.id.LinearLayout_Class_Album) {
            boolean check = AccountUtil.checkRole();
            if (check) {
                return;
            }
            selectFromClassAlbum();
        } else if (v.getId() == R.id.LinearLayout_Phone_Album) {
            selectFromPhoneAlbum();
        } else if (v.getId() == R.id.btn_Batch_Use) {
            // Passes the class, book and page ids. The result comes back under
            // REQ_CODE_SELECT_STU.
            Intent intent = new Intent(this, RecordStuListActivity.class);
            intent.putExtra("class_id", mClassId);
            intent.putExtra("book_id", mBookId);
            intent.putExtra("page_id", mRecordPageInfo.getId());
            startActivityForResult(intent, REQ_CODE_SELECT_STU);
        }
    }

    /**
     * Refuses when no slots remain, and otherwise passes the remaining slot count to the picker.
     */
    private void selectFromClassAlbum() {
        if (mPhotoTotalCount == mPhotoUploadCount) {
            toastMsg("图片已满，无法上传新图片");
            return;
        }
        Intent intent = new Intent(this, RecordClassAlbumActivity.class);
        intent.putExtra("class_id", mClassId);
        intent.putExtra("total_count", mPhotoTotalCount - mPhotoUploadCount);
        startActivityForResult(intent, REQ_CODE_CLASS_ALBUM);
    }

    private void selectFromPhoneAlbum() {
        if (mPhotoTotalCount == mPhotoUploadCount) {
            toastMsg("图片已满，无法上传新图片");
            return;
        }
        Intent intent = new Intent(this, SelectPictureActivity.class);
        intent.putExtra("from_record", true);
        intent.putExtra("total_count", mPhotoTotalCount - mPhotoUploadCount);
        startActivityForResult(intent, REQ_CODE_PHONE_ALBUM);
    }

    /**
     * Wraps each picked image in a RecordImageWordInfo tagged with mFromType. Only class-album
     * images carry width and height here, while phone images get theirs from the upload response
     * in doSubmit. The new items are appended through addData.
     */
    private void updateImage(List<ImageMediaInfo> list) {
        List<RecordImageWordInfo> imgList = new ArrayList<>();
        for (ImageMediaInfo imageMediaInfo : list) {
            RecordImageWordInfo item = new RecordImageWordInfo();
            item.setFromType(mFromType);
            if (mFromType == 1) {
                item.setWidth(imageMediaInfo.getWidth());
                item.setHeight(imageMediaInfo.getHeight());
            }
            item.setImgPath(imageMediaInfo.getFile());
            imgList.add(item);
        }
        mAdapter.addData(imgList);
    }

    /**
     * Sends the edited text as a single content item plus the adapter's images. Images that need
     * an upload are sent to the upload service first. The task then runs either once after the
     * last successful upload or right after the loop when nothing needed uploading.
     */
    private void doSubmit() {
        final String content = this.mEtContent.getText().toString();
        final List<RecordSpecialContentInfo> contentList = new ArrayList<>();
        contentList.add(new RecordSpecialContentInfo(null, content, "1"));

        // Guarantees the batch task a non-null student list even if the picker never returned.
        if (mStudents == null) {
            mStudents = new ArrayList<>();
        }

        List<RecordImageWordInfo> list = mAdapter.getOverList();
        final UserInfo user = DataManager.getInstance().getUserInfo();
        // With no images, batch mode is refused and a single submit sends the list as it is,
        // carrying only the text.
        if (list == null || list.size() == 0) {
            if (mIsBatch) {
                this.toastMsg("没有新增图片，无法批量");
            } else {
                new SubmitVacationListTask(list, contentList).execute(user.getToken());
            }
            return;
        }
        // When hasUpload stays false, no callback will ever submit, so the code after the loop
        // must do it.
        boolean hasUpload = false;
        final List<RecordImageWordInfo> fileList = new ArrayList<RecordImageWordInfo>();
        final List<RecordImageWordInfo> overList = list;
        // One progress dialog covers all uploads. It is dismissed on the first error, on
        // completion, or straight after the loop when nothing uploads.
        final Dialog dialog = UiUtils.buildProgressDialog(this, null, "正在上传图片，请稍后...");
        for (RecordImageWordInfo r : overList) {
            // images from the class album (1) or already on the server (0) need no upload
            if (r.getFromType() != 1 && r.getFromType() != 0) {
                hasUpload = true;
                // The image keeps its slot until its upload fills it, so the submitted order
                // matches the user's arrangement.
                final int index = fileList.size();
                fileList.add(null);
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", user.getToken());
                map.put("code", "960");
                FileUploadManager.getInstance().uploadFile(map, "" + r.hashCode(), r.getImgPath(), "image/*",
                        "https://app.upload-host.example/apps/uploadserv", new OnUploadListener() {
                            @Override
                            public void onError(FileUploadInfo fileInfo, int errorCode, String msg) {
                                Logger.d("AddTask", "upload file fail:\n" + msg);
                                dialog.dismiss();
                                toastMsg("图片上传失败，请重试");
                            }

                            @Override
                            public void onSuccess(FileUploadInfo fileInfo, Object body) {
                                Logger.d("AddArticle", "upload file succ");
                                // A valid response replaces the slot with a new item that holds
                                // the server URL and dimensions and is tagged 2. A response
                                // without a body counts as a failure.
                                if (body != null && body instanceof UploadFileResponse
                                        && ((UploadFileResponse) body).getBody() != null) {
                                    PicItem info = ((UploadFileResponse) body).getBody();

                                    RecordImageWordInfo item = new RecordImageWordInfo();
                                    item.setImgPath(info.getPicUrl());
                                    item.setHeight(info.getHeight());
                                    item.setWidth(info.getWidth());
                                    item.setFromType(2);
                                    fileList.set(index, item);
                                } else {
                                    dialog.dismiss();
                                    toastMsg("图片上传失败，请重试");
                                    return;
                                }
                                // Submission starts only when every slot of fileList is filled. Items
                                // that need no upload were already added in the loop, so only a
                                // successful upload can complete the set. A failed
                                // upload shows a toast, closes the dialog and leaves the set incomplete.
                                if (fileList.size() == overList.size() && !fileList.contains(null)) {
                                    dialog.dismiss();
                                    // Batch mode sends only images not tagged 0, meaning those not
                                    // already on the server. If every image is a server image, the
                                    // batch is refused.
                                    if (mIsBatch) {
                                        List<RecordImageWordInfo> newImgList = new ArrayList<RecordImageWordInfo>();
                                        for (RecordImageWordInfo image : fileList) {
                                            if (image.getFromType() != 0) {
                                                newImgList.add(image);
                                            }
                                        }
                                        if (newImgList.isEmpty()) {
                                            toastMsg("没有新增图片，无法批量");
                                            return;
                                        }
                                        new BatchVacationListTask(mStudents, newImgList, contentList).execute(user.getToken());
                                    } else {
                                        new SubmitVacationListTask(fileList, contentList).execute(user.getToken());
                                    }
                                }
                            }
                        }, mUploadOptions);
            } else {
                // Items that need no upload keep their original object in their slot.
                fileList.add(r);
            }
        }
        // Only class-album or server images are present, so submission runs at once. For example,
        // with 2 server images and nothing new, batch mode is refused while a single submit
        // resends both.
        if (!hasUpload) {
            dialog.dismiss();
            if (mIsBatch) {
                List<RecordImageWordInfo> newImgList = new ArrayList<RecordImageWordInfo>();
                for (RecordImageWordInfo image : overList) {
                    if (image.getFromType() != 0) {
                        newImgList.add(image);
                    }
                }
                if (newImgList.isEmpty()) {
                    toastMsg("没有新增图片，无法批量");
                    return;
                }
                new BatchVacationListTask(mStudents, newImgList, contentList).execute(user.getToken());
            } else {
                // Here list and fileList hold the same items in the same order.
                new SubmitVacationListTask(list, contentList).execute(user.getToken());
            }
        }
    }

    private void getStuCount() {
        UserInfo user = DataManager.getInstance().getUserInfo();
        new LoadStudentCountTask().execute(user.getToken());
    }

    private void getVacationList() {
        UserInfo user = DataManager.getInstance().getUserInfo();
        new LoadVacationListTask().execute(user.getToken());
    }

    /**
     * Posts the images and text for mBookId under a progress dialog. On success it broadcasts a
     * RecordUpdateEvent and reloads the page, which returns the screen to read-only mode.
     */
    class SubmitVacationListTask extends AsyncTask<String, Void, BaseHttpResponse> {
        private Dialog dialog;
        List<RecordImageWordInfo> mImgList;
        List<RecordSpecialContentInfo> mContentList;

        public SubmitVacationListTask(List<RecordImageWordInfo> imgList, List<RecordSpecialContentInfo> contentList) {
            this.mImgList = imgList;
            this.mContentList = contentList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = UiUtils.buildProgressDialog(RecordVacationActivity.this, null, getString(R.string.submiting_data));
        }

        @Override
        protected BaseHttpResponse doInBackground(String... parames) {
            // The token passed to execute is the first argument.
            BaseHttpResponse response = RecordApi.submitSpecialList("957", parames[0],
                    mBookId, mImgList, mContentList);
            return response;
        }

        @Override
        protected void onPostExecute(BaseHttpResponse response) {
            super.onPostExecute(response);
            if (dialog != null) {
                dialog.dismiss();
            }
            // A null response is shown as a network error, and the screen stays in edit mode.
            if (response == null) {
                toastNetworkErr();

            } else if (response.isSuccessful()) {
                toastMsg(R.string.data_submit_success);
                // Other bus subscribers learn about the change through this event, and
                // getVacationList refreshes this screen.
                DataManager.getInstance().getBus().post(new RecordUpdateEvent());
                getVacationList();
            } else {
                toastMsg(response.getMsg());
            }
        }
    }

    /**
     * Fetches the page's images and text. The content is hidden behind the loading view until a
     * result arrives.
     */
    class LoadVacationListTask extends AsyncTask<String, Void, RecordSpecialResponse> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mContentView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showLoading();
        }

        @Override
        protected RecordSpecialResponse doInBackground(String... params) {
            RecordSpecialResponse response = RecordApi.getSpecialList("956", params[0], mBookId,
                    mRecordPageInfo.getId());
            return response;
        }

        @Override
        protected void onPostExecute(RecordSpecialResponse response) {
            super.onPostExecute(response);
            if (response == null) {
                if (mLoadingView.getVisibility() != View.VISIBLE) {
                    mLoadingView.setVisibility(View.VISIBLE);
                }
                mLoadingView.showNoNetwork();

            } else if (response.isSuccessful()) {
                // Resets the screen to read-only mode. Batch mode ends here, although mStudents
                // keeps its earlier selection.
                mContentView.setVisibility(View.VISIBLE);
                mContentButton.setVisibility(View.VISIBLE);
                mBtnBatchUse.setVisibility(View.GONE);
                mEtContent.setVisibility(View.GONE);
                mTvContent.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);
                mAdapter.setEditable(false);
                mIsBatch = false;

                // A null body leaves the content visible with the adapter unchanged.
                RecordSpecialWrapper wrapper = response.getBody();
                if (wrapper != null) {
                    List<RecordImageWordInfo> imgList = wrapper.getImgList();
                    List<RecordSpecialContentInfo> contentList = wrapper.getContentList();
                    if (imgList != null && imgList.size() > 0) {
                        for (RecordImageWordInfo r : imgList) {
                            // Tagging server images 0 makes doSubmit skip their upload and keeps
                            // them out of batch submissions.
                            r.setFromType(0);
                        }
                        // The edit button is shown only when the page already has images. An empty
                        // page is edited by picking photos instead.
                        mPhotoUploadCount = imgList.size();
                        updatePhotoCount();
                        mTvEdit.setText(R.string.edit);
                        mTvEdit.setVisibility(View.VISIBLE);
                    } else {
                        mPhotoUploadCount = 0;
                        updatePhotoCount();
                        mTvEdit.setText("");
                        mTvEdit.setVisibility(View.GONE);
                    }
                    mAdapter.setData(imgList);
                    // The text is shown only when there is exactly one content item. Otherwise the
                    // TextView is hidden, but it keeps any earlier text that initEditContent would
                    // copy.
                    if (contentList != null && contentList.size() == 1) {
                        mTvContent.setText(contentList.get(0).getContent());
                    } else {
                        mTvContent.setVisibility(View.GONE);
                    }
                }

            } else {
                // A server error shows its message in the loading view, and the content stays
                // hidden.
                if (mLoadingView.getVisibility() != View.VISIBLE) {
                    mLoadingView.setVisibility(View.VISIBLE);
                }
                mLoadingView.showDataError(response.getMsg());
            }
        }
    }

    /**
     * Fetches the batch student number. A failure or null body leaves mStudentCount unset, so the
     * button keeps its plain label.
     */
    class LoadStudentCountTask extends AsyncTask<String, Void, BatchStudentCountResponse> {
        @Override
        protected BatchStudentCountResponse doInBackground(String... params) {
            BatchStudentCountResponse response = RecordApi.getRecordStuCount(params[0], mClassId,
                    mRecordPageInfo.getId(), mBookId);
            return response;
        }

        @Override
        protected void onPostExecute(BatchStudentCountResponse response) {
            super.onPostExecute(response);
            if (response != null && response.isSuccessful()) {
                BatchStudentCount body = response.getBody();
                if (body != null) {
                    mStudentCount = body.getBatchNum();
                    // A size of 1 stands for this book alone, before any students are picked.
                    updateBatchStudentCount(1);
                }
            }
        }
    }

    /**
     * Submits the new images and the text for every book in the student list, including the
     * current one. It shows the same dialog, event and reload behaviour as the single submit.
     */
    class BatchVacationListTask extends AsyncTask<String, Void, BaseHttpResponse> {
        private Dialog dialog;
        private List<BatchStudentInfo> mBookList;
        private List<RecordImageWordInfo> mImgList;
        private List<RecordSpecialContentInfo> mContentList;

        public BatchVacationListTask(List<BatchStudentInfo> books, List<RecordImageWordInfo> imgList,
                List<RecordSpecialContentInfo> contentList) {
            this.mBookList = books;
            this.mImgList = imgList;
            this.mContentList = contentList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = UiUtils.buildProgressDialog(RecordVacationActivity.this, null, getString(R.string.submiting_data));
        }

        @Override
        protected BaseHttpResponse doInBackground(String... params) {
            // The page id is sent along with the token, the students, the images and the content.
            BaseHttpResponse response = RecordApi.batchSubmitRecordSpecial(params[0], mBookList
                    , mImgList, mRecordPageInfo.getId(), mContentList);
            return response;
        }

        @Override
        protected void onPostExecute(BaseHttpResponse response) {
            super.onPostExecute(response);
            if (dialog != null) {
                dialog.dismiss();
            }
            // A null response counts as a network error. mIsBatch stays set, so a retry sends the
            // batch again.
            if (response == null) {
                toastNetworkErr();
            } else if (response.isSuccessful()) {
                toastMsg(R.string.data_submit_success);
                DataManager.getInstance().getBus().post(new RecordUpdateEvent());
                getVacationList();
            } else {
                toastMsg(response.getMsg());
            }
        }
    }
}
