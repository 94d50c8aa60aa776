/*
 * Main tabbed screen. Six tab views switch between lazily created fragments in one container,
 * hiding the old fragment and showing or adding the new one in a single transaction. Which tabs
 * appear depends on the user's numeric role, read as a row of role_tab_visibles, and initViews
 * runs again when a login message arrives through MessageManager. On create the screen also starts
 * the Getui push client, binds the push id to the user's token, handles any push payload, fetches
 * payments and checks for an update. Each resume checks the token with the server and, on an
 * expired reply, clears local data, closes all screens and opens the splash screen.
 */
package com.pritatra.wueryun.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.AccountApi;
import com.pritatra.wueryun.api.GeneralApi;
import com.pritatra.wueryun.data.DataUtils;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.account.CheckTokenResponse;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.account.UserRole;
import com.pritatra.wueryun.data.entity.general.VersionInfo;
import com.pritatra.wueryun.data.entity.general.VersionResponse;
import com.pritatra.wueryun.data.sp.AccountKeeper;
import com.pritatra.wueryun.global.ActivityManager;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.msg.MessageManager;
import com.pritatra.wueryun.global.msg.MsgConstants;
import com.pritatra.wueryun.global.msg.MsgInfo;
import com.pritatra.wueryun.receiver.GetuiPushService;
import com.pritatra.wueryun.receiver.PushUtils;
import com.pritatra.wueryun.ui.classinfo.ClassFragment;
import com.pritatra.wueryun.ui.cloud.CloudOfficeFragment;
import com.pritatra.wueryun.ui.information.InfoFragment;
import com.pritatra.wueryun.ui.launch.SplashActivity;
import com.pritatra.wueryun.ui.mine.MineFragment;
import com.pritatra.wueryun.ui.payment.PaymentManager;
import com.pritatra.wueryun.ui.school.SchoolFragment;
import com.pritatra.wueryun.ui.timeline.TimelineFragment;
import com.pritatra.wueryun.ui.upgrade.UpdateActivity;
import com.pritatra.wueryun.util.CommUtils;
import com.pritatra.wueryun.util.Logger;
import com.pritatra.wueryun.util.StringUtils;

public class HomeActivity extends BaseActivity implements View.OnClickListener, MessageManager.OnMessageListener {

	public static final String KEY_PUSH_INFO = "push_info";

	/**
	 * Tags let onCreate find fragments that the FragmentManager re-created after the activity was
	 * rebuilt, so the fields point at those instances and no second copy is added.
	 */
	private static final String TAG_SCHOOL = "school";
	private static final String TAG_CLASS = "class";
	private static final String TAG_MINE = "mine";
	private static final String TAG_OFFICE = "office";
    private static final String TAG_INFO = "info";
    private static final String TAG_TIMELINE = "timeline";

	/**
	 * Order matters: index i here is column i of every row in role_tab_visibles, so adding or
	 * moving a tab means editing both arrays together.
	 */
	private static final int[] tabIds = {
			R.id.TextView_Tab_School,
			R.id.TextView_Tab_Class,
			R.id.TextView_Tab_Info,
			R.id.TextView_Tab_Timeline,
			R.id.TextView_Tab_Office,
			R.id.TextView_Tab_Mine
	};

	// 每个角色对应的tab可见性，下标为角色值
	private static final int[][] role_tab_visibles = {
			{0, 0, 0, 0, 8, 0},
			{0, 0, 0, 8, 0, 0},
			{0, 0, 0, 8, 0, 0},
			{0, 0, 0, 0, 8, 0},
			{8, 8, 0, 0, 8, 0},
			{8, 8, 0, 0, 8, 0}
	};
	
	private TextView mTvTabSchool;
	private TextView mTvTabClass;
    private TextView mTvTabInfo;
	private TextView mTvTabOffice;
	private TextView mTvTabTimeline;
	private TextView mTvTabMine;

	private LinearLayout mLlTab;

