/*
 * Quick sign-in screen that looks up users by access card number or phone number and logs one in
 * without a password. Submitting the number runs QueryAccountTask. Depending on the returned
 * status, it toasts that nobody matched, logs in the single user directly, or fills the
 * AccountAdapter list with several candidates. Tapping a candidate runs QuickLoginByUserId with
 * that user's id. Both routes end in didLogin, which stores the user, broadcasts the login
 * message, opens HomeActivity and returns RESULT_OK to the caller.
 */
package com.pritatra.wueryun.ui.account;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.AccountApi;
import com.pritatra.wueryun.data.database.UserInfoDao;
import com.pritatra.wueryun.data.entity.account.LoginResponse;
import com.pritatra.wueryun.data.entity.account.QuickLoginBody;
import com.pritatra.wueryun.data.entity.account.QuickLoginResponse;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.account.UserList;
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
import java.util.List;

public class QuickLoginActivity extends BaseActivity implements View.OnClickListener, MessageManager.OnMessageListener {
  
  private TitleLayout mTitleLayout;
  private EditText mEtMobile;
  private Button mBtnSubmit;
  private ListView mListView;
  
  /**
   * Backs the candidate list and also serves as its item-click listener.
   */
  private AccountAdapter mAdapter;
  /**
   * Number from the last successful lookup, set in QueryAccountTask.
   */
  private String mMobile;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_quick_login);
    findViews();
    initTitle();
    initViews();
    // Registered here and unregistered in onDestroy; the two calls must stay paired so
    // MessageManager does not keep a reference to a destroyed screen.
    MessageManager.getInstance().registerListener(this);
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    MessageManager.getInstance().unRegisterListener(this);
  }
  
  /**
   * Messages are delivered while the screen is registered, but none is acted on.
   */
  @Override
  public void handleMessage(MsgInfo info) {
  }
  
  private void findViews() {
    mTitleLayout = (TitleLayout)findViewById(R.id.TitleLayout_Title);
    mEtMobile = (EditText)findViewById(R.id.EditText_FindPwd_Mobile);
    mBtnSubmit = (Button)findViewById(R.id.Button_Submit);
    mListView = (ListView)findViewById(R.id.ListView_FindPwd_Account);
  }
  
  private void initTitle() {
    mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
      
      @Override
      public void onTitleClick(int index) {
        if (index == 0) {
          finish();
        } 
        else if (index == 1) {
          Intent intent = new Intent(QuickLoginActivity.this, RegisterActivity.class);
          startActivity(intent);
        }
      }
    });
    mTitleLayout.setTitle("快速登录");
    mTitleLayout.setRightLabel(R.string.register);
    // The adapter starts empty, because getCount returns 0 until a lookup supplies several users.
    mAdapter = new AccountAdapter();
    mListView.setAdapter(mAdapter);
    mListView.setOnItemClickListener(mAdapter);
  }
  
  private void initViews() {
    mBtnSubmit.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.Button_Submit:
      String mobile = mEtMobile.getText().toString();
      if (!checkMobile(mobile)) {
        return;
      } else {
        new QueryAccountTask().execute(new String[] { mobile });
      }
      break;
    }
  }
  
  /**
   * Requires a non-empty value of at least 10 chars, with no upper limit. A 9-digit input is
   * rejected and a 10-digit one passes.
   */
  private boolean checkMobile(String mobile) {
    if (StringUtils.isEmpty(mobile)) {
      toastMsg("请输入门禁卡号或手机号");
      return false;
    }
    if (mobile.length() < 10) {
      toastMsg("请输入正确的门禁卡号或手机号");
      return false;
    }
    return true;
  }
  
  
  /**
   * Candidate users from one lookup, each row showing a name with a check mark on the selected
   * row. checkedIndex -1 means no row is selected.
   */
  class AccountAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    
    private List<UserList> userList;
    private int checkedIndex = -1;
    
    public void setCheckedIndex(int index) {
      this.checkedIndex = index;
      notifyDataSetChanged();
    }
    
    public void setData(List<UserList> userList) {
      this.userList = userList;
      // New data clears the selection, since the old index may not exist in the new list.
      this.checkedIndex = -1;
      notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
      return userList == null ? 0 : userList.size();
    }

    @Override
    public Object getItem(int position) {
      // Only called for positions below getCount, so userList is non-null here.
      return userList.get(position);
    }

    @Override
    public long getItemId(int position) {
      // Row ids are not used; every row reports 0.
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A recycled row may arrive with a stale check mark, which is why visibility is set in both
      // branches below.
      if (convertView == null) {
        convertView = getLayoutInflater().inflate(R.layout.list_findpwd_account, null);
      }
      TextView tvName = (TextView)convertView.findViewById(R.id.TextView_FindPwd_Name);
      ImageView ivCheck = (ImageView)convertView.findViewById(R.id.ImageView_FindPwd_Check);
      tvName.setText(((UserList)getItem(position)).getUserName());
      if (position == checkedIndex) {
        ivCheck.setVisibility(View.VISIBLE);
      } else {
        ivCheck.setVisibility(View.INVISIBLE);
      }
      return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Marks the tapped row first, then logs in with that user's id. A null entry only moves the
      // check mark.
      this.checkedIndex = position;
      notifyDataSetChanged();
      UserList data = userList.get(position);
      if (data != null) {
        new QuickLoginByUserId().execute(new String[] {data.getUserId()});
      }
    }
  }

  /**
   * Logs in by user id in the background. A null response means a network failure; otherwise
   * success goes to didLogin and a rejection toasts the server message.
   */
  class QuickLoginByUserId extends AsyncTask<String, Void, LoginResponse> {
    
    /**
     * Each task owns its dialog, created in onPreExecute and dismissed in onPostExecute.
     */
    private Dialog dialog;
    private String userId;
    
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      dialog = UiUtils.buildProgressDialog(QuickLoginActivity.this, null, "正在提交数据，请稍后...");
    }

    @Override
    protected LoginResponse doInBackground(String... params) {
      userId = params[0];
      LoginResponse response = AccountApi.quickLoginByUserId(userId);
      return response;
    }

    @Override
    protected void onPostExecute(LoginResponse response) {
      super.onPostExecute(response);
      if (dialog != null) {
        dialog.dismiss();
      }
      
      if (response == null) {
        //网络异常
        toastNetworkErr();
      } else {
        if (response.isSuccessful()) {
          didLogin(response.getBody());
        } else {
          toastMsg(response.getMsg());
        }
      }
    }
  }
  
  /**
   * Looks up the users tied to the entered number and branches on the status it returns.
   */
  class QueryAccountTask extends AsyncTask<String, Void, QuickLoginResponse> {
    
    private Dialog dialog;
    private String mobile;
    
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      dialog = UiUtils.buildProgressDialog(QuickLoginActivity.this, null, "正在提交数据，请稍后...");
    }

    @Override
    protected QuickLoginResponse doInBackground(String... params) {
      mobile = params[0];
      QuickLoginResponse response = AccountApi.quickLogin(mobile);
      return response;
    }

    @Override
    protected void onPostExecute(QuickLoginResponse response) {
      super.onPostExecute(response);
      if (dialog != null) {
        dialog.dismiss();
      }
      
      if (response == null) {
        //网络异常
        toastNetworkErr();
      } else {
        if (response.isSuccessful()) {
          mMobile = mobile;
          // Clears any earlier candidate list before reading the new status, so an old list never
          // stays after a new lookup.
          mAdapter.setData(null);
          QuickLoginBody body = response.getBody();
          // Status arrives as text and is parsed to an int. Example: status 2 with three users
          // hides the keyboard and shows three unchecked rows. Any other combination, such as
          // status 1 with no user info or status 2 with an empty list, leaves the list cleared
          // with no message.
          int status = Integer.valueOf(body.getStatus());
          List<UserList> userList = body.getUsers();
          UserInfo userInfo = body.getUserInfo();
          //status: [0：未查到匹配用户,1：查到用户,2:查到多个]
          if (status == 0) {
            toastMsg("根据手机号或门禁卡号找不到对应用户");
          } else if (status == 1 && userInfo != null) {
            //登录成功
            didLogin(userInfo);
          } else if (status == 2 && userList != null && userList.size() > 0) {
            hideKeyboard();
            mAdapter.setData(userList);
            toastMsg("请选择一个用户");
          }
        } else {
          toastMsg(response.getMsg());
        }
      }
    }
  }

  /**
   * Shared end of both login routes. It saves the user without first deleting earlier rows. A
   * SQLException is only printed, and the login still completes.
   */
  private void didLogin(UserInfo userInfo) {
    DataManager.getInstance().setUserInfo(userInfo);
    UserInfoDao dao = new UserInfoDao(getApplicationContext());
    try {
      dao.save(userInfo);
    } catch (SQLException e) {
      e.printStackTrace();
    }
    // 发送登录成功的通知消息
    MessageManager.getInstance().sendMessage(new MsgInfo(MsgConstants.CODE_USER_LOGIN));

    // 跳转回HomeActivity
    Intent intent = new Intent(QuickLoginActivity.this, HomeActivity.class);
    // Brings back an existing HomeActivity with the activities above it cleared, instead of
    // stacking a new one.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivity(intent);
    
    // When LoginActivity started this screen with REQ_QUICK_LOGIN, RESULT_OK makes it finish too.
    // The result is set before finish() so it is delivered.
    setResult(RESULT_OK);
    
    finish();
  }

  @Override
  protected boolean isNeedCheckLoginInfo() {
    return false;
  }
}
