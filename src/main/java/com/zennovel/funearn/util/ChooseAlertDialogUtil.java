/*
 * Shows a title-and-message AlertDialog in one call, with the caller's listener on the positive
 * button.
 */
package com.zennovel.funearn.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 选择提示框
 */
public class ChooseAlertDialogUtil {

    /**
     * 右侧按钮执行listener;leftBtnText为null时没有左侧按钮,也不能取消
     */
    public static void showTipDialog(Activity activity, String title, String message, String rightBtnText,
                                     String leftBtnText, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(rightBtnText, listener)
                .setCancelable(leftBtnText != null);
        if (leftBtnText != null) {
            // A null listener makes the left button only dismiss the dialog.
            builder.setNegativeButton(leftBtnText, null);
        }
        builder.show();
    }
}