	/**
	 * Id of the tab view now selected; initViews and onClick pass it to selectTabById as the tab
	 * whose fragment gets hidden.
	 */
	private int mSelectedTabId;

	private SchoolFragment mSchoolFragment;
	private ClassFragment mClassFragment;
	private MineFragment mMineFragment;
	private CloudOfficeFragment mCloudFragment;
    private InfoFragment mInfoFragment;	
	private TimelineFragment mTimeFragment;
    
    private PaymentManager paymentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		MessageManager.getInstance().registerListener(this);

		FragmentManager fm = getSupportFragmentManager();
		mSchoolFragment = (SchoolFragment) fm.findFragmentByTag(TAG_SCHOOL);
		mClassFragment = (ClassFragment) fm.findFragmentByTag(TAG_CLASS);
		mMineFragment = (MineFragment) fm.findFragmentByTag(TAG_MINE);
		mCloudFragment = (CloudOfficeFragment) fm.findFragmentByTag(TAG_OFFICE);
        mInfoFragment = (InfoFragment) fm.findFragmentByTag(TAG_INFO);
		mTimeFragment = (TimelineFragment) fm.findFragmentByTag(TAG_TIMELINE);
		// Restored tab fragments start hidden; initViews then shows the selected one.
		FragmentTransaction restoreFt = fm.beginTransaction();
		// hideTabFragments skips null fields, so on a fresh start with nothing restored this
		// commits an empty transaction.
		for (int restoredTabId : tabIds) {
			hideTabFragments(restoreFt, restoredTabId);
		}
		restoreFt.commitAllowingStateLoss();

		// Info is where the screen opens; initViews reads this value back as the old tab to hide
		// before it selects Info.
		mSelectedTabId = R.id.TextView_Tab_Info;
		
		findViews();
		initViews();

		PushManager.getInstance().initialize(this.getApplicationContext(), GetuiPushService.class);
		
		//注册设备
		bindGetuiCid();
		// Handles a push payload carried by the launching intent; onNewIntent does the same for
		// later intents.
		processPushData(getIntent());
		
		paymentManager = new PaymentManager(this);
		paymentManager.getPayments();		
				
		// 检查升级
		checkUpgrade();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with registerListener in onCreate, so this destroyed screen no longer stays
		// registered for messages.
		MessageManager.getInstance().unRegisterListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		if (userInfo != null) {
			// Runs on every resume, so a token the server no longer accepts is noticed whenever
			// the user comes back; without a cached user nothing is checked.
			new CheckTokenTask().execute(userInfo.getToken());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		processPushData(intent);
	}

    private void findViews() {
    	mLlTab = (LinearLayout) findViewById(R.id.LinearLayout_Tab);
        mTvTabSchool = (TextView) findViewById(R.id.TextView_Tab_School);
        mTvTabClass = (TextView) findViewById(R.id.TextView_Tab_Class);
        mTvTabInfo = (TextView) findViewById(R.id.TextView_Tab_Info);
        mTvTabOffice = (TextView) findViewById(R.id.TextView_Tab_Office);
        mTvTabTimeline = (TextView) findViewById(R.id.TextView_Tab_Timeline);
        mTvTabMine = (TextView) findViewById(R.id.TextView_Tab_Mine);
        mTvTabSchool.setOnClickListener(this);
        mTvTabClass.setOnClickListener(this);
        mTvTabInfo.setOnClickListener(this);
        mTvTabOffice.setOnClickListener(this);
        mTvTabTimeline.setOnClickListener(this);
        mTvTabMine.setOnClickListener(this);
    }	

