package ch.blick.shared.widget.webview;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import ch.blick.shared.Config;
import ch.blick.shared.enums.WebViewType;
import ch.blick.shared.interfaces.BlickInterface;
import ch.blick.shared.model.builder.AnimationBuilder;
import ch.blick.shared.widget.webview.client.BlickWebViewClient;

import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

public class BlickWebView extends BaseBlickWebView implements ViewDelegate {

    /**
     * Interface definition for a callback to be invoked when an animation has finished.
     */
    public interface OnAnimationFinishedListener {

        /**
         * Called when an animation has finished.
         */
        void onAnimationFinished();
    }

    private final static String TAG = BlickWebView.class.getSimpleName();
    private final static String DRAWER_ACTION_LEFT = "left";

    private ImageView snapshotView;
    private boolean isLoading;
    /**
     * Bound to this view; takeSnapshotAndShow hands it the snapshot image.
     */
    private final AnimationBuilder animator = new AnimationBuilder(this);
    private AnimationBuilder.ComponentType currentComponentType;
    private String rootUrl = "";
    private String firstUrl = "";


    public BlickWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public BlickWebView(Context context) {
        super(context);
    }


    @Override
    public void init(BlickInterface pageListener, WebViewType webViewType) {
        super.init(pageListener, webViewType);

        // Lets getDrawingCache in takeSnapshotAndShow return a bitmap of the current page.
        setDrawingCacheEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            enableDebugging();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void enableDebugging() {
        // The setting is static, so it applies to every WebView in the process; it is on only when
        // Config.RELEASE is false.
        WebView.setWebContentsDebuggingEnabled(!Config.RELEASE);
    }

    @Override
    protected BlickWebViewClient createWebViewClient(BlickInterface mainPageListener, BaseBlickWebView baseBlickWebView) {
        return new BlickWebViewClient(mainPageListener, baseBlickWebView) {
            @Override
            protected boolean handleShouldOverrideUrl(BaseBlickWebView view, String url) {

                String  tempUrl = "";
                boolean processed = true;

                if (!TextUtils.isEmpty(url)) {

                    //index.html/#/seite_1 ==> index.html#/seite_1
                    tempUrl += url.replace("index.html/#/", "index.html#/");

                    if (tempUrl.contains("javascript://")) {
                        BlickWebView.this.loadUrl(tempUrl);

                    } else if (tempUrl.contains("blicknews://")) {
                        // A blicknews link ending in "left", in any letter case, toggles the
                        // drawer; every other blicknews link is loaded in the main view.
                        if (tempUrl.toLowerCase().endsWith(DRAWER_ACTION_LEFT)) {
                            BlickWebView.this.pageListener.toggleLeftDrawer();
                        } else {
                            mainPageListener.loadInMainView(tempUrl);
                        }

                    } else if (tempUrl.startsWith("file://")) {

                        setUrlValues(tempUrl);

                        // Only this branch lets the base client decide the return value; every
                        // other branch reports the URL as handled.
                        processed = super.shouldOverrideUrl(view, tempUrl);



                    } else {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(tempUrl));
                        // Without an app for the scheme, the link is dropped and only logged.
                        try {
                            BlickWebView.this.getContext().startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            Log.e(TAG, "No activity for " + tempUrl);
                        }
                    }
                }
                return processed;
            }

        };
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An inactive view reports touches as unhandled without passing them on to WebView.
        return isActive() && super.onTouchEvent(event);
    }


    private void setUrlValues(String tempUrl) {
        if (!TextUtils.isEmpty(firstUrl)) {
            if (TextUtils.isEmpty(rootUrl)) {
                rootUrl = tempUrl;

                if(!rootUrl.endsWith("/")){
                    rootUrl = rootUrl + "/";
                }

                if (rootUrl.startsWith("file:///android_asset/")) {
                    rootUrl = rootUrl.replace("file:///android_asset/", "");
                }
            }
        } else {
            firstUrl = tempUrl;

            if(!firstUrl.endsWith("/")){
                firstUrl = firstUrl + "/";
            }

            if (firstUrl.startsWith("file:///android_asset/")) {
                firstUrl = firstUrl.replace("file:///android_asset/", "");
            }
        }
    }

