/*
 * Creates a named record either for one student or for a whole class, using a template id.
 * onCreate takes the class, the student, the creation type and the template id from the intent or
 * from saved state, and initView sets the title. In class mode, initView first loads the student
 * count to display it. Tapping the title's right label checks the name and runs the create
 * request. On success, that request posts RecordCreateEvent on the bus, sets RESULT_OK and
 * finishes.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.RecordApi;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ClassInfo;
import com.pritatra.wueryun.data.entity.record.RecordStudentInfo;
import com.pritatra.wueryun.data.entity.record.StudentCountInfo;
import com.pritatra.wueryun.data.entity.record.StudentCountResponse;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.event.RecordCreateEvent;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.util.UiUtils;
import com.pritatra.wueryun.view.TitleLayout;

public class RecordCreateActivity extends BaseActivity {

    /**
     * These keys double as saved-state keys in onSaveInstanceState and onCreate.
     */
    public static final String EXTRA_KEY_CLASS_INFO = "class_info";
    public static final String EXTRA_KEY_STUDENT_INFO = "student_info";
    public static final String EXTRA_KEY_CREATE_TYPE = "create_type";
    public static final String EXTRA_KEY_TEMPLET_ID = "templet_id";

    private static final String TAG = "RecordCreateActivity";
    private TitleLayout mTitleLayout;
    private TextView mTvContent;
    private EditText mEtRecordName;
    private ClassInfo mClassInfo;
    private RecordStudentInfo mStudentInfo;
    /**
     * 1单个创建   2 批量创建
     */
    private int mType;
    /**
     * Template id sent with either create request; it is 1 when neither the intent nor saved state
     * provides one.
     */
    private int mTempletId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_create);
        Intent intent = getIntent();
        mClassInfo = intent.getParcelableExtra(EXTRA_KEY_CLASS_INFO);
        mStudentInfo = intent.getParcelableExtra(EXTRA_KEY_STUDENT_INFO);
        // When absent, the type falls back to single creation, which then requires the student
        // extra.
        mType = intent.getIntExtra(EXTRA_KEY_CREATE_TYPE, 1);
        mTempletId = intent.getIntExtra(EXTRA_KEY_TEMPLET_ID, 1);
        // Saved values, when present, replace the intent values.
        if (savedInstanceState != null) {
            mClassInfo = savedInstanceState.getParcelable(EXTRA_KEY_CLASS_INFO);
            mStudentInfo = savedInstanceState.getParcelable(EXTRA_KEY_STUDENT_INFO);
            mType = savedInstanceState.getInt(EXTRA_KEY_CREATE_TYPE, 1);
            mTempletId = savedInstanceState.getInt(EXTRA_KEY_TEMPLET_ID, 1);
        }
        findView();
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_KEY_CLASS_INFO, mClassInfo);
        outState.putParcelable(EXTRA_KEY_STUDENT_INFO, mStudentInfo);
        outState.putInt(EXTRA_KEY_CREATE_TYPE, mType);
        outState.putInt(EXTRA_KEY_TEMPLET_ID, mTempletId);
    }

    private void findView() {
        mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
        mTvContent = (TextView) findViewById(R.id.tv_Content);
        mEtRecordName = (EditText) findViewById(R.id.et_Record_Name);
    }

    private void initView() {
        mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleClick(int index) {
                // Index 0 closes the screen; index 1, the OK label set below, submits.
                if (index == 0) {
                    RecordCreateActivity.this.finish();
                } else if (index == 1) {
                    doSubmit();
                }
            }
        });
        mTitleLayout.setRightLabel(R.string.ok);
        // Type 1 needs mStudentInfo and type 2 needs mClassInfo; for any other value neither the
        // title nor the content text is set.
        if (1 == mType) {
            mTitleLayout.setTitle(mStudentInfo.getUserName());
            mTvContent.setText(getString(R.string.record_single_create, mStudentInfo.getUserName()));
        } else if (2 == mType) {
            mTitleLayout.setTitle(mClassInfo.getClassName());
            UserInfo userInfo = DataManager.getInstance().getUserInfo();
            // The count is fetched only for batch creation, and it fills the content text once it
            // arrives.
            new LoadStudentCountTask().execute(userInfo.getToken(), mClassInfo.getClassId());
        }
    }

    private void doSubmit() {
        String recordName = mEtRecordName.getText().toString();
        // An empty name stops here with a toast, and no request is sent.
        if (StringUtils.isEmpty(recordName)) {
            toastMsg("成长册名称不能为空");
            return;
        }
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        new createRecordTask().execute(userInfo.getToken(), recordName);
    }

    class LoadStudentCountTask extends AsyncTask<String, Void, StudentCountResponse> {

        private Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A progress dialog covers the request and is dismissed in onPostExecute whatever the
            // result.
            dialog = UiUtils.buildProgressDialog(RecordCreateActivity.this, null, getString(R.string.loading_data));
        }

        @Override
        protected StudentCountResponse doInBackground(String... params) {
            String token = params[0];
            String classInfo = params[1];
            return RecordApi.getStudentCount(token, classInfo);
        }

        @Override
        protected void onPostExecute(StudentCountResponse response) {
            super.onPostExecute(response);
            if (dialog != null) {
                dialog.dismiss();
            }
            // A null response is reported as a network error and an unsuccessful one shows the
            // server message. A successful one with no body leaves the text unchanged.
            if (response == null) {
                toastNetworkErr();
            } else if (response.isSuccessful()) {
                StudentCountInfo studentCountInfo = response.getBody();
                if (null != studentCountInfo) {
                    int stuNum = studentCountInfo.getStuNum();
                    mTvContent.setText(getString(R.string.record_batch_create, stuNum));
                }
            } else {
                toastMsg(response.getMsg());
            }
        }
    }

    class createRecordTask extends AsyncTask<String, Void, BaseHttpResponse> {

        private Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = UiUtils.buildProgressDialog(RecordCreateActivity.this, null, getString(R.string.submiting_data));
        }

        @Override
        protected BaseHttpResponse doInBackground(String... params) {
            String token = params[0];
            String recordName = params[1];
            // The same type switch as initView picks the single or batch API. Any other type
            // returns null, which onPostExecute reports as a network error.
            if (1 == mType) {
                return RecordApi.singleCreateRecord(token, mStudentInfo.getUserId(), mTempletId, recordName);
            } else if (2 == mType) {
                return RecordApi.batchCreateRecord(token, mClassInfo.getClassId(), mTempletId, recordName);
            }
            return null;
        }

        @Override
        protected void onPostExecute(BaseHttpResponse response) {
            super.onPostExecute(response);
            if (dialog != null) {
                dialog.dismiss();
            }
            if (response == null) {
                toastNetworkErr();
            } else if (response.isSuccessful()) {
                toastMsg(R.string.data_submit_success);
                // Listeners on the bus learn that a record was created, while the result code
                // tells the calling screen directly.
                DataManager.getInstance().getBus().post(new RecordCreateEvent());
                setResult(RESULT_OK);
                finish();
            } else {
                toastMsg(response.getMsg());
            }
        }
    }
}
