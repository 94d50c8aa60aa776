/*
 * Shows the account's SMS number, email and masked password, and lets the user change them or log
 * out. Values are first drawn from what AccountKeeper has stored, then GetSecurityInfoTask fetches
 * them from the server, writes them back to AccountKeeper and redraws the options. Each option
 * opens UpdateUserInfoActivity with a title extra that picks the field to edit. When an edit
 * succeeds, that screen sends CODE_UPDATE_SECURITY_INFO. The listener here sets a flag, and
 * onResume then refetches once.
 */
package com.pritatra.wueryun.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.AccountApi;
import com.pritatra.wueryun.data.DataUtils;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.account.SecurityInfo;
import com.pritatra.wueryun.data.entity.account.SecurityInfoResponse;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.sp.AccountKeeper;
import com.pritatra.wueryun.global.ActivityManager;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.Constants;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.msg.MessageManager;
import com.pritatra.wueryun.global.msg.MsgConstants;
import com.pritatra.wueryun.global.msg.MsgInfo;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.launch.SplashActivity;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.view.OptionItemView;
import com.pritatra.wueryun.view.TitleLayout;

public class SecurityActivity extends BaseActivity implements
		OptionItemView.OnOptionClickListener {

	private TitleLayout mTitleLayout;
	private OptionItemView mOptionMobile, mOptionMail, mOptionRePwd;
	private Button mBtnExit;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before any views exist and removed only in onDestroy, so an update message
		// sent while the editor screen is on top still reaches this activity.
		MessageManager.getInstance().registerListener(mOnMessageListener);
		setContentView(R.layout.activity_security);
		
		findViews();
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before refreshing, so later resumes with no new update do not
		// refetch.
		if(mSecurityInfoUpdated) {
			mSecurityInfoUpdated = false;
			doRefresh();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the singleton MessageManager stops calling
		// into this activity.
		MessageManager.getInstance().unRegisterListener(mOnMessageListener);
	}

	private void findViews() {
		mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
		mOptionRePwd = (OptionItemView) findViewById(R.id.Option_Re_Pwd);
		mOptionMobile = (OptionItemView) findViewById(R.id.Option_Mobile);
		mOptionMail = (OptionItemView) findViewById(R.id.Option_Mail);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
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
		mTitleLayout.setTitle("安全设置");
		// Cached values are drawn at once and the network fetch follows, so the screen is never
		// blank while the progress bar spins.
		displaySecurityInfo();
		doRefresh();

		mOptionRePwd.setOnOptionClickListener(this);
		mOptionMobile.setOnOptionClickListener(this);
		mOptionMail.setOnOptionClickListener(this);

		// Gives the password option's right-hand text a password input type, so its value is not
		// shown as plain characters.
		mOptionRePwd.getRightTextView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		mBtnExit = (Button) findViewById(R.id.Button_Exit);
		mBtnExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The logout request runs in the background with the current token, while local
				// data is cleared, every open activity finished and the splash screen started
				// right away on the main thread.
				UserInfo userInfo = DataManager.getInstance().getUserInfo();
				new UserExitTask().execute(userInfo.getToken());
				//清空缓存
				DataUtils.clearDataWhenLoginout(getApplicationContext());
				//关闭所有之前打开的activity
				ActivityManager.getInstance().finishAllActivity();
				//跳转到欢迎界面
				Intent intent = new Intent();
				intent.setClass(SecurityActivity.this, SplashActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onOptionClick(int id) {
		// All three options open the same editor and differ only in the title extra.
		// UpdateUserInfoActivity compares that exact string to choose its mode, so these titles
		// must match the ones it checks.
		if (id == R.id.Option_Re_Pwd) {
			Intent intent = new Intent(this, UpdateUserInfoActivity.class);
			intent.putExtra(UpdateUserInfoActivity.EXTRA_KEY_TITLE,
					"重设密码");
			startActivity(intent);

		} else if (id == R.id.Option_Mobile) {
			Intent intent = new Intent(this, UpdateUserInfoActivity.class);
			intent.putExtra(UpdateUserInfoActivity.EXTRA_KEY_TITLE,
					"修改短信接收号");
			startActivity(intent);

		} else if (id == R.id.Option_Mail) {
			Intent intent = new Intent(this, UpdateUserInfoActivity.class);
			intent.putExtra(UpdateUserInfoActivity.EXTRA_KEY_TITLE,
					"修改邮箱");
			startActivity(intent);
		}
	}

	/**
	 * Set by the message listener and consumed by onResume, so a change made elsewhere triggers
	 * one reload when the user comes back.
	 */
	private boolean mSecurityInfoUpdated = false;

	// 安全信息被修改后，回到本界面时重新加载
	private MessageManager.OnMessageListener mOnMessageListener = new MessageManager.OnMessageListener() {
		@Override
		public void handleMessage(MsgInfo msgInfo) {
			// Messages with other codes are ignored, so only security-info updates schedule a
			// reload.
			if(msgInfo.code == MsgConstants.CODE_UPDATE_SECURITY_INFO) {
				mSecurityInfoUpdated = true;
			}
		}
	};
	
	private void displaySecurityInfo(){
		String number = AccountKeeper.getPhoneNumber(this);
		String email = AccountKeeper.getEmail(this);
		// The password goes through getUnnullString, and the number and email are replaced by an
		// empty string when empty. Each option therefore gets a hint string even before the first
		// fetch has filled AccountKeeper.
		String pwd = StringUtils.getUnnullString(AccountKeeper.getSecurityPwd(this));
		
		mOptionRePwd.initType(OptionItemView.OptionStyle.ARROW_HINT,
				"重设密码", 0, pwd);
		mOptionMobile.initType(OptionItemView.OptionStyle.ARROW_HINT,
				"短信接收号", 0, StringUtils.isEmpty(number) ? "" : number);
		mOptionMail.initType(OptionItemView.OptionStyle.ARROW_HINT,
				"绑定邮箱", 0, StringUtils.isEmpty(email) ? "" : email);
		mOptionRePwd.setTextAttributeSecurity();
		mOptionMobile.setTextAttributeSecurity();
		mOptionMail.setTextAttributeSecurity();

		// 根据屏幕密度调整标题内容、箭头左右的margin
		int space = (int) (17.5 * Constants.SCREEN_DENSITY);
		// For example, a density of 2.0 gives 35 px, and 1.5 gives 26.25, which the int cast
		// truncates to 26.
		mOptionRePwd.resetTitleAndArrowMargin(space, 0);
		mOptionMobile.resetTitleAndArrowMargin(space, 0);
		mOptionMail.resetTitleAndArrowMargin(space, 0);
	}

	/**
	 * Shows the progress bar, which GetSecurityInfoTask hides in onPostExecute whatever the
	 * outcome.
	 */
	private void doRefresh() {
		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		progressBar.setVisibility(View.VISIBLE);
		new GetSecurityInfoTask().execute(userInfo.getToken());
	}

	/**
	 * Sends the logout request for the given token and reports the result as a toast.
	 */
	class UserExitTask extends AsyncTask<String, Void, BaseHttpResponse> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected BaseHttpResponse doInBackground(String... params) {
			return AccountApi.userExit(params[0]);
		}

		@Override
		protected void onPostExecute(BaseHttpResponse response) {
			super.onPostExecute(response);
			// A null response is treated as a network failure. A non-null one is judged by
			// isSuccessful, and on failure the server's message is shown.
			if(response == null) {
				toastNetworkErr();
			} else if(response.isSuccessful()) {
				toastMsg("退出成功");
			} else {
				toastMsg(response.getMsg());
			}
		}

	}
	
	/**
	 * Fetches the security info for the token passed to execute and, on success, persists and
	 * redraws it.
	 */
	class GetSecurityInfoTask extends
			AsyncTask<String, Void, SecurityInfoResponse> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected SecurityInfoResponse doInBackground(String... params) {
			return AccountApi.getSecurityInfo(params[0]);
		}

		@Override
		protected void onPostExecute(SecurityInfoResponse response) {
			super.onPostExecute(response);
			// Hidden before the result is examined, so the bar disappears on null, success and
			// failure alike.
			progressBar.setVisibility(View.GONE);
			if(response == null) {
				toastNetworkErr();
			} else if (response.isSuccessful()) {
				SecurityInfo info = response.getBody();
				// All three values are saved before displaySecurityInfo runs, because that method
				// reads them back from AccountKeeper rather than from the response.
				AccountKeeper.savePhoneNumber(SecurityActivity.this, info.getSmsMobile());
				AccountKeeper.saveEmail(SecurityActivity.this, info.getEmail());
				AccountKeeper.saveSecurityPwd(SecurityActivity.this, info.getPassword());
				displaySecurityInfo();
			} else {
				toastMsg(response.getMsg());
			}
		}

	}
}
