/*
 * Base web view client that tells the BlickInterface listener when pages start and finish, and
 * hands URL-loading decisions to subclasses through handleShouldOverrideUrl. Subclasses can still
 * reach the Cordova default through shouldOverrideUrl.
 */
package ch.blick.shared.widget.webview.client;

import android.graphics.Bitmap;
import android.webkit.WebView;

import ch.blick.shared.interfaces.BlickInterface;
import ch.blick.shared.widget.webview.BaseBlickWebView;

import org.apache.cordova.CordovaWebViewClient;

public abstract class BlickWebViewClient extends CordovaWebViewClient {
    /**
     * May be null; each callback checks it before use.
     */
    private BlickInterface mainPageListener;

    protected String newUrl;

    protected String anchor;

    public BlickWebViewClient(BlickInterface blickInterface, BaseBlickWebView blickView) {
        super(blickInterface, blickView);
        this.mainPageListener = blickInterface;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (mainPageListener != null) {
            mainPageListener.onPageStarted(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // Only notify the listener when no new URL is pending
        if (mainPageListener != null && newUrl == null) {
            // Casts the view, so this client must be attached to a BaseBlickWebView; its view type
            // goes to the listener.
            mainPageListener.onPageFinished(((BaseBlickWebView) view).getViewType(), url);
        }
    }

    /**
     * Returning true stops the WebView from loading the URL itself.
     */
    protected abstract boolean handleShouldOverrideUrl(BaseBlickWebView view, String url);

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleShouldOverrideUrl((BaseBlickWebView) view, url);
    }

    /**
     * Goes straight to the Cordova implementation; calling shouldOverrideUrlLoading here would
     * re-enter handleShouldOverrideUrl.
     */
    protected boolean shouldOverrideUrl(BaseBlickWebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }

}
