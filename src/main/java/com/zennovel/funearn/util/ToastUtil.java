/*
 * Shows a short toast using the application Context, so any class can call it once BaseApplication
 * has started.
 */
package com.zennovel.funearn.util;

import android.widget.Toast;

import com.zennovel.funearn.common.BaseApplication;

public class ToastUtil {

    public static void showToast(String message) {
        Toast.makeText(BaseApplication.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
