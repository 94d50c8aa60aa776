/*
 * First step of password recovery: the user enters the mobile number bound to an account, and
 * QueryAccountTask asks the server which accounts use it. If the reply carries a non-empty valid
 * code and exactly one account, FindPwdValidCodeActivity opens at once. Otherwise the accounts are
 * listed, and tapping one runs SendValidCodeTask, which opens that screen on success. mMobile is
 * set by the query task and read by the list's click handler. The activity listens on
 * MessageManager and finishes on CODE_FIND_PWD_SUCCESS, so the reset screen can close this step
 * too.
 */
package com.pritatra.wueryun.ui.account;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.AccountApi;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.account.AccountInfo;
import com.pritatra.wueryun.data.entity.account.QueryAccountInfo;
import com.pritatra.wueryun.data.entity.account.QueryAccountResponse;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.msg.MessageManager;
import com.pritatra.wueryun.global.msg.MessageManager.OnMessageListener;
import com.pritatra.wueryun.global.msg.MsgConstants;
import com.pritatra.wueryun.global.msg.MsgInfo;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.util.UiUtils;
import com.pritatra.wueryun.view.TitleLayout;
import com.pritatra.wueryun.view.TitleLayout.OnTitleClickListener;

import java.util.List;

/**
 * 找回密码界面,填写绑定的手机号
 */
public class FindPwdActivity extends BaseActivity implements OnClickListener, OnMessageListener {

