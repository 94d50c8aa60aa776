/*
 * Shows a paged list of tasks for one selected class and lets the user switch class, open a task,
 * add one or delete one. onCreate reads the class list from serialized data and picks the current
 * class from the saved class id. If no class results, it shows a "no class" state and returns;
 * otherwise it runs findViews, initTitle and initViews in that order, because the last two use the
 * views the first looks up. loadTaskList starts a LoadListTask whose result replaces or extends
 * the adapter and saves the last item's id as the start id for the next page. A message listener
 * sets mTaskUpdate when a task is published or edited, and onResume then reloads the first page
 * once.
 */
package com.pritatra.wueryun.ui.secondphase.task;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.TaskApi;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.account.UserRole;
import com.pritatra.wueryun.data.entity.kindergarten.ClassInfo;
import com.pritatra.wueryun.data.entity.task.TaskInfo;
import com.pritatra.wueryun.data.entity.task.TaskInfoWrapper;
import com.pritatra.wueryun.data.entity.task.TaskListResponse;
import com.pritatra.wueryun.data.file.DataSerializationManager;
import com.pritatra.wueryun.data.sp.AccountKeeper;
import com.pritatra.wueryun.data.sp.ClassKeeper;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.msg.MessageManager;
import com.pritatra.wueryun.global.msg.MsgConstants;
import com.pritatra.wueryun.global.msg.MsgInfo;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.classinfo.adapter.ClassListAdapter;
import com.pritatra.wueryun.ui.column.article.AddArticleActivity;
import com.pritatra.wueryun.ui.secondphase.task.adapter.TaskAdapter;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.view.LoadingView;
import com.pritatra.wueryun.view.SlideRefreshLayout;
import com.pritatra.wueryun.view.TitleLayout;

import java.util.ArrayList;
import java.util.List;

public class QueryTaskActivity extends BaseActivity
{
	private static final String TAG = "QueryTaskActivity";
	
	/**
	 * Intent and saved-state key. When true, users whose role is not "3" get the managed-class
	 * list; role "3" always gets the plain class list.
	 */
	public static final String EXTRA_KEY_MANAGE_CLASS = "manage_class";
	/**
	 * Kept as a string because it is sent as a request argument; onPostExecute parses it back to
	 * test page length, so a page of 7 items (under 10) ends paging.
	 */
	private static final String PAGE_SIZE = "10";

	private TitleLayout mTitleLayout;
	private SlideRefreshLayout mSlideRefreshLayout;
	private ListView mListView;
	private LoadingView mLoadingView;
	
	private LoadListTask mLoadListTask;
	private TaskAdapter mAdapter;
	
	/**
	 * Classes the user can switch between; the title switcher is only set up when this holds more
	 * than one entry.
	 */
	private ArrayList<ClassInfo> mClassList;
	/**
	 * Class whose tasks are queried. It stays null only when no class list is available, and then
	 * onCreate returns before the list views are set up.
	 */
	private ClassInfo mCurrClass;
	
	private View mLayoutClassList;
	private ListView mListViewClassList;
	private ClassListAdapter mClassAdapter;
	
	/**
	 * Position of mCurrClass in mClassList, used to mark the selected row in the switcher; it
	 * stays 0 when the saved id is empty or not found.
	 */
	private int mClassIndex = 0;
	
	/**
	 * Set by the message listener, which can fire while this screen is hidden; onResume consumes
	 * it so the list reloads once on return.
	 */
	private boolean mTaskUpdate = false;

