/*
 * Shows the comments of one task in a paged, pull-to-refresh list and lets the user post new
 * comments, with an emoji panel that takes turns with the soft keyboard. The task id and a manage
 * flag arrive as intent extras and are kept across recreation through the saved instance state.
 * Three background tasks do the network work. Loading fetches a page and either replaces or
 * appends adapter data. Posting and deleting each post a TaskAddCommentEvent on the shared bus and
 * then reload from the first page. Paging uses the id of the last loaded comment, saved through
 * AccountKeeper after each non-empty load and read back for the next "load more" request.
 */
package com.pritatra.wueryun.ui.secondphase.task;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.TaskApi;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.task.TaskCommentInfo;
import com.pritatra.wueryun.data.entity.task.TaskCommentResponse;
import com.pritatra.wueryun.data.entity.task.TaskCommentWrapper;
import com.pritatra.wueryun.data.sp.AccountKeeper;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.event.TaskAddCommentEvent;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.secondphase.task.adapter.TaskCommentAdapter;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.view.LoadingView;
import com.pritatra.wueryun.view.SlideRefreshLayout;
import com.pritatra.wueryun.view.TitleLayout;
import com.pritatra.wueryun.view.chat.EmojiEditText;
import com.pritatra.wueryun.view.chat.EmojiView;

import java.util.List;

