/*
 * Runs a four-tab work screen. The first tab writes an SMS to chosen receivers, and the other
 * three load a page into an embedded web view. initData asks the server whether the user may send
 * SMS. If allowed, the SMS panel appears and a second request decides whether a send-type list is
 * shown. Receivers are fetched on the first tap of the receiver label and held in a tree adapter,
 * whose selection callback updates the count label and the send-type adapter. Each background task
 * checks getActivity() before touching views, since the fragment may have been detached meanwhile.
 */
package com.pritatra.wueryun.ui.cloud;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.CloudWorkApi;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.cloudwork.Node;
import com.pritatra.wueryun.data.entity.cloudwork.SendSmsAuthority;
import com.pritatra.wueryun.data.entity.cloudwork.SendSmsAuthorityResponse;
import com.pritatra.wueryun.data.entity.cloudwork.SmsReceiverResponse;
import com.pritatra.wueryun.data.entity.cloudwork.SmsReqUserInfo;
import com.pritatra.wueryun.data.entity.cloudwork.SmsType;
import com.pritatra.wueryun.data.entity.cloudwork.SmsTypeResponse;
import com.pritatra.wueryun.data.entity.kindergarten.ClassInfo;
import com.pritatra.wueryun.data.entity.kindergarten.HomePageInfo;
import com.pritatra.wueryun.data.file.DataSerializationManager;
import com.pritatra.wueryun.data.sp.AccountKeeper;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.ui.BaseFragment;
import com.pritatra.wueryun.ui.cloud.adapter.SmsTypeAdapter;
import com.pritatra.wueryun.ui.cloud.adapter.TreeNodeAdapter;
import com.pritatra.wueryun.ui.cloud.adapter.TreeNodeHelper;
import com.pritatra.wueryun.util.Logger;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.util.UiUtils;
import com.pritatra.wueryun.view.CustomWebView;
import com.pritatra.wueryun.view.LoadingView;
import com.pritatra.wueryun.view.TabLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * One click handler serves the four tabs, the send button, the receiver label and the send-type
 * label, and onClick tells them apart by view id.
 */
