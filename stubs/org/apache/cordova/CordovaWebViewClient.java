// Stand-in for Cordova's CordovaWebViewClient: file urls load in the view, other urls open in an activity.
package org.apache.cordova;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CordovaWebViewClient extends WebViewClient {

    private static final String TAG = CordovaWebViewClient.class.getSimpleName();

    protected final CordovaInterface cordova;
    protected final CordovaWebView appView;

    public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
        this.cordova = cordova;
        this.appView = view;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Any non-empty url outside file: goes to an activity; Cordova's client first lets plugins
        // and its whitelist decide.
        if (TextUtils.isEmpty(url) || url.startsWith("file:")) {
            return false;
        }
        try {
            cordova.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No activity for " + url);
        }
        return true;
    }
}
