/*
 * Shows the detail of one gallery picture, with its praise state and comments, in a RecyclerView
 * driven by ImageDetailAdapter. It first shows the PicItem passed in, then reloads it from
 * PhotoApi on create and again on each retry tap. Adapter callbacks start background tasks that
 * add or delete a comment or toggle praise, each sending the user token as params[0]. Every
 * successful task updates the shared mImageMediaInfo, feeds its PicItem back to the adapter and
 * broadcasts CODE_GALLERY_UPDATE_PHOTO with that same object so other screens can refresh.
 */
package com.pritatra.wueryun.ui.photo;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.PhotoApi;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.image.ImageMediaInfo;
import com.pritatra.wueryun.data.entity.kindergarten.CommentItem;
import com.pritatra.wueryun.data.entity.kindergarten.PicItem;
import com.pritatra.wueryun.data.entity.kindergarten.PicItemResponse;
import com.pritatra.wueryun.data.entity.kindergarten.PicItemResult;
import com.pritatra.wueryun.data.entity.kindergarten.PicItemResultResponse;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.msg.MessageManager;
import com.pritatra.wueryun.global.msg.MsgConstants;
import com.pritatra.wueryun.global.msg.MsgInfo;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.photo.adapter.ImageDetailAdapter;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.util.UiUtils;
import com.pritatra.wueryun.view.LoadingView;
import com.pritatra.wueryun.view.TitleLayout;

import java.util.List;

public class ImageDetailActivity extends BaseActivity implements ImageDetailAdapter.OnImageDetailListener {

    /**
     * One key serves both the launching Intent extra and the saved-state bundle entry.
     */
    public static final String EXTRA_KEY_IMAGE_MEDIA_INFO = "image_media_info";
    public static final String EXTRA_KEY_IMAGE_COMMENT_TYPE = "image_comment_type";

    private TitleLayout mTitleLayout;
    private RecyclerView mRecyclerView;
    private LoadingView mLoadingView;
    private ImageMediaInfo mImageMediaInfo;
    private ImageDetailAdapter mAdapter;
    /**
     * Sent as the type with every new comment; nothing here changes it, so it is always "1".
     */
    private String mCommentType = "1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);

        mImageMediaInfo = getIntent().getParcelableExtra(EXTRA_KEY_IMAGE_MEDIA_INFO);
        // The saved copy takes precedence over the Intent's because tasks mutate mImageMediaInfo,
        // and those edits must survive recreation.
        if (savedInstanceState != null) {
            mImageMediaInfo = savedInstanceState.getParcelable(EXTRA_KEY_IMAGE_MEDIA_INFO);
        }

        mTitleLayout = ((TitleLayout) findViewById(R.id.TitleLayout_Title));
        mRecyclerView = ((RecyclerView) findViewById(R.id.RecyclerView));
        mLoadingView = ((LoadingView) findViewById(R.id.LoadingView));

        mAdapter = new ImageDetailAdapter(this);
        mAdapter.setListener(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);

        // Shows the passed-in item at once, before the reload returns; mImageMediaInfo must be
        // non-null here or this call throws.
        mAdapter.set(mImageMediaInfo.getPicItem());

