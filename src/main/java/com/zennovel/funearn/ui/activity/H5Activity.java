/*
 * Activity that loads one web page into the bridge web view and can hide the native header.
 */
package com.zennovel.funearn.ui.activity;

import android.text.TextUtils;

import com.zennovel.funearn.common.H5BaseActivity;

/**
 * 专门用来加载h5的activity
 */
public class H5Activity extends H5BaseActivity {


    @Override
    public void loadUrl() {
        String h5Url = getH5Url();
        // A missing extra defaults to true, so the header stays visible unless the caller sends
        // false.
        boolean isShowAndroidHead = getIntent().getBooleanExtra(IS_SHOW_ANDROID_HEAD, true);
        if (!isShowAndroidHead) {
            setHeadViewDisable();
        }
        bridgeWebView.loadUrl(h5Url);
    }

    private String getH5Url() {
        String curH5Url = "";
        // A non-empty mCurStartUrl wins over the H5URL intent extra.
        if (!TextUtils.isEmpty(mCurStartUrl)) {
            curH5Url = mCurStartUrl;
        } else {
            curH5Url = getIntent().getStringExtra(H5URL);
        }
        return curH5Url;
    }
}
