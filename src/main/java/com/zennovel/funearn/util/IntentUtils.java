/*
 * Starts H5Activity with the page URL and a flag for showing the Android action bar, under the
 * extra keys that H5BaseActivity defines.
 */
package com.zennovel.funearn.util;

import android.content.Context;
import android.content.Intent;

import com.zennovel.funearn.common.H5BaseActivity;
import com.zennovel.funearn.ui.activity.H5Activity;

public class IntentUtils {

    /**
     * 打开H5页面
     */
    public static void showH5Activity(Context context, String url, boolean isShowAndroidHead) {
        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra(H5BaseActivity.H5URL, url);
        intent.putExtra(H5BaseActivity.IS_SHOW_ANDROID_HEAD, isShowAndroidHead);
        context.startActivity(intent);
    }
}
