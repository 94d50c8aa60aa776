/*
 * Edits one account field: the password, the SMS number or the email, chosen by the title extra.
 * initViews reshapes one shared layout of up to three label and input rows to fit that mode, and
 * onClick checks the input in the same mode before starting the matching AsyncTask against
 * AccountApi. The captcha button asks the server to send an SMS code to the number typed in and
 * then starts its 60-unit countdown. A successful update sends CODE_UPDATE_SECURITY_INFO and
 * finishes, which lets SecurityActivity reload when it resumes.
 */
package com.pritatra.wueryun.ui.mine;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.AccountApi;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.msg.MessageManager;
import com.pritatra.wueryun.global.msg.MsgConstants;
import com.pritatra.wueryun.global.msg.MsgInfo;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.util.UiUtils;
import com.pritatra.wueryun.view.CounterDownButton;
import com.pritatra.wueryun.view.TitleLayout;

import java.util.regex.Pattern;

/**
 * 1. 功能：修改用户信息，目前有重设密码、修改短信接收号和修改邮箱
 * 2. @参数 title：指定标题，同时决定修改的内容
 */
public class UpdateUserInfoActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Its value is both shown in the title bar and compared in initViews and onClick to select the
	 * mode, so callers must pass one of the three exact title strings.
	 */
	public static final String EXTRA_KEY_TITLE = "title";
	public static final String EXTRA_KEY_SOURCE = "source";

	private TitleLayout mTitleLayout;
	private TextView mTvSource, mTvTarget, mTvThird;
	private EditText mEtSource, mEtTarget, mEtThrid;
	private Button mBtnUpdate;
	private CounterDownButton mCounterDownButton;

	private String mTitle;
	private String mSource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_user_info);
		mTitle = getIntent().getStringExtra(EXTRA_KEY_TITLE);
		mSource = getIntent().getStringExtra(EXTRA_KEY_SOURCE);

		// After recreation, the saved values take the place of those read from the intent.
		// onSaveInstanceState writes both keys.
		if (savedInstanceState != null) {
			mTitle = savedInstanceState.getString(EXTRA_KEY_TITLE);
			mSource = savedInstanceState.getString(EXTRA_KEY_SOURCE);
		}
		findViews();
		initViews();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(EXTRA_KEY_TITLE, mTitle);
		outState.putString(EXTRA_KEY_SOURCE, mSource);
	}

	private void findViews() {
		mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
		mTvSource = (TextView) findViewById(R.id.TextView_Source);
		mTvTarget = (TextView) findViewById(R.id.TextView_Target);
		mTvThird = (TextView) findViewById(R.id.TextView_Third);

		mEtSource = (EditText) findViewById(R.id.EditText_Source);
		mEtTarget = (EditText) findViewById(R.id.EditText_Target);
		mEtThrid = (EditText) findViewById(R.id.EditText_Third);

		mBtnUpdate = (Button) findViewById(R.id.Button_Update);
		mCounterDownButton = (CounterDownButton) findViewById(R.id.Button_Captchas);
	}

	private void initViews() {
		mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
			@Override
			public void onTitleClick(int type) {
				if (type == 0) {
					finish();
				}
			}
		});

		// A title that matches none of the three strings leaves the layout as inflated, and
		// onClick then does nothing for the update button.
		mTitleLayout.setTitle(mTitle);

		// Password mode hides the captcha button, shows the third row for confirmation and caps
		// each field at 10 characters. The 6-character lower bound in the hint is checked only in
		// onClick.
		if ("重设密码".equals(mTitle)) {
			mCounterDownButton.setVisibility(View.GONE);
			findViewById(R.id.LinearLayout_Third).setVisibility(View.VISIBLE);
			findViewById(R.id.ImageView_Third).setVisibility(View.VISIBLE);

			mTvSource.setText("当前密码");
			mTvTarget.setText("新密码");
			mTvThird.setText("确定新密码");

			mEtSource.setInputType(
					InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			mEtTarget.setInputType(
					InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			mEtThrid.setInputType(
					InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			mEtSource.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
			mEtTarget.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
			mEtThrid.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
			mEtSource.setHint("6-10个字符");
			mEtTarget.setHint("6-10个字符");
			mEtThrid.setHint("6-10个字符");
		} else if ("修改短信接收号".equals(mTitle)) {
			mTvSource.setText("新接收号");
			mTvTarget.setText("验证码");

			mEtSource.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
			mEtSource.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else if ("修改邮箱".equals(mTitle)) {
			// In email mode only the first row is used, so the second row and its image are
			// hidden.
			findViewById(R.id.LinearLayout_Target).setVisibility(View.GONE);
			findViewById(R.id.ImageView_Target).setVisibility(View.GONE);
			mTvSource.setText("新邮箱");
		}

		// Both buttons route to onClick, which tells them apart by view id.
		mBtnUpdate.setOnClickListener(this);
		mCounterDownButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Read on each click so that every request carries the current token.
		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		
		if (v.getId() == R.id.Button_Update) {
			if ("重设密码".equals(mTitle)) {
				// The three fields hold the current password, the new password and its
				// confirmation. Checks run in order, and the first failure shows its message and
				// returns without a request.
				String password1 = mEtSource.getText().toString();
				String password2 = mEtTarget.getText().toString();
				String password3 = mEtThrid.getText().toString();
				if (StringUtils.isEmpty(password1)) {
					toastMsg("请输入当前密码");
					return;
				}
				if (password1.length() < 6) {
					toastMsg("密码不少于6个字符");
					return;
				}
				if (StringUtils.isEmpty(password2)) {
					toastMsg("请输入新密码");
					return;
				}
				if (password2.length() < 6) {
					toastMsg("密码不少于6个字符");
					return;
				}
				
				// The new password must consist entirely of at least six lowercase letters or
				// digits, and the input filter caps it at 10. For example, "abc123" passes while
				// "Abc123" fails on the capital letter. The current password is checked only for
				// emptiness and length.
				Pattern pattern = Pattern.compile("[a-z0-9]{6,}");
				if (!pattern.matcher(password2).matches()) {
					toastMsg("请输入小写英文字母或数字");
					return;
				}
				
				if (StringUtils.isEmpty(password3)) {
					toastMsg("请重复输入新密码");
					return;
				}

				if (!password2.equals(password3)) {
					toastMsg("两次输入的新密码不一致");
					return;
				}
				
				// Parameter order is token, current password, new password, matching params[0] to
				// params[2] in UpdatePasswordTask.
				new UpdatePasswordTask().execute(userInfo.getToken(), password1,password2);
				
			} else if ("修改短信接收号".equals(mTitle)) {
				String mobile = mEtSource.getText().toString();
				String captchas = mEtTarget.getText().toString();
				
				if (StringUtils.isEmpty(mobile)) {
					toastMsg("手机号码不能为空");
					return;
				}
				
				// Accepts exactly 11 characters beginning with 1. A 10-digit number or one
				// starting with 2 is rejected before any request.
				if (mobile.length() != 11 || !mobile.startsWith("1")) {
					toastMsg("请填写正确的手机号");
					return;
				}
				
				if(StringUtils.isEmpty(captchas)){
					toastMsg("验证码不能为空");
					return;
				}
				
				// Sends the token, new number and typed code together, so a code must have been
				// requested for this number first.
				new UpdateMobileTask().execute(userInfo.getToken(),mobile,captchas);
			} else if ("修改邮箱".equals(mTitle)) {
				String email = mEtSource.getText().toString();
				
				if (StringUtils.isEmpty(email)) {
					toastMsg("邮箱不能为空");
					return;
				}
				
				// The format check is delegated to StringUtils.isValidEmail, and only its boolean
				// result decides whether the request is sent.
				if(!StringUtils.isValidEmail(email)){
					toastMsg("邮箱不存在，请检查邮箱格式");
					return;
				}
				
				new UpdateEmailTask().execute(userInfo.getToken(),email);
			}
		} else if (v.getId() == R.id.Button_Captchas) {
			
			// Repeats the phone checks of the update path, since a code can be requested before
			// the form is submitted. The user id is sent as the third parameter.
			String mobile = mEtSource.getText().toString();
			
			if (StringUtils.isEmpty(mobile)) {
				toastMsg("手机号码不能为空");
				return;
			}
			
			if (mobile.length() != 11 || !mobile.startsWith("1")) {
				toastMsg("请填写正确的手机号");
				return;
			}
			
			new GetValidCodeTask().execute(userInfo.getToken(), mobile, userInfo.getUserId());
		}
	}

	/**
	 * Requests an SMS verification code for the token, number and user id passed in, showing a
	 * progress dialog while it runs.
	 */
	class GetValidCodeTask extends AsyncTask<String, Void, BaseHttpResponse> {

		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = UiUtils.buildProgressDialog(UpdateUserInfoActivity.this, null, "正在发送验证码，请稍后...");
		}

		@Override
		protected BaseHttpResponse doInBackground(String... params) {
			return AccountApi.getValidCode(params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(BaseHttpResponse response) {
			super.onPostExecute(response);
			// The dialog is dismissed before the result is examined, so it closes on every
			// outcome, including a network error.
			if (dialog != null)
				dialog.dismiss();
			if (response == null) {
				toastNetworkErr();
			} else if (response.isSuccessful()) {
				toastMsg("发送成功");
				// The countdown starts only after the server confirms sending, so a failed request
				// leaves the button ready for another try.
				mCounterDownButton.startCountDown("已发送", 60);
			} else {
				toastMsg(response.getMsg());
			}
		}

	}

	/**
	 * Submits the new email. On success it broadcasts the security-info update and closes, so
	 * SecurityActivity reloads on resume.
	 */
	class UpdateEmailTask extends AsyncTask<String, Void, BaseHttpResponse> {

		private Dialog mDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = UiUtils.buildProgressDialog(UpdateUserInfoActivity.this, null, getString(R.string.submiting_data));
		}

		@Override
		protected BaseHttpResponse doInBackground(String... params) {
			return AccountApi.updateEmail(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(BaseHttpResponse response) {
			super.onPostExecute(response);
			if (mDialog != null)
				mDialog.dismiss();
			if (response == null) {
				toastNetworkErr();
			} else if(response.isSuccessful()) {
				toastMsg("修改成功");
				// SecurityActivity's listener only sets a flag on this message, and its refresh
				// happens when finish() brings it back to the foreground.
				MessageManager.getInstance().sendMessage(new MsgInfo(MsgConstants.CODE_UPDATE_SECURITY_INFO));
				finish();
			} else {
				toastMsg(response.getMsg());
			}
		}

	}

	/**
	 * Submits the new number together with its SMS code. It handles success and failure the same
	 * way as the email task.
	 */
	class UpdateMobileTask extends AsyncTask<String, Void, BaseHttpResponse> {

		private Dialog mDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = UiUtils.buildProgressDialog(UpdateUserInfoActivity.this, null, getString(R.string.submiting_data));
		}

		@Override
		protected BaseHttpResponse doInBackground(String... params) {
			return AccountApi.updateMobile(params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(BaseHttpResponse response) {
			super.onPostExecute(response);
			if (mDialog != null)
				mDialog.dismiss();
			if (response == null) {
				toastNetworkErr();
			} else if(response.isSuccessful()) {
				toastMsg("修改成功");
				MessageManager.getInstance().sendMessage(new MsgInfo(MsgConstants.CODE_UPDATE_SECURITY_INFO));
				finish();
			} else {
				toastMsg(response.getMsg());
			}
		}

	}
	
	/**
	 * Submits the current and new passwords, with the same dialog, broadcast and finish handling
	 * as the other update tasks.
	 */
	class UpdatePasswordTask extends AsyncTask<String, Void, BaseHttpResponse> {

		private Dialog mDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = UiUtils.buildProgressDialog(UpdateUserInfoActivity.this, null, getString(R.string.submiting_data));
		}

		@Override
		protected BaseHttpResponse doInBackground(String... params) {
			return AccountApi.updatePassword(params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(BaseHttpResponse response) {
			super.onPostExecute(response);
			if (mDialog != null)
				mDialog.dismiss();
			if (response == null) {
				toastNetworkErr();
			} else if(response.isSuccessful()) {
				toastMsg("修改成功");
				// Without this message, SecurityActivity would keep showing the stored password
				// from before the change until its next full refresh.
				MessageManager.getInstance().sendMessage(new MsgInfo(MsgConstants.CODE_UPDATE_SECURITY_INFO));
				finish();
			} else {
				toastMsg(response.getMsg());
			}
		}

	}
}
