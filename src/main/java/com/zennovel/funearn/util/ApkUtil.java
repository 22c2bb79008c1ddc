/*
 * Runs the in-app update flow. checkUpdate queries Bmob for Apk rows whose channel equals the
 * apk_platform resource, caches the first row as JSON in SharedPreferences, and hands its version
 * numbers to showUpdateDialog, which compares them with the installed version code. Accepting the
 * dialog builds a progress notification, downloads the file to external storage, checks that its
 * package name and signer set match the installed app, then opens it for install. Notification
 * objects live in fields of the shared instance, so createNotification must run before the
 * download listener redraws and cancels through them. checkUpdateForDownloadApk repeats the dialog
 * step from the cached row without a query.
 */
package com.zennovel.funearn.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.DownloadFileListener;
import cn.bmob.v3.listener.FindListener;

import com.google.gson.Gson;
import com.zennovel.funearn.R;
import com.zennovel.funearn.bean.Apk;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class ApkUtil {

    /**
     * Created on the first getInstance call and then reused, so the notification fields below are
     * shared by every update started through it.
     */
    private static ApkUtil apkUtil;
    long totalSize = 0;
    private RemoteViews contentView;
    private NotificationManager notificationManager;
    private Notification notification;
    /**
     * Never assigned, so it stays 0 and every notify and cancel targets the same notification id.
     */
    private static int notification_id;
    private Intent updateIntent;
    private PendingIntent pendingIntent;
    private String updateFile;
    /**
     * Last percent pushed to the notification; repeated onProgress calls with the same value skip
     * redrawing.
     */
    private int preDownloadProgress;
    private static final String TAG = "ApkUtil";

    public static ApkUtil getInstance() {
        if (apkUtil == null) {
            apkUtil = new ApkUtil();
        }
        return apkUtil;
    }

    /**
     * 获取应用版本名
     */
    public static String getVersionName(Context context) {
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取应用版本号
     */
    public static int getVersionCode(Context context) {
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Returns -1 on lookup failure; showUpdateDialog then treats any server code of 0 or
            // more as newer and any minimum force code of -1 or more as forcing.
            return -1;
        }
    }


    /**
     * isJustDownloadApk only refreshes the cached row, with no dialog or toast.
     * isShowDowningDialog shows a checking dialog and is also passed on as the flag that shows a
     * toast when no newer version exists.
     */
    public void checkUpdate(final Activity activity, final boolean isJustDownloadApk, final boolean isShowDowningDialog) {
        if (isShowDowningDialog) {
            DialogUtil.showDialog("检查版本信息", activity);
        }
        BmobQuery<Apk> bmobQuery = new BmobQuery<>();
        String apkPlatform = activity.getResources().getString(R.string.apk_platform);
        bmobQuery.addWhereEqualTo("channel", apkPlatform);
        bmobQuery.findObjects(new FindListener<Apk>() {
            @Override
            public void done(List<Apk> list, BmobException e) {
                LogUtil.e(TAG, "Apk最新版本信息：" + list);
                // The checking dialog is hidden on every outcome, including errors and empty
                // results.
                DialogUtil.hideDialog(activity);
                // Only the first row is used, in the order the query returns; an empty result with
                // no error ends silently.
                if (e == null && list.size() > 0) {
                    Apk apk = list.get(0);
                    // Cached before the version check, even when isJustDownloadApk is set, so a
                    // later checkUpdateForDownloadApk can work without a query.
                    ApkUtil.saveApkToLocal(apk);
                    // A non-numeric version code shows a failure toast, unless the call only
                    // refreshes the cache.
                    if (FormatUtil.isNumeric(apk.getVersionCode()) && !isJustDownloadApk) {
                        int service_version_code = Integer.parseInt(apk.getVersionCode());
                        int min_force_version_code = getMinForceVersionCode(apk);
                        String apkUrl = apk.getApkUrl();
                        String updateDescription = apk.getUpdateDescription();
                        showUpdateDialog(service_version_code, min_force_version_code, apkUrl, activity, isShowDowningDialog, updateDescription);
                    } else {
                        if (!isJustDownloadApk) {
                            ToastUtil.showToast("版本信息获取失败");
                        }
                    }
                } else {
                    if (e != null) {
                        LogUtil.e(TAG, "异常：" + e.toString());
                    }
                }

            }
        });
    }


    /**
     * Reads the cached row instead of querying. Does nothing when no row is cached or its version
     * code is not numeric, and never shows the up-to-date toast.
     */
    public void checkUpdateForDownloadApk(Activity activity) {
        Apk apk = getApkFromSP();
        if (apk != null && FormatUtil.isNumeric(apk.getVersionCode())) {
            int service_version_code = Integer.parseInt(apk.getVersionCode());
            int min_force_version_code = getMinForceVersionCode(apk);
            String apkUrl = apk.getApkUrl();
            String updateDescription = apk.getUpdateDescription();
            showUpdateDialog(service_version_code, min_force_version_code, apkUrl, activity, false, updateDescription);
        }
    }

    /**
     * A missing or non-numeric minForceVersionCode counts as 0, forcing nothing.
     */
    private static int getMinForceVersionCode(Apk apk) {
        return FormatUtil.isNumeric(apk.getMinForceVersionCode()) ? Integer.parseInt(apk.getMinForceVersionCode()) : 0;
    }

    public void checkUpdate(final Activity activity) {
        checkUpdate(activity, false, false);
    }

    /**
     * Example with installed code 5: server 7 and minimum 5 gives a forced dialog with no later
     * button. Server 7 and minimum 4 gives an optional one. Server 5 shows no dialog and only a
     * toast when isShowNoNewToast is set.
     */
    public void showUpdateDialog(int service_version_code, int min_force_version_code, String apkUrl, final Activity activity, boolean isShowNoNewToast, String updateDescription) {
        int apk_version_code = getVersionCode(activity);
        boolean isForce = false;
        // Inclusive: an installed version equal to the minimum is still forced.
        if (min_force_version_code >= apk_version_code) {
            isForce = true;
        }
        if (service_version_code > apk_version_code) {
            // 有新版本
            // A null left button label removes the "later" choice, making forced updates
            // unskippable from the dialog.
            String leftBtnText = isForce ? null : "稍后";
            ChooseAlertDialogUtil.showTipDialog(activity, "发现新版本", updateDescription, "更新", leftBtnText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    downLoadAppAndShowProgressNotify(activity, apkUrl);
                }
            });
        } else {
            if (isShowNoNewToast) {
                ToastUtil.showToast("当前已是最新版本");
            }
        }
    }

    private void downLoadAppAndShowProgressNotify(Activity activity, String apkUrl) {
        // Order matters: downloadFile's listener uses the notificationManager, notification and
        // contentView set here.
        createNotification(activity);
        downloadAndInstallApp(activity, apkUrl);
    }


    private void createNotification(Activity activity) {
        notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 a notification needs a channel. The package name serves as its id, so
            // each download reuses the same channel.
            String CHANNEL_ONE_ID = activity.getPackageName();
            String CHANNEL_ONE_NAME = "CCB";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
            notification = new Notification.Builder(activity)
                    .setContentTitle(activity.getResources().getString(R.string.app_name))
                    .setTicker(activity.getResources().getString(R.string.app_name) + "开始下载")
                    .setSmallIcon(R.drawable.logo)
                    .setLargeIcon(BitmapFactory.decodeResource(activity.getResources(), R.drawable.logo))
                    .setChannelId(CHANNEL_ONE_ID).setOnlyAlertOnce(true).build();
        } else {
            notification = new NotificationCompat.Builder(activity)
                    .setContentTitle(activity.getResources().getString(R.string.app_name))
                    .setTicker(activity.getResources().getString(R.string.app_name) + "开始下载")
                    .setSmallIcon(R.drawable.logo)
                    .setLargeIcon(BitmapFactory.decodeResource(activity.getResources(), R.drawable.logo))
                    .setOngoing(true).setOnlyAlertOnce(true)
                    .setChannelId(activity.getPackageName()).build();
        }
        //设置为不可清除
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // Custom layout with a title, percent text and a 0 to 100 bar. onProgress changes this
        // same RemoteViews and re-posts the notification to show new values.
        contentView = new RemoteViews(activity.getPackageName(), R.layout.notification_item);
        contentView.setTextViewText(R.id.notificationTitle, activity
                .getResources().getString(R.string.app_name) + "开始下载");
        contentView.setTextViewText(R.id.notificationPercent, "0%");
        contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
        notification.contentView = contentView;
        notificationManager.notify(notification_id, notification);
    }

    /**
     * 下载安装Apk
     */
    private void downloadAndInstallApp(final Activity activity, String apkUrl) {

        ToastUtil.showToast("开始下载");
        // A millisecond timestamp name gives each download its own file instead of overwriting an
        // earlier one.
        String filename = "/" + System.currentTimeMillis() + ".apk";
        BmobFile bmobFile = new BmobFile(filename, "", apkUrl);
        downloadFile(bmobFile, activity);
    }

    private void downloadFile(BmobFile file, final Activity activity) {
        //下载文件保存到外部存储根目录
        File saveFile = new File(Environment.getExternalStorageDirectory(), file.getFilename());
        file.download(saveFile, new DownloadFileListener() {

            @Override
            public void onStart() {
                ToastUtil.showToast("开始下载...");
            }

            @Override
            public void done(String savePath, BmobException e) {
                // The progress notification is removed before the result is handled, on success
                // and on failure alike.
                notificationManager.cancel(notification_id);
                if (e == null) {
                    ToastUtil.showToast("下载成功:" + savePath);
                    // Only a file matching this app's package name and signers is installed; any
                    // other is deleted.
                    if (isSignedLikeInstalledApp(activity, savePath)) {
                        installApp(activity, savePath);
                    } else {
                        ToastUtil.showToast("安装包校验失败");
                        new File(savePath).delete();
                    }
                } else {
                    ToastUtil.showToast("下载失败：" + e.getErrorCode() + "," + e.getMessage());
                    ToastUtil.showToast("下载失败:" + savePath);
                }
            }

            @Override
            public void onProgress(Integer value, long networkSpeed) {
                Log.i("bmob", "下载进度：" + value + "," + networkSpeed);
                // value is unboxed for the comparison, and the notification is re-posted only when
                // the percent changes: the values 42, 42, 43 post twice.
                if (preDownloadProgress != value) {
                    preDownloadProgress = value;
                    contentView.setTextViewText(R.id.notificationPercent, value + "%");
                    contentView.setProgressBar(R.id.notificationProgress, 100, value, false);
                    notificationManager.notify(notification_id, notification);
                }
            }

        });
    }

    private static void installApp(Activity activity, String savePath) {
        FileUtil.openFile(activity, new File(savePath));
    }

    /**
     * 校验下载的Apk与当前应用包名和签名一致
     */
    private static boolean isSignedLikeInstalledApp(Context context, String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        // Fails when the file can't be parsed as an APK, carries no signatures, or declares a
        // package name other than the running app's.
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !context.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
                return false;
            }
            // Signatures are compared as sets, so order does not matter but every signer must
            // match: an archive with one extra signer returns false.
            return new HashSet<>(Arrays.asList(archiveInfo.signatures))
                    .equals(new HashSet<>(Arrays.asList(installedInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void openBrowserDownLoadApp(Activity activity, String apkUrl) {
        Intent it = new Intent();
        it.setAction(Intent.ACTION_VIEW);
        it.setData(Uri.parse(apkUrl));
        activity.startActivity(it);
    }

    /**
     * Stores the row as Gson JSON under the SharedPreferences key "apk", the same key getApkFromSP
     * reads.
     */
    public static void saveApkToLocal(Apk apk) {
        Gson gson = new Gson();
        String json = gson.toJson(apk);
        SPUtil.putStringValueToSP("apk", json);
        initServiceUrl();
    }

    public static void initServiceUrl() {
        ApkUtil.getApkFromSP();
    }

    public static Apk getApkFromSP() {
        Gson gson = new Gson();
        String value = SPUtil.getStringValueFromSP("apk");
        // Null when nothing was cached yet or the stored string is empty.
        if (!TextUtils.isEmpty(value)) {
            return gson.fromJson(value, Apk.class);
        }
        return null;
    }

    public static String getMyProcessName() {
        try {
            // /proc/<pid>/cmdline ends with NUL bytes, which trim removes because it strips every
            // char at or below a space.
            File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            BufferedReader mBufferedReader = new BufferedReader(new FileReader(file));
            String processName = mBufferedReader.readLine().trim();
            mBufferedReader.close();
            return processName;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including an empty file that makes readLine return null, yields null.
            return null;
        }
    }
}