    private void initViews() {
		int selectedTabId = mSelectedTabId;
		int role = 0;

		UserInfo userInfo = DataManager.getInstance().getUserInfo();
        if (userInfo != null) {
			// The role string must parse as an integer from 0 to 5, the row indexes of
			// role_tab_visibles; anything else throws NumberFormatException or
			// ArrayIndexOutOfBoundsException. A logged-out screen uses row 0.
			role = Integer.valueOf(userInfo.getRole());
			mSelectedTabId = R.id.TextView_Tab_Info;
        } else {
			mSelectedTabId = R.id.TextView_Tab_Info;
			role = 0;
		}

		if (mSelectedTabId != 0) {
			for (int i=0; i<tabIds.length; i++) {
				View tab = findViewById(tabIds[i]);
				// Values are View.VISIBLE (0) and View.GONE (8). For example, role 1 gets row
				// {0,0,0,8,0,0}, so every tab except Timeline shows.
				int visibility = role_tab_visibles[role][i];
				tab.setVisibility(visibility);
			}

		} else {
			for (int i=0; i<tabIds.length; i++) {
				View tab = findViewById(tabIds[i]);
				int visibility = role_tab_visibles[role][i];
				tab.setVisibility(visibility);
				//选择第一个显示的tab
				if (mSelectedTabId == 0 && visibility == View.VISIBLE) {
					mSelectedTabId = tabIds[i];
				}
			}
		}

		// Other screens read the class caches that the class tab's load (304) fills, so a logged-in
		// user gets that tab's fragment, hidden, from the start or the login on.
		if (userInfo != null && mClassFragment == null) {
			mClassFragment = new ClassFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.FrameLayout_Container, mClassFragment, TAG_CLASS)
					.hide(mClassFragment).commitAllowingStateLoss();
		}

