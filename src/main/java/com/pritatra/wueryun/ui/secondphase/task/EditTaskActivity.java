/*
 * Lets the user edit an existing task's title, text and pictures and then republish it. The task
 * detail comes from the launch intent, or from saved state, and fills the title, content and
 * picture grid. Pictures picked elsewhere come back through onActivityResult, and deletions arrive
 * as MessageManager messages; both update the adapter's list. On publish, pictures whose file
 * starts with "http" are matched back to the task's existing image entries and the rest are
 * uploaded one by one. When the collected list reaches the grid's size, PublishArticleTask sends
 * the update and broadcasts an edit-success message.
 */
package com.pritatra.wueryun.ui.secondphase.task;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.galderel.http.upload.FileUploadInfo;
import com.galderel.http.upload.FileUploadManager;
import com.galderel.http.upload.UploadOptions;
import com.galderel.http.upload.listener.OnUploadListener;
import com.galderel.http.upload.preprocessor.ImagePreProcessor;
import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.PhotoHelper;
import com.pritatra.wueryun.api.TaskApi;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.image.ImageMediaInfo;
import com.pritatra.wueryun.data.entity.image.UploadFileResponse;
import com.pritatra.wueryun.data.entity.kindergarten.PicItem;
import com.pritatra.wueryun.data.entity.task.TaskDetailImageInfo;
import com.pritatra.wueryun.data.entity.task.TaskDetailInfo;
import com.pritatra.wueryun.global.AppConfig;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.Constants;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.msg.MessageManager;
import com.pritatra.wueryun.global.msg.MsgConstants;
import com.pritatra.wueryun.global.msg.MsgInfo;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.column.adapter.AddPictureAdapter;
import com.pritatra.wueryun.util.CommUtils;
import com.pritatra.wueryun.util.Logger;
import com.pritatra.wueryun.util.StorageUtils;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.util.UiUtils;
import com.pritatra.wueryun.view.HeaderGridView;
import com.pritatra.wueryun.view.TitleLayout;
import com.pritatra.wueryun.view.chat.EmojiEditText;
import com.pritatra.wueryun.view.chat.EmojiView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 编辑作业
 */
public class EditTaskActivity extends BaseActivity implements View.OnClickListener, MessageManager.OnMessageListener {

    private static final String TAG = EditTaskActivity.class.getSimpleName();

    private TitleLayout mTitleLayout;
    private HeaderGridView mGridView;

    private View mHeadView;

    private EditText mEtTitle;
    private EmojiEditText mEtContent;
    private EmojiView mEmojiView;

    private AddPictureAdapter mAdapter;

    private UploadOptions mUploadOptions;

    /**
     * Task being edited. initContentView, the publish path and getItemByPicUrl all read it, so it
     * must be set before findViews/initViews run; its image list is what displayed "http" pictures
     * are mapped back to.
     */
    private TaskDetailInfo mTaskDetailInfo;

    public static final String EXTRA_KEY_TASK_DETAIL = "task_detail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_article);

        mTaskDetailInfo = getIntent().getParcelableExtra(EXTRA_KEY_TASK_DETAIL);
        // Saved state takes precedence over the intent extra, so a recreated activity keeps the
        // same task object that onSaveInstanceState stored.
        if (savedInstanceState != null) {
            mTaskDetailInfo = savedInstanceState.getParcelable(EXTRA_KEY_TASK_DETAIL);
        }
        // Local pictures are scaled to the configured maximum width and height into the app's own
        // image cache before upload; the resulting options are passed to every upload in
        // doPublish.
        ImagePreProcessor imagePreProcessor = new ImagePreProcessor(StorageUtils.getOwnCacheDirectory(this, AppConfig.IMAGE_CACHE_PATH), Constants.MAX_UPLOAD_IMAGE_WIDTH, Constants.MAX_UPLOAD_IMAGE_HEIGHT);
        mUploadOptions = new UploadOptions.Builder().setPreProcessor(imagePreProcessor).build();

        findViews();
        initViews();