        //标题栏
        mTitleLayout.setTitle("详情");
        mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleClick(int id) {
                // Only id 0 from the title bar is handled, and it closes the screen.
                if (id == 0) {
                    finish();
                }
            }
        });

        //重试点击
        mLoadingView.setErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPicItem();
            }
        });

        getPicItem();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current, possibly task-mutated object that onCreate restores in preference to
        // the Intent extra.
        outState.putParcelable(EXTRA_KEY_IMAGE_MEDIA_INFO, mImageMediaInfo);
    }

    @Override
    public void onAddComment(String context) {
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        new AddCommentTask(context, mCommentType).execute(userInfo.getToken());
        // Hides the keyboard as soon as the task starts, without waiting for the server result.
        hideKeyboard();
    }

    @Override
    public void onDeleteComment(String id) {
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        new DeleteCommentTask(id).execute(userInfo.getToken());
    }

    @Override
    public void onChangedPraise(boolean praise) {
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        new PraisePicTask(praise).execute(userInfo.getToken());
    }

    private void getPicItem() {
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        new LoadPicItem().execute(userInfo.getToken());
    }

    //发送更新消息
    private void sendUpdateMessage() {
        MsgInfo msgInfo = new MsgInfo(MsgConstants.CODE_GALLERY_UPDATE_PHOTO);
        msgInfo.data = mImageMediaInfo;
        MessageManager.getInstance().sendMessage(msgInfo);
    }

    //点赞／取消点赞
    class PraisePicTask extends AsyncTask<String, Void, PicItemResultResponse> {

        /**
         * True sends a set-praise request, false a cancel; it also picks the success toast.
         */
        boolean bPraise;

        public PraisePicTask(boolean praise) {
            bPraise = praise;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected PicItemResultResponse doInBackground(String... params) {
            String token = params[0];

            // Picture id and praise type are read from the shared field at background time, so
            // they reflect any reload that finished before this point.
            PicItem picItem = mImageMediaInfo.getPicItem();

            if (bPraise) {
                return PhotoApi.setPicItemPraise(token, picItem.getPicId(), picItem.getPraiseType());
            } else {
                return PhotoApi.cancelPicItemPraise(token, picItem.getPicId(), picItem.getPraiseType());
            }

        }

        @Override
        protected void onPostExecute(PicItemResultResponse res) {
            super.onPostExecute(res);
            // A null response means the request failed, and a generic network toast is shown; an
            // unsuccessful response shows the server's own message instead.
            if (res == null) {
                toastNetworkErr();
            } else if (res.isSuccessful()) {
                PicItemResult body = res.getBody();
                // A false status leaves the item unchanged and shows nothing.
                if (body.isStatus()) {
                    toastMsg(bPraise ? "点赞成功" : "取消点赞");

                    PicItem picItem = mImageMediaInfo.getPicItem();
                    PicItem picture = body.getPicture();
                    // Only the three praise fields are copied from the returned picture, so the
                    // local comment list is kept.
                    picItem.setIsPraised(picture.getIsPraised());
                    picItem.setPraiseNum(picture.getPraiseNum());
                    picItem.setPraiseNickName(picture.getPraiseNickName());

                    mAdapter.set(mImageMediaInfo.getPicItem());

                    sendUpdateMessage();
                }
            } else {
                toastMsg(res.getMsg());
            }
        }
    }

    //删除评论
    class DeleteCommentTask extends AsyncTask<String, Void, PicItemResultResponse> {

        private Dialog dialog;
        private String commentId;

        public DeleteCommentTask(String id) {
            commentId = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog built here is dismissed in onPostExecute on every outcome.
            dialog = UiUtils.buildProgressDialog(ImageDetailActivity.this, null, "正在删除评论，请稍后...");
        }

        @Override
        protected PicItemResultResponse doInBackground(String... params) {
            String token = params[0];
            return PhotoApi.deletePicItemComment(token, commentId);
        }

        @Override
        protected void onPostExecute(PicItemResultResponse res) {
            super.onPostExecute(res);
            dialog.dismiss();
            if (res == null) {
                toastNetworkErr();
            } else if (res.isSuccessful()) {
                PicItemResult body = res.getBody();
                if (body.isStatus()) {
                    toastMsg("删除成功!");

                    PicItem picItem = body.getPicture();
                    // With no picture in the reply, the comment is removed locally by id, with
                    // commentId parsed as an integer. The break right after remove stops the
                    // for-each from stepping on with the changed list, which would throw
                    // ConcurrentModificationException.
                    if (picItem == null) {
                        List<CommentItem> list = mImageMediaInfo.getPicItem().getList();
                        for (CommentItem item : list) {
                            if (item.getId() == Integer.valueOf(commentId)) {
                                mImageMediaInfo.getPicItem().getList().remove(item);
                                break;
                            }
                        }
                    } else {
                        // When the server returns a picture, it replaces the whole local item,
                        // comments and praise alike.
                        mImageMediaInfo.setPicItem(body.getPicture());
                    }

                    mAdapter.set(mImageMediaInfo.getPicItem());

                    sendUpdateMessage();

                } else {
                    toastMsg("删除失败!");
                }
            } else {
                toastMsg(res.getMsg());
            }
        }
    }

    //添加评论
    class AddCommentTask extends AsyncTask<String, Void, PicItemResultResponse> {

        private Dialog dialog;
        private String context;
        private String commentType;

        public AddCommentTask(String context, String type) {
            this.context = context;
            this.commentType = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = UiUtils.buildProgressDialog(ImageDetailActivity.this, null, "正在提交评论，请稍后...");
        }

        @Override
        protected PicItemResultResponse doInBackground(String... params) {
            String token = params[0];
            // The picture id comes from the shared item at background time; commentType holds the
            // value captured when the task was built.
            return PhotoApi.addPicItemComment(token, mImageMediaInfo.getPicItem().getPicId(), null, context, commentType);
        }

        @Override
        protected void onPostExecute(PicItemResultResponse res) {
            super.onPostExecute(res);
            dialog.dismiss();
            if (res == null) {
                toastNetworkErr();
            } else if (res.isSuccessful()) {
                PicItemResult body = res.getBody();
                if (body.isStatus()) {
                    toastMsg("评论成功!");

                    PicItem picItem = body.getPicture();
                    // Only the comment list is taken from the reply; if it carries no picture, the
                    // old item stays and the adapter is still refreshed.
                    if (picItem != null) {
                        mImageMediaInfo.getPicItem().setList(picItem.getList());
                    }


                    mAdapter.set(mImageMediaInfo.getPicItem());

                    sendUpdateMessage();

                } else {
                    toastMsg("评论失败!");
                }
            } else {
                toastMsg(res.getMsg());
            }
        }
    }

    /**
     * Fetches a fresh PicItem for the current picture id and praise type, showing loading,
     * no-network or error states in mLoadingView.
     */
    class LoadPicItem extends AsyncTask<String, Void, PicItemResponse> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading view is made visible again on a retry, because a previous success set it
            // to GONE.
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showLoading();
        }

        @Override
        protected PicItemResponse doInBackground(String... params) {
            String token = params[0];
            PicItem picItem = mImageMediaInfo.getPicItem();
            return PhotoApi.getPicItemInfo(token, picItem.getPicId(), picItem.getPraiseType());
        }

        @Override
        protected void onPostExecute(PicItemResponse res) {
            super.onPostExecute(res);
            if (res == null) {
                // A null response shows the no-network view, whose click listener set in onCreate
                // retries the load.
                mLoadingView.showNoNetwork();
            } else if (res.isSuccessful()) {
                PicItem picItem = res.getPicture();
                PicItem tmpItem = mImageMediaInfo.getPicItem();
                // The reply may omit praise type, but later praise and reload calls send it. For
                // example, a local type of "2" and a reply with null is stored as "2", not null.
                if (picItem != null && picItem.getPraiseType() == null && tmpItem != null) {
                    picItem.setPraiseType(tmpItem.getPraiseType());
                }
                // A null picture keeps the old item, yet the view still hides loading and
                // broadcasts an update.
                if (picItem != null) {
                    mImageMediaInfo.setPicItem(picItem);
                }
                mAdapter.set(mImageMediaInfo.getPicItem());
                mLoadingView.setVisibility(View.GONE);

                sendUpdateMessage();

            } else {
                // A non-empty server message is shown as data error text; otherwise the generic
                // error view appears.
                if (!StringUtils.isEmpty(res.getMsg())) {
                    mLoadingView.showDataError(res.getMsg());
                } else {
                    mLoadingView.showErrorView();
                }
            }
        }
    }

}
