/*
 * On start, keeps the application Context in a static field for helpers that have no Context of
 * their own, then initializes xUtils. getContext returns null until onCreate has run.
 */
package com.zennovel.funearn.common;

import android.app.Application;
import android.content.Context;

import org.xutils.x;

/**
 * 应用入口:保存应用Context,初始化xUtils
 */
public class BaseApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        x.Ext.init(this);
    }

    public static Context getContext() {
        return context;
    }
}