        // Registered for the activity's lifetime and removed in onDestroy, so image-deletion
        // messages reach this adapter only while the activity exists.
        MessageManager.getInstance().registerListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_KEY_TASK_DETAIL, mTaskDetailInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageManager.getInstance().unRegisterListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When the result is RESULT_OK, data is read without a null check, so the picker must
        // always return an intent holding "image_list".
        if (requestCode == AddPictureAdapter.REQ_CODE_ADD_PICTURE && resultCode == RESULT_OK) {
            Parcelable[] newImageList = data.getParcelableArrayExtra("image_list");
            if (newImageList != null && newImageList.length > 0) {
                List<ImageMediaInfo> dataList = mAdapter.getDataList();
                // A single returned image with an empty id is appended as is and skips the merge
                // below, so no existing picture is removed in this case.
                if (newImageList.length == 1 && StringUtils.isEmpty(((ImageMediaInfo) newImageList[0]).getId())) {
                    dataList.add((ImageMediaInfo) newImageList[0]);
                    mAdapter.setData(dataList);
                    return;
                }
                // Merge step: each returned image whose id is not already in the list is appended.
                // Entries with an empty id never match, so they are neither deduplicated nor
                // replaced.
                for (int i = 0; i < newImageList.length; i++) {
                    ImageMediaInfo imageInfo = (ImageMediaInfo) newImageList[i];
                    boolean newFlag = false;
                    for (ImageMediaInfo oldMediaInfo:dataList) {
                        if (!StringUtils.isEmpty(oldMediaInfo.getId()) && oldMediaInfo.getId().equals(imageInfo.getId())) {
                            newFlag = true;
                            break;
                        }
                    }
                    if (!newFlag) {
                        dataList.add(imageInfo);
                    }
                }

                // Removal step: entries that have an id but are absent from the returned array are
                // dropped; entries without an id are kept. Example: list [A, B, x(no id)] and
                // returned [B, C] give [A, B, x, C] after the merge, then [B, x, C]. An Iterator
                // is used so removal during traversal does not throw
                // ConcurrentModificationException.
                Iterator<ImageMediaInfo> iterator = dataList.iterator();
                while (iterator.hasNext()) {
                    ImageMediaInfo oldMediaInfo = iterator.next();
                    if (!StringUtils.isEmpty(oldMediaInfo.getId())) {
                        boolean deleteFlag = true;
                        for (int i = 0; i < newImageList.length; i++) {
                            ImageMediaInfo imageInfo = (ImageMediaInfo) newImageList[i];
                            if (oldMediaInfo.getId().equals(imageInfo.getId())) {
                                deleteFlag = false;
                                break;
                            }
                        }

                        if (deleteFlag) {
                            iterator.remove();
                        }
                    }
                }

                mAdapter.setData(dataList);
            }
        }
    }

    private void findViews() {
        mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
        mGridView = (HeaderGridView) findViewById(R.id.HeaderGridView);

        // Header inflated without a parent; it holds the title and content fields and the emoji
        // button, and is attached to the grid in initViews as a non-selectable header.
        mHeadView = getLayoutInflater().inflate(R.layout.layout_add_article, null);

        mEtTitle = (EditText) mHeadView.findViewById(R.id.EditText_Article_Title);
        mEtContent = (EmojiEditText) mHeadView.findViewById(R.id.EditText_Article_Content);

        mEmojiView = (EmojiView) findViewById(R.id.EmojiView_Article);
    }

    private void initViews() {
        mTitleLayout.setLeftLabel("取消");
        mTitleLayout.hideLeftTitleIcon();

        mTitleLayout.setTitle(R.string.query_add);
        mTitleLayout.setRightLabel("发布");

        mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleClick(int viewId) {
                // 0: left label, 1: right label
                if (viewId == 0) {
                    finish();
                } else if (viewId == 1) {
                    if (mTaskDetailInfo == null) return;
                    // When isFrom is "0", a confirmation dialog is shown and publishing happens
                    // only if the user confirms; any other value, including null, publishes at
                    // once.
                    if ("0".equals(mTaskDetailInfo.getIsFrom())) {
                        UiUtils.buildAlertDialog(EditTaskActivity.this, null, "在手机编辑后，文章可能丢失原有的格式和字体特性，确认编辑吗？", "取消", null, "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                doPublish();
                            }
                        });
                    } else {
                        doPublish();
                    }
                }
            }
        });

        mHeadView.findViewById(R.id.ImageView_Article_Emoji).setOnClickListener(this);
        // Binds the emoji panel to the content field, so chosen emoji go into the content and
        // never into the title.
        mEmojiView.setEditText(mEtContent);

        mEtTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Focusing the title hides the emoji panel, so the panel is only open while
                    // the content field is in use.
                    mEmojiView.setVisibility(View.GONE);
                }
            }
        });

        // Content is capped at 500 characters at input time; doPublish does not check its length
        // again.
        mEtContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});

        mEtContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Tapping a text field while the emoji panel is open swaps the panel for the
                // keyboard. Returning false lets the EditText still handle the touch for focus and
                // cursor placement.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (mEmojiView.getVisibility() == View.VISIBLE) {
                        mEmojiView.setVisibility(View.GONE);
                        showKeyboard();
                    }
                }

                return false;
            }
        });

        mEtTitle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (mEmojiView.getVisibility() == View.VISIBLE) {
                        mEmojiView.setVisibility(View.GONE);
                        showKeyboard();
                    }
                }

                return false;
            }
        });

        mGridView.addHeaderView(mHeadView, null, false);
        mAdapter = new AddPictureAdapter(this);
        mGridView.setAdapter(mAdapter);

        initContentView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ImageView_Article_Emoji:
                if (mEmojiView.getVisibility() == View.VISIBLE) {
                    mEmojiView.setVisibility(View.GONE);
                } else {
                    // The keyboard is hidden before the panel is shown so that the two do not
                    // cover the screen together.
                    hideKeyboard();
                    mEmojiView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void handleMessage(MsgInfo msg) {
        // 3: an added image was deleted
        if (msg.code == MsgConstants.CODE_DELETE_IMAGE) {
            // A null payload is ignored; otherwise the adapter removes the matching picture.
            ImageMediaInfo mediaInfo = (ImageMediaInfo) msg.data;
            if (mediaInfo != null) {
                mAdapter.deleteImage(mediaInfo);
            }
        }
    }

    /**
     * Fills the form from mTaskDetailInfo, which must not be null here. Images with an empty path
     * are skipped. The rest are turned into full URLs by PhotoHelper.complete and carry no id, so
     * onActivityResult's removal step keeps them and doPublish sees them as "http" files.
     */
    private void initContentView() {
        mEtTitle.setText(mTaskDetailInfo.getTitle());
        mEtContent.setText(mTaskDetailInfo.getContext());

        List<ImageMediaInfo> dataList = new ArrayList<>();
        List<TaskDetailImageInfo> localList = mTaskDetailInfo.getImgList();
        if (localList != null && !localList.isEmpty()) {
            for (TaskDetailImageInfo imageInfo:localList) {
                if (StringUtils.isEmpty(imageInfo.getPath())) continue;

                ImageMediaInfo mediaInfo = new ImageMediaInfo();
                String url = PhotoHelper.complete(imageInfo.getPath());
                mediaInfo.setFile(url);
                dataList.add(mediaInfo);
            }
        }
        mAdapter.setData(dataList);
    }

    /**
     * Checks run in this order and each stops with a toast: network available, title not empty,
     * StringUtils.length(title) at most 30, and then either content or at least one picture
     * present.
     */
    private void doPublish() {

        if (!CommUtils.isNetworkConnected(this)) {
            toastMsg(R.string.network_error_hint2);
            return;
        }

        String title = mEtTitle.getText().toString();
        String content = mEtContent.getText().toString();
        if (StringUtils.isEmpty(title)) {
            toastMsg("请输入标题");
            return;
        }

        if (StringUtils.length(title) > 30) {
            toastMsg("请勿超出15个中文字或30个英文字");
            return;
        }

        List<ImageMediaInfo> dataList = mAdapter.getDataList();
        if (StringUtils.isEmpty(content) && (dataList == null || dataList.isEmpty())) {
            toastMsg(R.string.task_content_null);
            return;
        }

        // The user's token is sent both with each upload and with the final update call.
        final UserInfo userInfo = DataManager.getInstance().getUserInfo();

        if (dataList != null && !dataList.isEmpty()) {
            final List<TaskDetailImageInfo> finalDataList = new ArrayList<TaskDetailImageInfo>();
            final Dialog dialog = UiUtils.buildProgressDialog(this, null, "正在上传图片，请稍后...");
            final List<ImageMediaInfo> oldDataList = dataList;
            boolean sendFileFlag = false;
            for (int i = 0; i < dataList.size(); i++) {
                final ImageMediaInfo imageInfo = dataList.get(i);
                // Files starting with "http" are pictures already on the server, loaded by
                // initContentView; they are reused as existing image entries instead of being
                // uploaded. Any other file is a local path and is uploaded.
                if (imageInfo.getFile().startsWith("http")) {
                    TaskDetailImageInfo taskDetailImageInfo = getItemByPicUrl(imageInfo.getFile());
                    if (taskDetailImageInfo != null) {
                        finalDataList.add(taskDetailImageInfo);
                    }
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("token", userInfo.getToken());
                    params.put("code", "859");
                    // Each upload is keyed by the ImageMediaInfo's hashCode as a string; the
                    // request carries the token and a fixed "code" parameter, and uses
                    // mUploadOptions so the image is scaled first.
                    FileUploadManager.getInstance().uploadFile(params, "" + imageInfo.hashCode(), imageInfo.getFile(), "image/*", "https://app.kindergarten.example/apps/uploadserv", new OnUploadListener() {
                        @Override
                        public void onError(FileUploadInfo fileUploadInfo, int code, String message) {
                            Logger.d("AddTask", "upload file fail:\n" + message);
                            // An upload failure closes the shared progress dialog and shows a
                            // toast; no publish is started from this path.
                            dialog.dismiss();
                            toastMsg("图片上传失败，请重试");
                        }

                        @Override
                        public void onSuccess(FileUploadInfo fileUploadInfo, Object result) {
                            Logger.d("AddArticle", "upload file succ");
                            if (result != null && result instanceof UploadFileResponse) {
                                UploadFileResponse response = (UploadFileResponse) result;
                                PicItem picInfo = response.getBody();
                                TaskDetailImageInfo imageInfo = new TaskDetailImageInfo();
                                imageInfo.setImgName(picInfo.getPicName());
                                imageInfo.setPath(picInfo.getPicUrl());

                                finalDataList.add(imageInfo);
                            }

                            // Publishing starts once the collected list is as long as the grid's
                            // list. Each success adds one entry, so the last successful upload
                            // triggers it. Example: three pictures, one existing match and two
                            // uploads give sizes 2 and then 3, so the publish runs on the second
                            // success. Entries follow completion order, not grid order.
                            if (finalDataList.size() == oldDataList.size()) {
                                dialog.dismiss();
                                new PublishArticleTask(finalDataList).execute(userInfo.getToken(), mTaskDetailInfo.getId(), title, content);
                            }

                        }
                    }, mUploadOptions);
                    sendFileFlag = true;
                }

            }

            // No upload was started, meaning every picture was already on the server, so the
            // matched entries are published right away.
            if (!sendFileFlag) {
                dialog.dismiss();
                new PublishArticleTask(finalDataList).execute(userInfo.getToken(), mTaskDetailInfo.getId(), title, content);
            }

        } else {
            // No pictures at all: a null image list is passed to the update call.
            new PublishArticleTask(null).execute(userInfo.getToken(), mTaskDetailInfo.getId(), title, content);
        }
    }

    /**
     * Sends the edited task. execute arguments must be token, task id, title and content in that
     * order, because doInBackground reads them by position.
     */
    public class PublishArticleTask extends AsyncTask<String, Void, BaseHttpResponse> {

        /**
         * Progress dialog created in onPreExecute and dismissed in onPostExecute.
         */
        Dialog dialog;

        /**
         * Image entries to store with the task; null when the form has no pictures.
         */
        List<TaskDetailImageInfo> dataList;

        String title;

        public PublishArticleTask(List<TaskDetailImageInfo> dataList) {
            this.dataList = dataList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = UiUtils.buildProgressDialog(EditTaskActivity.this, null, "正在发布，请稍后...");
        }

        @Override
        protected BaseHttpResponse doInBackground(String... parameters) {
            String token = parameters[0];
            String taskId = parameters[1];
            title = parameters[2];
            String content = parameters[3];
            // Title, content, images and task id all go into one update request.
            return TaskApi.updateClassTask(token, title, content, dataList, taskId);
        }

        @Override
        protected void onPostExecute(BaseHttpResponse result) {
            super.onPostExecute(result);
            dialog.dismiss();
            // A null response is reported as a network error. On success the edit-succeeded
            // message is broadcast, RESULT_OK is set and the screen closes. Otherwise the server's
            // message is shown and the form stays open for another try.
            if (result == null) {
                toastNetworkErr();
            } else if (result.isSuccessful()) {
                toastMsg("修改成功");
                // 23: task changed
                MessageManager.getInstance().sendMessage(new MsgInfo(MsgConstants.CODE_TASK_EDIT_SUCC));
                setResult(RESULT_OK);
                finish();
            } else {
                toastMsg(result.getMsg());
            }
        }
    }

    /**
     * Maps a displayed full URL back to the stored image entry. Null input or input shorter than
     * 10 characters gives null. Either of two fixed host prefixes is stripped so the rest can be
     * compared with each item's path, and the first equal path wins. With no match the result is
     * null, and doPublish then leaves that picture out of the list it collects.
     */
    private TaskDetailImageInfo getItemByPicUrl(String picUrl) {
        if (picUrl == null || picUrl.length() < 10) {
            return null;
        }

        if (picUrl.startsWith("http://app.wawa.example")) {
            picUrl = picUrl.substring("http://app.wawa.example".length());
        }

        if (picUrl.startsWith("http://grow.kinderapp.example")) {
            picUrl = picUrl.substring("http://grow.kinderapp.example".length());
        }

        // Compared against the task's original image list, not the adapter's current list, so only
        // pictures that were part of the task when it was opened can match.
        List<TaskDetailImageInfo> oldItems = mTaskDetailInfo.getImgList();
        if (oldItems != null) {
            for (TaskDetailImageInfo item:oldItems) {
                if (picUrl.equals(item.getPath())) {
                    return item;
                }
            }
        }

        return null;
    }

}
