/*
 * Hands an APK file to the system installer through a content URI from the app's FileProvider,
 * whose authority is the package name plus ".fileprovider".
 */
package com.zennovel.funearn.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileUtil {

    /**
     * 用系统安装器打开apk
     */
    public static void openFile(Activity activity, File file) {
        // getUriForFile throws if the file lies outside the paths configured for that provider.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Without this grant the installer can't read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
