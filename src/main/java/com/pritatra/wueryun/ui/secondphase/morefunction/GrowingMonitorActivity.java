/*
 * Shows the image-and-text entries of one record page, padded to at least two slots, lets the user
 * edit and publish them, and starts picture selection from a class album or the phone album.
 * Loading and submitting run in AsyncTask subclasses against RecordApi with the current user's
 * token. A successful submit reloads the list, and when the save dialog started it, the reload
 * then opens the picker stored in mFromType. Picker results go, with the page context and the
 * remaining slot count, to GrowingMonitorEditActivity. Bus events update the uploaded count after
 * a deletion in the adapter and reload the list after an upload.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.RecordApi;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.record.RecordImageWordInfo;
import com.pritatra.wueryun.data.entity.record.RecordImageWordResponse;
import com.pritatra.wueryun.data.entity.record.RecordImageWordWrapper;
import com.pritatra.wueryun.data.entity.record.RecordPageInfo;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.event.RecordPhotoSelectEvent;
import com.pritatra.wueryun.global.event.RecordPhotoWordUploadEvent;
import com.pritatra.wueryun.global.event.RecordUpdateEvent;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.photo.SelectPictureActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.adapter.GrowingMonitorAdapter;
import com.pritatra.wueryun.util.AccountUtil;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.util.UiUtils;
import com.pritatra.wueryun.view.LoadingView;
import com.pritatra.wueryun.view.TitleLayout;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GrowingMonitorActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "GrowingMonitorActivity";

    private static final int REQ_CODE_CLASS_ALBUM = 1;
    private static final int REQ_CODE_PHONE_ALBUM = 2;

    /**
     * Set when the adapter reports a deletion (event type 6) and cleared on each successful
     * reload; while set, choosing an album first asks whether to save.
     */
    private boolean mIsDeletePhoto = false;

    private TitleLayout mTitleLayout;
    private View mContentView;
    private LoadingView mLoadingView;
    private ListView mListView;
    private TextView mTvPhotoCount;
    private TextView mTvPhotoUploadCount;
    private TextView mTvEdit;
    /**
     * mPhotoTotalCount is the page's slot total from getKeyCount(); mPhotoUploadCount is how many
     * entries are held, so their difference is how many pictures may still be added.
     */
    private int mPhotoTotalCount;
    private int mPhotoUploadCount;
    private GrowingMonitorAdapter mAdapter;
    /**
     * 1 for the class album, 2 for the phone album; read again after a dialog-triggered submit and
     * reload, to open the same picker.
     */
    private int mFromType;
    /**
     * Sort number of the single entry when the page holds exactly one; otherwise it keeps its last
     * value, and it is sent to the edit screen.
     */
    private int mSortNum = 0;

    private int mBookId;
    private String mClassId;

    private RecordPageInfo mRecordPageInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_love_home);
        processIntent(savedInstanceState);
        DataManager.getInstance().getBus().register(this);
        findViews();
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers are ignored; both pickers return their selection in the "image_list"
        // extra, so both are handled the same way.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_CODE_CLASS_ALBUM) {
                initIntentData(data);
            } else if (requestCode == REQ_CODE_PHONE_ALBUM) {
                initIntentData(data);
            }
        }
    }

    private void initIntentData(Intent data) {
        Parcelable[] imgList = data.getParcelableArrayExtra("image_list");
        Intent intent = new Intent(this, GrowingMonitorEditActivity.class);
        intent.putExtra("book_id", mBookId);
        intent.putExtra("class_id", mClassId);
        intent.putExtra("page_info", mRecordPageInfo);
        intent.putExtra("album_type", mFromType);
        intent.putExtra("sort_num", mSortNum);
        // Remaining slots, e.g. a total of 2 with 1 uploaded passes 1.
        intent.putExtra("photo_count", mPhotoTotalCount - mPhotoUploadCount);
        intent.putExtra("image_list", imgList);
        startActivity(intent);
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

    private void processIntent(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mBookId = intent.getIntExtra("book_id", 1);
        mClassId = intent.getStringExtra("class_id");
        Parcelable page = intent.getParcelableExtra("page_info");
        if (page != null) {
            mRecordPageInfo = (RecordPageInfo) page;
        }
        // Saved state overrides the launch extras, and the book id defaults to 1 in both; the page
        // info has to end up non-null because initViews and both tasks dereference it.
        if (savedInstanceState != null) {
            mBookId = savedInstanceState.getInt("book_id", 1);
            mClassId = savedInstanceState.getString("class_id");
            mRecordPageInfo = savedInstanceState.getParcelable("page_info");
        }
    }

    @Subscribe
    public void UpdateSelectPhotoCount(RecordPhotoSelectEvent event) {
        // The uploaded count is read back from the adapter rather than the server, since the
        // deletion is not saved yet.
        if (event.getmType() == 6) {
            mIsDeletePhoto = true;
            mPhotoUploadCount = mAdapter.getPhotoCount();
            updatePhotoCount();
        }
    }

    @Subscribe
    public void refreshPhotoList(RecordPhotoWordUploadEvent event) {
        getPhotoList(false);
    }

    private void updatePhotoCount() {
        mTvPhotoCount.setText(getString(R.string.record_photo_count, mPhotoTotalCount));

        int notUploadCount = mPhotoTotalCount - mPhotoUploadCount;
        ForegroundColorSpan fcsRed = new ForegroundColorSpan(0xffff0000);
        String uploadCountStr = getString(R.string.record_photo_upload_count, mPhotoUploadCount, notUploadCount);
        SpannableString photoCountSp = new SpannableString(uploadCountStr);
        // Colours one character red, the second-last of the formatted string; a string shorter
        // than two characters would make setSpan throw.
        photoCountSp.setSpan(fcsRed, photoCountSp.length() - 2, photoCountSp.length() - 1, 0);
        mTvPhotoUploadCount.setText(photoCountSp);
    }

    private void findViews() {
        mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
        mContentView = findViewById(R.id.LinearLayout_Content_View);
        mTvPhotoCount = (TextView) findViewById(R.id.tv_Photo_Count);
        mTvPhotoUploadCount = (TextView) findViewById(R.id.tv_Photo_Upload_Count);
        mLoadingView = (LoadingView) findViewById(R.id.LoadingView);
        mListView = (ListView) findViewById(R.id.ListView_Photo_World);
        mTvEdit = (TextView) findViewById(R.id.tv_edit);
    }

    private void initViews() {
        //title
        mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleClick(int position) {
                if (position == 0) {
                    finish();
                }
            }
        });
        // mRecordPageInfo is dereferenced here and must already come from the intent or saved
        // state.
        mTitleLayout.setTitle(mRecordPageInfo.getName());
        mTvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's own text is the mode flag: "edit" turns on adapter editing and
                // relabels it "publish"; "publish" submits without opening a picker, and the
                // reload that follows turns editing off again.
                String editStr = mTvEdit.getText().toString();
                if (editStr.equals(getString(R.string.edit))) {
                    mTvEdit.setText(R.string.publish);
                    mAdapter.setEditable(true);
                } else if (editStr.equals(getString(R.string.publish))) {
                    doSubmit(false);
                }
            }
        });
        mPhotoTotalCount = mRecordPageInfo.getKeyCount();
        mAdapter = new GrowingMonitorAdapter(this);
        mListView.setAdapter(mAdapter);
        findViewById(R.id.LinearLayout_Class_Album).setOnClickListener(this);
        findViewById(R.id.LinearLayout_Phone_Album).setOnClickListener(this);
        getPhotoList(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.LinearLayout_Class_Album) {
            // When checkRole returns true the class-album click does nothing; the phone-album
            // branch has no such check.
            boolean flag = AccountUtil.checkRole();
            if (flag) {
                return;
            }
            mFromType = 1;
            // With unsaved deletions the user is asked to submit first, and the picker then opens
            // from LoadPhotoWorldListTask after the reload.
            if (mIsDeletePhoto) {
                // 是否保存删除的图片内容
                showSubmitDialog();
            } else {
                selectFromClassAlbum();
            }
        } else if (v.getId() == R.id.LinearLayout_Phone_Album) {
            mFromType = 2;
            if (mIsDeletePhoto) {
                // 是否保存删除的图片内容
                showSubmitDialog();
            } else {
                selectFromPhoneAlbum();
            }
        }
    }

    private void showSubmitDialog() {
        Resources res = getResources();
        // Cancel has no listener, so it only closes the dialog; the deletion stays unsaved and no
        // picker opens.
        UiUtils.buildAlertDialog(this,
                res.getString(R.string.record_submit_photo_title),
                res.getString(R.string.record_submit_photo_msg),
                "取消",
                null,
                "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doSubmit(true);
                    }
                }
        );
    }


    private void selectFromClassAlbum() {
        Intent intent = new Intent(this, RecordClassAlbumActivity.class);
        intent.putExtra("class_id", mClassId);
        // The remaining slot count is passed as the selection limit.
        intent.putExtra("total_count", mPhotoTotalCount - mPhotoUploadCount);
        startActivityForResult(intent, REQ_CODE_CLASS_ALBUM);
    }

    private void selectFromPhoneAlbum() {
        Intent intent = new Intent(this, SelectPictureActivity.class);
        intent.putExtra("from_record", true);
        intent.putExtra("total_count", mPhotoTotalCount - mPhotoUploadCount);
        startActivityForResult(intent, REQ_CODE_PHONE_ALBUM);
    }

    private void doSubmit(boolean isShowDialog) {
        List<RecordImageWordInfo> data = mAdapter.getOverList();
        UserInfo info = DataManager.getInstance().getUserInfo();
        // The token comes from the cached user info, which must be present.
        new SubmitPhotoWorldListTask(data, isShowDialog).execute(info.getToken());
    }

    private void getPhotoList(boolean is) {
        UserInfo info = DataManager.getInstance().getUserInfo();
        new LoadPhotoWorldListTask(is).execute(info.getToken());
    }

    class SubmitPhotoWorldListTask extends AsyncTask<String, Void, BaseHttpResponse> {
        private List<RecordImageWordInfo> dataList;
        private Dialog dialog;
        private boolean mIsShowDialog;

        public SubmitPhotoWorldListTask(List<RecordImageWordInfo> dataList, boolean isShowDialog) {
            super();
            this.dataList = dataList;
            this.mIsShowDialog = isShowDialog;
            // Entries without an image path are sent with no id, so placeholder slots made during
            // loading do not submit their made-up ids.
            for (RecordImageWordInfo info : this.dataList) {
                if(StringUtils.isEmpty(info.getImgPath())){
                    info.setId(null);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = UiUtils.buildProgressDialog(GrowingMonitorActivity.this, null, getString(R.string.submiting_data));
        }

        @Override
        protected BaseHttpResponse doInBackground(String... params) {
            // "944" is passed to the API unchanged, along with the token, book id and page id.
            return RecordApi.submitImageTextList("944", params[0], mBookId, mRecordPageInfo.getId(), dataList);
        }

        @Override
        protected void onPostExecute(BaseHttpResponse result) {
            super.onPostExecute(result);
            if (dialog != null) {
                dialog.dismiss();
            }
            if (result == null) {
                toastNetworkErr();
            } else {
                if (result.isSuccessful()) {
                    toastMsg(R.string.data_submit_success);
                    DataManager.getInstance().getBus().post(new RecordUpdateEvent());
                    // Passing mIsShowDialog on means a submit started from the save dialog ends by
                    // opening the chosen picker.
                    getPhotoList(mIsShowDialog);
                } else {
                    toastMsg(result.getMsg());
                }
            }
        }
    }

    class LoadPhotoWorldListTask extends AsyncTask<String, Void, RecordImageWordResponse> {
        private boolean mIsShowDialog;

        public LoadPhotoWorldListTask(boolean isShowDialog) {
            super();
            this.mIsShowDialog = isShowDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The content stays hidden until a successful load; on failure it remains hidden
            // behind the loading view.
            mContentView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showLoading();
        }

        @Override
        protected RecordImageWordResponse doInBackground(String... params) {
            RecordImageWordResponse rt = RecordApi.getImageTextList(params[0], mBookId, mRecordPageInfo.getId());
            return rt;
        }

        @Override
        protected void onPostExecute(RecordImageWordResponse result) {
            super.onPostExecute(result);
            if (result == null) {
                if (mLoadingView.getVisibility() != View.VISIBLE) {
                    mLoadingView.setVisibility(View.VISIBLE);
                }
                mLoadingView.showNoNetwork();
            } else if (result.isSuccessful()) {
                mContentView.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);
                mIsDeletePhoto = false;
                mAdapter.setEditable(false);
                RecordImageWordWrapper rtWrapper = result.getBody();
                // A successful response without a body shows the content but leaves the adapter's
                // previous data in place.
                if (rtWrapper != null) {
                    List<RecordImageWordInfo> dataList = rtWrapper.getImgContentList();

                    // The adapter always gets at least two entries: a single entry gets a
                    // placeholder in the other slot, e.g. sort number 1 adds slot 2 and any other
                    // number adds slot 1; an empty or missing list gets placeholders 1 and 2.
                    if (dataList != null && dataList.size() > 0) {
                        mPhotoUploadCount = dataList.size();
                        updatePhotoCount();
                        mTvEdit.setText(R.string.edit);
                        mTvEdit.setVisibility(View.VISIBLE);
                        if (dataList.size() == 1) {
                            // Integer.parseInt throws on a null or non-numeric sort number.
                            mSortNum = Integer.parseInt(dataList.get(0).getSortNum());
                            RecordImageWordInfo recordImageWordInfo = new RecordImageWordInfo();
                            if (mSortNum == 1) {
                                recordImageWordInfo.setId(String.valueOf(2));
                                recordImageWordInfo.setSortNum(String.valueOf(2));
                            } else {
                                recordImageWordInfo.setId(String.valueOf(1));
                                recordImageWordInfo.setSortNum(String.valueOf(1));
                            }
                            dataList.add(recordImageWordInfo);
                        }
                    } else {
                        mTvEdit.setText("");
                        mTvEdit.setVisibility(View.GONE);
                        mPhotoUploadCount = 0;
                        updatePhotoCount();
                        if (dataList == null) {
                            dataList = new ArrayList<RecordImageWordInfo>();
                        }
                        RecordImageWordInfo one = new RecordImageWordInfo();
                        RecordImageWordInfo two = new RecordImageWordInfo();
                        one.setId(String.valueOf(1));
                        one.setSortNum(String.valueOf(1));
                        two.setId(String.valueOf(2));
                        two.setSortNum(String.valueOf(2));
                        dataList.add(one);
                        dataList.add(two);
                    }
                    // Ascending by sort number, so a placeholder falls into its slot position next
                    // to the real entry.
                    Collections.sort(dataList, new RecordImageWordItemComparator());

                    //显示默认文字
                    for (RecordImageWordInfo info : dataList) {
                        if (StringUtils.isEmpty(info.getContent())) {
                            // The prompt is written into the entry's content itself, not set as a
                            // hint.
                            info.setContent("请输入内容");
                        }
                    }
                    mAdapter.setData(dataList);
                    if (mIsShowDialog) {
                        // Cleared after use so this task opens the picker only once; mFromType
                        // chooses which picker.
                        mIsShowDialog = false;
                        if (mFromType == 1) {
                            selectFromClassAlbum();
                        } else if (mFromType == 2) {
                            selectFromPhoneAlbum();
                        }
                    }
                }
            } else {
                if (mLoadingView.getVisibility() != View.VISIBLE) {
                    mLoadingView.setVisibility(View.VISIBLE);
                }
                // Server errors show the response message in the loading view.
                mLoadingView.showDataError(result.getMsg());
            }
        }
    }

    class RecordImageWordItemComparator implements Comparator<RecordImageWordInfo> {
        @Override
        public int compare(RecordImageWordInfo lhs, RecordImageWordInfo rhs) {
            // Compares numerically rather than as text, so "10" sorts after "2"; Long.parseLong
            // throws on null or non-numeric values.
            long l1 = Long.parseLong(lhs.getSortNum());
            long l2 = Long.parseLong(rhs.getSortNum());
            if (l1 > l2)
                return 1;
            else if (l1 == l2) return 0;
            else
                return -1;
        }
    }
}
