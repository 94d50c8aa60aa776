/*
 * Username/password sign-in screen that checks the two fields, runs the network login in a
 * background task and, on success, stores the user in memory and in the database, broadcasts a
 * login message and returns to HomeActivity. The checks in doLogin gate LoginTask. The task's
 * result drives either the success path or a failure counter that offers password recovery after
 * three rejected attempts. The progress dialog lives in an activity field shared by the task,
 * dismiss() and onDestroy. Quick login is started for a result so that this screen also closes
 * when quick login succeeds.
 */
package com.pritatra.wueryun.ui.account;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.AccountApi;
import com.pritatra.wueryun.data.database.UserInfoDao;
import com.pritatra.wueryun.data.entity.account.LoginResponse;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.sp.AccountKeeper;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.msg.MessageManager;
import com.pritatra.wueryun.global.msg.MsgConstants;
import com.pritatra.wueryun.global.msg.MsgInfo;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.HomeActivity;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.util.UiUtils;
import com.pritatra.wueryun.view.TitleLayout;

import java.sql.SQLException;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

  /**
   * Request code that lets onActivityResult recognise the answer coming back from
   * QuickLoginActivity.
   */
  private static final int REQ_QUICK_LOGIN = 11;
  
	private TitleLayout mTitleLayout;
	private EditText mEtAccount, mEtPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		findViews();
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Closes a still-showing progress dialog before teardown, so it is not left attached to a
		// destroyed window.
		dismiss();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	  if (requestCode == REQ_QUICK_LOGIN) {
	    // QuickLoginActivity returns RESULT_OK only after a successful login, so this screen
	    // closes as well; a cancelled quick login leaves it open.
	    if (resultCode == RESULT_OK) {
	      finish();
	    }
	  }
	}
	
	private void findViews() {
		mTitleLayout = (TitleLayout)findViewById(R.id.TitleLayout_Title);
		mEtAccount = (EditText)findViewById(R.id.EditText_Account);
		mEtPwd = (EditText)findViewById(R.id.EditText_Password);
	}
	
	private void initViews() {
		mTitleLayout.setTitle(R.string.login);
		mTitleLayout.setRightLabel(R.string.register);
    mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
      
      @Override
      public void onTitleClick(int index) {
        // Index 0 closes the screen and index 1 opens registration; other indexes do nothing.
        if (index == 0) {
          finish();
        } 
        else if (index == 1) {
          Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
          startActivity(intent);
        }
        
      }
    });
		findViewById(R.id.Button_Submit).setOnClickListener(this);
		findViewById(R.id.TextView_FindPwd).setOnClickListener(this);
		findViewById(R.id.TextView_QuickLogin).setOnClickListener(this);
		
		// Prefills the name that LoginTask saves after the last successful login.
		mEtAccount.setText(AccountKeeper.getLastLoginName(this));
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.Button_Submit:
			doLogin();
			break;
		case R.id.TextView_QuickLogin:
		  Intent intent = new Intent();
		  intent.setClass(this, QuickLoginActivity.class);
		  startActivityForResult(intent, REQ_QUICK_LOGIN);
			break;
		case R.id.TextView_FindPwd:
		  Intent intent1 = new Intent();
      intent1.setClass(this, FindPwdActivity.class);
      startActivity(intent1);
			break;
		}
	}
	
	private void doLogin() {
		String account = mEtAccount.getText().toString();
		String pwd = mEtPwd.getText().toString();
		// Each check shows its own toast, and the first failure stops the login before any network
		// call.
		if (!checkAccount(account)) {
			return;
		}
		if (!checkPwd(pwd)) {
			return;
		}
		new LoginTask().execute(account, pwd);
	}
	
	private boolean checkAccount(String account) {
		if (StringUtils.isEmpty(account)) {
			toastMsg(R.string.pls_input_account);
			return false;
		} else if (StringUtils.length(account) < 4 || StringUtils.length(account) > 20) {
			toastMsg("用户名应在4-20字符位之间");
			return false;
		} else {
			return true;
		}
	}
	
	private boolean checkPwd(String pwd) {
	  // Counts Java chars in 6..8 inclusive, so a 5-char password is rejected and a 6-char one
	  // passes.
	  if (pwd.length() < 6 || pwd.length() > 8) {
        toastMsg("输入密码在6-8个字符");
            return false;
      } else {
            return true;
      }
	}

  /**
   * Runs AccountApi.doLogin off the UI thread with params (account, password). A null result is
   * treated as a network error.
   */
  class LoginTask extends AsyncTask<String, Void, LoginResponse> {
    
    /**
     * Keeps the submitted name so the success path saves what was actually sent, not whatever the
     * field holds later.
     */
    private String account;
    
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Dismisses any dialog left from an earlier attempt before the shared field is overwritten,
      // so no dialog is orphaned.
      dismiss();
      dialog = UiUtils.buildProgressDialog(LoginActivity.this, null, "正在登录，请稍后...");
    }

    @Override
    protected LoginResponse doInBackground(String... params) {
      account = params[0];
      String pwd = params[1];
      return AccountApi.doLogin(account, pwd);
    }

    @Override
    protected void onPostExecute(LoginResponse result) {
      super.onPostExecute(result);
      dismiss();
      if (result == null) {
        toastNetworkErr();
      } else {
        if (result.isSuccessful()) {
          // 保存用户名
          AccountKeeper.saveLoginName(getApplicationContext(), account);
          // 保存userinfo到数据库和内存中
          UserInfo userInfo = result.getBody();
          DataManager.getInstance().setUserInfo(userInfo);
          UserInfoDao dao = new UserInfoDao(getApplicationContext());
          try {
            // Deleting every stored row first leaves the table holding only the user just logged
            // in. A SQLException is only printed, and login still proceeds with the in-memory copy
            // set above.
            dao.deleteAllUserInfo();
            dao.save(userInfo);
          } catch (SQLException e) {
            e.printStackTrace();
          }
          // 发送登录成功的通知消息
          MessageManager.getInstance().sendMessage(new MsgInfo(MsgConstants.CODE_USER_LOGIN));
          // 跳转回HomeActivity
          Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
          // CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity and removes the activities
          // above it, instead of starting a new instance.
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
          startActivity(intent);
          finish();
        } else {
          // Only server-rejected logins are counted, not network errors. Example: the first and
          // second rejections toast the server message, and the third shows the recovery dialog
          // and resets the count to 0. While the activity is finishing, the toast is shown instead
          // and the count is not reset.
          mErrorCount++;
          if (mErrorCount >= 3 && !isFinishing()) {
              mErrorCount = 0;
              UiUtils.buildAlertDialog(LoginActivity.this, null, "登录失败，是否找回密码?", "取消", null, "找回密码", new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  Intent intent = new Intent(LoginActivity.this, FindPwdActivity.class);
                  startActivity(intent);
                }
              });
          } else {
            toastMsg(result.getMsg());
          }
        }
      }
    }
  }
  
  /**
   * Progress dialog shared by LoginTask and dismiss(); null when none is showing.
   */
  private Dialog dialog;
  /**
   * Rejected-login count, kept across attempts for the life of this activity.
   */
  private int mErrorCount = 0;
  
  /**
   * Nulls the field after dismissing, so repeated calls do nothing.
   */
  private void dismiss() {
    if (dialog != null) {
      dialog.dismiss();
      dialog = null;
    }
  }

  @Override
  protected boolean isNeedCheckLoginInfo() {
    return false;
  }
}
