/*
 * Connects a Cordova web view's Chrome events to the app: it logs page console output, grants
 * database quota, filters JavaScript alerts and tracks full-screen custom views such as video. The
 * BlickInterface passed to the constructor is told when an overlay starts in onShowCustomView and
 * when it ends in onHideCustomView. Both overlay methods call the superclass inside a try block,
 * so a failure there is logged and the listener is still notified.
 */
package ch.blick.shared.widget.webview.client;

import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;

import ch.blick.shared.Config;
import ch.blick.shared.interfaces.BlickInterface;
import ch.blick.shared.widget.webview.BaseBlickWebView;

import org.apache.cordova.CordovaChromeClient;

public class BlickWebChromeClient extends CordovaChromeClient {

    /**
     * Holds the view from the most recent onShowCustomView call.
     */
    private View videoView;

    private final BlickInterface blickInterface;

    private static final String TAG = BlickWebChromeClient.class.getSimpleName();

    public BlickWebChromeClient(BlickInterface blickInterface, BaseBlickWebView context) {
        super(blickInterface, context);
        this.blickInterface = blickInterface;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        final String format = "%s @ %d: %s";

        // Logs under the fixed tag "BlickWebView", not TAG, as message, line and source, e.g. "x
        // is undefined @ 12: app.js".
        Log.d("BlickWebView", String.format(format,
                consoleMessage.message(),
                consoleMessage.lineNumber(),
                consoleMessage.sourceId()));

        // Returning true marks the message as handled by this client.
        return true;
    }

    /**
     * Ask the host application for more database space
     */
    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                                        long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // Grants twice the estimate whatever the current or total usage, e.g. an estimate of 5 MB
        // gives a 10 MB quota.
        quotaUpdater.updateQuota(estimatedSize * 2);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Log.e(TAG, "JS Error on url " + url + ":");
        Log.e(TAG, message);

        // Alerts mentioning cordova are suppressed unless Config.DEBUG is enabled
        final boolean hideToast = !Config.DEBUG && (message != null ? message.toLowerCase() : "").contains("cordova");
        // A hidden alert is confirmed at once, so the page goes on. True reports the alert as
        // handled and skips the superclass handling; matching is case-insensitive, and a null
        // message is never suppressed.
        if (hideToast) {
            result.confirm();
        }
        return hideToast || super.onJsAlert(view, url, message, result);
    }

    // Empty full-size placeholder shown while a video loads
    @Override
    public View getVideoLoadingProgressView() {
        // The cordova field comes from the superclass and supplies the activity used as context.
        FrameLayout frameLayout = new FrameLayout(cordova.getActivity());
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return frameLayout;
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
        Log.i(TAG, "Overlay starts");
        // The check reads the callback's toString text in lower case; a null callback gives an
        // empty string and so never reports an overlay start.
        final String callbackString = (customViewCallback != null ? customViewCallback.toString() : "").toLowerCase();
        if (callbackString.contains("video") || callbackString.contains("contentview")) {
            Log.i(TAG, "Overlay callback with video detected. ");
            blickInterface.onOverlayStarts();
        }

        // Stored before the superclass call, so it is set even if that call throws.
        videoView = view;
        try {
            super.onShowCustomView(view, customViewCallback);
        } catch (Exception e) {
            Log.e(TAG, "Error showing custom html view: ");
            Log.e(TAG, String.valueOf(e.getMessage()));
        }

    }

    @Override
    public void onHideCustomView() {
        try {
            super.onHideCustomView();
        } catch (Exception e) {
            Log.e(TAG, "Error hiding custom html view:");
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        Log.i(TAG, "Overlay ends");
        // Called on every hide, even when no start was reported and even if the superclass call
        // failed.
        blickInterface.onOverlayEnds();
    }
}
