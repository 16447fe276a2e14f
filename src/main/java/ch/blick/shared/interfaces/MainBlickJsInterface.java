/*
 * Adds page-callable commands to the drawer and pull-to-refresh bridge: closing the image gallery,
 * opening a swiper URL, loading a URL, overlay mode, rotation and exiting the app.
 */
package ch.blick.shared.interfaces;

import android.webkit.JavascriptInterface;

public interface MainBlickJsInterface extends BlickDrawerAndPullToRefreshInterface {

    @JavascriptInterface
    void closeImageGallery();

    @JavascriptInterface
    void openSwiper(String p_url);

    @JavascriptInterface
    void loadUrl(String url);

    @JavascriptInterface
    void enableOverlayMode(boolean p_enable);

    @JavascriptInterface
    void enableRotation(boolean p_enable);

    @JavascriptInterface
    void exitApp();

}
