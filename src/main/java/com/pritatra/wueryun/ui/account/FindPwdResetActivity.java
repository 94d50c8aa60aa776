/*
 * Last step of password recovery: the user enters a new password twice, and ResetPwdTask sends it
 * with the mobile number and the account's user id. The account and number come from the intent
 * and are saved across recreation. On success the form is swapped for a success panel. Its button
 * broadcasts CODE_FIND_PWD_SUCCESS so the earlier recovery screens finish, then closes this one.
 */
package com.pritatra.wueryun.ui.account;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.AccountApi;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.account.AccountInfo;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.msg.MessageManager;
import com.pritatra.wueryun.global.msg.MsgConstants;
import com.pritatra.wueryun.global.msg.MsgInfo;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.util.UiUtils;
import com.pritatra.wueryun.view.TitleLayout;
import com.pritatra.wueryun.view.TitleLayout.OnTitleClickListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 找回密码，输入新密码
 */
public class FindPwdResetActivity extends BaseActivity implements OnClickListener {

	/**
	 * These key strings match the ones in FindPwdValidCodeActivity, which fills the intent using
	 * these constants.
	 */
	public static final String EXTRA_KEY_ACCOUNT_INFO = "account";
	public static final String EXTRA_KEY_MOBILE = "mobile";

	private TitleLayout mTitleLayout;
	private View mLayoutResetPwd;
	private EditText mEtPwd;
	private EditText mEtPwdRepeat;
	private Button mBtnSubmit;
	private View mLayoutSuccess;

	private AccountInfo mAccountInfo;
	private String mMobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd_reset);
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
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(EXTRA_KEY_ACCOUNT_INFO, mAccountInfo);
		outState.putString(EXTRA_KEY_MOBILE, mMobile);
	}

	private void findViews() {
		mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
		mEtPwd = (EditText) findViewById(R.id.EditText_FindPwd_Pwd);
		mEtPwdRepeat = (EditText) findViewById(R.id.EditText_FindPwd_PwdRepeat);
		mBtnSubmit = (Button) findViewById(R.id.Button_FindPwd_Submit);
		mLayoutResetPwd = findViewById(R.id.LinearLayout_ResetPwd);
		mLayoutSuccess = findViewById(R.id.LinearLayout_Reset_Success);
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
		// Opens with the form shown and the success panel hidden; ResetPwdTask swaps them.
		mLayoutResetPwd.setVisibility(View.VISIBLE);
		mLayoutSuccess.setVisibility(View.GONE);
		findViewById(R.id.Button_FindPwd_Success).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.Button_FindPwd_Submit) {
			String pwd = mEtPwd.getText().toString();
			String pwdRepeat = mEtPwdRepeat.getText().toString();
			if (StringUtils.isEmpty(pwd)) {
				toastMsg("请输入新密码");
				return;
			}
			// The regex below would also reject short input, but this check gives a more specific
			// message. For example, "abc12" fails here, and "Abc123" passes here but fails the
			// pattern because of the capital letter.
			if (pwd.length() < 6) {
				toastMsg("密码不少于6个字符");
				return;
			}
			Pattern p = Pattern.compile("[a-z0-9]{6,}");
			Matcher m = p.matcher(pwd);
			if (!m.matches()) {
				toastMsg("请输入小写英文字母或数字");
				return;
			}
			if (StringUtils.isEmpty(pwdRepeat)) {
				toastMsg("请确认新密码");
				return;
			}
			// The repeat field is not matched against the pattern, but it must equal pwd below, so
			// it passes the same rules.
			if (pwdRepeat.length() < 6) {
				toastMsg("密码不少于6个字符");
				return;
			}
			if (!pwd.equals(pwdRepeat)) {
				toastMsg("两次输入的密码不同");
				return;
			}
			// The password goes in as the execute argument; the account and number go through the
			// constructor.
			new ResetPwdTask(mAccountInfo, mMobile).execute(pwd);
		}else if(view.getId() == R.id.Button_FindPwd_Success){
			// Broadcast before finishing so the listening recovery screens close as well.
			MessageManager.getInstance().sendMessage(new MsgInfo(MsgConstants.CODE_FIND_PWD_SUCCESS));
			finish();
		}
	}

	@Override
	protected boolean isNeedCheckLoginInfo() {
		return false;
	}

	class ResetPwdTask extends AsyncTask<String, Void, BaseHttpResponse> {

		private String mobile;
		private AccountInfo accountInfo;
		private Dialog dialog;

		public ResetPwdTask(AccountInfo accountInfo, String mobile) {
			this.accountInfo = accountInfo;
			this.mobile = mobile;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = UiUtils.buildProgressDialog(FindPwdResetActivity.this, null, "正在提交数据，请稍后...");
		}

		@Override
		protected BaseHttpResponse doInBackground(String... params) {
			String pwd = params[0];
			// Uses the account's user id, so the account extra must be present when this runs.
			BaseHttpResponse response = AccountApi.resetPwd(mobile, accountInfo.getUserId(), pwd);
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
					// Hiding the form also hides its submit button, so the reset cannot be sent
					// again from this screen.
					mLayoutSuccess.setVisibility(View.VISIBLE);
					mLayoutResetPwd.setVisibility(View.GONE);
				} else {
					toastMsg(response.getMsg());
				}
			}
		}
	}
}
