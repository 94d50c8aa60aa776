/*
 * Shows one homework task: its text, a source label, the comment count and its images, in a
 * ListView with an inflated header, plus an inline comment bar with an emoji panel. onCreate takes
 * the task and class from intent extras, which saved state replaces after recreation, then builds
 * the views and starts LoadTaskDetail; that first load also records a scan. A posted comment goes
 * out through SubmitComment, which then broadcasts TaskAddCommentEvent on the shared bus. The
 * activity is registered on that bus from onCreate to onDestroy, so it also receives its own event
 * and reloads without recording another scan.
 */
package com.pritatra.wueryun.ui.secondphase.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.TaskApi;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ClassInfo;
import com.pritatra.wueryun.data.entity.task.TaskDetailImageInfo;
import com.pritatra.wueryun.data.entity.task.TaskDetailInfo;
import com.pritatra.wueryun.data.entity.task.TaskDetailResponse;
import com.pritatra.wueryun.data.entity.task.TaskDetailWarpper;
import com.pritatra.wueryun.data.entity.task.TaskInfo;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.event.TaskAddCommentEvent;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.secondphase.task.adapter.TaskDetailImgAdapter;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.view.LoadingView;
import com.pritatra.wueryun.view.TitleLayout;
import com.pritatra.wueryun.view.chat.EmojiEditText;
import com.pritatra.wueryun.view.chat.EmojiView;
import com.squareup.otto.Subscribe;

import java.util.List;

/**作业内容详情
 */
