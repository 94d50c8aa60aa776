/*
 * Shows a web page in a WebView set up from the launching Intent's extras. onCreate reads url,
 * title and hide_title, sets up the title bar, WebView settings and clients, and registers
 * ColumnJs and ComJs as JavaScript bridges before loading the page. Link clicks go through
 * ComJs.openOtherSite, activity results go to the same ComJs instance, and back presses walk the
 * page history first.
 */
package com.pritatra.wueryun.ui.h5;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.view.TitleLayout;

/**
 * H5页面: 加载extra "url", 标题取 "title" (为空时用网页标题), "hide_title" 为1时隐藏标题栏.
 * 网页通过 columnjs / comjs 调用原生页面.
 */
public class BaseH5Activity extends BaseActivity {

    protected TitleLayout mTitleLayout;
    protected WebView mWebView;
    protected String mUrl;
    private String mTitle;

    /**
     * Kept in a field so onActivityResult can pass results to the same instance the page calls.
     */
    private ComJs mComJs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_h5);

        mUrl = getIntent().getStringExtra("url");
        mTitle = getIntent().getStringExtra("title");
        // Defaults to 0, so the title bar stays visible unless the extra is exactly 1.
        int hideTitle = getIntent().getIntExtra("hide_title", 0);

        mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
        mWebView = (WebView) findViewById(R.id.WebView_H5);

        if (hideTitle == 1) {
            mTitleLayout.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(mTitle)) {
            mTitleLayout.setTitle(mTitle);
        }
        mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleClick(int position) {
                // Position 0 acts as the back button; clicks at any other position are ignored.
                if (position == 0) {
                    onBackPressed();
                }
            }
        });

        WebSettings settings = mWebView.getSettings();
        // JavaScript must be on for the page to call the columnjs and comjs bridges registered
        // below.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Wide viewport together with overview mode lays the page out at its declared width and
        // then zooms out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // 本站链接在当前页面内打开; 其他站点的链接交给系统浏览器, columnjs / comjs 只给本站页面
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // When openOtherSite returns false, the link is loaded in this WebView.
                if (!ComJs.openOtherSite(view, url, mUrl)) {
                    view.loadUrl(url);
                }
                // Returning true stops the WebView from navigating by itself, so every link load
                // goes through the check above.
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // An explicit title from the Intent always wins over the page's title, and an
                // empty page title leaves the bar unchanged.
                if (StringUtils.isEmpty(mTitle) && !StringUtils.isEmpty(title)) {
                    mTitleLayout.setTitle(title);
                }
            }
        });

        mComJs = new ComJs(this);
        mWebView.addJavascriptInterface(new ColumnJs(this), "columnjs");
        mWebView.addJavascriptInterface(mComJs, "comjs");

        // Without a url nothing is loaded and the page stays blank.
        if (mUrl != null) {
            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 上传时光图片返回后刷新页面
        if (mComJs.onActivityResult(requestCode, resultCode, data) && resultCode == RESULT_OK) {
            mWebView.reload();
        }
    }

    @Override
    public void onBackPressed() {
        // Walks back through the page history before leaving the activity.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView's resources; it must not be used after this call.
        mWebView.destroy();
        super.onDestroy();
    }
}
