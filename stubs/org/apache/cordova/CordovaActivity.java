// Stand-in for Cordova's CordovaActivity: the served releases extend Activity, this code needs the support action bar.
package org.apache.cordova;

import android.app.Activity;
import android.support.v7.app.ActionBarActivity;

public class CordovaActivity extends ActionBarActivity implements CordovaInterface {

    protected CordovaWebView appView;

    /**
     * Not called from onCreate: the app's own onCreate calls it.
     */
    public void init() {
        init(new CordovaWebView(this));
    }

    public void init(CordovaWebView webView) {
        appView = webView;
    }

    public void loadUrl(String url) {
        appView.loadUrlIntoView(url);
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
