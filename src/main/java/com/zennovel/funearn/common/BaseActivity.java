/*
 * Template for activities: onCreate sets the layout whose id the subclass returns from
 * attachLayoutRes, then calls initView and then initData, so views exist before any data code
 * runs. setHeadViewDisable hides the action bar if the theme has one.
 */
package com.zennovel.funearn.common;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Activity基类
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(attachLayoutRes());
        initView();
        initData();
    }

    /**
     * 隐藏标题栏
     */
    protected void setHeadViewDisable() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    protected abstract int attachLayoutRes();

    protected abstract void initView();

    protected abstract void initData();
}
