/*
 * Declares the native methods that page JavaScript can call through Android's @JavascriptInterface
 * bridge. They cover enabling or styling pull-to-refresh, opening, closing or enabling the left
 * drawer, and reporting that a refresh started, failed or completed. Implementations must keep the
 * annotation on each method for the bridge to expose it.
 */
package ch.blick.shared.interfaces;

import android.webkit.JavascriptInterface;

public interface BlickDrawerAndPullToRefreshInterface {

    @JavascriptInterface
    void setPullToRefreshEnabled(String p_state, boolean p_isHard);

    @JavascriptInterface
    void setPullToRefreshEnabled(String p_state, boolean p_isHard, boolean shouldHideForTs);

    @JavascriptInterface
    void setPullToRefreshEnabled(String p_state, String p_timestamp);

    @JavascriptInterface
    void setPullToRefreshBackgroundByUrl(String url);

    @JavascriptInterface
    void enableDrawer(boolean p_enable);

    @JavascriptInterface
    void toggleLeftDrawer();

    @JavascriptInterface
    void closeDrawer();

    @JavascriptInterface
    void onRefreshStarted();

    @JavascriptInterface
    void onRefreshFailure();

    @JavascriptInterface
    void onRefreshComplete();

}
