/*
 * Robolectric tests of the two ways into the web page. The package's launch intent must start
 * MainActivity, which then starts H5Activity on the index page with the head hidden, hides its own
 * action bar and finishes. IntentUtils.showH5Activity must make H5Activity load the given URL with
 * JavaScript on, showing the action bar only when asked.
 */
package com.zennovel.funearn.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.zennovel.funearn.R;
import com.zennovel.funearn.common.H5BaseActivity;
import com.zennovel.funearn.util.IntentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensIndexPageWithoutHeadAndFinishes() {
        // Resolving the launch intent through the package manager checks that the manifest
        // declares MainActivity as the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zennovel.funearn");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), next.getComponent().getClassName());
        // Only the prefix is compared, so the index URL may carry further query parameters.
        assertTrue(next.getStringExtra(H5BaseActivity.H5URL).startsWith("https://app.example/app/index.php?i=66"));
        assertFalse(next.getBooleanExtra(H5BaseActivity.IS_SHOW_ANDROID_HEAD, true));
        assertFalse(activity.getActionBar().isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void h5PageLoadsUrlAndHidesHeadOnlyWhenAsked() {
        for (boolean showHead : new boolean[]{true, false}) {
            Activity caller = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Drains the intent that MainActivity itself starts on setup, so the next call returns
            // the one from showH5Activity.
            shadowOf(caller).getNextStartedActivity();
            IntentUtils.showH5Activity(caller, "http://h5.example/page", showHead);
            Intent intent = shadowOf(caller).getNextStartedActivity();

            // setup runs onCreate through onResume, so initView and loadUrl have already run when
            // the assertions check the WebView.
            H5Activity h5 = Robolectric.buildActivity(H5Activity.class, intent).setup().get();
            WebView webView = h5.findViewById(R.id.bridgeWebView);
            assertEquals("http://h5.example/page", shadowOf(webView).getLastLoadedUrl());
            assertTrue(webView.getSettings().getJavaScriptEnabled());
            assertEquals(showHead, h5.getActionBar().isShowing());
        }
    }
}