public class TaskCommentActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * These keys name the intent extras and are also the bundle keys used in onSaveInstanceState.
     */
    public static final String EXTRA_KEY_TASK_ID = "task_id";
    public static final String EXTRA_KEY_CLASS_CANMANAGE = "class_canManage";

    private static final String TAG = "TaskCommentActivity";
    /**
     * Kept as a string because it is passed as an AsyncTask string parameter; it is parsed back to
     * a number when deciding whether more pages remain.
     */
    private static final String PAGE_SIZE = "10";

    private TitleLayout mTitleLayout;
    private ListView mListView;
    private LoadingView mLoadingView;
    private SlideRefreshLayout mSlideRefreshLayout;
    private EmojiEditText mEtContent;
    private EmojiView mEmojiView;
    private Button mBtnSend;
    private ImageButton mImgEmoji;

    private LoadCommentListTask mLoadCommentListTask;
    private TaskCommentAdapter mAdapter;
    /**
     * Set after a successful post and cleared by the next first-page load, which then scrolls the
     * list to its first row.
     */
    private boolean mSelectAfterLoad;

    private String mTaskId;
    private String mClassCanManage; //是否有管理权限

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_comment);

        mTaskId = getIntent().getStringExtra(EXTRA_KEY_TASK_ID);
        mClassCanManage = getIntent().getStringExtra(EXTRA_KEY_CLASS_CANMANAGE);
        // When the activity is recreated, the saved values replace the ones just read from the
        // intent.
        if (savedInstanceState != null) {
            mTaskId = savedInstanceState.getString(EXTRA_KEY_TASK_ID);
            mClassCanManage = savedInstanceState.getString(EXTRA_KEY_CLASS_CANMANAGE);
        }

        findViews();
        initViews();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_KEY_TASK_ID,mTaskId);
        outState.putString(EXTRA_KEY_CLASS_CANMANAGE,mClassCanManage);
    }

    /**
     * 检测用户权限
     */
    private boolean checkUserAuthority () {
        // Only the exact string "1" grants management. A null extra, "0" or any other value
        // returns false, so long-press deletion stays unavailable.
        if (mClassCanManage==null) {
            return false;
        }
        if ("1".equals(mClassCanManage)) {
            return true;
        }
        return false;
    }

    private void findViews() {
        mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
        mListView = (ListView) findViewById(R.id.ListView_Comment_List);
        mSlideRefreshLayout = (SlideRefreshLayout) findViewById(R.id.SwipeRefreshLayout);
        mLoadingView = (LoadingView) findViewById(R.id.LoadingView);
        mEtContent = (EmojiEditText) findViewById(R.id.EditText_Chat_Emoji);
        mImgEmoji = (ImageButton) findViewById(R.id.ImageButton_Chat_Emoji);
        mEmojiView = (EmojiView) findViewById(R.id.EmojiView_Chat);
        mBtnSend = (Button) findViewById(R.id.Button_Chat_Send);

    }

    private void initViews() {
        mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleClick(int position) {
                if (position == 0)
                {
                    finish();
                }
            }
        });

        mTitleLayout.setTitle(R.string.task_comment);
        mImgEmoji.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
        mEmojiView.setEditText(mEtContent);
        mEtContent.setOnClickListener(this);
        // Returns false so the edit text still handles the touch itself. On finger lift an open
        // emoji panel is closed and the keyboard shown instead, so the two never stay open
        // together.
        mEtContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mEmojiView.getVisibility() == View.VISIBLE) {
                        mEmojiView.setVisibility(View.GONE);
                        showKeyboard();
                    }
                }
                return false;
            }
        });

        mAdapter = new TaskCommentAdapter(this);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, long id) {
                // Without permission no dialog appears, but the long click is still consumed by
                // returning true.
                if (checkUserAuthority()==true) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TaskCommentActivity.this);
                    builder.setItems(R.array.addr_edit_arr, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The comment is looked up when a dialog entry is chosen, using the
                            // position captured at long-press time, and deleted by its id with the
                            // current user's token.
                            TaskCommentInfo entity = (TaskCommentInfo) parent.getItemAtPosition(position);
                            UserInfo userInfo = DataManager.getInstance().getUserInfo();
                            new DeleteCommentTask().execute(userInfo.getToken(),entity.getId());
                        }
                    });
                    builder.setCancelable(true);
                    Dialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
                return true;
            }
        });

        // The first page is requested as soon as the views are set up; the listeners below handle
        // later refreshes and further pages.
        mSlideRefreshLayout.setLoading(true);
        loadCommentList(true);
        mSlideRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh resets the layout's loading state and restarts from the first
                // page, while the load listener asks for the page after the last saved id.
                mSlideRefreshLayout.initLoadingState();
                loadCommentList(true);
            }
        });
        mSlideRefreshLayout.setOnLoadListener(new SlideRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                loadCommentList(false);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // The emoji button toggles the panel. Before showing it, the keyboard is hidden and focus
        // is put back in the edit text, so picked emoji land there.
        if (v.getId() == R.id.ImageButton_Chat_Emoji) {
            if ( mEmojiView.getVisibility() == View.VISIBLE ) {
                mEmojiView.setVisibility(View.GONE);
                showKeyboard();
            } else {
                hideKeyboard();
                mEmojiView.setVisibility(View.VISIBLE);
                mEtContent.requestFocus();
            }
        } else if ( v.getId() == R.id.Button_Chat_Send ) {
            sendComment();
        }
    }

    private void sendComment() {
        String content = mEtContent.getText().toString();
        // Blank input is refused with a toast and nothing is sent. The argument order token, task
        // id, content matches what SubmitComment reads.
        if (StringUtils.isEmpty(content)) {
            toastMsg(R.string.comment_content_null);
            return;
        }
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        new SubmitComment().execute(userInfo.getToken(), mTaskId, content);
    }

    private void loadCommentList(boolean isFirst) {
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        // The saved start id is read on every call but only used for a "load more" request.
        String startId = AccountKeeper.getTaskCommentStartId(this);
        mLoadCommentListTask = new LoadCommentListTask();
        // A first load or refresh sends kind "1" with a null start id. Otherwise it sends kind "2"
        // with the id of the last comment already loaded.
        if (isFirst) {
            //首次加载或刷新时从头加载
            mLoadCommentListTask.execute(userInfo.getToken(), "1", PAGE_SIZE,null);
        } else {
            mLoadCommentListTask.execute(userInfo.getToken(), "2", PAGE_SIZE, startId);
        }
    }

    /**
     * 提交评论
     */
    class SubmitComment extends AsyncTask<String, Void, BaseHttpResponse>
    {
        @Override
        protected BaseHttpResponse doInBackground(String... params)
        {
            // The parameters are the token, the task id and the comment text, in that order.
            return TaskApi.addTaskComment(params[0],params[1], params[2]);
        }

        @Override
        protected void onPostExecute(BaseHttpResponse result)
        {
            super.onPostExecute(result);
            if (null == result) {
                toastNetworkErr();
                return;
            }
            if (result.isSuccessful()) {
                // Other screens are told a comment was added. Then the input is cleared and the
                // first page reloaded with a scroll to the top.
                DataManager.getInstance().getBus().post(new TaskAddCommentEvent());
                mEtContent.setText("");
                mSelectAfterLoad = true;
                loadCommentList(true);
            } else {
                toastMsg(result.getMsg());
            }
        }
    }

    /**
     * 删除评论
     */
    class DeleteCommentTask extends AsyncTask<String, Void, BaseHttpResponse> {

        @Override
        protected BaseHttpResponse doInBackground(String... params) {
            return TaskApi.deleteComment(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(BaseHttpResponse result) {
            super.onPostExecute(result);
            if (null == result) {
                toastNetworkErr();
                return;
            }
            if (result.isSuccessful()) {
                toastMsg("删除成功");
                // The same event type as for adding is posted, so listeners refresh on deletions
                // too.
                DataManager.getInstance().getBus().post(new TaskAddCommentEvent());
                loadCommentList(true);
            } else {
                toastMsg(result.getMsg());
            }
        }
    }

    /**
     * 加载评论列表
     */
    class LoadCommentListTask extends AsyncTask<String, Void, TaskCommentResponse> {

        /**
         * Set from the parameters in doInBackground and read again in onPostExecute to choose
         * between replacing and appending the list.
         */
        private String kind;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The empty-list view is hidden at the start of every load and shown again only when
            // the result leaves the adapter empty.
            mLoadingView.setVisibility(View.GONE);
        }

        @Override
        protected TaskCommentResponse doInBackground(String... params) {
            String token = params[0];
            kind = params[1];
            String pageSize = params[2];
            String startId = params[3];
            // The task id comes from the activity rather than the parameters, and the fifth
            // argument is passed as null.
            return TaskApi.getTaskCommentList(token, mTaskId, kind, startId,
                    null, pageSize);
        }

        @Override
        protected void onPostExecute(TaskCommentResponse result) {
            super.onPostExecute(result);
            // The refresh spinner is stopped before the result is inspected, so it ends on
            // success, on error and on a null result alike.
            if (mSlideRefreshLayout.isRefreshing()) {
                mSlideRefreshLayout.setRefreshing(false);
            }
            mSlideRefreshLayout.initLoadingState();
            mSlideRefreshLayout.setVisibility(View.VISIBLE);
            // A null result is treated as a network failure and shows the network error text in
            // the refresh layout.
            if (null == result) {
                mSlideRefreshLayout.setLoading(false);
                mSlideRefreshLayout.showLoadingErrorInfo(getString(R.string.network_err_info));
                return;
            }

            if (result.isSuccessful()) {
                TaskCommentWrapper recordWrapper = result.getBody();
                // A successful response with no body stops here, leaving the current list
                // unchanged.
                if (null == recordWrapper) {
                    return;
                }
                List<TaskCommentInfo> data =  recordWrapper.getHomeworkCommentList();

                //保存startId
                if (data != null && data.size() > 0) {
                    // The last item's id becomes the start id for the next page. An empty or null
                    // page keeps the previously saved id.
                    String startId = data.get(data.size() - 1).getId();
                    AccountKeeper.saveTaskCommentStartId(TaskCommentActivity.this, startId);
                }
                //kind=1时为下拉刷新
                if ("1".equals(kind)) {
                    // Kind "1" replaces the whole list; any other kind appends the new page to
                    // what is shown.
                    mAdapter.setData(data);
                    // Newest comments come first, so a reload after posting shows the new one at the top.
                    if (mSelectAfterLoad) {
                        mSelectAfterLoad = false;
                        mListView.setSelection(0);
                    }
                } else {
                    mAdapter.addData(data);
                }
                // Checked after the replace or append, so the "暂无内容" view appears only when the
                // list holds no comments at all.
                if (mAdapter.getCount() == 0) {
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.showErrorView();
                    mLoadingView.setErrorInfo("暂无内容", "");
                }
                // With a page size of 10, a page of 7 items or a null list marks loading as
                // complete. A full page of 10 keeps "load more" enabled, and a later page of 0
                // then ends it.
                if (null==data || data.size() < Integer.parseInt(PAGE_SIZE)) {
                    mSlideRefreshLayout.setLoadComplete();
                }
            } else {
                // A failed response shows the server's message in the refresh layout instead of
                // changing the list.
                mSlideRefreshLayout.setLoading(false);
                mSlideRefreshLayout.showLoadingErrorInfo(result.getMsg());
            }
        }
    }
}