        // The first argument is the tab shown before this call. At a fresh start both are Info, so
        // the hide finds no fragment and the show creates one; after a login from Mine, Mine is
        // hidden and Info is shown.
        selectTabById(selectedTabId, mSelectedTabId);
    }

	private void selectTabById(int oldTabId, int tabId) {
		for(int i=0; i<tabIds.length; i++) {
            View tab = findViewById(tabIds[i]);
			if (tabId != tabIds[i]) {
				tab.setSelected(false);
            } else {
                tab.setSelected(true);
            }
        }

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Hide runs before show in one transaction, so reselecting the current tab hides and
        // re-shows the same fragment, and it ends up visible.
        hideTabFragments(ft, oldTabId);
		showTabFragment(ft, tabId);
		ft.commitAllowingStateLoss();

		mSelectedTabId = tabId;

		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		// For a logged-in user, Timeline takes the whole screen with its own green status bar and
		// no tab bar; the CODE_TIMELINE_CLOSE handler selects another tab, and that brings the bar
		// back through the else branch.
		if (mSelectedTabId == R.id.TextView_Tab_Timeline && userInfo != null) {
			setStatusBarColor(0xff97d521);
			mLlTab.setVisibility(View.GONE);
		} else {
			setDefaultStatusBar();
			mLlTab.setVisibility(View.VISIBLE);
		}
	}

	private void hideTabFragments(FragmentTransaction ft, int tabId) {
		switch (tabId) {
			case R.id.TextView_Tab_School:
				if (mSchoolFragment != null) {
					ft.hide(mSchoolFragment);
				}
				break;
			case R.id.TextView_Tab_Class:
				if (mClassFragment != null) {
					ft.hide(mClassFragment);
				}
				break;
			
			case R.id.TextView_Tab_Info:
				if(mInfoFragment!=null){
					ft.hide(mInfoFragment);
				}
				break;

			case R.id.TextView_Tab_Timeline:
				if (mTimeFragment != null) {
					ft.hide(mTimeFragment);
				}
				break;

			case R.id.TextView_Tab_Office:
				if (mCloudFragment != null) {
					ft.hide(mCloudFragment);
				}
				break;
			
			case R.id.TextView_Tab_Mine:
				if (mMineFragment != null) {
					ft.hide(mMineFragment);
				}
				break;
		}
	}
    
	private void showTabFragment(FragmentTransaction ft, int tabId) {
		switch (tabId) {
			case R.id.TextView_Tab_School:
				// A newly added fragment appears visible, so show is needed only for fragments
				// already added.
				if (mSchoolFragment == null) {
					mSchoolFragment = new SchoolFragment();
					ft.add(R.id.FrameLayout_Container, mSchoolFragment, TAG_SCHOOL);
				} else {
					ft.show(mSchoolFragment);
				}
				break;
			case R.id.TextView_Tab_Class:
				if (mClassFragment == null) {
					mClassFragment = new ClassFragment();
					ft.add(R.id.FrameLayout_Container, mClassFragment, TAG_CLASS);
				} else {
					ft.show(mClassFragment);
					// report runs only when an existing class fragment is shown again, which
					// includes the hidden one initViews adds for a logged-in user; it does not run
					// on the first add here.
					mClassFragment.report();
				}
				break;
			case R.id.TextView_Tab_Info:
                if(mInfoFragment == null){
                	 mInfoFragment = new InfoFragment();
                     ft.add(R.id.FrameLayout_Container, mInfoFragment, TAG_INFO);
                 }else{
                     ft.show(mInfoFragment);
                 }
                 break;

			case R.id.TextView_Tab_Timeline:
				if (mTimeFragment == null) {
					mTimeFragment = new TimelineFragment();
					ft.add(R.id.FrameLayout_Container, mTimeFragment, TAG_TIMELINE);
				} else {
					ft.show(mTimeFragment);
				}
				break;

			case R.id.TextView_Tab_Office:
				if (mCloudFragment == null) {
					mCloudFragment = new CloudOfficeFragment();
					ft.add(R.id.FrameLayout_Container, mCloudFragment, TAG_OFFICE);
				} else {
					ft.show(mCloudFragment);
				}
				break;
			
			case R.id.TextView_Tab_Mine:
				if (mMineFragment == null) {
					mMineFragment = new MineFragment();
					ft.add(R.id.FrameLayout_Container, mMineFragment, TAG_MINE);
				} else {
					ft.show(mMineFragment);
				}
				// onShow runs on every selection of Mine, the first one included, and runs right
				// away rather than after the transaction commits.
				mMineFragment.onShow();
				break;
            default:
                break;
		}
	}

	@Override
	public void onClick(View v) {

		// Every tab id does the same thing here; clicks from any other view are ignored.
		switch (v.getId()) {
			case R.id.TextView_Tab_School:
				selectTabById(mSelectedTabId, v.getId());
				break;
			case R.id.TextView_Tab_Class:
				selectTabById(mSelectedTabId, v.getId());
				break;
			case R.id.TextView_Tab_Timeline:
				selectTabById(mSelectedTabId, v.getId());
				break;
			case R.id.TextView_Tab_Info:
                selectTabById(mSelectedTabId, v.getId());
                break;
			case R.id.TextView_Tab_Office:
				selectTabById(mSelectedTabId, v.getId());
				break;
			case R.id.TextView_Tab_Mine:
				selectTabById(mSelectedTabId, v.getId());
				break;
			default:
				break;
		}
	}

	@Override
	public void handleMessage(MsgInfo msg) {
		if (msg.code == MsgConstants.CODE_TAB_MSG_SHOW_REDDOT) {

		} else if (msg.code == MsgConstants.CODE_USER_LOGIN) {
			// A login can change the role, so tab visibility is recomputed, the hidden class
			// fragment is added and Info is selected; payments and the push binding then follow
			// the new token.
			initViews();
			
			paymentManager.getPayments();
			
			//重新绑定设备
			bindGetuiCid();

		} else if (msg.code == MsgConstants.CODE_TIMELINE_CLOSE) {
			// With no cached user, no tab is selected here.
			UserInfo userInfo = DataManager.getInstance().getUserInfo();
			if (userInfo != null) {
				int role = Integer.valueOf(userInfo.getRole());
				// Roles 4 and 5 have School hidden (column 0 is 8), so they are sent to Info instead.
				if(role == UserRole.GRADUATE || role == UserRole.NORMAL) {
					selectTabById(mSelectedTabId, R.id.TextView_Tab_Info);
				} else {
					selectTabById(mSelectedTabId, R.id.TextView_Tab_School);
				}
			}
		} else if (msg.code == MsgConstants.CODE_GETUI_GET_CLIENTID) {
			// The client id may not be stored yet when onCreate first tries, so the bind is
			// retried when this message arrives.
			bindGetuiCid();
		}
	}

	/**
	 * Binds the push client id to the user's token at most once per token. It returns early with
	 * no network, no stored client id, no user, or when the last bound token equals the current
	 * one. For example, a first login with token A binds and saves A; a later call with A stops
	 * early; a new login with token B binds again.
	 */
	private void bindGetuiCid() {
		//先判断网络是否畅通
		if(!CommUtils.isNetworkConnected(this)) {
			return;
		}

		final String cid = AccountKeeper.getGetuiCid(this);
		if (StringUtils.isEmpty(cid)) {
			return;
		}

		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		if (userInfo == null) {
			return;
		}

		final String token = userInfo.getToken();
		String uid = AccountKeeper.getGetuiLastBindUid(this);
		if (token.equals(uid)){
			return;
		}

		// The network call runs on its own thread and reports nothing back to the screen; a failed
		// bind leaves the saved token unchanged, so the next call tries again.
		new Thread(new Runnable() {
			@Override
			public void run() {
				//注册设备
				BaseHttpResponse resp = GeneralApi.bindDevice(token, cid, "1");
				if (resp != null && resp.isSuccessful()) {
					AccountKeeper.saveGetuiBindUid(getApplicationContext(), token);
				}
			}
		}).start();
	}

	private void processPushData(Intent data) {
		String pushInfo = data.getStringExtra(KEY_PUSH_INFO);
		PushUtils.processPushData(this, pushInfo);
		// Overwrites the extra so that a later read of this same Intent object finds no payload to
		// handle twice.
		data.putExtra(KEY_PUSH_INFO, "");
	}

	private void checkUpgrade() {
		String version = CommUtils.getPackageVersionName(getApplicationContext());
		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		if (userInfo != null) {
			// The token and the current version name arrive as params[0] and params[1] of
			// doInBackground.
			new CheckUpgradeTask().execute(userInfo.getToken(), version);
		}
	}

	class CheckUpgradeTask extends AsyncTask<String, Void, VersionResponse> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected VersionResponse doInBackground(String... params) {
			return GeneralApi.checkVersion(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(VersionResponse versionResponse) {
			super.onPostExecute(versionResponse);
			if (versionResponse != null && versionResponse.isSuccessful()) {
				VersionInfo version = versionResponse.getBody();
				// A string flag: only "1" opens the update screen; any other value, or a failed or
				// null response, does nothing.
				if ("1".equals(version.getHasUpdate())) {
					Intent intent = new Intent();
					intent.setClass(HomeActivity.this, UpdateActivity.class);
					intent.putExtra("update_info", version);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		}
	}

	class CheckTokenTask extends AsyncTask<String, Void, CheckTokenResponse> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected CheckTokenResponse doInBackground(String... params) {
			return AccountApi.checkToken(params[0]);
		}

		@Override
		protected void onPostExecute(CheckTokenResponse checkTokenResponse) {
			super.onPostExecute(checkTokenResponse);
			// The reply can arrive after the screen has begun finishing; in that case no toast or
			// logout runs.
			if (isFinishing()) {
				return;
			}

			// Here a succFlag of "1" in the reply is what marks the token as expired; a null reply
			// or any other value leaves the user logged in.
			if (checkTokenResponse != null && "1".equals(checkTokenResponse.getSuccFlag())) {
				Logger.d("MainActivity", "token 失效");
				toastMsg("登录信息已失效，请重新登录");
				//清除本地信息
				DataUtils.clearDataWhenLoginout(getApplicationContext());

				// 退出所有界面，跳转至启动界面
				ActivityManager.getInstance().finishAllActivity();
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this, SplashActivity.class);
				startActivity(intent);
			}
		}
	}

}
