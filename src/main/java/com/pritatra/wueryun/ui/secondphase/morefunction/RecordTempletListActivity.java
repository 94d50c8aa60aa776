/*
 * Shows a grid of record templates fetched from the server for either one student or one class,
 * and lets the user preview a template or pick it to start a record. onCreate reads the class,
 * student and type from the launching intent, or from the saved bundle when recreated, then
 * initViews sets the title and adapter, wires the item listener and starts LoadTempletListTask.
 * The task shows the loading view, requests the list with the current user's token, then fills the
 * adapter or shows a no-network or error state. A tap opens TempletPagerActivity for a preview,
 * while the choose action opens RecordCreateActivity after one second; a RESULT_OK from either
 * child finishes this screen as well.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.GridView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.RecordApi;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ClassInfo;
import com.pritatra.wueryun.data.entity.record.RecordStudentInfo;
import com.pritatra.wueryun.data.entity.record.RecordTempletInfo;
import com.pritatra.wueryun.data.entity.record.RecordTempletResponse;
import com.pritatra.wueryun.data.entity.record.RecordTempletWrapper;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.adapter.TempletAdapter;
import com.pritatra.wueryun.view.LoadingView;
import com.pritatra.wueryun.view.TitleLayout;

import java.util.List;

public class RecordTempletListActivity extends BaseActivity
{
    private static final String TAG = "RecordTempletListActivity";

    /**
     * Keys for both the intent extras and the saved-state bundle; TempletPagerActivity declares
     * the same strings, and the handlers below pass the same values as literals to
     * RecordCreateActivity.
     */
    public static final String EXTRA_KEY_CLASS_INFO = "class_info";
    public static final String EXTRA_KEY_STUDENT_INFO = "student_info";
    public static final String EXTRA_KEY_CREATE_TYPE = "create_type";

    private ClassInfo mClassInfo;
    private RecordStudentInfo mStudentInfo;
    /**
     * Defaults to 1 when absent; it selects whether mStudentInfo (1) or mClassInfo (2) is used for
     * the title and the extras, and any other value leaves the title unset and passes neither.
     */
    private int mType;

    private TitleLayout mTitleLayout;
    private LoadingView mLoadingView;
    private GridView mGridView;

    private TempletAdapter mAdapter;

    /**
     * Created with the activity, so the delayed runnables posted to it run on the main thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Both request codes are compared in onActivityResult, and each matching branch finishes the
     * activity.
     */
    private static final int REQ_CODE_CREATE = 1;
    private static final int REQ_CODE_PAGER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_templet_list);

        Intent intent = getIntent();
        mClassInfo = intent.getParcelableExtra(EXTRA_KEY_CLASS_INFO);
        mStudentInfo = intent.getParcelableExtra(EXTRA_KEY_STUDENT_INFO);
        // 1 = student record, 2 = class record
        mType = intent.getIntExtra(EXTRA_KEY_CREATE_TYPE, 1);
        // On recreation the saved bundle overrides the intent values; onSaveInstanceState writes
        // the same three keys.
        if (savedInstanceState != null)
        {
            mClassInfo = savedInstanceState.getParcelable(EXTRA_KEY_CLASS_INFO);
            mStudentInfo = savedInstanceState.getParcelable(EXTRA_KEY_STUDENT_INFO);
            mType = savedInstanceState.getInt(EXTRA_KEY_CREATE_TYPE, 1);
        }

        findViews();
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putParcelable(EXTRA_KEY_CLASS_INFO, mClassInfo);
        outState.putParcelable(EXTRA_KEY_STUDENT_INFO, mStudentInfo);
        outState.putInt(EXTRA_KEY_CREATE_TYPE, mType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A canceled child leaves this list open so the user can pick another template.
        if(resultCode != Activity.RESULT_OK)
        {
            return;
        }

        // A RESULT_OK from the pager or the create screen closes this list too; the pager sets
        // that result only after its own create screen succeeds.
        if(requestCode == REQ_CODE_PAGER)
        {
            finish();
        }
        else if(requestCode == REQ_CODE_CREATE)
        {
            finish();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // mAdapter is built in initViews from onCreate, which runs before the first onResume; each
        // return to the screen redraws the grid from the adapter's current data.
        mAdapter.notifyDataSetChanged();
    }

    private void findViews()
    {
        mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
        mLoadingView = (LoadingView) findViewById(R.id.LoadingView);
        mGridView = (GridView) findViewById(R.id.GridView_Templet);
    }

    private void initViews()
    {
        mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener()
        {
            @Override
            public void onTitleClick(int index)
            {
                if (index == 0)
                {
                    finish();
                }
            }
        });

        // Type 1 shows the student's name and type 2 the class name, matching the object that is
        // later passed on.
        if(mType == 1)
        {
            mTitleLayout.setTitle(mStudentInfo.getUserName());
        }
        else if(mType == 2)
        {
            mTitleLayout.setTitle(mClassInfo.getClassName());
        }

        mAdapter = new TempletAdapter(this);
        mGridView.setAdapter(mAdapter);

        initEvent();

        // The load starts only after the adapter exists, because onPostExecute hands the result
        // straight to mAdapter.
        getTempletList();
    }

    private void initEvent()
    {
        mAdapter.setOnItemClickListener(new TempletAdapter.OnItemClickListener()
        {
            @Override
            public void onItemChose(View view, int position)
            {
                // Read now and kept final, so the delayed runnable uses the template that was
                // chosen at tap time.
                final RecordTempletInfo data = mAdapter.getItemAtPosition(position);
                // Opening the create screen waits 1000 ms on the main thread after the choose
                // event.
                mHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Intent intent = new Intent(RecordTempletListActivity.this, RecordCreateActivity.class);
                        if(mType == 1)
                        {
                            intent.putExtra("student_info", mStudentInfo);
                        }
                        else if(mType == 2)
                        {
                            intent.putExtra("class_info", (Parcelable) mClassInfo);
                        }
                        // The create screen gets only the template id, while the pager below
                        // receives the whole RecordTempletInfo.
                        intent.putExtra("templet_id", data.getId());
                        intent.putExtra("create_type", mType);
                        startActivityForResult(intent, REQ_CODE_CREATE);
                    }
                }, 1000);
            }

            @Override
            public void onItemClick(View view, int position)
            {
                RecordTempletInfo itemAtPosition = mAdapter.getItemAtPosition(position);

                Intent intent = new Intent(RecordTempletListActivity.this, TempletPagerActivity.class);
                if(mType == 1)
                {
                    intent.putExtra(TempletPagerActivity.EXTRA_KEY_STUDENT_INFO, mStudentInfo);
                }
                else if(mType == 2)
                {
                    intent.putExtra(TempletPagerActivity.EXTRA_KEY_CLASS_INFO, (Parcelable) mClassInfo);
                }
                intent.putExtra(TempletPagerActivity.EXTRA_KEY_TEMPLET_INFO, itemAtPosition);
                intent.putExtra(TempletPagerActivity.EXTRA_KEY_CREATE_TYPE, mType);
                // Returns through onActivityResult, where RESULT_OK from the pager finishes this
                // screen as well.
                startActivityForResult(intent, REQ_CODE_PAGER);
            }
        });
    }

    private void getTempletList()
    {
        // The current user's token from the DataManager singleton is the task's only parameter,
        // read as params[0].
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        new LoadTempletListTask().execute(userInfo.getToken());
    }

    class LoadTempletListTask extends AsyncTask<String, Void, RecordTempletResponse>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showLoading();
        }

        @Override
        protected RecordTempletResponse doInBackground(String... params)
        {
            String token = params[0];
            RecordTempletResponse response = RecordApi.getRecordTempletList(token);
            return response;
        }

        @Override
        protected void onPostExecute(RecordTempletResponse response)
        {
            super.onPostExecute(response);
            // A null response is shown as no network; the loading view is made visible again
            // because an earlier success may have hidden it.
            if (response == null)
            {
                if (mLoadingView.getVisibility() != View.VISIBLE)
                {
                    mLoadingView.setVisibility(View.VISIBLE);
                }
                mLoadingView.showNoNetwork();
            }
            else
            {
                // Success hides the loading view; a null body leaves the adapter's data as it was.
                if (response.isSuccessful())
                {
                    mLoadingView.setVisibility(View.GONE);
                    RecordTempletWrapper body = response.getBody();
                    if (body != null)
                    {
                        List<RecordTempletInfo> templetList = body.getModelList();
                        {
                            mAdapter.setData(templetList);
                        }
                    }
                }
                else
                {
                    // A failed response keeps the grid hidden behind the loading view and shows
                    // the server's message.
                    if (mLoadingView.getVisibility() != View.VISIBLE)
                    {
                        mLoadingView.setVisibility(View.VISIBLE);
                    }
                    mLoadingView.showDataError(response.getMsg());
                }
            }
        }
    }
}
