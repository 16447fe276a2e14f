package ch.blick.shared.widget.webview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import ch.blick.shared.interfaces.BlickInterface;
import ch.blick.shared.widget.webview.client.BlickWebViewClient;

import org.apache.cordova.CordovaWebView;

public class DrawerWebView extends BaseBlickWebView {
    /**
     * Written only in the empty-URL branch, so it holds null or an empty string.
     */
    private String uniqueURL;

    public DrawerWebView(Context context ) {
        super(context);
    }

    public DrawerWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }


    @Override
    protected BlickWebViewClient createWebViewClient(BlickInterface pageListener, BaseBlickWebView baseBlickWebView) {
        return new BlickWebViewClient(pageListener, baseBlickWebView) {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                int idx = failingUrl.indexOf('#');
                if (idx > 0) {
                    anchor = failingUrl.substring(idx,failingUrl.length());
                    newUrl = failingUrl.substring(0,idx);
                    view.loadUrl("javascript:window.location='"+newUrl+"'");
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                CordovaWebView cwv = (CordovaWebView)webView;
                // Matches only the reload started in onReceivedError. Clearing both fields keeps
                // the hash from being reapplied on later pages.
                if (anchor != null && url.equals(newUrl)) {
                    cwv.loadUrlIntoView("javascript:location.hash='"+anchor+"'");
                    anchor = null;
                    newUrl = null;
                }

                super.onPageFinished(webView, url);
            }

            @Override
            protected boolean handleShouldOverrideUrl(BaseBlickWebView view, String url) {
                // Only empty URLs let the base client choose the result; every other URL is
                // reported as handled.
                boolean processed = true;

                if (TextUtils.isEmpty(url)) {
                    DrawerWebView.this.uniqueURL = url;
                    processed = super.shouldOverrideUrl(view, DrawerWebView.this.uniqueURL);
                } else {
                    String tempURL = "";

                    //index.html/#/seite_1 ==> index.html#/seite_1
                    tempURL += url.replace("index.html/#/", "index.html#/");

                    if (tempURL.contains("blicknews://") || tempURL.contains("http://#") || tempURL.contains("https://#")) {
                        if (tempURL.contains("blicknews://")) {
                            DrawerWebView.this.pageListener.loadInMainView(tempURL);
                        }
                    } else {
                        DrawerWebView.this.loadUrl(tempURL);
                        DrawerWebView.this.pageListener.onPageFinished(DrawerWebView.this.getViewType(), tempURL);
                    }
                }
                return processed;
            }

        };
    }

    /**
     * Empty overrides, so this view registers and unregisters no receiver through these hooks.
     */
    @Override
    protected void registerReceiver() {
    }

    @Override
    protected void unregisterReceiver() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch reactivates the drawer, whatever setIsActive set before.
        setIsActive(true);

        // Nudge the scroll position by one pixel and back on touch down
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int temp_ScrollY = getScrollY();
            scrollTo(getScrollX(), getScrollY() + 1);
            scrollTo(getScrollX(), temp_ScrollY);
        }

        return super.onTouchEvent(event);
    }


    @Override
    protected boolean isMainWebView() {
        return false;
    }
}
