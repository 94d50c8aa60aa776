/*
 * Hosts the app's main screen: four bottom tabs, each backed by a lazily created fragment in one
 * container, plus an extra entry that opens a web page. onCreate rebuilds the tab state, picks the
 * starting tab and sets which entries the user's role sees. It also binds the push client id to
 * the user, handles push data in the launch intent and starts a version check. onResume rechecks
 * the login token each time, and a message listener shows the red dot on the message tab.
 * changeTab is the one path that switches tabs: it swaps icon and label styling and hides or shows
 * fragments in a single transaction.
 */
package com.pritatra.wueryun.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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
import com.pritatra.wueryun.ui.cloud.CloudFragment;
import com.pritatra.wueryun.ui.h5.BaseH5Activity;
import com.pritatra.wueryun.ui.kindergarten.KindergartenFragment;
import com.pritatra.wueryun.ui.launch.SplashActivity;
import com.pritatra.wueryun.ui.message.MessageFragment;
import com.pritatra.wueryun.ui.mine.MineFragment;
import com.pritatra.wueryun.ui.payment.PaymentManager;
import com.pritatra.wueryun.ui.upgrade.UpdateActivity;
import com.pritatra.wueryun.util.CommUtils;
import com.pritatra.wueryun.util.Logger;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.util.UrlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Intent and saved-state key for the tab to open. It holds a position from 0 to 3, the same
     * indexes changeTab uses.
     */
    public static final String KEY_TAB_INDEX = "tab_index";
    /**
     * Intent extra with push payload text. processPushData blanks it after use.
     */
    public static final String KEY_PUSH_INFO = "push_info";

    private static final String TAG_KINDERGARTEN = "kindergarten";
    private static final String TAG_CLOUD = "cloud";
    private static final String TAG_MESSAGE = "message";
    private static final String TAG_MINE = "mine";

    /**
     * Index of the selected tab, or -1 before any tab is chosen. It is static, so it outlives one
     * activity instance, which is why onCreate resets it.
     */
    public static int mPosition = -1;
    /**
     * Filled by initTab in call order, so list index 0 to 3 matches the tab position passed to
     * changeTab.
     */
    private List<ImageView> mTabIconList = new ArrayList<ImageView>();
    private List<TextView> mTabLabelList = new ArrayList<TextView>();

    /**
     * These four references stay null until their tab is first shown, or until onCreate finds them
     * by tag after the activity is recreated.
     */
    private KindergartenFragment mKindergartenFragment;
    private CloudFragment mCloudFragment;
    private MessageFragment mMessageFragment;
    private MineFragment mMineFragment;

    private PaymentManager paymentManager;
    private View mLayoutTimes;
    private View mLayoutCloudWork;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Without a logged-in user the screen closes at once, so every later step can assume
        // getUserInfo() is non-null.
        if (DataManager.getInstance().getUserInfo() == null)
        {
            finish();
            return;
        }

        // The static position may still hold the previous instance's tab. Resetting it makes the
        // first changeTab below always run, even for the same index.
        mPosition = -1;
        // After recreation the fragment manager still holds the fragments added earlier. Fetching
        // them by tag lets changeTab show them again instead of adding duplicates.
        FragmentManager fm = getSupportFragmentManager();
        mKindergartenFragment = (KindergartenFragment) fm
                .findFragmentByTag(TAG_KINDERGARTEN);
        mCloudFragment = (CloudFragment) fm.findFragmentByTag(TAG_CLOUD);
        mMessageFragment = (MessageFragment) fm.findFragmentByTag(TAG_MESSAGE);
        mMineFragment = (MineFragment) fm.findFragmentByTag(TAG_MINE);

        // Call order fixes the tab positions: the first call is tab 0, the last is tab 3.
        initTab(R.id.ImageView_Tab_Icon0, R.id.TextView_Tab_Label0, R.id.LinearLayout_Tab0);
        initTab(R.id.ImageView_Tab_Icon1, R.id.TextView_Tab_Label1, R.id.LinearLayout_Tab1);
        initTab(R.id.ImageView_Tab_Icon2, R.id.TextView_Tab_Label2, R.id.LinearLayout_Tab2);
        initTab(R.id.ImageView_Tab_Icon3, R.id.TextView_Tab_Label3, R.id.LinearLayout_Tab3);
        mLayoutTimes = findViewById(R.id.LinearLayout_Tab5);
        // Refers to the same layout initTab registered as tab 1, so that tab can be hidden for
        // role "3".
        mLayoutCloudWork = findViewById(R.id.LinearLayout_Tab1);
        mLayoutTimes.setOnClickListener(this);

        int tabIndex = getIntent().getIntExtra(KEY_TAB_INDEX, 0);
        // A saved tab from a recreated activity takes priority over the intent's tab. Both default
        // to tab 0.
        changeTab(savedInstanceState != null ? savedInstanceState.getInt(KEY_TAB_INDEX) : tabIndex);

        //角色为"3"时显示Tab5入口并隐藏云空间Tab，否则相反
        if ("3".equals(DataManager.getInstance().getUserInfo().getRole())){
            mLayoutTimes.setVisibility(View.VISIBLE);
            mLayoutCloudWork.setVisibility(View.GONE);
        } else {
            mLayoutTimes.setVisibility(View.GONE);
            mLayoutCloudWork.setVisibility(View.VISIBLE);
        }

        //推送初始化
        PushManager.getInstance().initialize(this.getApplicationContext(), GetuiPushService.class);
        // Uses the token checked at onCreate. A bind that fails is retried on the next onCreate,
        // because the bound uid is saved only on success.
        bindGetuiCid();
        // getIntent() still returns the launch intent here. onNewIntent handles later intents
        // itself.
        processPushData(getIntent());

        //注册消息监听
        MessageManager.getInstance().registerListener(mOnMessageListener);
        // The manager gets this activity and is asked for the payment list once per creation.
        paymentManager=new PaymentManager(this);
        paymentManager.getPayments();

        //检查更新
        checkUpgrade();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Pairs with the registration in onCreate, so the listener does not outlive this activity.
        MessageManager.getInstance().unRegisterListener(mOnMessageListener);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        if (userInfo != null)
        {
            // Runs on every resume. An invalid token then ends the session (see CheckTokenTask).
            new CheckTokenTask().execute(userInfo.getToken());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // onCreate reads this value back to reopen the same tab.
        outState.putInt(KEY_TAB_INDEX, mPosition);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // An intent without a tab extra switches to tab 0. If that tab is already selected,
        // changeTab returns without doing anything.
        changeTab(intent.getIntExtra(KEY_TAB_INDEX, 0));
        processPushData(intent);
    }

    /**
     * Registers one tab: its icon and label go to the lists, and the tab's layout gets this
     * activity as click listener.
     */
    public void initTab(int iconViewId, int labelViewId, int layoutId)
    {
        mTabIconList.add((ImageView) findViewById(iconViewId));
        mTabLabelList.add((TextView) findViewById(labelViewId));
        ((LinearLayout) findViewById(layoutId)).setOnClickListener(this);
    }

    /**
     * Callers pass 0 to 3. Example: from -1 with position 0, mPosition becomes 0, tab 0 is greyed
     * and then made active, and its fragment is added, so the first call always draws a full
     * state.
     */
    private void changeTab(int position)
    {
        Log.d("MainActivity", "onPageSelected : " + position);

        // Re-tapping the current tab does nothing, so no transaction is built.
        if (mPosition == position)
        {
            return;
        }

        // Treats "nothing selected" as tab 0, so the grey-out step and the label lookup below get
        // a valid index.
        if (mPosition == -1)
        {
            mPosition = 0;
        }

        //修改tab图标
        switch (mPosition)
        {
            case 0:
                mTabIconList.get(0).setImageResource(R.drawable.ico_grey_ki);
                break;
            case 1:
                mTabIconList.get(1).setImageResource(R.drawable.ico_grey_cloud);
                break;
            case 2:
                mTabIconList.get(2).setImageResource(R.drawable.ico_grey_message);
                break;
            case 3:
                mTabIconList.get(3).setImageResource(R.drawable.ico_grey_user);
                break;
            default:
                break;
        }
        // Tabs 0 and 3 use the default status bar, and tabs 1 and 2 use the gray one.
        switch (position)
        {
            case 0:
                mTabIconList.get(0).setImageResource(R.drawable.ico_grey_ki_active);
                setDefaultStatusBar();
                break;
            case 1:
                mTabIconList.get(1).setImageResource(R.drawable.ico_grey_cloud_active);
                setGrayStatusBar();
                break;
            case 2:
                mTabIconList.get(2).setImageResource(R.drawable.ico_grey_message_active);
                setGrayStatusBar();
                break;
            case 3:
                mTabIconList.get(3).setImageResource(R.drawable.ico_grey_user_active);
                setDefaultStatusBar();
                break;
            default:
                break;
        }

        //修改tab文字颜色
        mTabLabelList.get(mPosition).setTextColor(0xFFA2BBB8);
        // Old label gets the inactive color and the new one the active color. For the first call
        // both may be the same label, so the active color is set last to win.
        mTabLabelList.get(position).setTextColor(0xFF09936E);

        //替换fragment
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Hiding comes before adding or showing in the same transaction, so only the target
        // fragment is visible after commit.
        hideTabFragments(ft, position);
        addOrShowTabFragment(ft, position);
        // Unlike commit(), this does not throw when the state is already saved, for example when
        // onNewIntent switches tabs. The change may then be lost if the activity is restored.
        ft.commitAllowingStateLoss();

        // Updated only after the styling and transaction, because the steps above need the old
        // index.
        mPosition = position;
    }

    /**
     * Hides every fragment already created except the one at position. Fragments never created are
     * still null and are skipped.
     */
    private void hideTabFragments(FragmentTransaction transaction, int position)
    {
        //隐藏不需要显示的Fragment
        if (position != 0 && mKindergartenFragment != null)
        {
            transaction.hide(mKindergartenFragment);
        }
        if (position != 1 && mCloudFragment != null)
        {
            transaction.hide(mCloudFragment);
        }
        if (position != 2 && mMessageFragment != null)
        {
            transaction.hide(mMessageFragment);
        }
        if (position != 3 && mMineFragment != null)
        {
            transaction.hide(mMineFragment);
        }
    }

    /**
     * The first visit creates the fragment and adds it with its tag, which is what lets onCreate
     * find it again after recreation. Later visits only show it.
     */
    private void addOrShowTabFragment(FragmentTransaction transaction, int position)
    {
        if (position == 0)
        {
            if (mKindergartenFragment == null)
            {
                mKindergartenFragment = new KindergartenFragment();
                transaction.add(R.id.FrameLayout_Main, mKindergartenFragment,
                        TAG_KINDERGARTEN);
            }
            else
            {
                transaction.show(mKindergartenFragment);
            }
        }
        else if (position == 1)
        {
            if (mCloudFragment == null)
            {
                mCloudFragment = new CloudFragment();
                transaction.add(R.id.FrameLayout_Main, mCloudFragment, TAG_CLOUD);
            }
            else
            {
                transaction.show(mCloudFragment);
            }
        }
        else if (position == 2)
        {
            if (mMessageFragment == null)
            {
                mMessageFragment = new MessageFragment();
                transaction.add(R.id.FrameLayout_Main, mMessageFragment,
                        TAG_MESSAGE);
            }
            else
            {
                transaction.show(mMessageFragment);
            }
        }
        else if (position == 3)
        {
            if (mMineFragment == null)
            {
                mMineFragment = new MineFragment();
                transaction.add(R.id.FrameLayout_Main, mMineFragment, TAG_MINE);
            }
            else
            {
                transaction.show(mMineFragment);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.LinearLayout_Tab0:
                //幼儿园
                changeTab(0);
                break;
            case R.id.LinearLayout_Tab1:
                //云空间
                changeTab(1);
                break;
            case R.id.LinearLayout_Tab2:
                //消息
                changeTab(2);
                // Opening the message tab clears its red dot. The listener shows it again on the
                // next matching message.
                updateMessageReddot(false);
                break;
            case R.id.LinearLayout_Tab3:
                //我的
                changeTab(3);
                break;
            case R.id.LinearLayout_Tab5:
                //点点
                UserInfo userInfo = DataManager.getInstance().getUserInfo();
                Map<String, String> params = new HashMap<>();
                params.put("token", userInfo.getToken());
                params.put("appId", "1");
                String url = UrlUtils.buildWebUrl("https://time.example/timeblog2/appIndex.jsp", params);
                Intent intent1 = new Intent(this, BaseH5Activity.class);
                intent1.putExtra("url", url);
                intent1.putExtra("hide_title", 1);
                startActivity(intent1);
                break;

            default:
                break;
        }
    }

    /**
     * Sends the token and installed version name to the background task, in that order, since
     * doInBackground reads them by index.
     */
    private void checkUpgrade()
    {
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        String appVersionName = CommUtils.getPackageVersionName(getApplicationContext());
        new CheckUpgradeTask().execute(userInfo.getToken(), appVersionName);
    }

    /**
     * Checks for a new app version off the main thread. UpdateActivity opens only when the request
     * succeeds and hasUpdate is "1".
     */
    class CheckUpgradeTask extends AsyncTask<String, Void, VersionResponse>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected VersionResponse doInBackground(String... params)
        {
            // params[0] is the token and params[1] the version name, as passed by checkUpgrade.
            return GeneralApi.checkVersion(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(VersionResponse versionResponse)
        {
            super.onPostExecute(versionResponse);

            if (versionResponse != null && versionResponse.isSuccessful())
            {
                VersionInfo versionInfo = versionResponse.getBody();
                if ("1".equals(versionInfo.getHasUpdate()))
                {
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, UpdateActivity.class);
                    intent.putExtra("update_info", versionInfo);
                    // Starts the update screen in a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Binds the saved push client id to the current user's token, but only when online, when a cid
     * exists, and when this token is not already the last one bound.
     */
    private void bindGetuiCid()
    {
        if (!CommUtils.isNetworkConnected(this))
        {
            return;
        }

        //获取保存的getui cid
        final String cid = AccountKeeper.getGetuiCid(this);
        if (StringUtils.isEmpty(cid))
        {
            return;
        }

        final String token = DataManager.getInstance().getUserInfo().getToken();
        //判断是否需要与当前用户绑定
        String bindUid = AccountKeeper.getGetuiLastBindUid(this);
        // The stored uid is a token saved after a successful bind, so an unchanged token skips the
        // network call.
        if (token.equals(bindUid))
        {
            return;
        }

        // Runs on a plain thread with no result sent back to the UI, so failure is silent and is
        // retried only on a later onCreate.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                BaseHttpResponse response = GeneralApi.bindDevice(token, cid, "1");
                if (response != null && response.isSuccessful())
                {
                    //保存为最后绑定的用户
                    AccountKeeper.saveGetuiBindUid(getApplicationContext(), token);
                }
            }
        }).start();
    }

    /**
     * Passes the push extra to PushUtils (null if absent) and then blanks it on the same intent
     * object, so handling that intent again sees an empty payload.
     */
    private void processPushData(Intent intent)
    {
        String data = intent.getStringExtra(KEY_PUSH_INFO);
        PushUtils.processPushData(this, data);

        //防止重复处理
        intent.putExtra(KEY_PUSH_INFO, "");
    }

    /**
     * Checks the current token in the background. Only a succFlag of "1" is treated as expired; a
     * null response or any other flag leaves the session as it is.
     */
    class CheckTokenTask extends AsyncTask<String, Void, CheckTokenResponse>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected CheckTokenResponse doInBackground(String... args)
        {
            return AccountApi.checkToken(args[0]);
        }

        @Override
        protected void onPostExecute(CheckTokenResponse checkTokenResponse)
        {
            super.onPostExecute(checkTokenResponse);

            // The task can finish after the user has left this screen. A finishing activity is
            // skipped so it does not log the user out or start the splash screen.
            if (MainActivity.this.isFinishing())
            {
                return;
            }

            if (checkTokenResponse != null)
            {
                String succFlag = checkTokenResponse.getSuccFlag();
                if ("1".equals(succFlag))
                {
                    Logger.d("MainActivity", "token 失效");

                    //token失效
                    toastMsg("登录信息已失效，请重新登录");

                    // Order matters: stored login data is cleared and every tracked activity
                    // finished before the splash screen starts, so no old screen keeps the old
                    // user.
                    DataUtils.clearDataWhenLoginout(getApplicationContext());
                    ActivityManager.getInstance().finishAllActivity();

                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, SplashActivity.class);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Reacts only to the tab red-dot message code and ignores all other codes.
     */
    MessageManager.OnMessageListener mOnMessageListener = new MessageManager.OnMessageListener()
    {
        @Override
        public void handleMessage(MsgInfo info)
        {
            if (info.code == MsgConstants.CODE_TAB_MSG_SHOW_REDDOT)
            {
                updateMessageReddot(true);
            }
        }
    };

    /**
     * Looks up the red-dot view on each call and shows or hides it. GONE also frees its layout
     * space.
     */
    private void updateMessageReddot(boolean visible)
    {
        View view = findViewById(R.id.ImageView_Modul_Reddot_Msg);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
