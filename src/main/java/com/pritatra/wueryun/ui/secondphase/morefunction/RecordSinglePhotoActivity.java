/*
 * Shows the photos already uploaded to one page of a record book in a grid, lets the user edit and
 * publish that list, and lets the user add photos from the class album or the phone album, limited
 * to the page's remaining slots. onCreate reads the book id, class id and page info, registers on
 * the event bus and starts LoadPhotoListTask, which fills the adapter and the count labels. Bus
 * events mark the list as edited and trigger reloads. While an edit is unsaved, an album click
 * first asks to submit through SubmitPhotoListTask, and the reload after a successful submit
 * reopens the picker recorded in mFromType. Picker results go on to RecordSinglePhotoEditActivity.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.GridView;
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
import com.pritatra.wueryun.global.event.RecordPhotoUploadEvent;
import com.pritatra.wueryun.global.event.RecordUpdateEvent;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.photo.SelectPictureActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.adapter.RecordSinglePhotoAdapter;
import com.pritatra.wueryun.util.AccountUtil;
import com.pritatra.wueryun.util.UiUtils;
import com.pritatra.wueryun.view.LoadingView;
import com.pritatra.wueryun.view.TitleLayout;
import com.squareup.otto.Subscribe;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RecordSinglePhotoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "RecordSinglePhotoActivity";

    /**
     * Request codes tell onActivityResult which picker returned, and they match the mFromType
     * values 1 and 2.
     */
    private static final int REQ_CODE_CLASS_ALBUM = 1;
    private static final int REQ_CODE_PHONE_ALBUM = 2;

    private int mBookId;
    private RecordPageInfo mRecordPageInfo;
    private String mClassId;

    private View mContentView;
    private TitleLayout mTitleLayout;
    private TextView mTvPhotoCount;// 该页照片总数
    private TextView mTvPhotoUploadCount;// 该页已上传总数/可以上传总数
    private GridView mGridView;
    private LoadingView mLoadingView;
    private TextView mTvEdit;

    private RecordSinglePhotoAdapter mAdapter;
    /**
     * The page's capacity, taken from the page info's key count; capacity minus mPhotoUploadCount
     * is the number of slots left that is passed to the pickers.
     */
    private int mPhotoTotalCount;// 放于该页的照片总数
    private int mPhotoUploadCount;// 已上传照片总数
    /**
     * 0 means a submit from the publish button, 1 the class album, 2 the phone album; after a
     * reload it decides which picker, if any, reopens.
     */
    private int mFromType;
    private boolean mIsDeletePhoto = false; //判断是否有修改过数据项
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_single_photo);
        mBookId = getIntent().getIntExtra("book_id", 1);
        mClassId = getIntent().getStringExtra("class_id");
        mRecordPageInfo = getIntent().getParcelableExtra("page_info");
        // When the activity is recreated, saved state overrides the intent extras; the book id
        // falls back to 1 in both cases.
        if (savedInstanceState != null) {
            mBookId = savedInstanceState.getInt("book_id", 1);
            mClassId = savedInstanceState.getString("class_id");
            mRecordPageInfo = savedInstanceState.getParcelable("page_info");
        }
        // Registration lets the subscriber methods below receive bus events until onDestroy
        // unregisters them.
        DataManager.getInstance().getBus().register(this);
        findViews();
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker changes nothing, though mFromType keeps the value set by the album
        // click.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQ_CODE_CLASS_ALBUM) {
            //获取班级相册选择的数据后，跳转到编辑页
            mFromType = 1;
            initIntentData(data);
        } else if (requestCode == REQ_CODE_PHONE_ALBUM) {
            //获取本地相册选择的数据后，跳转到编辑页
            mFromType = 2;
            initIntentData(data);
        }
    }

    /**
     * 处理从相册回调传递过来的数据
     */
    private void initIntentData(Intent data) {
        // The selection is forwarded unchanged; the edit page also gets the slots left, e.g.
        // capacity 8 with 3 uploaded gives photo_count 5.
        Parcelable[] parcelables = data.getParcelableArrayExtra("image_list");
        Intent intent = new Intent(this, RecordSinglePhotoEditActivity.class);
        intent.putExtra("book_id", mBookId);
        intent.putExtra("class_id", mClassId);
        intent.putExtra("page_info", mRecordPageInfo);
        intent.putExtra("album_type", mFromType);
        intent.putExtra("photo_count", mPhotoTotalCount - mPhotoUploadCount);
        intent.putExtra("image_list", parcelables);
        startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the three inputs are saved; the counts and the list are rebuilt by the reload in
        // initViews.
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
    public void UpdateSelectPhotoCount(RecordPhotoSelectEvent recordPhotoSelectEvent){
        // Only type 1 counts as an edit: the upload count is re-read from the adapter, so the left
        // count shown grows as photos leave the grid, and the dirty flag makes album clicks ask to
        // submit first.
        if(recordPhotoSelectEvent.getmType() == 1){
            mIsDeletePhoto = true;
            mPhotoUploadCount = mAdapter.getPhotoCount();
            updatePhotoCount();
        }
    }

    @Subscribe
    public void refreshPhotoList(RecordPhotoUploadEvent recordPhotoUploadEvent) {
        // Any upload event reloads the whole list from the server.
        getPhotoList();
    }

    /**
     * Writes the capacity label and the "uploaded / left" label, colouring the left count red.
     */
    private void updatePhotoCount() {
        mTvPhotoCount.setText(getString(R.string.record_photo_count, mPhotoTotalCount));
        int leftCount = mPhotoTotalCount - mPhotoUploadCount;

        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
        String leftCountMsg = getString(R.string.record_photo_upload_count, mPhotoUploadCount, leftCount);
        SpannableString spannableString = new SpannableString(leftCountMsg);
        // The red span ends one character before the end of the formatted message and covers two
        // characters when the left count has two digits (e.g. 12) and one character otherwise
        // (e.g. 5).
        if (leftCount > 9) {
            spannableString.setSpan(span, spannableString.length() - 3, spannableString.length() - 1, 0);
        } else {
            spannableString.setSpan(span, spannableString.length() - 2, spannableString.length() - 1, 0);
        }

        mTvPhotoUploadCount.setText(spannableString);
    }

    private void findViews() {
        mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
        mContentView = findViewById(R.id.LinearLayout_Content_View);
        mTvPhotoCount = (TextView) findViewById(R.id.tv_Photo_Count);
        mTvPhotoUploadCount = (TextView) findViewById(R.id.tv_Photo_Upload_Count);
        mLoadingView = (LoadingView) findViewById(R.id.LoadingView);
        mGridView = (GridView) findViewById(R.id.GridView_Photo);
        mTvEdit = (TextView) findViewById(R.id.tv_edit);
    }

    private void initViews() {
        mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleClick(int index) {
                if (index == 0) {
                    finish();
                }
            }
        });
        // mRecordPageInfo must be non-null here; it comes only from the intent or the saved state.
        mTitleLayout.setTitle(mRecordPageInfo.getName());
        mTvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text is the mode: "edit" turns on adapter editing and becomes
                // "publish", and "publish" submits with mFromType 0, so no picker opens after the
                // reload.
                String btnText = mTvEdit.getText().toString();
                if (getString(R.string.edit).equals(btnText)) {
                    mAdapter.setEditable(true);
                    mTvEdit.setText(R.string.publish);
                } else if (getString(R.string.publish).equals(btnText)) {
                    mFromType = 0;
                    doSubmit();
                }
            }
        });
        // Set before the first load so that updatePhotoCount already has the capacity when the
        // list arrives.
        mPhotoTotalCount = mRecordPageInfo.getKeyCount();
        mAdapter = new RecordSinglePhotoAdapter(this);
        mGridView.setAdapter(mAdapter);

        findViewById(R.id.LinearLayout_Class_Album).setOnClickListener(this);
        findViewById(R.id.LinearLayout_Phone_Album).setOnClickListener(this);

        getPhotoList();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.LinearLayout_Class_Album) {
            //检查帐号角色，不符合则返回
            if(AccountUtil.checkRole())return;
            //从班级相册选取
            mFromType = 1;
            // With unsaved edits the picker is deferred: the dialog submits, and the reload after
            // success opens the picker chosen by mFromType.
            if (mIsDeletePhoto){
                showSubmitDialog();
            }else{
                selectFromClassAlbum();
            }

        } else if (v.getId() == R.id.LinearLayout_Phone_Album) {
            //从本地相册选取
            mFromType = 2;
            if (mIsDeletePhoto){
                showSubmitDialog();
            }else{
                selectFromPhoneAlbum();
            }
        }
    }

    private void showSubmitDialog(){
        UiUtils.buildAlertDialog(RecordSinglePhotoActivity.this,
                "提示", getResources().getString(R.string.record_submit_photo_msg), "取消", null, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doSubmit();
                    }
                });
    }

    private void selectFromClassAlbum() {
        Intent intent = new Intent(this, RecordClassAlbumActivity.class);
        intent.putExtra("class_id", mClassId);
        // The picker is limited to the slots still free on the page.
        intent.putExtra("total_count", mPhotoTotalCount - mPhotoUploadCount);
        startActivityForResult(intent, REQ_CODE_CLASS_ALBUM);
    }

    private void selectFromPhoneAlbum() {
        Intent intent = new Intent(this, SelectPictureActivity.class);
        intent.putExtra("from_record", true);
        intent.putExtra("total_count",mPhotoTotalCount - mPhotoUploadCount);
        startActivityForResult(intent,REQ_CODE_PHONE_ALBUM);
    }

    private void doSubmit() {
        // Only sends when the adapter reported an edit since the last load. Otherwise
        // nothing is submitted.
        if (mIsDeletePhoto) {
            // The adapter's current list is sent as a whole, after its edits.
            List<RecordImageWordInfo> dataList = mAdapter.getOverList();
            UserInfo userInfo = DataManager.getInstance().getUserInfo();
            SubmitPhotoListTask submitPhotoListTask = new SubmitPhotoListTask(dataList);
            // The token comes from the stored user info, which must exist at this point.
            submitPhotoListTask.execute(userInfo.getToken());
        } else {
            toastMsg("信息未修改，无需提交");
        }
    }

    private void getPhotoList() {
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        new LoadPhotoListTask().execute(userInfo.getToken());
    }

    class SubmitPhotoListTask extends AsyncTask<String, Void, BaseHttpResponse> {
        private Dialog dialog;
        private List<RecordImageWordInfo> dataList;

        public SubmitPhotoListTask(List<RecordImageWordInfo> recordImageWordInfos) {
            this.dataList = recordImageWordInfos;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = UiUtils.buildProgressDialog(RecordSinglePhotoActivity.this, null, getString(R.string.submiting_data));
        }

        @Override
        protected BaseHttpResponse doInBackground(String... params) {
            // Runs off the UI thread and sends the list for this book id and page id.
            return RecordApi.submitSimpleImageList("942", params[0], mBookId, mRecordPageInfo.getId(), dataList);
        }

        @Override
        protected void onPostExecute(BaseHttpResponse baseHttpResponse) {
            super.onPostExecute(baseHttpResponse);
            if (dialog != null) {
                dialog.dismiss();
            }
            // A null result is treated as a network error; a failed response shows the server's
            // message; success notifies other screens with RecordUpdateEvent and reloads, and that
            // reload is what continues to a deferred picker.
            if (baseHttpResponse == null) {
                toastNetworkErr();
            } else if (baseHttpResponse.isSuccessful()) {
                toastMsg(R.string.data_submit_success);
                DataManager.getInstance().getBus().post(new RecordUpdateEvent());
                getPhotoList();
            } else {
                toastMsg(baseHttpResponse.getMsg());
            }
        }
    }

    class RecordImageWordItemComparator implements Comparator<RecordImageWordInfo> {

        @Override
        public int compare(RecordImageWordInfo lhs, RecordImageWordInfo rhs) {
            // Sort numbers are strings parsed as longs, so ordering is numeric and ascending, e.g.
            // "2" before "10"; a value that is not a number makes parseLong throw and the sort
            // fails.
            long lhsSortNum = Long.parseLong(lhs.getSortNum());
            long rhsSortNum = Long.parseLong(rhs.getSortNum());
            if (lhsSortNum > rhsSortNum) {
                return 1;
            } else if (lhsSortNum == rhsSortNum) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    class LoadPhotoListTask extends AsyncTask<String, Void, RecordImageWordResponse> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The grid stays hidden until a successful response arrives.
            mContentView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showLoading();
        }

        @Override
        protected RecordImageWordResponse doInBackground(String... params) {
            return RecordApi.getSimpleImageList(params[0], mBookId, mRecordPageInfo.getId());
        }

        @Override
        protected void onPostExecute(RecordImageWordResponse recordImageWordResponse) {
            super.onPostExecute(recordImageWordResponse);
            // With no response, the content stays hidden and the loading view switches to its
            // no-network state.
            if (recordImageWordResponse == null) {
                if (mLoadingView.getVisibility() != View.VISIBLE) {
                    mLoadingView.setVisibility(View.VISIBLE);
                }
                mLoadingView.showNoNetwork();
            } else if (recordImageWordResponse.isSuccessful()) {
                mContentView.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);
                // Every successful load leaves edit mode, matching the button text set below.
                mAdapter.setEditable(false);
                RecordImageWordWrapper wrapper = recordImageWordResponse.getBody();
                // With no body, the adapter, the counts and the button keep their previous state.
                if (wrapper != null) {
                    List<RecordImageWordInfo> dataList = wrapper.getImgList();
                    if (dataList != null && dataList.size() > 0) {
                        // The server's list size becomes the upload count, replacing any count
                        // taken from the adapter after edits.
                        mPhotoUploadCount = dataList.size();
                        updatePhotoCount();

                        mTvEdit.setVisibility(View.VISIBLE);
                        mTvEdit.setText(R.string.edit);
                        // Sorted before it reaches the adapter, so the grid shows ascending sort
                        // numbers.
                        Collections.sort(dataList, new RecordImageWordItemComparator());
                    }else{
                        // An empty or missing list hides the edit button and resets the count to
                        // 0; the adapter still receives that list, which may be null.
                        mTvEdit.setText("");
                        mTvEdit.setVisibility(View.GONE);
                        mPhotoUploadCount = 0;
                        updatePhotoCount();
                    }
                    mAdapter.setData(dataList);
                }
                // 修改已提交后，继续走从相册选择的逻辑
                if (mIsDeletePhoto){
                    mIsDeletePhoto = false;
                    if (mFromType == 1){
                        selectFromClassAlbum();
                    }else if (mFromType == 2){
                        selectFromPhoneAlbum();
                    }
                }
            } else {
                if (mLoadingView.getVisibility() != View.VISIBLE) {
                    mLoadingView.setVisibility(View.VISIBLE);
                }
                // A failed response hides nothing further: the content keeps the visibility set in
                // onPreExecute and the loading view shows the server message.
                mLoadingView.showDataError(recordImageWordResponse.getMsg());
            }
        }
    }
}
