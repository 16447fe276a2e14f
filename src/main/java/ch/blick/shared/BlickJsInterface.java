/*
 * Bridges calls from the page's JavaScript to the hosting activity. Each bridge method hands its
 * arguments to the same-named, or closely matching, activity method. Calls from JavaScript arrive
 * on a WebView background thread rather than the UI thread, so nearly every method wraps the call
 * in runOnUiThread. The one exception converts its string argument and then forwards to another
 * bridge method that does the hop.
 */
package ch.blick.shared;

import android.webkit.JavascriptInterface;

import ch.blick.shared.interfaces.MainBlickJsInterface;

public class BlickJsInterface implements MainBlickJsInterface {

    /**
     * Every forwarded call lands on this activity. BlickMainActivity.initWebView creates one
     * bridge per web view with itself as the target.
     */
    private BlickMainActivity activity;

    public BlickJsInterface(BlickMainActivity activity) {
        this.activity = activity;
    }

    /**
     * Pull to Refresh
     */
    @JavascriptInterface
    @Override
    public void onRefreshComplete() {
        // Posted to the UI thread because the activity's refresh handling touches views and
        // schedules delayed work on them.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.onRefreshComplete();
            }
        });
    }

    @JavascriptInterface
    @Override
    public void onRefreshFailure() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.onRefreshFailure();
            }
        });
    }

    @JavascriptInterface
    @Override
    public void onRefreshStarted() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.onRefreshStarted();
            }
        });
    }

    @JavascriptInterface
    @Override
    public void setPullToRefreshEnabled(final String url, final boolean isEnabled) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.setPullToRefreshEnabled(url, isEnabled);
            }
        });
    }

    /**
     * The third argument reaches the activity, where forceEnabling set to true makes the result
     * depend only on isEnabled.
     */
    @JavascriptInterface
    @Override
    public void setPullToRefreshEnabled(final String url, final boolean isEnabled, final boolean forceEnabling) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.setPullToRefreshEnabled(url, isEnabled, forceEnabling);
            }
        });
    }

    @JavascriptInterface
    @Override
    public void setPullToRefreshEnabled(String url, String isEnabled) {
        // Boolean.parseBoolean yields true only for "true" in any letter case; null or any other
        // text gives false. The result goes to the boolean overload, which does the UI-thread hop,
        // so none is needed here.
        setPullToRefreshEnabled(url, Boolean.parseBoolean(isEnabled));
    }

    @Override
    @JavascriptInterface
    public void loadUrl(final String url) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Loading a URL from the page is routed to the activity's main view through
                // loadInMainView, not the page's own web view.
                activity.loadInMainView(url);
            }
        });
    }

    @JavascriptInterface
    @Override
    public void openSwiper(final String jsonContent) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.openSwiper(jsonContent);
            }
        });
    }

    @JavascriptInterface
    @Override
    public void closeImageGallery() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.closeImageGallery();
            }
        });
    }

    @JavascriptInterface
    @Override
    public void exitApp() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The activity ignores this unless its main view shows the root URL.
                activity.exitApp();
            }
        });
    }

    @JavascriptInterface
    @Override
    public void enableOverlayMode(final boolean isOverlayEnabled) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.enableOverlayMode(isOverlayEnabled);
            }
        });
    }

    @JavascriptInterface
    @Override
    public void enableRotation(final boolean isRotationEnabled) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.enableRotation(isRotationEnabled);
            }
        });

    }

    @JavascriptInterface
    @Override
    public void toggleLeftDrawer() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.toggleLeftDrawer();
            }
        });
    }

    @JavascriptInterface
    @Override
    public void closeDrawer() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.closeDrawer();
            }
        });
    }

    @JavascriptInterface
    @Override
    public void enableDrawer(final boolean isDrawerEnabled) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.enableDrawer(isDrawerEnabled);
            }
        });
    }

    @JavascriptInterface
    @Override
   public void setPullToRefreshBackgroundByUrl(final String url) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.setPullToRefreshBackgroundByUrl(url);
            }
        });
    }
}
