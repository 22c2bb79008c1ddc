/*
 * Launch screen that hides its header, opens H5Activity on a fixed index page, and finishes itself
 * at once, so the web page becomes the visible home screen.
 */
package com.zennovel.funearn.ui.activity;

import com.zennovel.funearn.R;
import com.zennovel.funearn.common.BaseActivity;
import com.zennovel.funearn.util.IntentUtils;

/**
 * App的首页,重定向到H5首页
 */
public class MainActivity extends BaseActivity {

    public static final int REQUEST_READ_PHONE_STATE = 1;

    private String TAG = MainActivity.class.getSimpleName();

    @Override
    protected int attachLayoutRes() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        //隐藏标题栏
        setHeadViewDisable();
        String indexUrl = "https://app.example/app/index.php?i=66&c=entry&eid=398&wxref=mp.weixin.qq.com#wechat_redirect";
        IntentUtils.showH5Activity(this, indexUrl, false);
        // Finishing removes this screen from the back stack, so back from the web page leaves
        // instead of landing here.
        this.finish();
    }

    @Override
    protected void initData() {

    }

}
