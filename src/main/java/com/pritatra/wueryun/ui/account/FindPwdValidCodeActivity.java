/*
 * Middle step of password recovery: it shows the bound number partly masked and starts the resend
 * button's countdown as soon as it opens. Submitting the entered code runs SubmitValidCodeTask,
 * and success opens FindPwdResetActivity with the same account and number. The resend button runs
 * SendValidCodeTask, which restarts the countdown on success. The account and number come from the
 * intent, are saved across recreation, and the screen finishes on CODE_FIND_PWD_SUCCESS.
 */
package com.pritatra.wueryun.ui.account;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.AccountApi;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.account.AccountInfo;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.msg.MessageManager;
import com.pritatra.wueryun.global.msg.MessageManager.OnMessageListener;
import com.pritatra.wueryun.global.msg.MsgConstants;
import com.pritatra.wueryun.global.msg.MsgInfo;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.util.UiUtils;
import com.pritatra.wueryun.view.CounterDownButton;
import com.pritatra.wueryun.view.TitleLayout;
import com.pritatra.wueryun.view.TitleLayout.OnTitleClickListener;

/**
 * 找回密码，输入验证码
 */
public class FindPwdValidCodeActivity extends BaseActivity implements OnClickListener, OnMessageListener {

	/**
	 * These key strings match FindPwdResetActivity's, and FindPwdActivity fills the intent using
	 * these constants.
	 */
	public static final String EXTRA_KEY_ACCOUNT_INFO = "account";
	public static final String EXTRA_KEY_MOBILE = "mobile";

	private TitleLayout mTitleLayout;
	private EditText mEtValidCode;
	private Button mBtnSubmit;
	private TextView mTvHint;
	private CounterDownButton mCounterDownBtn;

	private AccountInfo mAccountInfo;
	private String mMobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd_valid_code);
		Intent intent = getIntent();
		if(intent != null){
			mAccountInfo = intent.getParcelableExtra(EXTRA_KEY_ACCOUNT_INFO);
			mMobile = intent.getStringExtra(EXTRA_KEY_MOBILE);
		}
		// After recreation, the saved values replace the ones read from the intent.
		if(savedInstanceState != null){
			mAccountInfo = savedInstanceState.getParcelable(EXTRA_KEY_ACCOUNT_INFO);
			mMobile = savedInstanceState.getString(EXTRA_KEY_MOBILE);
		}
		findViews();
		initTitle();
		initViews();
		MessageManager.getInstance().registerListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(EXTRA_KEY_ACCOUNT_INFO, mAccountInfo);
		outState.putString(EXTRA_KEY_MOBILE, mMobile);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MessageManager.getInstance().unRegisterListener(this);
	}

	@Override
	public void handleMessage(MsgInfo msg) {
		// Sent by FindPwdResetActivity's success button, so this screen does not stay on the back
		// stack after a reset.
		if(msg.code == MsgConstants.CODE_FIND_PWD_SUCCESS){
			finish();
		}
	}

	private void findViews() {
		mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
		mEtValidCode = (EditText) findViewById(R.id.EditText_FindPwd_ValidCode);
		mBtnSubmit = (Button) findViewById(R.id.Button_FindPwd_Submit);
		mTvHint = (TextView) findViewById(R.id.TextView_FindPwd_ValidCodeHasSent);
		mCounterDownBtn = (CounterDownButton) findViewById(R.id.Button_FindPwd_Resent);
	}

	private void initTitle() {
		mTitleLayout.setOnTitleClickListener(new OnTitleClickListener() {

			@Override
			public void onTitleClick(int viewIndex) {
				if (viewIndex == 0) {
					finish();
				}
			}
		});
		mTitleLayout.setTitle("找回密码");
	}

	private void initViews() {
		mBtnSubmit.setOnClickListener(this);
		mCounterDownBtn.setOnClickListener(this);
		// Keeps the first and last three characters: "13800138000" becomes "138*****000". mMobile
		// must be non-null and at least 3 characters long, or substring throws.
		StringBuffer sb = new StringBuffer();
		sb.append(mMobile.substring(0, 3));
		sb.append("*****");
		sb.append(mMobile.substring(mMobile.length() - 3, mMobile.length()));
		mTvHint.setText("您的手机" + sb.toString() + "\n会收到一条验证码");
		// The countdown starts on entry, and again after each successful resend.
		mCounterDownBtn.startCountDown("", 60);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.Button_FindPwd_Submit) {
			String code = mEtValidCode.getText().toString();
			if(StringUtils.isEmpty(code)){
				toastMsg("请输入验证码");
				return;
			}
			// The code goes in as the execute argument; the account and number go through the
			// constructor.
			new SubmitValidCodeTask(mAccountInfo, mMobile).execute(code);
		}else if(view.getId() == R.id.Button_FindPwd_Resent){
			// Resend needs no input; it reuses the same account and number.
			new SendValidCodeTask(mAccountInfo, mMobile).execute();
		}
	}

	@Override
	protected boolean isNeedCheckLoginInfo() {
		return false;
	}

	class SubmitValidCodeTask extends AsyncTask<String, Void, BaseHttpResponse> {

		private String mobile;
		private AccountInfo accountInfo;
		private Dialog dialog;

		public SubmitValidCodeTask(AccountInfo accountInfo, String mobile) {
			this.accountInfo = accountInfo;
			this.mobile = mobile;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = UiUtils.buildProgressDialog(FindPwdValidCodeActivity.this, null, "正在提交数据，请稍后...");
		}

		@Override
		protected BaseHttpResponse doInBackground(String... params) {
			String validCode = params[0];
			// Checks the code against this mobile number and account user id.
			BaseHttpResponse response = AccountApi.submitValidCode(mobile, accountInfo.getUserId(), validCode);
			return response;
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
					Intent intent = new Intent(FindPwdValidCodeActivity.this, FindPwdResetActivity.class);
					// Passes the activity's own fields, which hold the same values the task was
					// built with.
					intent.putExtra(FindPwdResetActivity.EXTRA_KEY_ACCOUNT_INFO, mAccountInfo);
					intent.putExtra(FindPwdResetActivity.EXTRA_KEY_MOBILE, mMobile);
					startActivity(intent);
				} else {
					toastMsg(response.getMsg());
				}
			}
		}
	}

	class SendValidCodeTask extends AsyncTask<String, Void, BaseHttpResponse> {

		private String mobile;
		private AccountInfo accountInfo;
		private Dialog dialog;

		public SendValidCodeTask(AccountInfo accountInfo, String mobile) {
			this.accountInfo = accountInfo;
			this.mobile = mobile;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Same request as the send task in FindPwdActivity, but it stays on this screen and
			// restarts the countdown instead of opening a new one.
			dialog = UiUtils.buildProgressDialog(FindPwdValidCodeActivity.this, null, "正在发送验证码，请稍后...");
		}

		@Override
		protected BaseHttpResponse doInBackground(String... params) {
			BaseHttpResponse response = AccountApi.sendValidCode(mobile, accountInfo.getUserId());
			return response;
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
					toastMsg("发送成功");
					// The countdown restarts only after a successful send; a failure only shows
					// the server message.
					mCounterDownBtn.startCountDown("", 60);
				} else {
					toastMsg(response.getMsg());
				}
			}
		}
	}
}
