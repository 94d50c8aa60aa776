/*
 * Loads an existing article's detail from the server, fills an editable title, an emoji-capable
 * content field and a picture grid with it, and lets the user publish the edited article again.
 * onCreate reads the type, column/class id and article item, then initViews starts
 * GetArticleDetailTask; on success it stores mDetailInfo, shows the "发布" label and fills the
 * views. Tapping that label asks for confirmation, then doPublish validates input, uploads local
 * images, maps remote ones back to their PicItem and runs PublishArticleTask. mType picks which
 * API each step calls.
 */
package com.pritatra.wueryun.ui.column.article;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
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
import com.pritatra.wueryun.api.ClassApi;
import com.pritatra.wueryun.api.HomeApi;
import com.pritatra.wueryun.api.KindergartenApi;
import com.pritatra.wueryun.api.PhotoHelper;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.image.ImageMediaInfo;
import com.pritatra.wueryun.data.entity.image.UploadFileResponse;
import com.pritatra.wueryun.data.entity.kindergarten.ArticleDetailInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ArticleDetailResponse;
import com.pritatra.wueryun.data.entity.kindergarten.ArticleInfo;
import com.pritatra.wueryun.data.entity.kindergarten.PicItem;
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
import com.pritatra.wueryun.view.LoadingView;
import com.pritatra.wueryun.view.TitleLayout;
import com.pritatra.wueryun.view.chat.EmojiEditText;
import com.pritatra.wueryun.view.chat.EmojiView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 编辑文章界面
 */
public class EditArticleActivity extends BaseActivity implements View.OnClickListener, MessageManager.OnMessageListener {

    /**
     * The same three keys are used for the intent extras and for saved state, so onCreate and
     * onSaveInstanceState read and write matching entries.
     */
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_KEY_ARTICLE_ITEM = "article_item";
    public static final String EXTRA_COLUMN_OR_CLASS_ID = "column_class_id";

    private TitleLayout mTitleLayout;

    private HeaderGridView mGridView;

    private View mHeadView;

    private EditText mEtTitle;
    private EmojiEditText mEtContent;

    private EmojiView mEmojiView;

    private LoadingView mLoadingView;

    private AddPictureAdapter mAdapter;

    /**
     * Built once in onCreate and passed to every upload; its ImagePreProcessor is set up with the
     * own cache directory and the maximum upload width and height.
     */
    private UploadOptions mUploadOptions;

    /**
     * 类型:1-园所，2-班级动态，3-话题，4-学校详情
     */
    private int mType;
    /**
     * Sent as the columnId, classId or schId upload parameter depending on mType; for type 4 it
     * also replaces the article id when fetching and saving.
     */
    private String mColumnOrClassId;
    /**
     * initViews, the retry listener and doPublish all dereference it for the title and article id,
     * so the activity needs it from the intent or saved state.
     */
    private ArticleInfo mArticleItem;

