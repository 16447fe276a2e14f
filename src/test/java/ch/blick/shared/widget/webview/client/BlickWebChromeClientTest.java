/*
 * Robolectric tests for the web chrome client that MainActivity puts on its main web view. Each
 * test builds the activity, takes the client from the view's shadow and calls the client's
 * callbacks directly. It then checks the log, the quota handed back and which alert dialogs
 * appear. Config.MODE is static, so it is set to UNKNOWN before each build and again after each
 * test.
 */
package ch.blick.shared.widget.webview.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import ch.blick.shared.Config;
import ch.blick.shared.MainActivity;
import ch.blick.shared.R;

@RunWith(RobolectricTestRunner.class)
public class BlickWebChromeClientTest {

    private WebView mainView;

    /**
     * Setting the mode before setup() means the activity is created in that mode. The view is kept
     * in mainView so the alert tests can pass it back to the client.
     */
    private WebChromeClient startChromeClient() {
        Config.MODE = Config.ConfigMode.UNKNOWN;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        mainView = (WebView) activity.findViewById(R.id.mainWebView);
        return shadowOf(mainView).getWebChromeClient();
    }

    @After
    public void resetMode() {
        Config.MODE = Config.ConfigMode.UNKNOWN;
    }

    @Test
    public void logsConsoleMessagesAndAsksForTwiceTheEstimatedQuota() {
        WebChromeClient client = startChromeClient();
        // The expected log line under the tag BlickWebView is the message, then " @ ", the line
        // number, ": " and the source.
        assertTrue(client.onConsoleMessage(new ConsoleMessage("x is undefined", "app.js", 12, ConsoleMessage.MessageLevel.ERROR)));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("BlickWebView");
        assertEquals("x is undefined @ 12: app.js", logs.get(logs.size() - 1).msg);

        // A one-slot array lets the lambda standing in for the quota updater record its value. An
        // estimated size of 5000 with a current quota of 0 must come back as 10000.
        long[] quota = new long[1];
        client.onExceededDatabaseQuota("file:///android_asset/www/index.html", "blick", 0, 5000, 0, q -> quota[0] = q);
        assertEquals(10000, quota[0]);
    }

    private static CharSequence latestAlert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
    }

    @Test
    public void cordovaAlertsShowOnlyInDebugModeOthersAlways() {
        WebChromeClient client = startChromeClient();
        Config.DEBUG = false;
        // The last dialog shown before the call is kept, so the check after the call proves that
        // no new dialog appeared.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        boolean[] answered = new boolean[1];
        assertTrue(client.onJsAlert(mainView, "file:///x", "Cordova not ready", new JsResult(r -> answered[0] = true)));
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue("a hidden alert lets the page go on", answered[0]);
        assertTrue(client.onJsAlert(mainView, "file:///x", "Saved", null));
        assertEquals("Saved", latestAlert());

        // With DEBUG on, the same Cordova message must now get a dialog of its own.
        Config.DEBUG = true;
        assertTrue(client.onJsAlert(mainView, "file:///x", "Cordova not ready", null));
        assertEquals("Cordova not ready", latestAlert());
    }
}