	private TitleLayout mTitleLayout;
	private EditText mEtMobile;
	private Button mBtnSubmit;
	private ListView mListView;
	private AccountAdapter mAdapter;
	/**
	 * Holds the number from the last successful query, not the current text field, so editing the
	 * field after a query does not change where a code is sent.
	 */
	private String mMobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);
		findViews();
		initTitle();
		initViews();
		// Paired with the unRegisterListener call in onDestroy.
		MessageManager.getInstance().registerListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MessageManager.getInstance().unRegisterListener(this);
	}

	@Override
	public void handleMessage(MsgInfo msg) {
		// FindPwdResetActivity sends this code when its success button is tapped, so this first
		// screen closes along with the later ones.
		if(msg.code == MsgConstants.CODE_FIND_PWD_SUCCESS){
			finish();
		}
	}

	private void findViews() {
		mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
		mEtMobile = (EditText) findViewById(R.id.EditText_FindPwd_Mobile);
		mBtnSubmit = (Button) findViewById(R.id.Button_Submit);
		mListView = (ListView) findViewById(R.id.ListView_FindPwd_Account);
	}

	private void initTitle() {
		mTitleLayout.setOnTitleClickListener(new OnTitleClickListener() {

			@Override
			public void onTitleClick(int viewIndex) {
				// Index 0 is handled as back; taps on any other title index do nothing.
				if (viewIndex == 0) {
					finish();
				}
			}
		});
		mTitleLayout.setTitle("找回密码");
	}

	private void initViews() {
		mBtnSubmit.setOnClickListener(this);
		mAdapter = new AccountAdapter();
		mListView.setAdapter(mAdapter);
		// The adapter is also the item click listener, so choosing a row both marks it and starts
		// sending a code.
		mListView.setOnItemClickListener(mAdapter);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.Button_Submit) {
			String mobile = mEtMobile.getText().toString();
			if (!checkMobile(mobile)) {
				return;
			}
			// 查询账户
			new QueryAccountTask().execute(mobile);
		}
	}

	/**
	 * Only presence and an exact length of 11 characters are checked: an empty field shows the
	 * first toast, and a 10-character entry shows the second.
	 */
	private boolean checkMobile(String mobile) {
		if (StringUtils.isEmpty(mobile)) {
			toastMsg("请输入绑定手机号");
			return false;
		}
		if (mobile.length() != 11) {
			toastMsg("请填写正确的手机号");
			return false;
		}
		return true;
	}

	@Override
	protected boolean isNeedCheckLoginInfo() {
		return false;
	}

	/**
	 * Runs the account lookup for one mobile number, passed as the first execute argument, and
	 * picks the next step from the reply.
	 */
	class QueryAccountTask extends AsyncTask<String, Void, QueryAccountResponse> {

		private Dialog dialog;
		private String mobile;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = UiUtils.buildProgressDialog(FindPwdActivity.this, null, "正在提交数据，请稍后...");
		}

		@Override
		protected QueryAccountResponse doInBackground(String... params) {
			// Kept on the task so onPostExecute can store the number that was actually queried.
			mobile = params[0];
			QueryAccountResponse response = AccountApi.queryAccountByMobile(mobile);
			return response;
		}

		@Override
		protected void onPostExecute(QueryAccountResponse response) {
			super.onPostExecute(response);
			if (dialog != null) {
				dialog.dismiss();
			}
			// A null response is reported as a network error.
			if (response == null) {
				toastNetworkErr();
			} else {
				if (response.isSuccessful()) {
					mMobile = mobile;
					// Clears the old list and selection before the new result is read, so an empty
					// result or the one-account shortcut leaves no stale rows.
					mAdapter.setData(null);
					QueryAccountInfo info = response.getBody();
					List<AccountInfo> users = info.getUsers();
					if (users == null || users.isEmpty()) {
						toastMsg("您的手机号暂未绑定用户");
					} else {
						// Both conditions must hold; for example, one account with an empty valid
						// code still goes to the list, and the user must tap it to send a code.
						if(!StringUtils.isEmpty(info.getValidCode()) && users.size() == 1){
							// 只有一个账户，直接进入验证码界面
							Intent intent = new Intent(FindPwdActivity.this, FindPwdValidCodeActivity.class);
							intent.putExtra(FindPwdValidCodeActivity.EXTRA_KEY_ACCOUNT_INFO, users.get(0));
							intent.putExtra(FindPwdValidCodeActivity.EXTRA_KEY_MOBILE, mMobile);
							startActivity(intent);
						}else{
							mAdapter.setData(users);
							toastMsg("请选择一个用户");
						}
					}
				} else {
					toastMsg(response.getMsg());
				}
			}
		}
	}

	/**
	 * Takes the chosen account and number through the constructor, so it is started with execute()
	 * and no arguments.
	 */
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
			dialog = UiUtils.buildProgressDialog(FindPwdActivity.this, null, "正在提交数据，请稍后...");
		}

		@Override
		protected BaseHttpResponse doInBackground(String... params) {
			// The code is requested for this mobile and the chosen account's user id.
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
					Intent intent = new Intent(FindPwdActivity.this, FindPwdValidCodeActivity.class);
					intent.putExtra(FindPwdValidCodeActivity.EXTRA_KEY_ACCOUNT_INFO, accountInfo);
					intent.putExtra(FindPwdValidCodeActivity.EXTRA_KEY_MOBILE, mobile);
					startActivity(intent);
				} else {
					toastMsg(response.getMsg());
				}
			}
		}
	}

	class AccountAdapter extends BaseAdapter implements OnItemClickListener {

		private List<AccountInfo> userList;
		/**
		 * -1 means no row is marked; setData resets it to this value.
		 */
		private int checkedIndex = -1;

		public void setCheckedIndex(int index) {
			checkedIndex = index;
			notifyDataSetChanged();
		}

		public void setData(List<AccountInfo> data) {
			userList = data;
			checkedIndex = -1;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows, which is how setData(null) empties the list.
			return userList == null ? 0 : userList.size();
		}

		@Override
		public Object getItem(int position) {
			// Only called for positions below getCount, so userList is non-null here.
			return userList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated only when no recycled row is given; the child views are looked up again
				// on every call.
				convertView = getLayoutInflater().inflate(R.layout.list_findpwd_account, null);
			}
			TextView tvName = (TextView) convertView.findViewById(R.id.TextView_FindPwd_Name);
			ImageView ivCheck = (ImageView) convertView.findViewById(R.id.ImageView_FindPwd_Check);
			AccountInfo info = (AccountInfo) getItem(position);
			tvName.setText(info.getAccount());
			// The icon is made INVISIBLE rather than GONE, so it keeps its space and the row
			// layout stays the same.
			if (position == checkedIndex) {
				ivCheck.setVisibility(View.VISIBLE);
			} else {
				ivCheck.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Every tap, including another tap on the same row, marks the row and starts a new
			// send task.
			checkedIndex = position;
			notifyDataSetChanged();
			// 发送验证码
			AccountInfo info = (AccountInfo) parent.getItemAtPosition(position);
			if (info != null) {
				new SendValidCodeTask(info, mMobile).execute();
			}
		}
	}
}
