/*
 * Shows the growing-record home page for one managed class at a time, with a class picker when
 * several classes are managed. onCreate picks the current class from the serialized managed-class
 * list, preferring the class id saved by AccountKeeper and otherwise the first entry. It then runs
 * findViews, initTitle and initViews in that order, since each step uses views or state set by the
 * one before. Every load goes through loadRecordHomePageInfoTea, first from initTitle and later
 * from swipe refresh, a class switch or the record create and update bus events. The background
 * task hides content while it runs, then shows a no-network, error, empty or list state.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.RecordApi;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.account.UserRole;
import com.pritatra.wueryun.data.entity.kindergarten.ClassInfo;
import com.pritatra.wueryun.data.entity.record.RecordBookInfo;
import com.pritatra.wueryun.data.entity.record.RecordInfoTeaResponse;
import com.pritatra.wueryun.data.entity.record.RecordInfoTeaWrapper;
import com.pritatra.wueryun.data.file.DataSerializationManager;
import com.pritatra.wueryun.data.sp.AccountKeeper;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.event.RecordCreateEvent;
import com.pritatra.wueryun.global.event.RecordUpdateEvent;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.classinfo.adapter.ClassGridAdapter;
import com.pritatra.wueryun.ui.secondphase.morefunction.adapter.RecordTeaAdapter;
import com.pritatra.wueryun.ui.secondphase.morefunction.holder.RecordErrorHolder;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.view.LoadingView;
import com.pritatra.wueryun.view.TitleLayout;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class GrowingRecordTeaActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = GrowingRecordTeaActivity.class.getSimpleName();

    private TitleLayout mTitleLayout;
    private Button mBtnBatchCreate;
    private ListView mListView;
    private LoadingView mLoadingView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private GridView mGridViewClassList;
    private View mLayoutClassList;
    private View mLayoutRoot;

    private View mHeaderView;

    /**
     * Managed classes read from serialized storage; may be null or empty, which every use checks
     * for.
     */
    private ArrayList<ClassInfo> mClassList;
    /**
     * Class whose records are shown; stays null when no class is managed, and many branches below
     * test for that.
     */
    private ClassInfo mCurrClass;

    private RecordTeaAdapter mAdapter;
    private ClassGridAdapter mClassAdapter;
    /**
     * Position of mCurrClass in mClassList, used only to preselect the picker grid; stays 0
     * whenever the first class is used.
     */
    private int mClassIndex = 0;

    private RecordErrorHolder errorHolder;

    /**
     * Most recently started load; onPostExecute compares itself against this to drop results from
     * older tasks.
     */
    private getRecordInfoTeaTask mLoadTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growing_record_teacher);
        // Registers for RecordCreateEvent and RecordUpdateEvent; onDestroy unregisters.
        DataManager.getInstance().getBus().register(this);

        mClassList = new DataSerializationManager(this).getManageClassList();

        String classId = AccountKeeper.getClassId(this);
        // With no saved class id the first managed class is used and mClassIndex stays 0.
        if (StringUtils.isEmpty(classId)) {
            if (checkClassList(mClassList)) {
                mCurrClass = mClassList.get(0);
            }
        } else {
            if (checkClassList(mClassList)) {
                int index = 0;
                // Linear search that counts positions, so mClassIndex ends up matching the grid
                // position of the saved class.
                for (ClassInfo classInfo : mClassList) {
                    if (classId.equals(classInfo.getClassId())) {
                        mCurrClass = classInfo;
                        mClassIndex = index;
                        AccountKeeper.saveClassId(this, mCurrClass.getClassId());
                        break;
                    }
                    index++;
                }
            }
            // The saved id may no longer be in the list; the first class is used then, but the
            // stored id is not overwritten here.
            if (mCurrClass == null && checkClassList(mClassList)) {
                mCurrClass = mClassList.get(0);
            }
        }
        // With no class at all the title text set here stays, because initTitle only retitles when
        // a class exists, while this click listener is replaced by the one initTitle installs.
        if (mCurrClass == null) {
            mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
            mTitleLayout.setTitle("无班级");
            mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
                @Override
                public void onTitleClick(int i) {
                    if (i == 0) {
                        finish();
                    }
                }
            });
            mLoadingView = (LoadingView) findViewById(R.id.LoadingView);
            mLoadingView.setVisibility(View.VISIBLE);
        }
        findViews();
        initTitle();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataManager.getInstance().getBus().unregister(this);
    }

    @Subscribe
    public void refreshList(RecordCreateEvent event) {
        loadRecordHomePageInfoTea();
    }

    @Subscribe
    public void refreshRecordList(RecordUpdateEvent event) {
        loadRecordHomePageInfoTea();
    }

    private boolean checkClassList(ArrayList<ClassInfo> list) {
        return list != null && list.size() > 0;
    }

    private void findViews() {
        mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
        mLayoutRoot = findViewById(R.id.Layout_Root);

        // Header inflated without a parent; only its visibility and its button's click listener
        // are used in this class.
        mHeaderView = getLayoutInflater().inflate(R.layout.layout_batch_create_record,null);
        mBtnBatchCreate = (Button) mHeaderView.findViewById(R.id.btn_Batch_Create_Record);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.SwipeRefreshLayout);
        mListView = (ListView) findViewById(R.id.ListView_Record_List);
        mLoadingView = (LoadingView) findViewById(R.id.LoadingView);

        mLayoutClassList = findViewById(R.id.LinearLayout_Class_List);
        mGridViewClassList = (GridView) findViewById(R.id.GridView_Class);
        errorHolder = new RecordErrorHolder(this,R.id.layout_error);
    }

    private void initTitle() {
        mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleClick(int i) {
                // Index 0 closes the screen; index 3 toggles the class picker, which has no effect
                // with fewer than two classes.
                if (i == 0) {
                    finish();
                } else if (i == 3) {
                    if (mClassList == null || mClassList.size() <= 1) {
                        return;
                    }

                    if (mLayoutClassList.getVisibility() == View.VISIBLE) {
                        mLayoutClassList.setVisibility(View.GONE);
                    } else {
                        mLayoutClassList.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Header and error view start hidden; the load result decides what becomes visible.
        mHeaderView.setVisibility(View.GONE);
        errorHolder.hide();

        if(mCurrClass != null) {
            mTitleLayout.setTitle(mCurrClass.getClassName());
            errorHolder.setMessage(R.string.class_no_growing_record);
        }
        // The picker grid and title arrow are set up only when there is more than one class to
        // choose from.
        if (mClassList != null && mClassList.size() > 1) {
            mTitleLayout.setTitleImage(R.drawable.btn_arrow_pressed);
            mClassAdapter = new ClassGridAdapter(this, mClassList);
            mGridViewClassList.setAdapter(mClassAdapter);

            mClassAdapter.setSelectedIndex(mClassIndex);
            mGridViewClassList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    ClassInfo classInfo = (ClassInfo) adapterView.getItemAtPosition(i);
                    // Compared by reference, so tapping the entry that is already current only
                    // closes the picker and skips a reload.
                    if (mCurrClass == classInfo) {
                        mLayoutClassList.setVisibility(View.GONE);
                        return;
                    }
                    mClassAdapter.setSelectedIndex(i);
                    mCurrClass = classInfo;
                    // The choice is saved so the next onCreate restores it, and the adapter gets
                    // the new class id before the reload starts.
                    AccountKeeper.saveClassId(GrowingRecordTeaActivity.this,mCurrClass.getClassId());
                    mAdapter.setClassId(mCurrClass.getClassId());
                    mTitleLayout.setTitle(mCurrClass.getClassName());
                    errorHolder.setMessage(R.string.class_no_growing_record);
                    mLayoutClassList.setVisibility(View.GONE);
                    loadRecordHomePageInfoTea();
                }
            });
        }
        // Tapping the picker overlay outside a grid item closes it.
        mLayoutClassList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLayoutClassList.setVisibility(View.GONE);
            }
        });

        loadRecordHomePageInfoTea();
    }

    private void initViews() {
        // The list adapter exists only when a class exists.
        if (mCurrClass != null) {
            mAdapter = new RecordTeaAdapter(this, mCurrClass.getClassId());
            mListView.setAdapter(mAdapter);
        }
        mBtnBatchCreate.setOnClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecordHomePageInfoTea();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_Batch_Create_Record) {
            Intent intent = new Intent(this, RecordTempletListActivity.class);
            // ClassInfo must implement Parcelable for this cast; otherwise it throws
            // ClassCastException.
            intent.putExtra("class_info",(Parcelable) mCurrClass);
            intent.putExtra("create_type",2);
            startActivity(intent);
        }
    }

    private void loadRecordHomePageInfoTea() {
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        // classId stays null when no class is managed, and the request is still sent with it.
        String classId = null;
        if(mCurrClass != null)
            classId = mCurrClass.getClassId();
        // Assigned before execute so this task counts as the latest and earlier tasks ignore their
        // results.
        mLoadTask = new getRecordInfoTeaTask();
        mLoadTask.execute(userInfo.getToken(), classId);
    }

    /**
     * Every refresh starts a new task and none is cancelled. Only the most recently started task
     * applies its result.
     */
    class getRecordInfoTeaTask extends AsyncTask<String, Void, RecordInfoTeaResponse> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Spinner shown and list, header and error hidden, so a reload never leaves the
            // previous class's state on screen.
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showLoading();
            errorHolder.hide();
            mSwipeRefreshLayout.setVisibility(View.GONE);
            mHeaderView.setVisibility(View.GONE);
        }

        @Override
        protected RecordInfoTeaResponse doInBackground(String... params) {
            // params arrive in the order passed by loadRecordHomePageInfoTea: token first, then
            // class id.
            return RecordApi.getRecordHomePageTea(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(RecordInfoTeaResponse response) {
            super.onPostExecute(response);
            if (this != mLoadTask) {
                return;
            }
            // Stops the pull-to-refresh indicator for every result of the current task.
            mSwipeRefreshLayout.setRefreshing(false);
            // A null response is shown as no network; the loading view is made visible again if it
            // was hidden.
            if (response == null) {
                if (mLoadingView.getVisibility() != View.VISIBLE) {
                    mLoadingView.setVisibility(View.VISIBLE);
                }
                mLoadingView.showNoNetwork();
            } else if (response.isSuccessful()) {
                mLoadingView.setVisibility(View.GONE);
                RecordInfoTeaWrapper responseBody = response.getBody();
                if (responseBody != null) {
                    // Member and book counts arrive as strings and only an exact "0" counts as
                    // empty, so members are checked before books.
                    String totalStudents = responseBody.getMembers();
                    String totalRecords = responseBody.getBooks();
                    // When isType is false the no-open message is shown and the title is reset,
                    // whatever the counts say.
                    if(responseBody.isType()){
                        if("0".equals(totalStudents)){
                            mSwipeRefreshLayout.setVisibility(View.GONE);
                            mHeaderView.setVisibility(View.GONE);
                            // No members with a selected class shows the class's empty message;
                            // with no class, the loading view shows a no-class state instead.
                            if (mCurrClass != null){
                                errorHolder.show(R.string.class_no_growing_record);
                            }else{
                                errorHolder.hide();
                                mLoadingView.setVisibility(View.VISIBLE);
                                // The role string is parsed with Integer.valueOf, so a non-numeric
                                // role throws NumberFormatException; managers and other roles get
                                // different no-class views.
                                if(Integer.valueOf(DataManager.getInstance().getUserInfo().getRole()) == UserRole.MANAGER){
                                    mLoadingView.showNoClass();
                                    mTitleLayout.setTitle("无班级");
                                }else{
                                    mLoadingView.showNoManageClass();
                                    mTitleLayout.setTitle("无班级");
                                }
                            }
                        }else if ("0".equals(totalRecords)) {
                            mSwipeRefreshLayout.setVisibility(View.GONE);
                            mHeaderView.setVisibility(View.GONE);
                            errorHolder.show(R.string.create_no_growing_record);
                        } else {
                            // Only this branch makes the list visible; the header keeps the GONE
                            // state set in onPreExecute.
                            List<RecordBookInfo> bookList = responseBody.getBookList();
                            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                            errorHolder.hide();
                            mAdapter.setData(bookList);
                        }
                    }else{
                        mSwipeRefreshLayout.setVisibility(View.GONE);
                        mHeaderView.setVisibility(View.GONE);
                        errorHolder.show(R.string.open_no_growing_record);
                        mTitleLayout.setTitle("成长档案");
                    }
                }
            } else {
                // On failure the loading view shows the server's message in place of the spinner.
                mLoadingView.showDataError(response.getMsg());
            }
        }

    }


}
