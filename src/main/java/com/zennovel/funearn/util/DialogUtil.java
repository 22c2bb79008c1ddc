/*
 * Keeps at most one ProgressDialog in a static field. showDialog first dismisses any previous
 * dialog, then shows a new one. hideDialog dismisses the current dialog and clears the field.
 */
package com.zennovel.funearn.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 加载进度框,同一时间只显示一个
 */
public class DialogUtil {

    private static ProgressDialog progressDialog;

    public static void showDialog(String message, Activity activity) {
        hideDialog(activity);
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public static void hideDialog(Activity activity) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field makes a second hideDialog call do nothing.
            progressDialog = null;
        }
    }
}
