/*
 * Lets a user view and edit one record page for a student: a single photo plus up to three text
 * entries, which can also be applied to several students at once. onCreate reads the book id,
 * class id and page info, restoring them after recreation, then starts two background loads: the
 * batch student total and the page's current photo and text. A photo picked from the class album
 * or the device comes back through onActivityResult, is shown, and switches the screen into
 * publish mode. Publishing goes through doSubmit, which uploads a device photo first and then runs
 * a single or batch submit task. Each successful submit reloads the page, which returns the screen
 * to view mode and clears the batch flag.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.pritatra.wueryun.global.event.RecordUpdateEvent;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.photo.SelectPictureActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.adapter.RecordStoryAdapter;
import com.pritatra.wueryun.ui.secondphase.morefunction.v2.RecordStuListActivity;
import com.pritatra.wueryun.util.AccountUtil;
import com.pritatra.wueryun.util.Logger;
import com.pritatra.wueryun.util.StorageUtils;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.util.UiUtils;
import com.pritatra.wueryun.view.LoadingView;
import com.pritatra.wueryun.view.TitleLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordStoryActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "RecordStoryActivity";
    /**
     * 选择班级相册
     */
    private static final int REQ_CODE_CLASS_ALBUM = 1;
    /**
     * 手机相册
     */
    private static final int REQ_CODE_PHONE_ALBUM = 2;
    /**
     * 选择学生
     */
    private static final int REQ_CODE_SELECT_STU = 3;
    private TitleLayout mTitleLayout;
    /**
     * 内容布局
     */
    private View mContentView;
    /**
     * Row holding the two album pickers; a successful load shows it and picking a photo hides it.
     */
    private View mContentButton;
    private TextView mTvPhotoCount;
    /**
     * Shows how many photos are uploaded and how many remain; filled in by updatePhotoCount.
     */
    private TextView mTvPhotoUploadCount;
    private LoadingView mLoadingView;
    private Button mBtnBatchUse;
    private ListView mListView;
    /**
     * Shows the published text entries in view mode; it is cleared with setData(null) whenever the
     * screen enters publish mode.
     */
    private RecordStoryAdapter mAdapter;

    /**
     * 发布/编辑
     */
    private TextView mTvEdit;

    /**
     * Container of the three edit boxes inside the footer; a load hides it and publish mode shows
     * it.
     */
    private View mEtContentView;

    /**
     * 第一个输入框
     */
    private EditText mEtContent1;

    /**
     * 第二个输入框
     */
    private EditText mEtContent2;

    /**
     * 第三个输入框
     */
    private EditText mEtContent3;

    /**
     * 删除按钮
     */
    private ImageView mImgDel;

    /**
     * Shows the single story photo; while mIsDefaultBg is true it shows the add placeholder
     * instead, and a tap reopens the last picker.
     */
    private ImageView mImgPhoto;

    /**
     * Footer inflated without a parent and attached to mListView in initViews, so the edit boxes
     * sit below the published entries.
     */
    private View mFooterView;

    /**
     * 页面信息
     */
    private RecordPageInfo mRecordPageInfo;
    /**
     * 班级id
     */
    private String mClassId;

    /**
     * 学生列表
     */
    private List<BatchStudentInfo> mStudents;

    /**
     * Id of the current student's book, 1 when neither the intent nor the saved state supplies it;
     * it is also appended to the batch list so the current student is always included.
     */
    private int mBookId;
    /**
     * 图片总数
     */
    private int mPhotoTotalCount = 1;
    /**
     * 图片已上传数量
     */
    private int mPhotoUploadCount;
    /**
     * 批量使用学生数
     */
    private String mStudentCount;
    /**
     * 图片来源类型
     */
    private int mFromType;

    /**
     * 是否是默认加号图片
     */
    private boolean mIsDefaultBg = false;

    /**
     * The one photo being shown or submitted; null means there is no photo, and doSubmit then
     * sends text only.
     */
    private RecordImageWordInfo mPhotoInfo;

    /**
     * 是否是批量
     */
    private boolean mIsBatch = false;

    /**
     * Shows the default avatar for an empty uri, while loading and on failure, and caches on disk
     * and in memory.
     */
    private DisplayImageOptions mOptions;
    /**
     * Built in onCreate; its preprocessor scales a device photo to the maximum upload size and
     * writes the result to the app's image cache directory before upload.
     */
    private UploadOptions mUploadOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_record_story);

        // Intent extras are read first; a saved state, if present, then overrides all three
        // values.
        mBookId = getIntent().getIntExtra("book_id", 1);
        mClassId = getIntent().getStringExtra("class_id");
        mRecordPageInfo = getIntent().getParcelableExtra("page_info");

        if(savedInstanceState != null) {
            mBookId = savedInstanceState.getInt("book_id", 1);
            mClassId = savedInstanceState.getString("class_id");
            mRecordPageInfo = savedInstanceState.getParcelable("page_info");
        }

        // The preprocessor runs only for device photos, because those are the only ones doSubmit
        // passes to FileUploadManager.
        ImagePreProcessor pre = new ImagePreProcessor(StorageUtils.getOwnCacheDirectory(this, AppConfig.IMAGE_CACHE_PATH),Constants.MAX_UPLOAD_IMAGE_WIDTH,Constants.MAX_UPLOAD_IMAGE_HEIGHT);
        mUploadOptions = new UploadOptions
                .Builder()
                .setPreProcessor(pre)
                .build();

        // findViews must run before initViews, because initViews uses every view field it sets.
        findViews();
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker leaves the state unchanged.
        if (resultCode != Activity.RESULT_OK)
            return;

        // mFromType records the source, so that a later tap on the add placeholder reopens the
        // same picker.
        if(requestCode == REQ_CODE_CLASS_ALBUM) {
            mFromType = 1;
            initIntentData(data);
        } else if (requestCode == REQ_CODE_PHONE_ALBUM) {
            mFromType = 2;
            initIntentData(data);
        } else if (requestCode == REQ_CODE_SELECT_STU) {
            // The student picker returns its choice as a Parcelable array; a missing or empty
            // array still leaves the list holding the current student.
            Parcelable[] selectedList = data.getParcelableArrayExtra("book_list");
            mStudents = new ArrayList<BatchStudentInfo>();
            if (selectedList != null && selectedList.length > 0) {
                for (int i = 0; i < selectedList.length; i++) {
                    BatchStudentInfo info = (BatchStudentInfo) selectedList[i];
                    mStudents.add(info);
                }
            }

            // 当前学生也计入批量列表
            BatchStudentInfo tmp = new BatchStudentInfo();
            tmp.setId(mBookId);
            mStudents.add(tmp);
            Logger.d(TAG, "list: " + mStudents.toString());
            // The count includes the current student; for example, picking 3 students labels the
            // button with 4.
            updateBatchStudentCount(mStudents.size());

            // Once set, doSubmit runs a batch task; only a successful reload in LoadStoryListTask
            // sets the flag back to false.
            mIsBatch = true;
        }
    }

    /**
     * Switches the screen into publish mode after a photo pick and shows the first returned image.
     * The picker must return at least one image, because updateImage reads list.get(0).
     */
    private void initIntentData(Intent data) {
        mTvEdit.setVisibility(View.VISIBLE);
        mTvEdit.setText(R.string.publish);
        mContentButton.setVisibility(View.GONE);
        mImgDel.setVisibility(View.VISIBLE);
        mAdapter.setData(null);
        mEtContentView.setVisibility(View.VISIBLE);
        // In publish mode the batch button is shown again unless the user's role hides it;
        // LoadStoryListTask had hidden it.
        checkAuthority();

        mImgPhoto.setVisibility(View.VISIBLE);
        mIsDefaultBg = false;
        Parcelable[] imageList = data.getParcelableArrayExtra("image_list");
        List<ImageMediaInfo> list = new ArrayList<ImageMediaInfo>();
        if (imageList != null && imageList.length > 0) {
            // Each returned image takes one slot; with the single slot the count moves from 0 to
            // 1, and the pickers then refuse to open.
            mPhotoUploadCount += imageList.length;
            for (int i = 0; i < imageList.length; i++) {
                list.add((ImageMediaInfo) imageList[i]);
            }
        }

        Logger.d(TAG, "list: " + list.toString());
        // Only the first image is kept, since mPhotoInfo holds one photo.
        updateImage(list);
    }


    /**
     * Uses the same keys that onCreate reads back from the saved state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("book_id", mBookId);
        outState.putString("class_id", mClassId);
        outState.putParcelable("page_info", mRecordPageInfo);
    }

    /**
     * The edit boxes and their container come from the inflated footer, so they exist before the
     * footer is added to the list.
     */
    private void findViews() {
        mTitleLayout = (TitleLayout)findViewById(R.id.TitleLayout_Title);
        mContentView = findViewById(R.id.LinearLayout_Content_View);
        mContentButton = findViewById(R.id.LinearLayout_Content_Button);
        mTvPhotoCount = (TextView)findViewById(R.id.tv_Photo_Count);
        mTvPhotoUploadCount = (TextView)findViewById(R.id.tv_Photo_Upload_Count);
        mLoadingView = (LoadingView)findViewById(R.id.LoadingView);
        mBtnBatchUse = (Button)findViewById(R.id.btn_Batch_Use);
        mListView = (ListView)findViewById(R.id.ListView_Story_Content);
        mImgPhoto = (ImageView)findViewById(R.id.img_Photo);
        mImgDel = (ImageView)findViewById(R.id.img_Photo_Del);
        mFooterView = getLayoutInflater().inflate(R.layout.layout_record_story_edit, null);
        // Looked up inside mFooterView, so it is a different view from mContentView even though
        // both use the same id.
        mEtContentView = mFooterView.findViewById(R.id.LinearLayout_Content_View);
        mEtContent1 = (EditText)mFooterView.findViewById(R.id.et_content1);
        mEtContent2 = (EditText)mFooterView.findViewById(R.id.et_content2);
        mEtContent3 = (EditText)mFooterView.findViewById(R.id.et_content3);
        mTvEdit = (TextView)findViewById(R.id.tv_edit);
    }

    private void initViews() {
        mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleClick(int position) {
                // Title position 0 closes the screen; other positions are ignored.
                if (position == 0) {
                    finish();
                }
            }
        });
        // mRecordPageInfo must be non-null here, from the intent or the saved state; it is
        // dereferenced again by every task.
        mTitleLayout.setTitle(mRecordPageInfo.getName());

        mTvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text itself holds the mode: "edit" switches to publish mode, and
                // "publish" submits.
                String pub = mTvEdit.getText().toString();
                if (pub.equals(getString(R.string.edit))) {
                    mTvEdit.setText(R.string.publish);
                    mAdapter.setData(null);
                    mEtContentView.setVisibility(View.VISIBLE);
                    mImgDel.setVisibility(View.VISIBLE);
                } else if (pub.equals(getString(R.string.publish))) {
                    doSubmit();
                }
            }
        });

        findViewById(R.id.LinearLayout_Class_Album).setOnClickListener(this);
        findViewById(R.id.LinearLayout_Phone_Album).setOnClickListener(this);
        mBtnBatchUse.setOnClickListener(this);
        mImgDel.setOnClickListener(this);
        mImgPhoto.setOnClickListener(this);

        mAdapter = new RecordStoryAdapter(this);
        // The footer is added before setAdapter, which ListView requires on older platform
        // versions; passing false makes it unselectable.
        mListView.addFooterView(mFooterView, null, false);
        mListView.setAdapter(mAdapter);


        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_avatar)
                .showImageOnLoading(R.drawable.default_avatar)
                .showImageOnFail(R.drawable.default_avatar)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .build();

        // Both loads run in parallel; the count only relabels the batch button, and the list load
        // drives the visible state.
        getStuCount();
        getStoryList();
    }

    /**
     * Sets the total label and the upload label; remain is total minus uploaded, for example 1 − 0
     * = 1 before a photo is added and 1 − 1 = 0 after.
     */
    private void updatePhotoCount() {
        mTvPhotoCount.setText(getString(R.string.record_photo_count, mPhotoTotalCount));
        int remain = mPhotoTotalCount - mPhotoUploadCount;

        ForegroundColorSpan redSpan = new ForegroundColorSpan(0xFFFF0000);
        String result = getString(R.string.record_photo_upload_count, mPhotoUploadCount, remain);
        SpannableString  ss = new SpannableString (result);
        // Colours one character red, the one at index length−2; for a 10-character result that is
        // index 8.
        ss.setSpan(redSpan, ss.length()-2, ss.length() - 1, 0);

        mTvPhotoUploadCount.setText(ss);

    }

    /**
     * Hides the batch button for role "3" and shows it for every other role; it runs each time a
     * photo is picked.
     */
    public void checkAuthority()
    {
        String role = DataManager.getInstance().getUserInfo().getRole();
        if ("3".equals(role)) {
            mBtnBatchUse.setVisibility(View.GONE);
        } else {
            mBtnBatchUse.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The label shows the selected count against the batch total plus one for the current student.
     * For example, with mStudentCount "12" and 5 selected, it shows 5 and 13. mStudentCount must
     * hold a decimal integer, because Integer.parseInt throws otherwise. When the count has not
     * loaded, the plain label is used.
     */
    private void updateBatchStudentCount(int count) {
        if (!StringUtils.isEmpty(mStudentCount)) {
            mBtnBatchUse.setText(getString(R.string.record_batch_count, count, Integer.parseInt(mStudentCount)+1));
        } else {
            mBtnBatchUse.setText(R.string.record_batch);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.LinearLayout_Class_Album) {
            // The class album is skipped when AccountUtil.checkRole() returns true; the phone
            // album has no such check.
            if (AccountUtil.checkRole()) {
                return;
            }
            selectFromClassAlbum();
        } else if (v.getId() == R.id.LinearLayout_Phone_Album) {
            selectFromPhoneAlbum();
        } else if (v.getId() == R.id.btn_Batch_Use) {
            // Sends the class, book and page ids to the student picker; its result arrives under
            // REQ_CODE_SELECT_STU.
            Intent intent = new Intent(this, RecordStuListActivity.class);
            intent.putExtra("class_id", mClassId);
            intent.putExtra("book_id", mBookId);
            intent.putExtra("page_id", mRecordPageInfo.getId());
            startActivityForResult(intent, REQ_CODE_SELECT_STU);
        } else if (v.getId() == R.id.img_Photo_Del) {
            // Delete replaces the photo with the add placeholder and frees one slot.
            mImgDel.setVisibility(View.GONE);
            mImgPhoto.setImageResource(R.drawable.transparent_drawable);
            mImgPhoto.setBackgroundResource(R.drawable.btn_add_blue);
            mIsDefaultBg = true;
            mPhotoInfo = null;
            // This frees exactly one slot: with a total of 1 the upload count becomes 0, so the
            // pickers open again.
            mPhotoUploadCount = mPhotoTotalCount - 1;
            updatePhotoCount();
        } else if (v.getId() == R.id.img_Photo) {
            // A tap does nothing unless the placeholder is showing. A picker reopens only when
            // mFromType is 1 or 2, so after deleting a photo that was only loaded, with mFromType
            // still 0, the tap does nothing.
            if (mIsDefaultBg) {
                if (mFromType == 1) {
                    selectFromClassAlbum();
                } else if (mFromType == 2) {
                    selectFromPhoneAlbum();
                }
            }
        }
    }

    private void selectFromClassAlbum() {
        // Refuses with a toast when every slot is used.
        if (mPhotoTotalCount == mPhotoUploadCount) {
            toastMsg("图片已满，无法上传新图片");
            return;
        }

        Intent intent2 = new Intent(this, RecordClassAlbumActivity.class);
        intent2.putExtra("class_id", mClassId);
        // Passes the number of free slots; with total 1 and uploaded 0 it sends 1.
        intent2.putExtra("total_count", (mPhotoTotalCount-mPhotoUploadCount));
        startActivityForResult(intent2, REQ_CODE_CLASS_ALBUM);
    }

    private void selectFromPhoneAlbum() {
        // Same full check as the class album picker.
        if (mPhotoTotalCount == mPhotoUploadCount) {
            toastMsg("图片已满，无法上传新图片");
            return;
        }
        Intent intent = new Intent(this, SelectPictureActivity.class);
        intent.putExtra("from_record", true);
        // from_record and the free-slot count go to the device picker.
        intent.putExtra("total_count", (mPhotoTotalCount-mPhotoUploadCount));
        startActivityForResult(intent, REQ_CODE_PHONE_ALBUM);
    }

    /**
     * Reuses mPhotoInfo if one exists, so a photo loaded from the page is overwritten in place
     * rather than replaced.
     */
    private void updateImage(List<ImageMediaInfo> list) {
        if (mPhotoInfo == null) {
            mPhotoInfo = new RecordImageWordInfo();
        }
        mPhotoInfo.setFromType(mFromType);
        mPhotoInfo.setImgPath(list.get(0).getFile());

        // Only class album images carry their size here; a device photo gets its width and height
        // from the upload response in doSubmit.
        if(mFromType == 1) {
            mPhotoInfo.setWidth(list.get(0).getWidth());
            mPhotoInfo.setHeight(list.get(0).getHeight());
        }

        dispalyPhoto(mFromType);
    }

    private void dispalyPhoto(int fromType) {
        // 0: 已发布图片, 1: 班级相册, 2: 手机本地图片
        if(fromType == 1 || fromType == 0) {
            // Types 0 and 1 hold a server-relative path, so the server host is prepended; any type
            // other than 0, 1 or 2 displays nothing.
            ImageLoader.getInstance().displayImage("http://grow.kindergarten.example" + mPhotoInfo.getImgPath(), mImgPhoto, mOptions);
        } else if(fromType == 2) {
            // Type 2 is a path on the device, shown through the file scheme.
            ImageLoader.getInstance().displayImage("file://" + mPhotoInfo.getImgPath(), mImgPhoto, mOptions);
        }
    }

    /**
     * Appends the three edit box texts to the adapter, even when they are empty. doSubmit then
     * reads its content list back. Publish mode is only entered through paths that first call
     * setData(null).
     */
    private void recetContentList() {
        String content1 = mEtContent1.getText().toString();
        String content2 = mEtContent2.getText().toString();
        String content3 = mEtContent3.getText().toString();

        List<RecordSpecialContentInfo> list = new ArrayList<RecordSpecialContentInfo>();
        // The third argument carries the entry's position, 1 to 3, matching the box order.
        list.add(new RecordSpecialContentInfo(null, content1, "1"));
        list.add(new RecordSpecialContentInfo(null, content2, "2"));
        list.add(new RecordSpecialContentInfo(null, content3, "3"));

        mAdapter.addData(list);
    }

    /**
     * Fills the edit boxes from the loaded entries, handling only sizes 1 to 3. A list of 4 or
     * more matches no branch and fills no box. Boxes past the list size keep their previous text.
     */
    private void initContentList(List<RecordSpecialContentInfo> contents) {
        if (contents.size() == 1) {
            mEtContent1.setText(contents.get(0).getContent());
        } else if (contents.size() == 2) {
            mEtContent1.setText(contents.get(0).getContent());
            mEtContent2.setText(contents.get(1).getContent());
        } else if (contents.size() == 3) {
            mEtContent1.setText(contents.get(0).getContent());
            mEtContent2.setText(contents.get(1).getContent());
            mEtContent3.setText(contents.get(2).getContent());
        }
    }

    /**
     * Chooses the submit path. With no photo, a batch is refused and a single submit sends text
     * only. With a published or class album photo, it submits directly, except that a batch with
     * the unchanged published photo (type 0) is refused. A device photo is uploaded first and then
     * submitted from the upload callback.
     */
    private void doSubmit() {
        recetContentList();
        List<RecordSpecialContentInfo> contentList = mAdapter.getContentList();
        // Keeps the list non-null for BatchStoryListTask when no students were chosen.
        if (mStudents == null) {
            mStudents = new ArrayList<BatchStudentInfo>();
        }
        UserInfo user = DataManager.getInstance().getUserInfo();
        if (mPhotoInfo == null) {
            if (mIsBatch) {
                toastMsg("没有新增图片，无法批量");
            } else {
                new SubmitStoryListTask(null, contentList).execute(user.getToken());
            }
            return;
        }
        if(mPhotoInfo.getFromType() == 1 || mPhotoInfo.getFromType() == 0) {
            List<RecordImageWordInfo> list = new ArrayList<RecordImageWordInfo>();
            list.add(mPhotoInfo);
            if (mIsBatch) {
                if (mPhotoInfo.getFromType() == 0) {
                    toastMsg("没有新增图片，无法批量");
                } else {
                    new BatchStoryListTask(mStudents, list, contentList).execute(user.getToken());
                }
            } else {
                new SubmitStoryListTask(list, contentList).execute(user.getToken());
            }
        } else {
            // 本地图片需先上传
            final Dialog dialog = UiUtils.buildProgressDialog(RecordStoryActivity.this, null, "正在上传图片，请稍后...");
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", user.getToken());
            params.put("code", "960");

            // The photo's hash code serves as the upload's key; the file is sent under the field
            // name "image" together with the token and code parameters.
            FileUploadManager.getInstance().uploadFile(params, mPhotoInfo.hashCode() + "", mPhotoInfo.getImgPath(), "image", "https://app.kindergarten.example/apps/uploadserv", new OnUploadListener() {
                @Override
                public void onSuccess(FileUploadInfo info, Object response) {
                    Logger.d("AddArticle", "upload file succ");
                    List<RecordImageWordInfo> result = new ArrayList<RecordImageWordInfo>();

                    // If the response is not an UploadFileResponse, result stays empty and the
                    // submit still runs with no image.
                    if (response != null && response instanceof UploadFileResponse) {
                        PicItem item = ((UploadFileResponse) response).getBody();
                        RecordImageWordInfo record = new RecordImageWordInfo();
                        record.setImgPath(item.getPicUrl());
                        record.setHeight(item.getHeight());
                        record.setWidth(item.getWidth());
                        record.setFromType(2);
                        result.add(record);
                    }

                    // The dialog is dismissed before the submit task shows its own progress
                    // dialog.
                    dialog.dismiss();

                    if (mIsBatch) {
                        new BatchStoryListTask(mStudents, result, contentList).execute(user.getToken());
                    } else {
                        new SubmitStoryListTask(result, contentList).execute(user.getToken());
                    }
                }

                @Override
                public void onError(FileUploadInfo info, int errorCode, String msg) {
                    // On failure nothing is submitted and the state is kept, so the user can
                    // publish again.
                    Logger.d("AddTask", "upload file fail:\n" + msg);
                    dialog.dismiss();
                    toastMsg("图片上传失败，请重试");
                }
            }, mUploadOptions);
        }

    }

    private void getStuCount() {
        UserInfo user = DataManager.getInstance().getUserInfo();
        new LoadStudentCountTask().execute(user.getToken());
    }

    private void getStoryList() {
        UserInfo user = DataManager.getInstance().getUserInfo();
        new LoadStoryListTask().execute(user.getToken());
    }

    /**
     * Submits the same image and text entries for every student in mBookList, which includes the
     * current one.
     */
    class BatchStoryListTask extends AsyncTask<String, Void, BaseHttpResponse> {
        private Dialog dialog;
        private List<BatchStudentInfo> mBookList;
        private List<RecordImageWordInfo> mImgList;
        private List<RecordSpecialContentInfo> mContentList;

        public BatchStoryListTask(List<BatchStudentInfo> bookList, List<RecordImageWordInfo> imgList, List<RecordSpecialContentInfo> contentList) {
            mBookList = bookList;
            mImgList = imgList;
            mContentList = contentList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = UiUtils.buildProgressDialog(RecordStoryActivity.this, null, getString(R.string.submiting_data));
        }

        @Override
        protected BaseHttpResponse doInBackground(String... params) {
            // The token is the only execute argument; the page id comes from the activity.
            return RecordApi.batchSubmitRecordSpecial(params[0], mBookList, mImgList, mRecordPageInfo.getId(), mContentList);
        }

        @Override
        protected void onPostExecute(BaseHttpResponse response) {
            super.onPostExecute(response);
            if (dialog != null) {
                dialog.dismiss();
            }
            // A null response is treated as a network error, and any other unsuccessful response
            // shows the server's message.
            if (response == null) {
                toastNetworkErr();
            } else if (response.isSuccessful()) {
                toastMsg(R.string.data_submit_success);
                // Posts RecordUpdateEvent on the shared bus, then reloads, which puts the screen
                // back into view mode.
                DataManager.getInstance().getBus().post(new RecordUpdateEvent());
                getStoryList();
            } else {
                toastMsg(response.getMsg());
            }
        }
    }

    /**
     * Submits the image list and text entries for the current book only; a null image list sends
     * text only.
     */
    class SubmitStoryListTask extends AsyncTask<String, Void, BaseHttpResponse> {
        private Dialog dialog;
        List<RecordImageWordInfo> mImgList;
        List<RecordSpecialContentInfo> mContentList;

        public SubmitStoryListTask(List<RecordImageWordInfo> imgList, List<RecordSpecialContentInfo> contentList) {
            mImgList = imgList;
            mContentList = contentList;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = UiUtils.buildProgressDialog(RecordStoryActivity.this, null, getString(R.string.submiting_data));
        }

        @Override
        protected BaseHttpResponse doInBackground(String... params) {
            // Uses mBookId alone; any students chosen for a batch are ignored on this path.
            return RecordApi.submitSpecialList("959", params[0], mBookId, mImgList, mContentList);
        }

        @Override
        protected void onPostExecute(BaseHttpResponse response) {
            super.onPostExecute(response);
            if (dialog != null) {
                dialog.dismiss();
            }
            if (response == null) {
                toastNetworkErr();
            } else if (response.isSuccessful()) {
                toastMsg(R.string.data_submit_success);
                DataManager.getInstance().getBus().post(new RecordUpdateEvent());
                getStoryList();
            } else {
                toastMsg(response.getMsg());
            }
        }
    }

    /**
     * Loads the page's saved photo and text and resets the screen into view mode.
     */
    class LoadStoryListTask extends AsyncTask<String, Void, RecordSpecialResponse> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Content is hidden behind the loading view until the result arrives.
            mContentView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showLoading();
        }

        @Override
        protected RecordSpecialResponse doInBackground(String... params) {

            return RecordApi.getSpecialList("958", params[0], mBookId, mRecordPageInfo.getId());
        }

        @Override
        protected void onPostExecute(RecordSpecialResponse result) {
            super.onPostExecute(result);
            // A null result shows the no-network state, and an unsuccessful one shows the server's
            // message; in both cases the content stays hidden.
            if(result == null) {
                if(mLoadingView.getVisibility() != View.VISIBLE) {
                    mLoadingView.setVisibility(View.VISIBLE);
                }
                mLoadingView.showNoNetwork();
            } else if(result.isSuccessful()) {
                mContentView.setVisibility(View.VISIBLE);
                mContentButton.setVisibility(View.VISIBLE);
                // View mode hides the batch button and the editor, and clears the batch flag;
                // checkAuthority shows the button again once a photo is picked.
                mBtnBatchUse.setVisibility(View.GONE);
                mEtContentView.setVisibility(View.GONE);
                mImgDel.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.GONE);
                mIsBatch = false;
                RecordSpecialWrapper page = result.getBody();
                if(page != null) {
                    List<RecordImageWordInfo> imgList = page.getImgList();
                    List<RecordSpecialContentInfo> contentList = page.getContentList();
                    if(imgList != null && imgList.size() > 0) {
                        // A returned image fills the slot; with a total of 1, one image leaves no
                        // room, so the pickers refuse until the photo is deleted.
                        mPhotoUploadCount = imgList.size();
                        updatePhotoCount();
                        mTvEdit.setText(R.string.edit);
                        mTvEdit.setVisibility(View.VISIBLE);
                        mPhotoInfo = imgList.get(0);
                        // Type 0 marks the photo as already published, so doSubmit sends it
                        // unchanged and refuses to batch it.
                        mPhotoInfo.setFromType(0);
                        dispalyPhoto(mPhotoInfo.getFromType());
                    } else {
                        // With no image the edit label is hidden, leaving the album pickers as the
                        // only way into publish mode.
                        mImgPhoto.setVisibility(View.GONE);
                        mPhotoUploadCount = 0;
                        updatePhotoCount();
                        mTvEdit.setText("");
                        mTvEdit.setVisibility(View.GONE);
                    }
                    // The adapter receives the list even when it is null or empty; the edit boxes
                    // are filled only when entries exist.
                    mAdapter.setData(contentList);
                    if (contentList != null && contentList.size() > 0) {
                        initContentList(contentList);
                    }
                }
            } else {
                if(mLoadingView.getVisibility() != View.VISIBLE) {
                    mLoadingView.setVisibility(View.VISIBLE);
                }
                mLoadingView.showDataError(result.getMsg());
            }
        }

    }

    /**
     * Loads the number of students the page can be batched to, used by updateBatchStudentCount.
     */
    class LoadStudentCountTask extends AsyncTask<String, Void, BatchStudentCountResponse> {

        @Override
        protected BatchStudentCountResponse doInBackground(String... params) {
            return RecordApi.getRecordStuCount(params[0], mClassId, mRecordPageInfo.getId(), mBookId);
        }

        @Override
        protected void onPostExecute(BatchStudentCountResponse result) {
            super.onPostExecute(result);
            // A failed or null result leaves mStudentCount unset, so the button keeps its plain
            // label.
            if(result != null && result.isSuccessful()) {
                BatchStudentCount count = result.getBody();
                if(count != null) {
                    mStudentCount = count.getBatchNum();
                    // Passes 1 because at this point only the current student counts as selected.
                    updateBatchStudentCount(1);
                }
            }

        }
    }
}
