/*
 * Collects a date, height and weight for one book id and submits them as a new monitor record.
 * initViews sets the date label to today, and selectDate lets the user change it through a date
 * picker. doSubmit sends the label text, not the stored fields, after validating the two inputs.
 * It hands a RecordMonitorInfo to SubmitRecordMonitorTask, which shows a progress dialog while
 * RecordApi.submitRecordMonitor runs. On success the task posts a RecordUpdateEvent, returns
 * RESULT_OK so the calling list reloads, and closes the screen.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.RecordApi;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.record.RecordMonitorInfo;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.event.RecordUpdateEvent;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.util.UiUtils;
import com.pritatra.wueryun.view.TitleLayout;

import java.util.Calendar;

/**
 * 体重身高检测纪录编辑页面
 */
public class RecordMonitorEditActivity extends BaseActivity {

    private static final String TAG = "RecordMonitorEditActivity";
    /**
     * Uses the same key string as the list screen, so that screen can pass its book id straight
     * through.
     */
    public static final String EXTRA_KEY_BOOK_ID = "book_id";

    private TitleLayout mTitleLayout;
    private TextView mTvSubmit;
    private TextView mTvDate;
    private EditText mEtHeight;
    private EditText mEtWeight;

    private Calendar mCalendar;
    /**
     * Holds the selected date, with the month 0-based as Calendar and DatePicker use it; the
     * picker opens on these values.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    private int mBookId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_monitor_edit);
        // Saved state overrides the intent extra, and 1 is the fallback when neither has a value.
        mBookId = getIntent().getIntExtra(EXTRA_KEY_BOOK_ID, 1);
        if (savedInstanceState != null) {
            mBookId = savedInstanceState.getInt(EXTRA_KEY_BOOK_ID, 1);
        }
        findViews();
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_KEY_BOOK_ID, mBookId);
    }

    private void findViews() {
        mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
        mTvDate = (TextView) findViewById(R.id.tv_Date);
        mEtHeight = (EditText) findViewById(R.id.et_Height);
        mEtWeight = (EditText) findViewById(R.id.et_Weight);
        mTvSubmit = (TextView) findViewById(R.id.tv_submit);
    }

    private void initViews() {
        mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleClick(int index) {
                switch (index) {
                    case 0:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
        mTitleLayout.setTitle(R.string.record_monitor);
        mTvSubmit.setText(R.string.publish);
        mTvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSubmit();
            }
        });
        // Seeds the selection with the current date, so the label already holds a date before the
        // user picks one.
        mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        mYear = mCalendar.get(Calendar.YEAR);
        mMonth = mCalendar.get(Calendar.MONTH);
        mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
        mTvDate.setText(initDate(mYear, mMonth, mDay));
        mTvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDate();
            }
        });

    }

    /**
     * 将日期格式化为 yyyy-MM-dd（month 从 0 开始）
     */
    private String initDate(int year, int month, int day) {
        String date;
        // Adds one to the 0-based month, then pads month and day to two digits. Month 8 becomes
        // "09", month 9 becomes "10" and day 7 becomes "07". The year is not padded.
        if (month < 9) {
            if (day < 10) {
                date = year + "-0" + (month + 1) + "-0" + day;
            } else {
                date = year + "-0" + (month + 1) + "-" + day;
            }
        } else {
            if (day < 10) {
                date = year + "-" + (month + 1) + "-0" + day;
            } else {
                date = year + "-" + (month + 1) + "-" + day;
            }
        }
        return date;
    }

    // 选择日期
    private void selectDate() {
        // No date-set listener is passed. The positive button reads the picker itself, so the
        // fields and the label change only on confirm.
        final DatePickerDialog dialog = new DatePickerDialog(this, null, mYear, mMonth, mDay);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                DatePicker dp = dialog.getDatePicker();
                mYear = dp.getYear();
                mMonth = dp.getMonth();
                mDay = dp.getDayOfMonth();
                mTvDate.setText(initDate(mYear, mMonth, mDay));
            }
        });
        // Cancel keeps the previous date.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        dialog.show();
    }

    private void doSubmit() {
        // The label text always holds the last confirmed date in yyyy-MM-dd form, and that is what
        // gets submitted.
        String date = mTvDate.getText().toString();
        String height = mEtHeight.getText().toString();
        String weight = mEtWeight.getText().toString();
        // Checks run in this order and stop at the first failure with a toast: empty height, empty
        // weight, then decimal places for each value.
        if (StringUtils.isEmpty(height)) {
            toastMsg("请输入身高！");
            return;
        }
        if (StringUtils.isEmpty(weight)) {
            toastMsg("请输入体重！");
            return;
        }
        if (height.contains(".")) {
            // At most one digit may follow the point. "12.34" splits into "12" and "34" and is
            // rejected, and "12.3" passes. "12." also passes, because split drops trailing empty
            // strings and leaves a single part. Nothing else in the string is checked here.
            String[] arr = height.split("\\.");
            if (arr.length > 1 && arr[1].toString().length() > 1) {
                toastMsg("身高值小数点后最多1位！");
                return;
            }
        }
        if (weight.contains(".")) {
            String[] arr = weight.split("\\.");
            if (arr.length > 1 && arr[1].toString().length() > 1) {
                toastMsg("体重值小数点后最多1位！");
                return;
            }
        }
        RecordMonitorInfo monitorInfo = new RecordMonitorInfo();
        monitorInfo.setDate(date);
        monitorInfo.setHeight(height);
        monitorInfo.setWeight(weight);
        UserInfo user = DataManager.getInstance().getUserInfo();
        new SubmitRecordMonitorTask(monitorInfo).execute(user.getToken());
    }

    class SubmitRecordMonitorTask extends AsyncTask<String, Void, BaseHttpResponse> {

        private RecordMonitorInfo monitorInfo;
        /**
         * The progress dialog is created in onPreExecute and dismissed in onPostExecute before the
         * result is handled, whatever the outcome.
         */
        private Dialog dialog;

        public SubmitRecordMonitorTask(RecordMonitorInfo info) {
            this.monitorInfo = info;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = UiUtils.buildProgressDialog(RecordMonitorEditActivity.this, null, getString(R.string
                    .submiting_data));
        }

        @Override
        protected BaseHttpResponse doInBackground(String... params) {
            String token = params[0];
            // Sends the activity's mBookId as it stands when this runs, together with the info
            // captured in the constructor.
            return RecordApi.submitRecordMonitor(token, mBookId, monitorInfo);
        }

        @Override
        protected void onPostExecute(BaseHttpResponse response) {
            super.onPostExecute(response);
            if (dialog != null) {
                dialog.dismiss();
            }
            if (response == null) {
                toastNetworkErr();
            } else {
                if (response.isSuccessful()) {
                    toastMsg(R.string.data_submit_success);
                    // Posts the change on the DataManager bus. setResult(RESULT_OK) separately
                    // triggers the reload in RecordMonitorActivity's onActivityResult.
                    DataManager.getInstance().getBus().post(new RecordUpdateEvent());
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // On failure the screen stays open with the entered values, so the user can
                    // submit again.
                    toastMsg(response.getMsg());
                }
            }
        }
    }
}