    /**
     * Null until GetArticleDetailTask succeeds; the publish label does nothing while it is null,
     * and getPicItemByPicUrl reads its picture list.
     */
    private ArticleDetailInfo mDetailInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_article);

        // Falls back to type 1 when the intent has no type extra.
        mType = getIntent().getIntExtra(EXTRA_TYPE, 1);
        mColumnOrClassId = getIntent().getStringExtra(EXTRA_COLUMN_OR_CLASS_ID);
        mArticleItem = getIntent().getParcelableExtra(EXTRA_KEY_ARTICLE_ITEM);

        // Saved state overrides the intent values so a recreated activity edits the same target;
        // onSaveInstanceState writes all three keys.
        if(savedInstanceState != null) {
            mType = savedInstanceState.getInt(EXTRA_TYPE);
            mColumnOrClassId = savedInstanceState.getString(EXTRA_COLUMN_OR_CLASS_ID);
            mArticleItem = savedInstanceState.getParcelable(EXTRA_KEY_ARTICLE_ITEM);
        }

        mUploadOptions = new UploadOptions.Builder()
                .setPreProcessor(new ImagePreProcessor(StorageUtils.getOwnCacheDirectory(this, AppConfig.IMAGE_CACHE_PATH), Constants.MAX_UPLOAD_IMAGE_WIDTH, Constants.MAX_UPLOAD_IMAGE_HEIGHT))
                .build();

        // findViews must run before initViews, which wires listeners on the views it finds; mType
        // is already set here, so the type-4 title filter applies.
        findViews();
        initViews();

        // Receives CODE_DELETE_IMAGE messages for the grid; it is unregistered again in onDestroy.
        MessageManager.getInstance().registerListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_TYPE, mType);
        outState.putString(EXTRA_COLUMN_OR_CLASS_ID, mColumnOrClassId);
        outState.putParcelable(EXTRA_KEY_ARTICLE_ITEM, mArticleItem);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageManager.getInstance().unRegisterListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == AddPictureAdapter.REQ_CODE_ADD_PICTURE && resultCode == RESULT_OK) {
            // The picker returns its whole selection under "image_list"; a missing or empty array
            // leaves the grid unchanged.
            Parcelable[] result = data.getParcelableArrayExtra("image_list");
            if(result == null || result.length <= 0) {
                return;
            }
            
            List<ImageMediaInfo> infoList = mAdapter.getDataList();
            // A single result with an empty id is treated as one newly taken picture and just
            // appended, without pruning the rest of the list.
            if(result.length == 1 && StringUtils.isEmpty(((ImageMediaInfo)result[0]).getId())) {
                infoList.add((ImageMediaInfo)result[0]);
                mAdapter.setData(infoList);
            } else {
                //把新增的图片加到list中
                for(int i = 0; i < result.length; i++) {
                    ImageMediaInfo newAdd = (ImageMediaInfo)result[i];
                    boolean inList = false;
                    for(ImageMediaInfo info : infoList) {
                        if(!StringUtils.isEmpty(info.getId()) && info.getId().equals(newAdd.getId())) {
                            inList = true;
                            break;
                        }
                    }
                    if(!inList) {
                        infoList.add(newAdd);
                    }
                }

                //把不需要的图片删除
                Iterator<ImageMediaInfo> iterator = infoList.iterator();
                while(iterator.hasNext()) {
                    ImageMediaInfo item = iterator.next();
                    if(!StringUtils.isEmpty(item.getId())) {
                        boolean inResult = false;
                        for(int i = 0; i < result.length; i++) {
                            ImageMediaInfo newAdd = (ImageMediaInfo)result[i];
                            if(item.getId().equals(newAdd.getId())) {
                                inResult = true;
                                break;
                            }
                        }
                        if(!inResult) {
                            iterator.remove();
                        }
                    }
                }

                mAdapter.setData(infoList);
            }
        }
    }
        
    private void findViews() {
        mTitleLayout  = findViewById(R.id.TitleLayout_Title);
        mGridView = findViewById(R.id.HeaderGridView);

        // Inflated without a parent; it holds the title, content and emoji button and is attached
        // to the grid as a header in initViews.
        mHeadView = getLayoutInflater().inflate(R.layout.layout_add_article, null);
        mEtTitle = mHeadView.findViewById(R.id.EditText_Article_Title);
        mEtContent = mHeadView.findViewById(R.id.EditText_Article_Content);
        mEmojiView = findViewById(R.id.EmojiView_Article);

        // Only type 4 limits typing, to 40 characters; other types get no input filter and rely on
        // the length check in doPublish.
        if(mType == 4) {
            InputFilter[] as = {new InputFilter.LengthFilter(40)};
            mEtTitle.setFilters(as);
        }

    }

    private void initViews() {
        mTitleLayout.setLeftLabel("取消");
        mTitleLayout.hideLeftTitleIcon();
        // Shows the passed article's title until the detail has loaded.
        mTitleLayout.setTitle(mArticleItem.getArticleTitle());
        mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleClick(int id) {
                // Id 0 is the left "取消" label, which just closes; id 1 is the right label, which
                // is only set once the detail has loaded.
                if(id == 0) {
                    finish();
                } else if(id == 1) {
                    // Publishing needs mDetailInfo to map remote pictures, so the click is ignored
                    // until the detail arrives.
                    if (mDetailInfo != null) {
                        // doPublish runs only after the user confirms the warning about lost
                        // formatting; the "取消" button has no listener.
                        UiUtils.buildAlertDialog(EditArticleActivity.this, null, "在手机编辑后，文章可能丢失原有的格式和字体特性，确认编辑吗？", "取消", null, "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doPublish();
                            }
                        });
                    }
                }
            }
        });

        mLoadingView = findViewById(R.id.LoadingView);

        mHeadView.findViewById(R.id.ImageView_Article_Emoji).setOnClickListener(this);

        mEmojiView.setEditText(mEtContent);

        mEtTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //获取焦点时，隐藏表情
                if (hasFocus) {
                    mEmojiView.setVisibility(View.GONE);
                }
            }
        });
        // Returning false lets the EditText still handle the touch itself, so focus and cursor
        // placement work as usual.
        mEtContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    //点击输入框时，如果表情是显示的，隐藏并弹出键盘
                    if(mEmojiView.getVisibility() == View.VISIBLE){
                        mEmojiView.setVisibility(View.GONE);
                        showKeyboard();
                    }
                }
                return false;
            }
        });
        mEtTitle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    if(mEmojiView.getVisibility() == View.VISIBLE){
                        mEmojiView.setVisibility(View.GONE);
                        showKeyboard();
                    }
                }
                return false;
            }
        });

        // Retry after a load error sends the same detail request again with the current user's
        // token.
        mLoadingView.setErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo userInfo = DataManager.getInstance().getUserInfo();
                new GetArticleDetailTask().execute(userInfo.getToken(), mArticleItem.getArticleId() + "");
            }
        });

        // Added before setAdapter, with false so the header row is not selectable.
        mGridView.addHeaderView(mHeadView, null, false);
        mAdapter = new AddPictureAdapter(this);
        mGridView.setAdapter(mAdapter);

        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        new GetArticleDetailTask().execute(userInfo.getToken(), mArticleItem.getArticleId() + "");
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ImageView_Article_Emoji:
            //点击表情时，如果当前是显示的，则隐藏；否则就隐藏键盘，显示表情
            if (mEmojiView.getVisibility() == View.VISIBLE) {
                mEmojiView.setVisibility(View.GONE);
            } else {
                hideKeyboard();
                mEmojiView.setVisibility(View.VISIBLE);
            }

            break;
        default:
            break;
        }
    }

    @Override
    public void handleMessage(MsgInfo msg) {
        // Only CODE_DELETE_IMAGE is handled; a null payload is ignored.
        if(msg.code == MsgConstants.CODE_DELETE_IMAGE) {
            ImageMediaInfo info = (ImageMediaInfo)msg.data;
            if(info != null) {
                mAdapter.deleteImage(info);
            }
        }
    }

    private void initContentView() {
        // Runs only after mDetailInfo is set by a successful detail load.
        mEtTitle.setText(mDetailInfo.getTitle());
        String content = mDetailInfo.getContent();
        if(content != null) {
            // The server content is HTML rendered via Html.fromHtml; doPublish later sends
            // getText().toString(), which is the plain text without markup.
            mEtContent.setText(Html.fromHtml(content));
        }

        // Each server picture becomes an ImageMediaInfo with no id and the URL from
        // PhotoHelper.complete as its file; doPublish treats files starting with "http" as already
        // on the server.
        List<ImageMediaInfo> infoList = new ArrayList<>();
        List<PicItem> picItems = mDetailInfo.getPics();
        if(picItems != null && !picItems.isEmpty()) {
            for(PicItem item : picItems) {
                ImageMediaInfo info = new ImageMediaInfo();
                info.setFile(PhotoHelper.complete(item.getPicUrl()));
                infoList.add(info);
            }
        }
        // setData replaces the whole grid list with the server pictures.
        mAdapter.setData(infoList);
    }

    private void doPublish() {
        // Checks run in order and the first failure shows a toast and stops: network, empty title,
        // title length, empty content.
        if(!CommUtils.isNetworkConnected(EditArticleActivity.this)) {
            toastMsg(R.string.network_error_hint2);
            return;
        }
        final String title = mEtTitle.getText().toString();
        final String content = mEtContent.getText().toString();
        if(StringUtils.isEmpty(title)) {
            toastMsg("请输入标题");
            return;
        }
        // Type 4 allows a title of up to 40 and other types up to 20, as counted by
        // StringUtils.length.
        if(mType == 4) {
            if(StringUtils.length(title) > 40) {
                toastMsg("请勿超出20个中文字或40个英文字");
                return;
            }
        } else {
            if(StringUtils.length(title) > 20) {
                toastMsg("请勿超出10个中文字或20个英文字");
                return;
            }
        }
        if(StringUtils.isEmpty(content)) {
            toastMsg("请填写正文部分");
            return;
        }

        List<ImageMediaInfo> imageMediaInfoList = mAdapter.getDataList();
        final UserInfo userInfo = DataManager.getInstance().getUserInfo();

        // With no pictures the article is published at once, with a null picture list.
        if(imageMediaInfoList == null || imageMediaInfoList.isEmpty()) {
            new PublishArticleTask(null).execute(userInfo.getToken(), mArticleItem.getArticleId() + "", title, content);
            return;
        }

        // Records whether any upload callback will publish; without it a list of only remote
        // pictures would never publish.
        boolean needUpload = false;
        final List<PicItem> dataList = new ArrayList<>();
        // One progress dialog is shared by all uploads; it is dismissed on the first error or when
        // the last picture has been collected.
        final Dialog dialog = UiUtils.buildProgressDialog(EditArticleActivity.this, null, "正在上传图片，请稍后...");
        for(final ImageMediaInfo info : imageMediaInfoList) {
            // Remote files are mapped back to the PicItem from the loaded detail; if none matches,
            // that picture is left out of dataList.
            if(info.getFile().startsWith("http")) {
                PicItem picItem = getPicItemByPicUrl(info.getFile());
                if(picItem != null) {
                    dataList.add(picItem);
                }
            } else {
                // The type picks the code and the id key; types 2 and 3 send the same parameters,
                // and a type outside 1 to 4 sends only the token.
                Map<String, String> params = new HashMap<>();
                params.put("token", userInfo.getToken());
                if(mType == 1) {
                    params.put("code", "329");
                    params.put("columnId", mColumnOrClassId);
                } else if(mType == 2) {
                    params.put("code", "349");
                    params.put("classId", mColumnOrClassId);
                } else if(mType == 3) {
                    params.put("code", "349");
                    params.put("classId", mColumnOrClassId);
                } else if(mType == 4) {
                    params.put("code", "967");
                    params.put("schId", mColumnOrClassId);
                }
                // Each local file is uploaded under its hashCode as a string key, and each success
                // callback adds its result to the shared dataList.
                FileUploadManager.getInstance().uploadFile(params, info.hashCode() + "", info.getFile(), "image/*",
                        "https://app.kindergarten.example/apps/uploadserv", new OnUploadListener() {
                    @Override
                    public void onError(FileUploadInfo fileUploadInfo, int errorCode, String errorMsg) {
                        Logger.d("AddArticle", "upload file fail:\n" + errorMsg);
                        dialog.dismiss();
                        toastMsg("图片上传失败，请重试");
                    }

                    @Override
                    public void onSuccess(FileUploadInfo fileUploadInfo, Object result) {
                        Logger.d("AddArticle", "upload file succ");
                        // A success whose result is not an UploadFileResponse adds nothing to
                        // dataList.
                        if (result != null && result instanceof UploadFileResponse) {
                            PicItem picItem = ((UploadFileResponse) result).getBody();
                            dataList.add(picItem);
                        }
                        // Publishes once the collected count equals the grid count; e.g. one
                        // matched remote picture plus two uploads reaches 3 of 3 on the second
                        // upload success.
                        if (dataList.size() == imageMediaInfoList.size()) {
                            dialog.dismiss();
                            new PublishArticleTask(dataList).execute(userInfo.getToken(), mArticleItem.getArticleId() + "", title, content);
                        }
                    }
                }, mUploadOptions);
                needUpload = true;
            }
        }
        // Every picture was remote, so nothing is uploading and the dialog can close before
        // publishing directly.
        if(!needUpload) {
            dialog.dismiss();
            new PublishArticleTask(dataList).execute(userInfo.getToken(), mArticleItem.getArticleId() + "", title, content);
        }
    }

    private PicItem getPicItemByPicUrl(String picUrl) {
        // Returns null for null input, for a URL shorter than 10 characters, or when no picture
        // matches.
        if(picUrl == null || picUrl.length() < 10) {
            return null;
        }

        // Strips either of two fixed host prefixes so the remaining path can be compared exactly
        // with each PicItem's picUrl from the detail.
        if(picUrl.startsWith("http://app.wawa.example")) {
            picUrl = picUrl.substring("http://app.wawa.example".length());
        }
        if(picUrl.startsWith("http://grow.kindergarten.example")) {
            picUrl = picUrl.substring("http://grow.kindergarten.example".length());
        }

        List<PicItem> picItems = mDetailInfo.getPics();
        if(picItems != null) {
            for(PicItem item : picItems) {
                if(item.getPicUrl().equals(picUrl)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Params are token, article id, title and content in that order; the title is kept in a field
     * so onPostExecute can broadcast it.
     */
    public class PublishArticleTask extends AsyncTask<String, Void, BaseHttpResponse> {

        Dialog dialog;
        String title;

        List<PicItem> dataList;

        public PublishArticleTask(List<PicItem> dataList) {
            this.dataList = dataList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created on the UI thread before the background work starts and closed
            // in onPostExecute.
            dialog = UiUtils.buildProgressDialog(EditArticleActivity.this, null, "正在发布，请稍后...");
        }

        @Override
        protected BaseHttpResponse doInBackground(String... params) {
            String token = params[0];
            String articleId = params[1];
            title = params[2];
            String content = params[3];

            // Type 4 saves by mColumnOrClassId instead of the article id; any other type returns
            // null, which onPostExecute reports as a network error.
            if(mType == 1) {
                return KindergartenApi.saveArticle(token, articleId, title, content, dataList);
            } else if(mType == 2) {
                return ClassApi.saveClassNews(token, articleId, title, content, dataList);
            } else if(mType == 3) {
                return ClassApi.saveTopic(token, articleId, title, content, dataList);
            } else if(mType == 4) {
                return HomeApi.saveSchoolDetail(token, mColumnOrClassId, title, content, dataList);
            }
            return null;
        }

        @Override
        protected void onPostExecute(BaseHttpResponse response) {
            super.onPostExecute(response);
            dialog.dismiss();
            if (response == null) {
                toastNetworkErr();
            } else if(response.isSuccessful()) {
                toastMsg("发布成功");
                // On success the new title is broadcast with CODE_ARTICLE_EDIT_SUCC to registered
                // listeners before the screen closes.
                MsgInfo msgInfo = new MsgInfo(MsgConstants.CODE_ARTICLE_EDIT_SUCC);
                msgInfo.data = title;
                MessageManager.getInstance().sendMessage(msgInfo);
                finish();
            } else {
                // A failed save shows the server's own message and keeps the screen open.
                toastMsg(response.getMsg());
            }
        }
    }

    /**
     * Params are token and article id; the grid is hidden and the loading view shown while the
     * request runs.
     */
    public class GetArticleDetailTask extends AsyncTask<String, Void, ArticleDetailResponse> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mGridView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showLoading();
        }

        @Override
        protected ArticleDetailResponse doInBackground(String... params) {
            String token = params[0];
            String articleId = params[1];

            // Type 4 fetches by mColumnOrClassId and ignores the article id; any other type
            // returns null.
            if(mType == 1) {
                return KindergartenApi.getArticleDetail(token, articleId);
            } else if(mType == 2) {
                return ClassApi.getClassNewsDetail(token, articleId);
            } else if(mType == 3) {
                return ClassApi.getTopicDetail(token, articleId);
            } else if(mType == 4) {
                return HomeApi.getSchoolDetail(token, mColumnOrClassId);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArticleDetailResponse response) {
            super.onPostExecute(response);
            // Null means no response and shows a connection error, from which the retry listener
            // set in initViews can reload.
            if (response == null) {
                mLoadingView.showServerConnectError();
            } else if(response.isSuccessful()) {
                mLoadingView.setVisibility(View.GONE);
                mGridView.setVisibility(View.VISIBLE);
                // Stored before initContentView, which reads it, and before the publish label
                // appears.
                mDetailInfo = response.getBody();

                mTitleLayout.setRightLabel("发布");
                initContentView();
            } else {
                mLoadingView.showDataError(response.getMsg());
            }
        }
    }
}