public class TaskDetailActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = TaskDetailActivity.class.getSimpleName();

	public static final String EXTRA_KEY_TASK_INFO = "task_info";
	public static final String EXTRA_KEY_CLASS_INFO = "class_info";
	/**
	 * Passed to startActivityForResult when opening EditTaskActivity, and matched in
	 * onActivityResult so other results are ignored.
	 */
	private static final int REQ_EDIT_TASK_CODE = 77;
	
	private TaskInfo mTaskInfo;
	private ClassInfo mClassInfo;
	
	private TitleLayout mTitleLayout;
	private ListView mListView;
	private TaskDetailImgAdapter mAdapter;
	private View mHeaderView;
	private LoadingView mLoadingView;
	
	
	private TextView mTvFromType;
	private TextView mTvTaskContent;
	private ImageView mImgScanRecord;
	private ImageView mImgComment;  //快速评论
	private TextView mtvCommentSum;
	
	//聊天框
	private View mLayoutCommentView;
	private EmojiEditText mEtContent;
	private ImageButton mImgEmoji;
	private EmojiView mEmojiView;
	private Button mBtnSend;
	
	
	/**
	 * Set only by a successful LoadTaskDetail and handed to EditTaskActivity; it stays null until
	 * the first load succeeds.
	 */
	private TaskDetailInfo mTaskDetailInfo; //当前作业信息
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_detail);
		// Registration must last as long as the activity so updateCommentCount receives events;
		// onDestroy undoes it.
		DataManager.getInstance().getBus().register(this);
		Intent intent = getIntent();
		mTaskInfo = intent.getParcelableExtra(EXTRA_KEY_TASK_INFO);
		mClassInfo = intent.getParcelableExtra(EXTRA_KEY_CLASS_INFO);
		// After recreation the saved values replace the extras; onSaveInstanceState writes them
		// under the same keys.
		if(savedInstanceState != null) {
			mTaskInfo = savedInstanceState.getParcelable(EXTRA_KEY_TASK_INFO);
			mClassInfo = savedInstanceState.getParcelable(EXTRA_KEY_CLASS_INFO);
		}
		findViews();
		initViews();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(EXTRA_KEY_TASK_INFO, mTaskInfo);
		outState.putParcelable(EXTRA_KEY_CLASS_INFO, mClassInfo);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful edit closes this page instead of reloading it, so stale details are never
		// shown.
		if(requestCode == REQ_EDIT_TASK_CODE && resultCode == RESULT_OK) {
			//编辑作业后，关闭当前页面
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DataManager.getInstance().getBus().unregister(this);
	}
	
	/**
	 * 校验用户是否可管理该班级
	 */
	private boolean checkUserAuthority() {
		// A missing class counts as no authority.
		if(mClassInfo==null) {
			return false;
		}
		String canManage = mClassInfo.getCanManage();
		// Only the exact string "1" grants management; null or any other value returns false, and
		// calling equals on the literal avoids a null dereference.
		if("1".equals(canManage)) {
			return true;
		}
		return false;
	}
	
	private void findViews() {
		mTitleLayout = (TitleLayout)findViewById(R.id.TitleLayout_Title);
		mListView = (ListView)findViewById(R.id.ListView_Task_Img);
		mLoadingView = (LoadingView) findViewById(R.id.LoadingView);
		// The header is inflated without a parent, so its two text views are looked up on the
		// header itself rather than on the activity layout.
		mHeaderView = getLayoutInflater().inflate(R.layout.layout_task_content, null);
		mTvFromType = (TextView)mHeaderView.findViewById(R.id.tv_From_Type);
		mTvTaskContent = (TextView)mHeaderView.findViewById(R.id.tv_Task_Content);
		// These views and the chat bar below belong to the activity layout, not the list header.
		mImgScanRecord = (ImageView)findViewById(R.id.img_Scan_Record);
		mImgComment = (ImageView)findViewById(R.id.img_Comment);
		mtvCommentSum = (TextView)findViewById(R.id.tv_Comment_Sum);
		
		mLayoutCommentView = findViewById(R.id.LinearLayout_Chat_Bar);
		mEtContent =  (EmojiEditText) findViewById(R.id.EditText_Chat_Emoji);
		mImgEmoji = (ImageButton) findViewById(R.id.ImageButton_Chat_Emoji);
		mEmojiView = (EmojiView) findViewById(R.id.EmojiView_Chat);
		mBtnSend = (Button) findViewById(R.id.Button_Chat_Send);
	}
	
	private void initViews() {
		mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
			@Override
			public void onTitleClick(int position) {
				// Position 0 closes the page and position 1 opens the editor; the edit label is
				// only set when checkUserAuthority passes.
				if(position == 0) {
					finish();
				} else if(position == 1) {
					//编辑作业
					Intent intent = new Intent();
					intent.setClass(TaskDetailActivity.this, EditTaskActivity.class);
					intent.putExtra("task_detail", mTaskDetailInfo);
					startActivityForResult(intent, REQ_EDIT_TASK_CODE);
				}
			}
		});
		mTitleLayout.setTitle(mTaskInfo.getTitle());
		if(checkUserAuthority()) {
			mTitleLayout.setRightLabel(R.string.edit);
		}
		
		mAdapter = new TaskDetailImgAdapter(this);
		// The header is added before any adapter is set, which older Android versions require;
		// passing false keeps it from being selectable.
		mListView.addHeaderView(mHeaderView, null, false);
		mImgEmoji.setOnClickListener(this);
		mBtnSend.setOnClickListener(this);
		mEmojiView.setEditText(mEtContent);
		mEtContent.setOnClickListener(this);
		mEtContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Tapping the field while the emoji panel is open swaps the panel for the
				// keyboard; returning false lets the EditText still handle the touch for focus and
				// cursor.
				if(event.getAction() == MotionEvent.ACTION_UP && mEmojiView.getVisibility() == View.VISIBLE) {
					mEmojiView.setVisibility(View.GONE);
					showKeyboard();
				}
				return false;
			}
		});
		
		mImgScanRecord.setOnClickListener(this);
		mImgComment.setOnClickListener(this);
		findViewById(R.id.LinearLayout_Comment_Sum).setOnClickListener(this);
		
		getTaskDetail(true);
	}
	
	
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.img_Scan_Record) {
			//扫描记录
			Intent intent = new Intent(this,ScanRecordActivity.class);
			intent.putExtra("task_id", mTaskInfo.getId());
			startActivity(intent);
		}else if(v.getId()==R.id.img_Comment) {
			//快速评论
			if(mLayoutCommentView.getVisibility()==View.VISIBLE) {
				mLayoutCommentView.setVisibility(View.GONE);
			}else {
				mLayoutCommentView.setVisibility(View.VISIBLE);
			}
		} else if(v.getId()==R.id.LinearLayout_Comment_Sum) {
			//评论列表
			Intent intent = new Intent(this,TaskCommentActivity.class);
			intent.putExtra("task_id", mTaskInfo.getId());
			intent.putExtra("class_canManage", mClassInfo.getCanManage());
			startActivity(intent);
		} else if(v.getId()==R.id.ImageButton_Chat_Emoji) {
			//表情
			if(mEmojiView.getVisibility()==View.VISIBLE) {
				mEmojiView.setVisibility(View.GONE);
				showKeyboard();
			}else {
				hideKeyboard();
				mEmojiView.setVisibility(View.VISIBLE);
				mEtContent.requestFocus();
			}
		} else if(v.getId()==R.id.Button_Chat_Send) {
			//提交评论
			sendComment();
		}
	}
	
	/**
	 * Otto calls this for every TaskAddCommentEvent, including the one this activity posts after a
	 * successful comment; false skips the scan record on the reload.
	 */
	@Subscribe
	public void updateCommentCount(TaskAddCommentEvent event) {
		getTaskDetail(false);
	}
	
	private void getTaskDetail(boolean firstScan) {
		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		// Argument order must match doInBackground: token first, then task id.
		new LoadTaskDetail(firstScan).execute(userInfo.getToken(),mTaskInfo.getId());
	}
	
	private void showTaskDetailInfo() {
		String isFrom = mTaskDetailInfo.getIsFrom();
		// Values other than "0" and "1" leave the label as it was.
		if("0".equals(isFrom)) {
			mTvFromType.setText("内容来源于PC端");
		}else if("1".equals(isFrom)) {
			mTvFromType.setText("内容来源于手机端");
		}
		
		mTvTaskContent.setText(mTaskDetailInfo.getContext());
		mtvCommentSum.setText(getString(R.string.task_comment_sum, mTaskDetailInfo.getCommentNum()));
		
		List<TaskDetailImageInfo> imgList = mTaskDetailInfo.getImgList();
		mAdapter.setData(imgList);
		// The adapter is set again on each load, so the list is rebuilt with the newest image
		// list.
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * 评论内容
	 */
	private void sendComment() {
		String commentMsg = mEtContent.getText().toString();
		if(StringUtils.isEmpty(commentMsg)) {
			toastMsg(R.string.comment_content_null);
			return;
		}
		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		// Arguments go token, task id, message, matching params[0] to params[2] in doInBackground.
		new SubmitComment().execute(userInfo.getToken(),mTaskInfo.getId(),commentMsg);
	}
	
	
	class SubmitComment extends AsyncTask<String, Void, BaseHttpResponse> {
		
		@Override
		protected BaseHttpResponse doInBackground(String... params) {
			return TaskApi.addTaskComment(params[0], params[1], params[2]);
		}
		
		@Override
		protected void onPostExecute(BaseHttpResponse result) {
			super.onPostExecute(result);
			// Null means the request itself failed, so a network toast is shown; a server-reported
			// failure shows its own message instead.
			if(result == null) {
				toastNetworkErr();
			} else if(result.isSuccessful()) {
				// On success the input is cleared and the bar hidden before the event is posted,
				// which triggers a reload here, and then the comment list opens.
				mEtContent.setText("");
				mLayoutCommentView.setVisibility(View.GONE);
				DataManager.getInstance().getBus().post(new TaskAddCommentEvent());
				//跳入评论列表页面
				Intent intent = new Intent(TaskDetailActivity.this,TaskCommentActivity.class);
				intent.putExtra("task_id", mTaskInfo.getId());
				intent.putExtra("class_canManage", mClassInfo.getCanManage());
				startActivity(intent);
			} else {
				toastMsg(result.getMsg());
			}
		}
	}

	class LoadTaskDetail extends AsyncTask<String, Void, TaskDetailResponse> {

		/**
		 * True only for the load started from initViews; reloads after a comment pass false.
		 */
		boolean mFirstScan;
		
		public LoadTaskDetail(boolean isFirstScan) {
			mFirstScan = isFirstScan;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The list is hidden for every load, including reloads after a comment, until
			// onPostExecute shows it again.
			mListView.setVisibility(View.INVISIBLE);
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.showLoading();
		}

		@Override
		protected TaskDetailResponse doInBackground(String... params) {
			String token = params[0];
			String taskId = params[1];
			TaskDetailResponse response = TaskApi.getTaskDetail(token, taskId);
			// Returns null only when the request fails; a server-reported failure is passed on so
			// its message is shown rather than the connection error.
			if(response != null && response.isSuccessful()) {
				if(mFirstScan) {
					// Runs on the background thread, only on the first load and only after the
					// detail succeeded; its result is not checked.
					TaskApi.addTaskScanRecord(token,taskId);
				}
				return response;
			}
			return response;
		}

		@Override
		protected void onPostExecute(TaskDetailResponse response) {
			super.onPostExecute(response);
			if (response == null) {
				mLoadingView.showServerConnectError();
			} else if (response.isSuccessful()) {
				// The list is shown even if the body or homework is null, in which case the header
				// keeps its earlier content.
				mLoadingView.setVisibility(View.INVISIBLE);
				mListView.setVisibility(View.VISIBLE);
				TaskDetailWarpper info = response.getBody();
				if (info != null) {
					// 显示作业详情
					mTaskDetailInfo = info.getHomework();
					if(mTaskDetailInfo != null) {
						showTaskDetailInfo();
					}
				}
			} else {
				// A server-reported failure shows its message in the loading view and the list
				// stays hidden.
				mLoadingView.showDataError(response.getMsg());
			}
		}

	}

}