    public boolean isRootUrl() {
        boolean returnVal = false;

        if (isActive()) {
            returnVal = isRootUrl(getUrl());
        }

        return returnVal;
    }

    /**
     * Keeps what follows "#/" in "#/seite", drops the query and hash, and reads seite/index.html
     * as seite. For example, ...index.html#/seite?x=1 gives seite and true, while #/seite_1 gives
     * false. Without "#/seite", indexOf returns -1 and only the first character is cut.
     */
    public boolean isRootUrl(String url) {
        boolean yesItsRootURL = false;
        if (!TextUtils.isEmpty(url)) {
            //Strip everything before the "seite" path component
            url = url.substring(url.indexOf("#/seite") + 2);

            //Strip query string and hash
            url = stripQueryStringAndHashFromPath(url);

            //Clean up url
            url = url.replace("seite/index.html", "seite").trim();

            //Check if url matches what we'd expect
            yesItsRootURL = url.equalsIgnoreCase("seite");
        }

        return yesItsRootURL;
    }

    /**
     * Cuts from the first ? or # to the end, so seite?a=1#top becomes seite.
     */
    public static String stripQueryStringAndHashFromPath(String uri) {
        return uri.replaceAll("(\\?.*|\\#.*)", "");
    }

    /**
     * Ready for pull-to-refresh only while scrolled to the top.
     */
    @Override
    public boolean isReadyForPull(View view, float x, float y) {
        return  getScrollY() <= 0;
    }



    @Override
    protected boolean isMainWebView() {
        return true;
    }

    @Override
    public void loadUrl(String url) {
        Log.i(TAG, "process: loading Url: " + url);
        super.loadUrl(url);
        // The flag set by takeSnapshotAndShow makes only the next load start the transition,
        // because animateLoading clears it.
        if (isLoading) {
            animateLoading();
        }
    }

    private void animateLoading() {
        isLoading = false;
        animate(currentComponentType);
    }

    /**
     * Needs attachSnapshotImageView first, otherwise snapshotView is null. The drawing-cache
     * bitmap goes into the image and to the animator, and the next loadUrl animates with
     * componentType.
     */
    public void takeSnapshotAndShow(AnimationBuilder.ComponentType componentType) {

        isLoading = true;
        currentComponentType = componentType;

        clearPendingAnimations();
        snapshotView.setVisibility(INVISIBLE);
        snapshotView.setImageBitmap(getDrawingCache());
        snapshotView.setVisibility(VISIBLE);
        animator.setImageView(snapshotView);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }



    /**
     * The image is added only if the view already has a parent; otherwise it is returned detached.
     */
    public ImageView attachSnapshotImageView() {
        snapshotView = new ImageView(getContext());
        ViewGroup parentView = (ViewGroup) getParent();
        if (parentView != null) {
            parentView.addView(snapshotView);
        }
        return snapshotView;
    }

    /**
     * Drops the listener of this view's property animator, so callbacks of a running animation no
     * longer fire.
     */
    public void clearPendingAnimations() {
        animate().setListener(null);

    }

    private void animate(AnimationBuilder.ComponentType componentType) {
        currentComponentType = componentType;
        animator.animate(componentType);
    }

    /**
     * Runs a caller-supplied animation without changing currentComponentType or isLoading.
     */
    public void animate(AnimationBuilder.ComponentType componentType, View fullImageView, BlickWebView.OnAnimationFinishedListener listener) {
        animator.animate(componentType, fullImageView, listener);
    }


    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Exceptions from the base class are caught and logged, so a visibility change never
        // passes them on.
        try {
            super.onVisibilityChanged(changedView, visibility);
        } catch (Exception e) {
            Log.e(TAG, "Problem when setting visibility to " + (visibility == VISIBLE ? "visible." : "gone."));
        }
    }


}
