/*
 * Configures itself on construction, whether created in code or from a layout. Every instance runs
 * scripts, keeps DOM storage and loads followed links in place.
 */
package com.pritatra.wueryun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 打开 H5 页面的 WebView：启用 JS 和 DOM storage，页面内的链接仍在本 WebView 中打开。
 */
public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this view
                // instead of passing it to an outside browser.
                view.loadUrl(url);
                return true;
            }
        });
    }
}
