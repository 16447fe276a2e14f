/*
 * Drives MainActivity's pull-to-refresh, action bar, rotation and video overlay through the Blick
 * JavaScript interface and synthetic touch events. Robolectric's main looper is advanced by hand,
 * so delayed callbacks run only when idleFor moves the clock past them. Each test starts from a
 * page that the web view client has already reported finished at ROOT. It then checks the refresh
 * state, whether the web view is active, the header background URL, the action bar's custom view
 * and the requested screen orientation.
 */
package ch.blick.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ch.blick.shared.widget.webview.BlickWebView;
import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshAndOverlayTest {

    private static final String ROOT = "file:///android_asset/www/index.html";
    /**
     * A pull is expected to load exactly this javascript: URL into the main web view, calling
     * refreshContent on the Angular scope of the page body.
     */
    private static final String REFRESH = "javascript:angular.element(document.getElementsByTagName('body')[0]).scope().refreshContent();";

    private MainActivity activity;
    private BlickWebView main;
    private PullToRefreshLayout layout;
    private BlickJsInterface blick;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        main = (BlickWebView) activity.findViewById(R.id.mainWebView);
        layout = (PullToRefreshLayout) activity.findViewById(R.id.pull_to_refresh_layout);
        // This is the object MainActivity registered on the main web view under the name "Blick",
        // so the tests call its methods just as page script would.
        blick = (BlickJsInterface) shadowOf(main).getJavascriptInterface("Blick");
        // Robolectric's web view loads nothing by itself, so the finish of the root page is
        // reported by hand and 2 s of posted work is run before each test begins.
        shadowOf(main).getWebViewClient().onPageFinished(main, ROOT);
        idleFor(2000);
    }

    private void idleFor(long millis) {
        // Moves the main looper's clock forward by millis and runs every task that falls due;
        // idleFor(0) runs only the work already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Sends a drag at x 100 from y 20 down to y 320 over 200 ms, which is a 300-pixel pull, then
     * runs whatever the gesture posted.
     */
    private void pull() {
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 20, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 320, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 100, 320, 0));
        idleFor(0);
    }

    /**
     * A finished refresh must stop the layout's indicator, make the web view active again and
     * leave the action bar hidden.
     */
    private void assertRefreshEnded() {
        assertFalse(layout.isRefreshing());
        assertTrue(main.isActive());
        assertFalse(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void pullAtTopStartsRefreshThatTheTimeoutEnds() {
        pull();
        assertTrue(layout.isRefreshing());
        // While a refresh runs, the web view is inactive and the last URL it loaded is REFRESH.
        assertEquals(REFRESH, shadowOf(main).getLastLoadedUrl());
        assertFalse(main.isActive());

        // The timeout falls between 2900 and 3100 ms after the pull: the refresh is still running
        // at the first mark and has ended by the second.
        idleFor(2900);
        assertTrue(layout.isRefreshing());
        idleFor(200);
        assertRefreshEnded();
    }

    @Test
    public void pageCompletionEndsRefreshThreeSecondsLaterWhenTheTimeoutWasCancelled() {
        pull();
        // After this call with a third argument of true, the refresh outlasts the 3100 ms timeout,
        // so the call keeps the timeout from ending it.
        blick.setPullToRefreshEnabled(ROOT, false, true);
        idleFor(3100);
        assertTrue(layout.isRefreshing());
        assertFalse(main.isActive());

        // Enabling refresh again and then reporting a failure ends the refresh 2900 to 3100 ms
        // later.
        blick.setPullToRefreshEnabled(ROOT, true);
        blick.onRefreshFailure();
        idleFor(2900);
        assertTrue(layout.isRefreshing());
        idleFor(200);
        assertRefreshEnded();
    }

    @Test
    public void pullStartsNothingWhenScrolledDownOrDisabled() {
        // A scroll offset of 50 alone keeps the pull from starting. Later, at offset 0, the pull
        // fails only because refresh has been turned off.
        main.scrollTo(0, 50);
        pull();
        assertFalse(layout.isRefreshing());

        main.scrollTo(0, 0);
        // idleFor(0) follows each interface call so that any work the call posts to the main
        // thread runs before the next pull or assertion.
        blick.setPullToRefreshEnabled(ROOT, false, false);
        idleFor(0);
        pull();
        assertFalse(layout.isRefreshing());
        assertTrue(main.isActive());
    }

    @Test
    public void setPullToRefreshEnabledFollowsRootUrlAndForce() {
        // The action bar's custom view follows the refresh state: GONE while refresh is off and
        // VISIBLE while it is on.
        View customView = activity.getSupportActionBar().getCustomView();
        String url = ROOT + "#/seite/sport/index.html";
        blick.setPullToRefreshEnabled(url, false);
        idleFor(0);
        assertFalse(layout.isEnabled());
        assertEquals(View.GONE, customView.getVisibility());
        // The header transformer takes the URL passed in as its background URL.
        assertEquals(url, layout.getHeaderTransformer().getBackgroundUrl());

        // This overload takes the flag as a String.
        blick.setPullToRefreshEnabled(ROOT, "true");
        idleFor(0);
        assertTrue(layout.isEnabled());
        assertEquals(View.VISIBLE, customView.getVisibility());
        assertEquals(ROOT, layout.getHeaderTransformer().getBackgroundUrl());

        // With the web view on this route, the String "false" leaves refresh on. Only the boolean
        // call with a third argument of true turns it off.
        main.loadUrl(ROOT + "#/seite");
        blick.setPullToRefreshEnabled(ROOT + "#/seite", "false");
        idleFor(0);
        assertTrue(layout.isEnabled());
        blick.setPullToRefreshEnabled(ROOT + "#/seite", false, true);
        idleFor(0);
        assertFalse(layout.isEnabled());
        assertEquals(View.GONE, customView.getVisibility());
    }

    @Test
    public void rotationIsPortraitOnlyWithoutRotationAndOverlay() {
        blick.enableRotation(true);
        idleFor(0);
        // Enabling rotation requests SENSOR and disabling it requests PORTRAIT. With overlay mode
        // on, however, disabling rotation still leaves SENSOR.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        blick.enableRotation(false);
        idleFor(0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        blick.enableOverlayMode(true);
        blick.enableRotation(false);
        idleFor(0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
    }

    @Test
    public void fullScreenVideoStartsOverlayAndBackReturnsToPortrait() {
        // A one-element array lets the callback record that it ran, and lets the test read that
        // record afterwards.
        final boolean[] hidden = {false};
        View video = new View(activity);
        // Showing a plain View as the chrome client's custom view turns on SENSOR orientation and
        // puts the view on screen.
        shadowOf(main).getWebChromeClient().onShowCustomView(video, new VideoViewCallback(hidden));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        assertTrue(main.isCustomViewShowing());
        assertTrue(video.isShown());

        // While the custom view shows, the back key hides it through the callback, returns to
        // PORTRAIT and turns overlay off. The activity does not finish, so the key goes no
        // further.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(hidden[0]);
        assertFalse(main.isCustomViewShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isOverlayEnabled);
        assertFalse(activity.isFinishing());
    }

    /**
     * Sets hidden[0] when the web view reports its custom view hidden.
     */
    private static class VideoViewCallback implements WebChromeClient.CustomViewCallback {
        private final boolean[] hidden;

        VideoViewCallback(boolean[] hidden) {
            this.hidden = hidden;
        }

        @Override
        public void onCustomViewHidden() {
            hidden[0] = true;
        }
    }
}
