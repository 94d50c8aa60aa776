/*
 * Shows the web timeline inside a fragment, or a login and register panel when no user is logged
 * in. initViews picks between the two by checking DataManager's user, and its WebView branch loads
 * the index page without a token; onResume and initData load it again with the user's token. A
 * CODE_USER_LOGIN message through MessageManager makes handleMessage rerun initViews and initData,
 * switching from the panel to the page. The page reaches back through ComJs to send a close
 * message or open the image upload screen.
 */
package com.pritatra.wueryun.ui.timeline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.msg.MessageManager;
import com.pritatra.wueryun.global.msg.MsgConstants;
import com.pritatra.wueryun.global.msg.MsgInfo;
import com.pritatra.wueryun.ui.BaseFragment;
import com.pritatra.wueryun.ui.account.LoginActivity;
import com.pritatra.wueryun.ui.account.RegisterActivity;
import com.pritatra.wueryun.ui.times.UploadTimesImageActivity;
import com.pritatra.wueryun.view.TitleLayout;

public class TimelineFragment extends BaseFragment implements MessageManager.OnMessageListener,View.OnClickListener{
    private WebView mWebView;
    private TitleLayout mTitleLayout;
    private LinearLayout mLlLogin;

    private ComJs mComJs;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy, so the fragment hears login messages
        // for its whole lifetime, not only while its view exists.
        MessageManager.getInstance().registerListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageManager.getInstance().unRegisterListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout goes into the inherited mView field before the super call, whose return value
        // becomes the fragment's view.
        mView = inflater.inflate(R.layout.fragment_timeline,null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        UserInfo info = DataManager.getInstance().getUserInfo();
        // mWebView comes from findViews, so the views must be bound by the time the fragment
        // resumes; with no user the login panel stays in place.
        if(info != null) {
            mWebView.loadUrl("https://time.kinderapp.example/timeblog2/appIndex.jsp?token=" + info.getToken());
        }
    }

    @Override
    protected void findViews() {
        mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
        mWebView  = (WebView) findViewById(R.id.WebView_H5);
        mLlLogin = (LinearLayout) findViewById(R.id.LinearLayout_Login);
        WebSettings settings = mWebView.getSettings();
        // JavaScript must be on for the comjs bridge added in initViews to be callable from the
        // page.
        settings.setJavaScriptEnabled(true);

        //Set whether the WebView supports file access
        settings.setAllowFileAccess(true);

        //Set whether the WebView appcache storage is enabled.
        settings.setAppCacheEnabled(true);

        //Set whether the WebView database storage API is enabled.
        settings.setDatabaseEnabled(true);
        //Set whether geolocation is enabled.
        settings.setGeolocationEnabled(true);
    }

    @Override
    protected void initViews() {
        mTitleLayout.hideLeftTitle();
        mTitleLayout.setTitle("时光志");
        mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener(){
            @Override
            public void onTitleClick(int position) {
                 switch (position) {
                     case 0:
                         // Position 0 of the title bar steps back through the page history; it
                         // does nothing when there is none.
                         if (mWebView.canGoBack()) {
                             mWebView.goBack();
                         }
                         break;
                 }
            }
        });
        // This branch decides which of the WebView and the login panel is visible; the title bar
        // is shown only with the login panel.
        if(DataManager.getInstance().getUserInfo() != null) {
            mWebView.setVisibility(View.VISIBLE);
            mLlLogin.setVisibility(View.GONE);
            mWebView.loadUrl("http://time.kinderapp.example/timeblog2/appIndex.jsp");
            mTitleLayout.setVisibility(View.GONE);
        } else {
            mWebView.setVisibility(View.GONE);
            mLlLogin.setVisibility(View.VISIBLE);
            mTitleLayout.setVisibility(View.VISIBLE);
            mLlLogin.findViewById(R.id.Button_Login).setOnClickListener(this);
            mLlLogin.findViewById(R.id.Button_Register).setOnClickListener(this);
        }
           // Links within the timeline's site open in this view, instead of calling the system browser
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Keeps the title bar's back control in step with the page history after each
                // load.
                updateViews();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link to another site opens in the browser, so comjs serves only the timeline's own pages.
                return com.pritatra.wueryun.ui.h5.ComJs.openOtherSite(view, url, view.getUrl());
            }
        });

        mComJs = new ComJs(getActivity());
        // The bridge holds whatever getActivity returns; openFile checks it for null before use.
        mWebView.addJavascriptInterface(mComJs, "comjs");
    }

    @Override
    protected void initData() {
        // Invoked on login after initViews, so the token URL is the last load issued and replaces
        // the tokenless one.
        UserInfo info = DataManager.getInstance().getUserInfo();
        if(info != null) {
            mWebView.loadUrl("https://time.kinderapp.example/timeblog2/appIndex.jsp?token=" + info.getToken());
        }
    }

    protected void updateViews() {
        if (mWebView.canGoBack()) {
            mTitleLayout.showLeftTitle();
        }else {
            mTitleLayout.hideLeftTitle();
        }
    }

    @Override
    public void onClick(View v) {
        // Login and register screens are started from the fragment's context; other ids are
        // ignored.
        switch (v.getId()) {
            case R.id.Button_Login:
                startActivity(new Intent(getContext(), LoginActivity.class));
                break;
            case R.id.Button_Register:
                startActivity(new Intent(getContext(), RegisterActivity.class));
                break;
        }
    }

    @Override
    public void handleMessage(MsgInfo msgInfo) {
        if(msgInfo.code == MsgConstants.CODE_USER_LOGIN) {
            // If DataManager returns a user by now, rerunning initViews switches to the WebView
            // branch, and initData then loads the page with the token.
            initViews();
            initData();
        }
    }

    /**
     * Bridge for page JavaScript, created on the UI thread in initViews; mHandler belongs to that
     * thread and carries openFile's work onto it from the thread WebView uses for interface calls.
     */
    class ComJs {
        public static final int REQ_CODE_JUMP2TIMES = 123;
        private Handler mHandler = new Handler();
        private Activity mActivity;

        public ComJs(Activity activity) {
            this.mActivity = activity;
        }

        @JavascriptInterface
        public void close() {
            // Unlike the activity's bridge, this finishes nothing; it sends CODE_TIMELINE_CLOSE
            // through MessageManager and leaves the response to its listeners.
            MsgInfo info = new MsgInfo(MsgConstants.CODE_TIMELINE_CLOSE);
            MessageManager.getInstance().sendMessage(info);
        }

        @JavascriptInterface
        public void openFile() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(mActivity != null && !mActivity.isFinishing()) {
                        Intent intent = new Intent(mActivity,UploadTimesImageActivity.class);
                        // Started from the activity, not the fragment, so the upload screen's
                        // result is delivered to the activity's onActivityResult.
                        mActivity.startActivityForResult(intent,REQ_CODE_JUMP2TIMES);
                    }
                }
            });
        }

        /**
         * True only for the upload request code; resultCode and data are not read.
         */
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            switch(requestCode){
                case REQ_CODE_JUMP2TIMES:
                    return true;
                default:
                    return false;
            }
        }
    }

}
