/*
 * Base for web-page screens: it supplies the shared H5 layout, and initView finds its WebView,
 * enables JavaScript and then calls the subclass's loadUrl, which decides what to load. H5URL and
 * IS_SHOW_ANDROID_HEAD are the Intent extra keys that callers fill and subclasses read.
 */
package com.zennovel.funearn.common;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zennovel.funearn.R;

/**
 * 加载h5的Activity基类
 */
public abstract class H5BaseActivity extends BaseActivity {

    public static final String H5URL = "H5URL";
    public static final String IS_SHOW_ANDROID_HEAD = "IS_SHOW_ANDROID_HEAD";

    protected String mCurStartUrl;
    protected WebView bridgeWebView;

    @Override
    protected int attachLayoutRes() {
        return R.layout.activity_h5;
    }

    @Override
    protected void initView() {
        bridgeWebView = findViewById(R.id.bridgeWebView);
        bridgeWebView.getSettings().setJavaScriptEnabled(true);
        // 页面内跳转仍在本WebView中打开
        bridgeWebView.setWebViewClient(new WebViewClient());
        loadUrl();
    }

    @Override
    protected void initData() {

    }

    public abstract void loadUrl();
}
