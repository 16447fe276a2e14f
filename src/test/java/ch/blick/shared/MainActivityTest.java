/*
 * Builds MainActivity with Robolectric and checks its start state. It expects a hidden action bar
 * holding a custom view, both web views loading the bundled page with the Blick bridge, the drawer
 * locked, the splash showing and file-URL access turned off. A shadow records the last value
 * passed to the WebView static debugging switch, to show that it follows the release flag.
 */
package ch.blick.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import ch.blick.shared.widget.BlickDrawerLayout;
import ch.blick.shared.widget.webview.BlickWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsSplashLoadsBothViewsAndLocksTheDrawer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ActionBar actionBar = activity.getSupportActionBar();
        assertNotNull(actionBar);
        // The action bar starts hidden but already holds its custom view.
        assertFalse(actionBar.isShowing());
        assertNotNull(actionBar.getCustomView());

        BlickWebView main = (BlickWebView) activity.findViewById(R.id.mainWebView);
        BlickDrawerLayout drawer = (BlickDrawerLayout) activity.findViewById(R.id.drawer_layout);
        assertEquals("file:///android_asset/www/index.html", shadowOf(main).getLastLoadedUrl());
        // The drawer loads the same bundled page with the sidebar menu anchor.
        assertEquals("file:///android_asset/www/index.html#/sidebar/menu", shadowOf(drawer.drawerWebView).getLastLoadedUrl());
        assertTrue(shadowOf(main).getJavascriptInterface("Blick") instanceof BlickJsInterface);
        assertTrue(shadowOf(drawer.drawerWebView).getJavascriptInterface("Blick") instanceof BlickJsInterface);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splashView).getVisibility());
        for (WebView view : new WebView[] {main, drawer.drawerWebView}) {
            assertFalse(view.getSettings().getAllowFileAccessFromFileURLs());
            assertFalse(view.getSettings().getAllowUniversalAccessFromFileURLs());
        }
    }

    /**
     * Replaces the WebView static debugging switch with one that stores its argument in a static
     * field, so the value survives between builds.
     */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        static Boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = RecordingWebView.class)
    public void webContentsDebuggingIsOnOnlyOutsideRelease() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Outside release, as in the default test mode, debugging is on.
        assertEquals(Boolean.TRUE, RecordingWebView.debugging);
        // Moving MODE away from UNKNOWN keeps Config from picking the mode again during the build,
        // so the forced RELEASE flag stands.
        Config.MODE = Config.ConfigMode.RELEASE;
        Config.RELEASE = true;
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            assertEquals(Boolean.FALSE, RecordingWebView.debugging);
        } finally {
            // MODE goes back to UNKNOWN so that the next test picks its own mode.
            Config.MODE = Config.ConfigMode.UNKNOWN;
        }
    }
}
