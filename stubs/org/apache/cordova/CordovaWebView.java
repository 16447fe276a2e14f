// Stand-in for Cordova's CordovaWebView: the served cordova-android releases lack members this code calls.
package org.apache.cordova;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class CordovaWebView extends WebView {

    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    public CordovaWebView(Context context) {
        super(context);
    }

    public CordovaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CordovaWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void loadUrlIntoView(String url) {
        loadUrl(url);
    }

    /**
     * Runs the statement at once with evaluateJavascript, where Cordova queues it for the page to
     * collect through its bridge.
     */
    public void sendJavascript(String statement) {
        evaluateJavascript(statement, null);
    }

    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        setVisibility(View.GONE);
    }

    public void hideCustomView() {
        if (customView == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) customView.getParent();
        if (parent != null) {
            parent.removeView(customView);
        }
        customView = null;
        customViewCallback.onCustomViewHidden();
        customViewCallback = null;
        setVisibility(View.VISIBLE);
    }

    public boolean isCustomViewShowing() {
        return customView != null;
    }

    /**
     * Ignores keepRunning and only dispatches a DOM pause event; Cordova's version also pauses
     * plugins and, unless keepRunning is set, the view's timers.
     */
    public void handlePause(boolean keepRunning) {
        evaluateJavascript("document.dispatchEvent(new Event('pause'));", null);
    }

    public void handleResume(boolean keepRunning, boolean activityResultKeepRunning) {
        evaluateJavascript("document.dispatchEvent(new Event('resume'));", null);
    }

    public boolean hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm != null && imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    protected void registerReceiver() {
    }

    protected void unregisterReceiver() {
    }

    protected boolean isMainWebView() {
        return false;
    }
}