	private boolean mIsManageClass;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_query_task);

		mIsManageClass = getIntent().getBooleanExtra(EXTRA_KEY_MANAGE_CLASS, false);
		// The saved-state value overrides the intent extra, so a recreated activity keeps the same
		// mode.
		if(savedInstanceState != null)
		{
			mIsManageClass = savedInstanceState.getBoolean(EXTRA_KEY_MANAGE_CLASS, false);
		}
		
		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		// Only manage mode or role "3" goes on to load classes; every other user reaches the
		// no-class screen in the else branch.
		if(mIsManageClass || "3".equals(userInfo.getRole()))
		{
			// Registered only on this branch, while onDestroy unregisters on every path.
			MessageManager.getInstance().registerListener(mOnMessageListener);

			DataSerializationManager dataManager = new DataSerializationManager(this);
			if("3".equals(userInfo.getRole()))
			{
				mClassList = dataManager.getClassList();
			}
			else
			{
				mClassList = dataManager.getManageClassList();
			}
			// The class id saved on an earlier visit picks the starting class; if it matches the
			// third entry, for example, mClassIndex becomes 2.
			String classId = AccountKeeper.getClassId(this);
			if(StringUtils.isEmpty(classId))
			{
				if(checkClassList(mClassList))
				{
					mCurrClass = mClassList.get(0);
					
				}
			}
			else
			{
				int index = 0;
				if(checkClassList(mClassList))
				{
					for(ClassInfo classInfo : mClassList)
					{
						if(classId.equals(classInfo.getClassId()))
						{
							mCurrClass = classInfo;
							mClassIndex = index;
							AccountKeeper.saveClassId(this, mCurrClass.getClassId());
							break;
						}
						index++;
					}
				}
				// The saved id may name a class that is no longer in the list, so the first entry
				// is used instead.
				if(mCurrClass == null && checkClassList(mClassList))
				{
					mCurrClass = mClassList.get(0);
				}
			}
			// With no class there is nothing to query, so only the back button and a message are
			// set up. findViews never runs, and the list fields stay null.
			if(mCurrClass == null)
			{
				mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
				mTitleLayout.setTitle("无班级");
				mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener()
				{
					@Override
					public void onTitleClick(int index)
					{
						if(index == 0)
						{
							finish();
						}
					}
				});
				mLoadingView = (LoadingView) findViewById(R.id.LoadingView);
				mLoadingView.setVisibility(View.VISIBLE);

				// Managers see a no-class message; every other role sees a no-managed-class
				// message.
				int role = Integer.valueOf(DataManager.getInstance().getUserInfo().getRole());
				if(role == UserRole.MANAGER)
				{
					mLoadingView.showNoClass();
					mTitleLayout.setTitle("无班级");
				}
				else
				{
					mLoadingView.showNoManageClass();
					mTitleLayout.setTitle("无班级");
				}
				return;
			}
			findViews();
			initTitle();
			initViews();
		}
		else
		{
			// Users outside manage mode whose role is not "3" get the no-class screen with only a
			// back button.
			mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
			mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener()
			{
				@Override
				public void onTitleClick(int index)
				{
					if(index == 0)
					{
						finish();
					}
				}
			});
			mLoadingView = (LoadingView) findViewById(R.id.LoadingView);
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.showNoManageClass();
			mTitleLayout.setTitle("无班级");
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Only the mode flag is saved; the chosen class comes back through the id kept by
		// AccountKeeper.
		outState.putBoolean(EXTRA_KEY_MANAGE_CLASS, mIsManageClass);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// A null mCurrClass means the no-class screen is showing and no list exists, so nothing is
		// reloaded.
		if(mTaskUpdate && mCurrClass != null)
		{
			mTaskUpdate = false;
			loadTaskList(true);
		}
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		MessageManager.getInstance().unRegisterListener(mOnMessageListener);
	}

	/**
	 * True only for a non-null list with at least one entry.
	 */
	private boolean checkClassList(ArrayList<ClassInfo> classList)
	{
		if(classList == null || classList.size() <= 0)
		{
			return false;
		}
		return true;
	}
	/**
	 * 检查用户是否有权限对该班级进行操作
	 */
	private boolean checkUserAuthority()
	{
		if(mCurrClass == null)
		{
			return false;
		}
		// The class's canManage value grants rights only when it is exactly "1".
		if("1".equals(mCurrClass.getCanManage()))
		{
			return true;
		}
		return false;
	}
	private void findViews()
	{
		mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
		mSlideRefreshLayout = (SlideRefreshLayout) findViewById(R.id.SwipeRefreshLayout);
		mListView = (ListView) findViewById(R.id.ListView_Task_List);
		mLoadingView = (LoadingView) findViewById(R.id.LoadingView);
		
		mLayoutClassList = findViewById(R.id.LinearLayout_Class_List);
		mListViewClassList = (ListView) findViewById(R.id.ListView_Class);
	}

	/**
	 * Title index 0 closes the screen, 1 opens the editor for a new task in the current class, and
	 * 3 toggles the class panel, but only when there is more than one class.
	 */
	private void initTitle()
	{
		mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener()
		{
			@Override
			public void onTitleClick(int index)
			{
				if(index == 0)
				{
					finish();
				}
				else if(index == 1)
				{
					Intent intent = new Intent();
					intent.setClass(QueryTaskActivity.this, AddArticleActivity.class);
					intent.putExtra("column_class_id", mCurrClass.getClassId());
					// The editor gets type 4 and this class id; a later publish-success message
					// marks the list stale so onResume reloads it.
					intent.putExtra("type", 4);
					intent.putExtra("title", getString(R.string.query_add));
					startActivity(intent);
				}
				else if(index == 3)
				{
					if(mClassList != null && mClassList.size() > 1)
					{
						if(mLayoutClassList.getVisibility() == View.VISIBLE)
						{
							mLayoutClassList.setVisibility(View.GONE);
						}
						else
						{
							mLayoutClassList.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
		if(mCurrClass != null)
		{
			mTitleLayout.setTitle(mCurrClass.getClassName());
			// The add label is shown only for a class the user can manage.
			if(checkUserAuthority())
			{
				mTitleLayout.setRightLabel(R.string.add);
			}
		}
		
		if(mClassList != null && mClassList.size() > 1)
		{
			mTitleLayout.setTitleImage(R.drawable.btn_arrow_pressed);
			
			mClassAdapter = new ClassListAdapter(this, mClassList);
			mListViewClassList.setAdapter(mClassAdapter);
			mClassAdapter.setSelectedIndex(mClassIndex);
			mListViewClassList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					ClassInfo classInfo = (ClassInfo)parent.getItemAtPosition(position);
					// Tapping the class that is already selected only closes the panel. The
					// identity check works because the rows come from the same mClassList objects.
					if(mCurrClass == classInfo)
					{
						mLayoutClassList.setVisibility(View.GONE);
						return;
					}

					mClassAdapter.setSelectedIndex(position);
					mCurrClass = classInfo;
					// Saving the id makes this class the starting class the next time the screen
					// opens.
					AccountKeeper.saveClassId(QueryTaskActivity.this, mCurrClass.getClassId());
					mTitleLayout.setTitle(mCurrClass.getClassName());
					mLayoutClassList.setVisibility(View.GONE);
					loadTaskList(true);
				}
			});
		}
		
		// A click on the panel outside the list rows hides it.
		mLayoutClassList.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mLayoutClassList.setVisibility(View.GONE);
			}
		});
	}

	private void initViews()
	{
		mAdapter = new TaskAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				TaskInfo taskInfo = (TaskInfo)parent.getItemAtPosition(position);
				mAdapter.setFlag(position);
				
				Intent intent = new Intent(QueryTaskActivity.this, TaskDetailActivity.class);
				intent.putExtra("task_info", taskInfo);
				// The class is passed as a Parcelable extra so the detail screen gets the same
				// class.
				intent.putExtra("class_info", (Parcelable) mCurrClass);
				startActivity(intent);
			}
		});
		
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, long id)
			{
				// Deletion is offered only for a manageable class, and the long press is consumed
				// either way.
				if(checkUserAuthority())
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(QueryTaskActivity.this);
			        builder.setItems(R.array.addr_edit_arr, new DialogInterface.OnClickListener()
			        {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// The chosen dialog item's index is not read. The click deletes the
							// long-pressed task with the current token, and DeleteTask reloads the
							// first page on success.
							TaskInfo taskInfo = (TaskInfo)parent.getItemAtPosition(position);
							UserInfo userInfo = DataManager.getInstance().getUserInfo();
							new DeleteTask().execute(userInfo.getToken(), taskInfo.getId());
						}
					});
			        builder.setCancelable(true);
			        AlertDialog dialog = builder.create();
			        dialog.setCanceledOnTouchOutside(true);
			        dialog.show();
				}
		        return true;
			}
			});
		
		// The first page is requested at once. The refresh listener reloads it, and the load
		// listener fetches the next page.
		mSlideRefreshLayout.setLoading(true);
		loadTaskList(true);
		mSlideRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				mSlideRefreshLayout.initLoadingState();
				loadTaskList(true);
			}
		});
		mSlideRefreshLayout.setOnLoadListener(new SlideRefreshLayout.OnLoadListener()
		{
			@Override
			public void onLoad()
			{
				loadTaskList(false);
			}
		});
	}

	/**
	 * A refresh sends kind "1" with no start id. A load-more sends kind "2" with the start id
	 * saved after the previous page, such as the id of the tenth item of page one.
	 */
	private void loadTaskList(boolean refresh)
	{
		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		String startId = AccountKeeper.getTaskStartId(this);
		mLoadListTask = new LoadListTask();
		if(refresh)
		{
			mLoadListTask.execute(userInfo.getToken(), "1", PAGE_SIZE, null);
		}
		else
		{
			mLoadListTask.execute(userInfo.getToken(), "2", PAGE_SIZE, startId);
		}
	}

	private MessageManager.OnMessageListener mOnMessageListener = new MessageManager.OnMessageListener()
	{
		@Override
		public void handleMessage(MsgInfo msgInfo)
		{
			// Only publish and edit successes mark the list stale; other message codes are
			// ignored.
			if(msgInfo.code == MsgConstants.CODE_TASK_PUBLISH_SUCC || msgInfo.code == MsgConstants.CODE_TASK_EDIT_SUCC)
			{
				mTaskUpdate = true;
			}
		}
	};
	
	class LoadListTask extends AsyncTask<String, Void, TaskListResponse>
	{
		/**
		 * Stored in doInBackground so that onPostExecute, which receives only the response, knows
		 * whether to replace or append.
		 */
		private String kind;
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Hides any earlier "no content" view before the new load.
			mLoadingView.setVisibility(View.GONE);
		}

		@Override
		protected TaskListResponse doInBackground(String... params)
		{
			String token = params[0];
			kind = params[1];
			String pageSize = params[2];
			String startId = params[3];
			// mCurrClass is read on the background thread when the task runs, so the class current
			// at that moment is the one queried.
			return TaskApi.getTaskList(token, kind, startId, null, pageSize, mCurrClass.getClassId());
		}

		@Override
		protected void onPostExecute(TaskListResponse response)
		{
			super.onPostExecute(response);
			
			// Stops the pull indicator and resets the footer state before the result is handled,
			// so both are cleared on every outcome.
			if(mSlideRefreshLayout.isRefreshing())
			{
				mSlideRefreshLayout.setRefreshing(false);
			}
			mSlideRefreshLayout.initLoadingState();
			mSlideRefreshLayout.setVisibility(View.VISIBLE);
			
			// A null response is reported as a network error in the footer.
			if(response == null)
			{
				mSlideRefreshLayout.setLoading(false);
				mSlideRefreshLayout.showLoadingErrorInfo(getString(R.string.network_err_info));
			}
			else if(response.isSuccessful())
			{
				TaskInfoWrapper body = response.getBody();
				
				if(body != null)
				{
					List<TaskInfo> taskInfos = body.getHomeworkList();
					if(taskInfos != null && taskInfos.size() > 0)
					{
						// The last item's id becomes the start id for the next load-more. On a
						// first-page load, the first item's id is also saved as this class's max
						// task id.
						String startId = taskInfos.get(taskInfos.size()-1).getId();
						AccountKeeper.saveTaskStartId(QueryTaskActivity.this, startId);

						if("1".equals(kind))
						{
							ClassKeeper.saveMaxTaskId(QueryTaskActivity.this, mCurrClass.getClassId(), taskInfos.get(0).getId());
						}
					}

					// Kind "1" replaces the adapter data; load-more appends to it.
					if("1".equals(kind))
					{
						mAdapter.setData(taskInfos);
					}
					else
					{
						mAdapter.addData(taskInfos);
					}

					// The empty-content view appears only when the adapter holds nothing after the
					// update.
					if(mAdapter.getCount() == 0)
					{
						mLoadingView.setVisibility(View.VISIBLE);
						mLoadingView.showErrorView();
						mLoadingView.setErrorInfo("暂无内容", "");
					}

					// A missing list or a page shorter than PAGE_SIZE means there are no more
					// pages; 10 items keep paging, while 9 stop it.
					if(taskInfos == null || taskInfos.size() < Integer.parseInt(PAGE_SIZE))
					{
						mSlideRefreshLayout.setLoadComplete();
					}
				}
			}
			else
			{
				mSlideRefreshLayout.setLoading(false);
				mSlideRefreshLayout.showLoadingErrorInfo(response.getMsg());
			}
		}
	}
	
	/**
	 * Takes the token, then the task id.
	 */
	class DeleteTask extends AsyncTask<String, Void, BaseHttpResponse>
	{
		@Override
		protected BaseHttpResponse doInBackground(String... params)
		{
			return TaskApi.deleteTask(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(BaseHttpResponse response)
		{
			super.onPostExecute(response);
			
			if(response == null)
			{
				toastNetworkErr();
			}
			else if(response.isSuccessful())
			{
				toastMsg("删除成功");
				// After a successful delete, the first page is reloaded rather than removing the
				// row locally.
				loadTaskList(true);
			}
			else
			{
				toastMsg(response.getMsg());
			}
		}
	}
}
