/*
 * Robolectric tests of ApkUtil's update check. Version records come from Bmob table files written
 * into a temporary folder, and APK downloads come from a local HttpServer that holds each reply
 * until the test releases it. The tests run checkUpdate with different records and check the
 * cached record, dialogs and toasts. They also click through the update dialog to check the
 * download, signature check, install intent and notification, and they check the installed
 * version, the record cache and the process name. Asynchronous results are awaited by running the
 * main looper.
 */
package com.zennovel.funearn.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.zennovel.funearn.bean.Apk;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApkUtilTest {

    /**
     * Package name that both the installed app and an accepted downloaded archive must have.
     */
    private static final String PACKAGE = "com.zennovel.funearn";

    /**
     * Holds the table files; each test gets a fresh folder that is deleted afterwards.
     */
    @Rule
    public TemporaryFolder tables = new TemporaryFolder();

    private FragmentActivity activity;
    private HttpServer server;
    /** The server holds each response until the test counts this down. */
    private volatile CountDownLatch serve = new CountDownLatch(1);

    @Before
    public void setUp() throws IOException {
        // Tells the Bmob query where the table files are; this has to be set before any
        // checkUpdate call.
        System.setProperty("bmob.data.dir", tables.getRoot().getPath());
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Port 0 lets the system pick a free port, which is read back later through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                // Holding the reply here lets the test check state while the download is still
                // open, such as the progress notification.
                serve.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] body = "not an apk".getBytes();
            // Only /app.apk answers 200. Any other path answers 404 with the same body, which is
            // how the error case is produced. The body is never a real archive.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/app.apk") ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Replaces the Apk table with the given JSON array; the query reads rows from the file named
     * after the row class.
     */
    private void writeTable(String json) throws IOException {
        try (FileWriter writer = new FileWriter(new File(tables.getRoot(), "Apk.json"))) {
            writer.write(json);
        }
    }

    /** Runs the main looper until the condition holds, while the stand-in's threads work. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to 10 s. Idling the main looper runs the callbacks that worker
        // threads have posted to it, which would otherwise wait.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Builds one Apk row in which every field is a string, version codes included; the apk URL and
     * description are fixed.
     */
    private static String row(String channel, String versionCode, String minForce) {
        return "{\"channel\":\"" + channel + "\",\"versionCode\":\"" + versionCode + "\",\"minForceVersionCode\":\""
                + minForce + "\",\"apkUrl\":\"http://127.0.0.1/app.apk\",\"updateDescription\":\"新功能\"}";
    }

    @Test
    public void newerRecordIsCachedAndOffered() throws Exception {
        // installed versionCode is 1; the other channel's record comes first and is not newer;
        // an empty minimum force version forces nothing
        writeTable("[" + row("ios", "1", "0") + "," + row("android", "2", "") + "]");
        ApkUtil.getInstance().checkUpdate(activity, false, true);
        // The cached record is the sign that the query's result has been handled.
        waitUntil(() -> ApkUtil.getApkFromSP() != null);
        assertEquals("android", ApkUtil.getApkFromSP().getChannel());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
        assertEquals("新功能", shadowOf(dialog).getMessage().toString());
        assertEquals("稍后", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        // Minimum force version 1 equals the installed versionCode 1, and that is expected to
        // force the update, while "0" elsewhere forces nothing.
        writeTable("[" + row("android", "2", "1") + "]");
        ApkUtil.getInstance().checkUpdate(activity);
        // Waits for a new dialog object, not for the earlier one to reappear.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("更新", forced.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // In a forced dialog the negative button is hidden and the dialog can't be cancelled, so
        // 更新 is the only choice.
        assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(forced).isCancelable());
    }

    @Test
    public void recordsThatOfferNoUpdate() throws Exception {
        // Same versionCode as the installed one (1), so the up-to-date toast is expected.
        writeTable("[" + row("android", "1", "0") + "]");
        ApkUtil.getInstance().checkUpdate(activity, false, true);
        waitUntil(() -> ShadowToast.showedToast("当前已是最新版本"));

        // A versionCode that isn't all digits gives the fetch-failed toast instead of a
        // comparison.
        writeTable("[" + row("android", "v2", "0") + "]");
        ApkUtil.getInstance().checkUpdate(activity, false, true);
        waitUntil(() -> ShadowToast.showedToast("版本信息获取失败"));

        writeTable("[" + row("android", "5", "0") + "]");
        // With (true, false) the expectations change: the newer record 5 is cached, no toast is
        // added to the two above, and the latest dialog is a ProgressDialog.
        ApkUtil.getInstance().checkUpdate(activity, true, false);
        waitUntil(() -> "5".equals(ApkUtil.getApkFromSP().getVersionCode()));
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);

        // Without the table the query fails. Even with the flags that gave toasts above, only a
        // log line under tag ApkUtil starting with 异常： is expected, and no new toast.
        new File(tables.getRoot(), "Apk.json").delete();
        ApkUtil.getInstance().checkUpdate(activity, false, true);
        waitUntil(() -> !ShadowLog.getLogsForTag("ApkUtil").isEmpty()
                && ShadowLog.getLogsForTag("ApkUtil").get(ShadowLog.getLogsForTag("ApkUtil").size() - 1).msg.startsWith("异常："));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    /**
     * Saves a record with versionCode 2 that points at the given path on the local server, then
     * asks checkUpdateForDownloadApk to offer it, and returns the dialog it showed.
     */
    private AlertDialog offerCachedUpdate(String path) {
        Apk apk = new Apk();
        apk.setVersionCode("2");
        apk.setApkUrl("http://127.0.0.1:" + server.getAddress().getPort() + path);
        ApkUtil.saveApkToLocal(apk);
        ApkUtil.getInstance().checkUpdateForDownloadApk(activity);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void updateDownloadsChecksAndInstalls() throws Exception {
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        // Gives the installed package a signature so that a downloaded archive can be compared
        // with it.
        Signature signature = new Signature("0a0b0c");
        packages.getInternalMutablePackageInfo(PACKAGE).signatures = new Signature[]{signature};

        // an archive that is not this app's package is deleted
        AlertDialog dialog = offerCachedUpdate("/app.apk");
        assertTrue(dialog.isShowing());
        // Clicking the button starts the download. One notification is expected while the server
        // still holds the reply.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(notifications).size());
        // Releases the held reply.
        serve.countDown();
        // No archive info is registered for the downloaded file, so the check fails. The
        // notification, the saved .apk file and any installer start are all expected to be gone.
        waitUntil(() -> ShadowToast.showedToast("安装包校验失败"));
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(0, Environment.getExternalStorageDirectory().listFiles((d, name) -> name.endsWith(".apk")).length);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // an archive of this app with its signature opens the installer
        serve = new CountDownLatch(1);
        offerCachedUpdate("/app.apk").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        serve.countDown();
        File[] saved;
        long deadline = System.currentTimeMillis() + 10000;
        // Waits for the file without running the main looper, so the download's completion
        // callback can't run before the archive info is registered below.
        do {
            assertTrue("no download", System.currentTimeMillis() < deadline);
            saved = Environment.getExternalStorageDirectory().listFiles((d, name) -> name.endsWith(".apk"));
        } while (saved.length == 0);
        PackageInfo archive = new PackageInfo();
        archive.packageName = PACKAGE;
        archive.signatures = new Signature[]{signature};
        // Registers package info for the downloaded path with this app's package name and the same
        // signature, which is expected to pass the check.
        packages.setPackageArchiveInfo(saved[0].getPath(), archive);
        waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("下载成功:"));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The URI comes from the package's ".fileprovider" authority with the saved file's name.
        assertEquals("content://com.zennovel.funearn.fileprovider/external/" + saved[0].getName(), install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // an HTTP error
        offerCachedUpdate("/missing.apk").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("下载失败:"));
        // The toast is expected to carry the status code and the message built from the HTTP
        // status line.
        assertTrue(ShadowToast.showedToast("下载失败：404,HTTP 404 Not Found"));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void installedVersionCacheAndProcessName() {
        // The test build reports versionName 1.0 and versionCode 1; the other tests' version
        // numbers depend on that code 1.
        assertEquals("1.0", ApkUtil.getVersionName(activity));
        assertEquals(1, ApkUtil.getVersionCode(activity));

        // Robolectric gives each test empty preferences, so nothing is cached yet.
        assertNull(ApkUtil.getApkFromSP());
        Apk apk = new Apk();
        apk.setVersionCode("3");
        apk.setBaseH5Url("http://h5.example/");
        ApkUtil.saveApkToLocal(apk);
        // Compared through toString, so this relies on Apk.toString covering the saved fields.
        assertEquals(apk.toString(), ApkUtil.getApkFromSP().toString());

        // With the JVM's real pid, getMyProcessName is expected to return a name starting with the
        // JVM's command path. A pid that doesn't exist gives null.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        assertTrue(ApkUtil.getMyProcessName().startsWith(ProcessHandle.current().info().command().get()));
        ShadowProcess.setPid(Integer.MAX_VALUE);
        assertNull(ApkUtil.getMyProcessName());
    }
}
