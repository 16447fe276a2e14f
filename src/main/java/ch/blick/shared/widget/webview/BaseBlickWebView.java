/*
 * Configures a Cordova web view used by the main and drawer screens. init stores the page listener
 * and view type, clears history and cache for MAIN, applies fixed WebSettings and installs the web
 * clients. Subclasses supply the WebViewClient through createWebViewClient, and the chrome client
 * is a BlickWebChromeClient. Back and search keys go to the page listener, and loadUrl with an
 * Activity posts a no-cache load onto the UI thread.
 */
package ch.blick.shared.widget.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebSettings;

import ch.blick.shared.BlickJsInterface;
import ch.blick.shared.Config;
import ch.blick.shared.R;
import ch.blick.shared.enums.WebViewType;
import ch.blick.shared.interfaces.BlickInterface;
import ch.blick.shared.widget.webview.client.BlickWebChromeClient;
import ch.blick.shared.widget.webview.client.BlickWebViewClient;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CordovaWebView;

public abstract class BaseBlickWebView extends CordovaWebView{


    /**
     * Set only by init and null before it, so onKeyDown depends on init having run.
     */
    protected BlickInterface pageListener;
    protected WebViewType webViewType;

    /**
     * Reusable task that only calls invalidate, so it can be posted to redraw the view later from
     * the message queue.
     */
    protected Runnable triggerInvalidate = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };
    private boolean isActive;

    public BaseBlickWebView(Context context) {
        super(context);

    }

    public BaseBlickWebView(final Context ctx, AttributeSet attributeSet) {
        super(ctx, attributeSet);

    }

    public BaseBlickWebView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }


    /**
     * Must run before the view is used. The fields are set first because clearHistoryAndCache
     * reads the view type and initWebClients hands pageListener to both clients.
     */
    public void init(BlickInterface pageListener, WebViewType webViewType) {


        this.pageListener = pageListener;
        this.isActive = true;
        this.webViewType = webViewType;



        clearHistoryAndCache();
        initWebSettings();
        initWebClients();


    }



    public void setJavascriptInterface(BlickJsInterface javascriptInterface){
        addJavascriptInterface(javascriptInterface, "Blick");
    }


    /**
     * Only the MAIN view starts with empty history and cache; other types are left untouched.
     */
    private void clearHistoryAndCache() {
        if (getViewType() == WebViewType.MAIN) {
            clearHistory();
            clearCache(true);
        }
    }

    @Override
    public String getUrl() {
        return super.getUrl();
    }

    private void initWebSettings() {
        setVerticalScrollBarEnabled(getViewType() == WebViewType.MAIN);

       setOverScrollMode(OVER_SCROLL_IF_CONTENT_SCROLLS);


       WebSettings settings=getSettings();
        if(settings != null){
           // Keeps the platform user agent and appends "-" plus Config.USER_AGENT_NAME.
           settings.setUserAgentString(settings.getUserAgentString() + "-" + Config.USER_AGENT_NAME);
           settings.setJavaScriptEnabled(true);


           settings.setSupportZoom(false);
           settings.setBuiltInZoomControls(false);

           settings.setSupportMultipleWindows(false);

           settings.setUseWideViewPort(false);
           settings.setLoadWithOverviewMode(false);

           // setRenderPriority is deprecated from JELLY_BEAN_MR2 on, so it is applied only on
           // older releases.
           if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
               settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
           }


           // Pages are loaded from the network rather than the HTTP cache, in line with the
           // no-cache headers sent by loadUrl(Activity, String).
           settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
           if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
               settings.setAllowContentAccess(true);
           }
           settings.setAllowFileAccess(true);


           settings.setDatabaseEnabled(true);
           settings.setDomStorageEnabled(true);

           if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
               allowFileSettings(settings);
           }
       }


    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void allowFileSettings(WebSettings settings) {

        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
    }

    private String getWebViewDirName() {
        String dirName = "mainWebView";

        switch (getViewType()) {
            case DRAWER:
                dirName = "drawerWebView";
                break;
        }
        return dirName;
    }

    private void initWebClients() {

        setWebViewClient(createWebViewClient(pageListener, this));
        setWebChromeClient(new BlickWebChromeClient(pageListener, this));

    }

    /**
     * Called once from init through initWebClients, with this view and the stored listener.
     */
    protected abstract BlickWebViewClient createWebViewClient(BlickInterface pageListener, BaseBlickWebView baseBlickWebView);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }




    /**
     * Quotes each param and joins them with commas. For example, {"a","b"} gives 'a','b' once the
     * trailing comma is removed. An empty array makes deleteCharAt(-1) throw
     * StringIndexOutOfBoundsException.
     */
    private String convertParamsToSingleString(String[] params) {
        StringBuilder paramsBuilder = new StringBuilder();

        for (String param : params) {
            paramsBuilder.append("'").append(param).append("'").append(",");
        }
        paramsBuilder.deleteCharAt(paramsBuilder.length() - 1);

        return paramsBuilder.toString();
    }


    public WebViewType getViewType() {
        return webViewType;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }


    public boolean isActive() {
        return isActive;
    }

    public void loadUrl(Activity activity, final String url) {
        if (activity != null && !TextUtils.isEmpty(url)) {
            final Map<String, String> noCacheHeaders = new HashMap<String, String>(2);
            noCacheHeaders.put("Pragma", "no-cache");
            noCacheHeaders.put("Cache-Control", "no-cache");

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadUrl(url, noCacheHeaders);
                }
            });
        }
    }

    @Override
    public int getSolidColor() {
        // Supplies the color for the fading edges and falls back to Color.YELLOW when resources
        // are unavailable.
        return getResources() != null ? getResources().getColor(R.color.blick_yellow_bar) : Color.YELLOW;
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The page listener's result decides whether back and search count as handled; other keys
        // get the default WebView handling.
        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH){
            return pageListener.onKeyDown(keyCode, event);
        }
        else{
            return super.onKeyDown(keyCode, event);
        }
    }
}