public class CloudFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "CloudFragment";

	/**
	 * Indexed by the same values as mCheckedIndex. It is filled in findViews, so findViews must
	 * run before initViews touches it.
	 */
	private TabLayout[] mTabLayoutArr;
	private View mLayoutSms;
	/**
	 * Sits inside mLayoutSms and stays hidden unless GetSendTypeTask gets showSendType "1".
	 */
	private View mLayoutSmsType;
	/**
	 * Shared by the authority request and the send-type request. Its error click re-runs
	 * loadSmsAuthority, which repeats the whole chain.
	 */
	private LoadingView mLoadingView;
	private EditText mEtSms;
	private TextView mTvSmsCount;
	private Button mBtnSendSms;
	private ListView mListView;
	private ListView mSmsTypeListView;
	private SendSmsAuthority mSendSmsAuthority;
	private SmsType mSmsType;
	private RelativeLayout mLayoutSmsContent;
	private CustomWebView mCustomWebview;
	private LoadingView mLoadingViewWebview;
	//0:发短信；1：考勤管理；2：安全接送；3：活跃榜单
	private int mCheckedIndex = 0;

	/**
	 * Stays null until receivers load successfully, so onClick also uses null to mean "not fetched
	 * yet".
	 */
	private TreeNodeAdapter mTreeNodeAdapter;
	/**
	 * Stays null when the server says not to show send types, and onClick then sends a null
	 * sendType.
	 */
	private SmsTypeAdapter mSmsTypeAdapter;

	private TextView mTvChooserUserLabel;
	private TextView mTvSmsType;
	private TextView mTvTotalUserCount;

	/**
	 * Both are created with bounds in initFoldDrawable before any toggle uses them.
	 */
	private Drawable mFoldDrawable;
	private Drawable mUnfoldDrawable;

	private String sendType;//短信发送方式

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_cloud_work, null);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void findViews() {
		// Four slots, matching tab indices 0 to 3 in changeTab and onClick.
		mTabLayoutArr = new TabLayout[4];
		mTabLayoutArr[0] = (TabLayout) findViewById(R.id.TabLayout_Sms);
		mTabLayoutArr[1] = (TabLayout) findViewById(R.id.TabLayout_Attendence);
		mTabLayoutArr[2] = (TabLayout) findViewById(R.id.TabLayout_SafeTransport);
		mTabLayoutArr[3] = (TabLayout) findViewById(R.id.TabLayout_ActiveList);
		mLayoutSms = findViewById(R.id.LinearLayout_Work_Sms);
		mLayoutSmsType = mLayoutSms.findViewById(R.id.LinearLayout_Sms_Type);
		mLoadingView = (LoadingView) findViewById(R.id.LoadingView);

		mEtSms = (EditText) mLayoutSms.findViewById(R.id.EditText_Work_Sms);
		mTvSmsCount = (TextView) mLayoutSms.findViewById(R.id.TextView_Work_SmsCount);
		mBtnSendSms = (Button) mLayoutSms.findViewById(R.id.Button_Work_Send_Sms);

		mListView = (ListView) mLayoutSms.findViewById(R.id.ListView_Sms_Receivers);
		mSmsTypeListView = (ListView) mLayoutSms.findViewById(R.id.ListView_Sms_Send_Type);

		mLayoutSmsContent = (RelativeLayout) findViewById(R.id.RelativeLayout_Sms_Content);
		mCustomWebview = (CustomWebView) findViewById(R.id.WebView_H5);

		mTvChooserUserLabel = (TextView) findViewById(R.id.TextView_Sms_Choose_Receivers);
		mTvSmsType = (TextView) findViewById(R.id.TextView_Sms_Send_Type);
		mTvTotalUserCount = (TextView) findViewById(R.id.TextView_Sms_ReceiversCount);
		mLoadingViewWebview = (LoadingView) findViewById(R.id.LoadingView_Webview);
	}

	@Override
	protected void initViews() {
		mTabLayoutArr[0].setTitle("发送短信");
		mTabLayoutArr[1].setTitle("考勤管理");
		mTabLayoutArr[2].setTitle("安全接送");
		mTabLayoutArr[3].setTitle("活跃榜单");

		for (int i = 0; i < mTabLayoutArr.length; i++) {
			mTabLayoutArr[i].setOnClickListener(this);
			// Clears every tab first, then checks mCheckedIndex, so exactly one tab shows as
			// checked.
			mTabLayoutArr[i].setChecked(false);
		}

		mTabLayoutArr[mCheckedIndex].setChecked(true);

		mEtSms.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Reads the box's current length. With the 125 filter below, the label runs from
				// "0/125" to "125/125".
				int currentCount = mEtSms.getText().toString().length();

				mTvSmsCount.setText(currentCount + "/125");
			}
		});

		// Caps input at 125 characters, the same figure the counter shows, so longer pasted text
		// is cut to 125.
		mEtSms.setFilters(new InputFilter[] { new InputFilter.LengthFilter(125) });
		mBtnSendSms.setOnClickListener(this);
		mLayoutSmsContent.setVisibility(View.VISIBLE);

		mLoadingView.setErrorClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadSmsAuthority();
			}
		});

		mTvChooserUserLabel.setOnClickListener(this);
		mTvSmsType.setOnClickListener(this);
		// Stays at "(0)" until onUserCheckedChanged reports a selection.
		mTvTotalUserCount.setText("(0)");
	}

	@Override
	protected void initData() {
		// The drawables must exist before any fold toggle, which can only happen after these
		// requests start.
		initFoldDrawable();
		loadSmsAuthority();
		mSmsTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only rows 0 to 3 change the checked type, and later rows are ignored.
				// mSmsTypeAdapter is non-null here because the list gets its adapter in the same
				// step that creates it.
				if (position < 4) {
					mSmsTypeAdapter.setTypeCheck(position);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.TabLayout_Sms) {
			changeTab(0);

		} else if (v.getId() == R.id.TabLayout_Attendence) {
			changeTab(1);

		} else if (v.getId() == R.id.TabLayout_SafeTransport) {
			changeTab(2);

		} else if (v.getId() == R.id.TabLayout_ActiveList) {
			changeTab(3);

		} else if (v.getId() == R.id.Button_Work_Send_Sms) {
			// Checks run in order: empty content, then receivers never loaded, then nothing
			// selected. Each shows a toast and returns before any request.
			String content = mEtSms.getText().toString();

			if (StringUtils.isEmpty(content)) {
				toastMsg("请输入短信内容");
				return;
			}

			if (mTreeNodeAdapter == null) {
				toastMsg("请选择收件人");
				return;
			}

			List<SmsReqUserInfo> list = mTreeNodeAdapter.getSelectedUsers();

			if (list == null || list.isEmpty()) {
				toastMsg("请选择收件人");
				return;
			}

			UserInfo userInfo = DataManager.getInstance().getUserInfo();

			// The send type list is only shown when the server allows it
			sendType = mSmsTypeAdapter != null ? mSmsTypeAdapter.getSendType() : null;

			// The token becomes params[0] and the content params[1] in SendSmsTask.doInBackground.
			new SendSmsTask(list).execute(userInfo.getToken(), content);

		} else if (v.getId() == R.id.TextView_Sms_Choose_Receivers) {
			// The first tap fetches receivers, and that task opens the list on success. Once the
			// adapter exists, taps only show or hide the list.
			if (mTreeNodeAdapter == null) {
				UserInfo userInfo = DataManager.getInstance().getUserInfo();
				new GetSmsReceiversTask().execute(userInfo.getToken());
			} else {
				changeSmsReceiverListState();
			}
		} else if (v.getId() == R.id.TextView_Sms_Send_Type) {
			// The icon follows the list: fold when hidden, unfold when shown.
			if (mSmsTypeListView.getVisibility() == View.VISIBLE) {
				mSmsTypeListView.setVisibility(View.GONE);
				mTvSmsType.setCompoundDrawables(null, null, mFoldDrawable, null);
			} else {
				mSmsTypeListView.setVisibility(View.VISIBLE);
				mTvSmsType.setCompoundDrawables(null, null, mUnfoldDrawable, null);
			}
		}
	}

	private void changeTab(int checkedIndex) {
		// Tapping the current tab again does nothing, so its page is not reloaded.
		if (mCheckedIndex == checkedIndex) {
			return;
		}

		// The old tab is unchecked before mCheckedIndex is overwritten, because afterwards its
		// index is lost.
		mTabLayoutArr[mCheckedIndex].setChecked(false);
		mTabLayoutArr[checkedIndex].setChecked(true);

		mCheckedIndex = checkedIndex;

		if (mCheckedIndex == 0) {
			mLayoutSmsContent.setVisibility(View.VISIBLE);
			mCustomWebview.setVisibility(View.GONE);
			mLoadingViewWebview.setVisibility(View.GONE);
		} else {
			mLayoutSmsContent.setVisibility(View.GONE);
			mCustomWebview.setVisibility(View.VISIBLE);
			// Read for every web tab, but buildUrl uses it only for tabs 2 and 3.
			String classId = AccountKeeper.getClassId(getActivity());
			//没权限老师不能查看考勤和活跃榜单
			if("2".equals(DataManager.getInstance().getUserInfo().getRole())
					&&(checkedIndex == 1 || checkedIndex == 3)) {
				// Role "2" on tab 1 or tab 3 gets the no-authority state, the web view is hidden,
				// and no URL is loaded.
				mLoadingViewWebview.setVisibility(View.VISIBLE);
				mLoadingViewWebview.showNoAuthority();
				mCustomWebview.setVisibility(View.GONE);
				return;
			}
			//老师报平安只有管理员可以点击
			if("2".equals(DataManager.getInstance().getUserInfo().getRole())&&checkedIndex==2){
				// For role "2" on tab 2, access depends on the cached home page info: any class
				// with canManage "1" allows it. If the cache is null the check is skipped and the
				// page loads. If its class list is null, flag stays false and access is refused.
				HomePageInfo homePageInfo = new DataSerializationManager(getActivity()).getHomePageInfo();
				if (homePageInfo != null) {
					List<ClassInfo> classInfos = homePageInfo.getClasses();
					boolean flag = false;
					if (classInfos != null) {
						for (ClassInfo info : classInfos) {
							if ("1".equals(info.getCanManage())) {
								flag = true;
								break;
							}
						}
					}
					if (flag == false) {
						mLoadingViewWebview.setVisibility(View.VISIBLE);
						mLoadingViewWebview.showNoAuthority();
						mCustomWebview.setVisibility(View.GONE);
						return;
					}
				}
			}

			// Clears a no-authority state that an earlier tab may have left on screen.
			mLoadingViewWebview.setVisibility(View.GONE);
			String url = buildUrl(checkedIndex, classId);
			mCustomWebview.loadUrl(url);

			Logger.d(TAG, "url : \n" + url);
		}
	}

	private String buildUrl(int index, String classId) {
		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		StringBuilder sb = new StringBuilder("https://wx.kindercloud.example/wechatweb/cloudyIndex.jsp");
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// The token is always the first pair. Tab 1 sends only the token. Tabs 2 and 3 add classId
		// and to, which is "safe" or "active". For tab 3 the query is
		// token=…&classId=…&to=active&t=<millis>.
		params.add(new BasicNameValuePair("token", userInfo.getToken()));

		if (index == 2) {
			params.add(new BasicNameValuePair("classId", classId));
			params.add(new BasicNameValuePair("to", "safe"));
		} else if (index == 3) {
			params.add(new BasicNameValuePair("classId", classId));
			params.add(new BasicNameValuePair("to", "active"));
		}

		try {
			// The form entity URL-encodes the pairs in UTF-8 and joins them with "&". EntityUtils
			// reads that back as the query string.
			String content = EntityUtils.toString(new UrlEncodedFormEntity(params,"UTF-8"));

			// The millisecond timestamp makes each built URL differ from the last.
			sb.append("?").append(content).append("&t=").append(System.currentTimeMillis());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return sb.toString();
	}

	private void loadSmsAuthority() {
		UserInfo userInfo = DataManager.getInstance().getUserInfo();

		// Starts the chain: the authority result decides whether GetSendTypeTask runs.
		new GetSendSmsAuthorityTask().execute(userInfo.getToken());
	}

	private void initFoldDrawable() {

		// Both drawables are created together, so checking one is enough. A later call reuses the
		// existing objects.
		if (mFoldDrawable == null) {
			mFoldDrawable = getResources().getDrawable(R.drawable.ico_fold);
			mUnfoldDrawable = getResources().getDrawable(R.drawable.ico_unfold);

			// setCompoundDrawables uses the bounds as given, so they are set to the intrinsic size
			// here once.
			mFoldDrawable.setBounds(0, 0, mFoldDrawable.getIntrinsicWidth(), mFoldDrawable.getIntrinsicHeight());
			mUnfoldDrawable.setBounds(0, 0, mUnfoldDrawable.getIntrinsicWidth(), mUnfoldDrawable.getIntrinsicHeight());
		}
	}

	/**
	 * Shows or hides the receiver tree, with the label icon matching the way fold and unfold work
	 * for the send-type list.
	 */
	private void changeSmsReceiverListState() {
		if (mListView.getVisibility() == View.VISIBLE) {
			mListView.setVisibility(View.GONE);
			mTvChooserUserLabel.setCompoundDrawables(null, null, mFoldDrawable, null);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mTvChooserUserLabel.setCompoundDrawables(null, null, mUnfoldDrawable, null);
		}
	}

	/**
	 * Attached to the tree adapter when it is created. total fills the "(n)" label, and
	 * attentionSum goes to the send-type adapter only if one exists.
	 */
	private TreeNodeAdapter.OnUserSelectListener mOnUserSelectListener = new TreeNodeAdapter.OnUserSelectListener() {

		@Override
		public void onUserCheckedChanged(int total, int attentionSum) {

			mTvTotalUserCount.setText("(" + total + ")");

			if (mSmsTypeAdapter != null) {
				mSmsTypeAdapter.setAttentionCount(attentionSum);
			}
		}

		@Override
		public void onUserExpandChanged() {
		}
	};

	/**
	 * Started only from GetSendSmsAuthorityTask after access is granted, with the same token.
	 */
	class GetSendTypeTask extends AsyncTask<String, Void, SmsTypeResponse> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// INVISIBLE keeps the section's layout space while mLoadingView shows the loading
			// state.
			mLayoutSmsType.setVisibility(View.INVISIBLE);
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.showLoading();
		}

		@Override
		protected SmsTypeResponse doInBackground(String... params) {
			return CloudWorkApi.showSmsType(params[0]);
		}

		@Override
		protected void onPostExecute(SmsTypeResponse response) {
			super.onPostExecute(response);

			if (getActivity() == null) {
				return;
			}

			// A null response shows no-network. On success, showSendType "1" reveals the list and
			// creates its adapter, and any other value just hides the loader. A failed response
			// shows the server message.
			if (response == null) {
				mLoadingView.showNoNetwork();
			} else if (response.isSuccessful()) {
				mSmsType = response.getBody();
				String showSendType = mSmsType.getShowSendType();
				if ("1".equals(showSendType)) {
					mLoadingView.setVisibility(View.INVISIBLE);
					mLayoutSmsType.setVisibility(View.VISIBLE);
					mSmsTypeAdapter = new SmsTypeAdapter(getActivity());
					mSmsTypeListView.setAdapter(mSmsTypeAdapter);
				} else {
					mLoadingView.setVisibility(View.INVISIBLE);
				}
			} else {
				mLoadingView.showDataError(response.getMsg());
			}
		}
	}

	class GetSendSmsAuthorityTask extends AsyncTask<String, Void, SendSmsAuthorityResponse> {
		/**
		 * Kept from doInBackground so onPostExecute can pass the same token to GetSendTypeTask.
		 */
		private String token;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The SMS panel stays hidden until the server confirms the send right. A retry from
			// the error view hides it again.
			mLayoutSms.setVisibility(View.INVISIBLE);
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.showLoading();
		}

		@Override
		protected SendSmsAuthorityResponse doInBackground(String... params) {
			token = params[0];
			return CloudWorkApi.getSendSmsAuthority(token);
		}

		@Override
		protected void onPostExecute(SendSmsAuthorityResponse response) {
			super.onPostExecute(response);

			if (getActivity() == null) {
				return;
			}

			if (response == null) {
				mLoadingView.showNoNetwork();
			} else if (response.isSuccessful()) {
				mSendSmsAuthority = response.getBody();

				String key = mSendSmsAuthority.getFunc();

				// Only func "1" grants access. Any other value leaves the panel hidden and shows
				// the no-authority state.
				if ("1".equals(key)) {
					mLoadingView.setVisibility(View.INVISIBLE);
					mLayoutSms.setVisibility(View.VISIBLE);

					new GetSendTypeTask().execute(token);
				} else {
					mLoadingView.showNoAuthority();
				}
			} else {
				mLoadingView.showDataError(response.getMsg());
			}
		}
	}

	class GetSmsReceiversTask extends AsyncTask<String, Void, SmsReceiverResponse> {
		Dialog dialog;
		List<Node> list;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Shown while receivers load and dismissed in onPostExecute.
			dialog = UiUtils.buildProgressDialog(getActivity(), null, "正在获取收件人信息，请稍后...");
		}

		@Override
		protected SmsReceiverResponse doInBackground(String... params) {
			SmsReceiverResponse response = CloudWorkApi.getSmsReceivers(params[0]);

			if (response != null && response.isSuccessful()) {
				// Parsing runs off the main thread. On failure list stays null, and it is only
				// read in the success branch.
				list = TreeNodeHelper.parseSmsReceiverData(response.getBody());
			}

			return response;
		}

		@Override
		protected void onPostExecute(SmsReceiverResponse response) {
			super.onPostExecute(response);

			// Dismissed before the detach check, so the dialog closes even when the fragment is
			// gone.
			if (dialog != null) {
				dialog.dismiss();
			}

			if (getActivity() == null) {
				return;
			}

			if (response == null) {
				toastNetworkErr();
			} else if (response.isSuccessful()) {
				// The only place the tree adapter is created. From then on the receiver label
				// toggles the list instead of fetching again, and the list opens right away.
				mTreeNodeAdapter = new TreeNodeAdapter(getActivity(), list);
				mListView.setAdapter(mTreeNodeAdapter);
				mTreeNodeAdapter.setOnUserSelectListener(mOnUserSelectListener);

				changeSmsReceiverListState();
			} else {
				toastMsg(response.getMsg());
			}
		}
	}

	class SendSmsTask extends AsyncTask<String, Void, BaseHttpResponse> {
		Dialog dialog;
		/**
		 * The users selected when the send button was tapped. Later selection changes don't affect
		 * this send.
		 */
		List<SmsReqUserInfo> list;

		public SendSmsTask(List<SmsReqUserInfo> list) {
			super();
			this.list = list;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog = UiUtils.buildProgressDialog(getActivity(), null, "正在发送短信，请稍后...");
		}

		@Override
		protected BaseHttpResponse doInBackground(String... params) {
			// sendType is read from the fragment field when the request runs, not when the task
			// was created.
			return CloudWorkApi.sendSms(params[0], params[1], list,sendType);
		}

		@Override
		protected void onPostExecute(BaseHttpResponse response) {
			super.onPostExecute(response);

			if (dialog != null) {
				dialog.dismiss();
			}

			if (getActivity() == null) {
				return;
			}

			if (response == null) {
				toastNetworkErr();
			} else if (response.isSuccessful()) {
				toastMsg("短信发送成功");
				// The text is cleared only on success. The TextWatcher then shows "0/125", and the
				// receiver selection stays as it was.
				mEtSms.setText("");
			} else {
				toastMsg(response.getMsg());
			}
		}
	}
}
