/*
 * Stores and reads strings in the private SharedPreferences file "funearn" through the application
 * Context, so it works only after BaseApplication.onCreate has run. apply writes to disk in the
 * background, and a missing key reads as null.
 */
package com.zennovel.funearn.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennovel.funearn.common.BaseApplication;

public class SPUtil {

    private static final String SP_NAME = "funearn";

    private static SharedPreferences getSP() {
        return BaseApplication.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void putStringValueToSP(String key, String value) {
        getSP().edit().putString(key, value).apply();
    }

    public static String getStringValueFromSP(String key) {
        return getSP().getString(key, null);
    }
}
