/*
 * Registration screen that collects a user name, a password with confirmation, and a verification
 * code shown as an image in a WebView. A random UUID, created while the views are set up, is sent
 * both with the verification-code page request and with the register call. submit checks the
 * fields in order and starts RegisterTask, which calls AccountApi.doRegister off the UI thread. On
 * success the screen returns to LoginActivity and closes itself.
 */
package com.pritatra.wueryun.ui.account;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.AccountApi;
import com.pritatra.wueryun.data.entity.account.RegisterResultResponse;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.util.UiUtils;
import com.pritatra.wueryun.view.TitleLayout;

import java.util.UUID;

public class RegisterActivity extends BaseActivity {

  private TitleLayout mTitleLayout;
  private EditText mEtAccount, mEtPwd, mEtPwdConfig, mEtAuthCode;
  private WebView mWebView;
  private ImageButton mBtnRefresh;
  private Button mBtnSubmit;
  /**
   * One UUID per screen instance; refreshing reloads the image with the same UUID rather than a
   * new one.
   */
  private String mUuid;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_register);
    findViews();
    initViews();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only forwards to the base class.
    super.onActivityResult(requestCode, resultCode, data);
  }

  private void findViews() {
    mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
    mEtAccount = (EditText) findViewById(R.id.EditText_Account);
    mEtPwd = (EditText) findViewById(R.id.EditText_Password);
    mEtPwdConfig = (EditText) findViewById(R.id.EditText_Password_Confirm);
    mEtAuthCode = (EditText) findViewById(R.id.EditText_Authcode);
    mWebView = (WebView) findViewById(R.id.WebView_Vericode);
    mBtnRefresh = (ImageButton) findViewById(R.id.Button_Refresh);
    mBtnSubmit = (Button) findViewById(R.id.Button_Submit);
  }

  private void initViews() {
    mTitleLayout.setTitle("快速注册");
    mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {

      @Override
      public void onTitleClick(int index) {
        // Only index 0 is handled, and it closes the screen.
        if (index == 0) {
          finish();
        }
      }
    });
    mUuid = UUID.randomUUID().toString();
    mBtnRefresh.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Reloads the code image for the same UUID.
        mWebView.loadUrl("http://app.campus.example/apps/yzmServ?uuid=" + mUuid);
      }
    });
    mBtnSubmit.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        submit();
      }
    });
    // Initial image load, placed after mUuid is assigned so the request carries it.
    mWebView.loadUrl("http://app.campus.example/apps/yzmServ?uuid=" + mUuid);
  }

  /**
   * Checks run in the order account, password, confirmation, code, and the first failure toasts
   * and stops. Account length uses StringUtils.length (4..20), password uses char count (6..8),
   * and the confirmation must equal the password exactly.
   */
  private void submit() {
    String account = mEtAccount.getText().toString();
    String pwd = mEtPwd.getText().toString();
    String pwdConfirm = mEtPwdConfig.getText().toString();
    String authCode = mEtAuthCode.getText().toString();
    if (StringUtils.isEmpty(account)) {
      toastMsg(R.string.pls_input_account);
      return;
    } else if (StringUtils.length(account) < 4 || StringUtils.length(account) > 20) {
      toastMsg("用户名应在4-20字符位之间");
      return;
    }
    if (StringUtils.isEmpty(pwd)) {
      toastMsg("请输入密码");
      return;
    } else if (pwd.length() < 6 || pwd.length() > 8) {
      toastMsg("输入密码在6-8个字符");
      return;
    }
    if (StringUtils.isEmpty(pwdConfirm)) {
      toastMsg("请输入确认密码");
      return;
    } else if (!pwd.equals(pwdConfirm)) {
      toastMsg("密码不一致");
      return;
    }
    if (StringUtils.isEmpty(authCode)) {
      toastMsg("请输入验证码");
      return;
    }
    // The array order must match the indices read in doInBackground.
    new RegisterTask().execute(new String[] { account, pwd, authCode, mUuid });
  }

  class RegisterTask extends AsyncTask<String, Void, RegisterResultResponse> {

    /**
     * Created in onPreExecute and dismissed when the result arrives.
     */
    private Dialog dialog;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      dialog = UiUtils.buildProgressDialog(RegisterActivity.this, null, "正在注册，请稍后...");
    }

    @Override
    protected RegisterResultResponse doInBackground(String... params) {
      String account = params[0];
      String pwd = params[1];
      String authCode = params[2];
      String uuid = params[3];
      return AccountApi.doRegister(account, pwd, authCode, uuid);
    }

    @Override
    protected void onPostExecute(RegisterResultResponse result) {
      super.onPostExecute(result);
      if (dialog != null) {
        dialog.dismiss();
      }
      // A null result means the request failed on the network.
      if (result == null) {
        toastNetworkErr();
      } else {
        if (result.isSuccessful()) {
          toastMsg("注册成功，请登录");
          Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
          // Brings back an existing LoginActivity with the screens above it cleared, instead of
          // stacking a new one. This screen then closes.
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
          startActivity(intent);
          finish();
        } else {
          toastMsg(result.getMsg());
        }
      }
    }
  }

  @Override
  protected boolean isNeedCheckLoginInfo() {
    return false;
  }
}
