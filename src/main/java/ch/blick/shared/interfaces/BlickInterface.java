package ch.blick.shared.interfaces;

import android.view.KeyEvent;

import ch.blick.shared.enums.WebViewType;

import org.apache.cordova.CordovaInterface;

public interface BlickInterface extends CordovaInterface, BlickDrawerAndPullToRefreshInterface {

    void loadInMainView(String url);

    /**
     * Called when a url starts loading.
     */
    public void onPageStarted(String url);

    /**
     * Called when the page is loaded.
     */
    public void onPageFinished(WebViewType componentType, String url);

    public void onOverlayEnds();

    public void onOverlayStarts();

    public boolean onKeyDown(int keyCode, KeyEvent event);

}
