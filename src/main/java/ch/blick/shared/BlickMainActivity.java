/*
 * Runs a web-view shell activity whose page drives native UI through a JavaScript bridge and
 * receives results back as javascript: URLs. The page controls pull to refresh, drawer state,
 * rotation, overlay mode and a full-screen image gallery. A refresh marks the main view inactive,
 * asks the page to reload its content and ends the spinner once the page reports back or a 3000 ms
 * timer fires. The two flags here, plus the overlay and rotation flags inherited from the
 * superclass, decide orientation and drawer state. Opening and closing the gallery keeps the page
 * informed of overlay status and the current slide.
 */
package ch.blick.shared;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;

import java.util.Locale;

import ch.blick.shared.enums.WebViewType;
import ch.blick.shared.interfaces.MainBlickJsInterface;
import ch.blick.shared.widget.webview.BaseBlickWebView;

public abstract class BlickMainActivity extends PullToRefreshActivity implements MainBlickJsInterface {

	private static final String TAG = BlickMainActivity.class.getSimpleName();

	/**
	 * Used for two delays: the wait after the page reports a finished refresh, and the fallback
	 * that ends a refresh the page never reports back on.
	 */
	private static final long PULLTOREFRESH_TIMEOUT = 3000;

	/**
	 * Checked by every refresh callback. While it is false, a started refresh only resets the
	 * spinner and does nothing else.
	 */
	private boolean pullToRefreshEnabled = false;
	/**
	 * Holds the drawer state the page last asked for. The gallery disables the drawer directly
	 * without touching this field, so the field can restore that state when the gallery closes.
	 */
	private boolean partialDrawerEnabled = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();
	}

	@Override
	public void init() {
		super.init();

		// Accept third party cookies (e.g. for iframes) in the main view
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Log.i(TAG, "Enabling third party cookies");
			CookieManager.getInstance().setAcceptThirdPartyCookies(appView, true);
		}
	}

	@Override
	protected void initWebView(BaseBlickWebView webViewClient, WebViewType webViewType) {

		// The web view is initialised first, and then this activity is attached as the bridge
		// target, so page calls reach the methods below.
		webViewClient.init(this, webViewType);

		BlickJsInterface bji = new BlickJsInterface(this);
		webViewClient.setJavascriptInterface(bji);

		// activate HWA for views
		initHardwareAcceleration(webViewClient);
	}


	/**
	 * @category Javascript interface
	 */
	/**
	 * Exits the app without confirmation when the main view shows the root url.
	 */
	@Override
	public void exitApp() {
		// Anywhere other than the root URL, the call is ignored and the activity stays open.
		if (mainWebView.isRootUrl()) {
			Log.i(TAG, "Exiting app via JS exitApp call.");
			finish();
		}
	}

	/**
	 * Overlay mode for images
	 */
	@Override
	public void enableOverlayMode(boolean isOverlayEnabled) {
		// Only stores the flag. It takes effect on the next enableRotation call, which reads it.
		this.isOverlayEnabled = isOverlayEnabled;
	}

	@Override
	public void enableRotation(boolean isRotationEnabled) {
		this.isRotationEnabled = isRotationEnabled;
		Log.i(TAG, "EnableRotation: rotation enabled? " + isRotationEnabled);

		// Portrait is forced only when rotation and overlay are both off. In that case the edge
		// area is shown in the header colour; otherwise it is hidden and darkened, and the sensor
		// chooses the orientation.
		if (isRotationEnabled == false && isOverlayEnabled == false) {
			Log.i(TAG, "EnableRotation: Requesting orientation portrait");
			if (edgeView != null) {
				edgeItemContainer.setVisibility(View.VISIBLE);
				edgeView.setBackgroundColor(getResources().getColor(R.color.ptrHeaderColor));
			}
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			if (edgeView != null) {
				edgeItemContainer.setVisibility(View.GONE);
				edgeView.setBackgroundColor(getResources().getColor(R.color.blick_darker_gray_bar));
			}
			Log.i(TAG, "EnableRotation: Requesting orientation sensor");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		// hack to set the input mode again
		onConfigurationChanged(this.getResources().getConfiguration());
	}

	@Override
	public void toggleLeftDrawer() {
		drawer.toggleMenu();
	}

	@Override
	public void closeDrawer() {
		drawer.closeAll();
	}

	@Override
	public void enableDrawer(boolean isDrawerEnabled) {
		// Stored before it is applied, so onImageGalleryOverlayEnds can reapply it.
		partialDrawerEnabled = isDrawerEnabled;
		drawer.setEnabled(isDrawerEnabled);
	}

	/**
	 * @category PullToRefresh methods
	 */

	@Override
	public void onRefreshComplete() {
		Log.i(TAG, "PTR: onRefreshComplete()");
		if (pullToRefreshEnabled) {
			// The spinner stays up for 3000 ms after the page reports completion before it is
			// deactivated.
			pullToRefreshLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					deactivatePullToRefresh();
				}
			}, PULLTOREFRESH_TIMEOUT);
		}
	}

	@Override
	public void onRefreshFailure() {
		Log.i(TAG, "PTR: onRefreshFailure()");
		onRefreshComplete();
	}

	@Override
	public void onRefreshStarted() {
		Log.i(TAG, "PTR: onRefreshStarted()");
		if (pullToRefreshEnabled) {
			Log.i(TAG, "PTR: starting (javascript:onRefreshStarted();)");
			// Marking the view inactive is what lets deactivatePullToRefresh act. Once that method
			// has set it active again, a second timer firing only logs.
			mainWebView.setIsActive(false);
			mainWebView.loadUrl("javascript:angular.element(document.getElementsByTagName('body')[0]).scope().refreshContent();");
			// Fallback in case the page never calls onRefreshComplete or onRefreshFailure.
			mainWebView.postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.i(TAG, "PTR: finished (javascript:onRefreshStarted();) timeout");
					deactivatePullToRefresh();
				}
			}, PULLTOREFRESH_TIMEOUT);
		} else {
			// update ui
			pullToRefreshLayout.setRefreshComplete();
		}
	}

	@Override
	public void setPullToRefreshEnabled(String url, boolean isEnabled, boolean forceEnabling) {
		Log.i(TAG, "PTR: Setting pulltoRefresh to...  " + (isEnabled ? "'ENABLED'" : "'DISABLED'"));
		setPullToRefreshBackgroundByUrl(url);
		// This parses as (rootUrl && !forceEnabling) || isEnabled. For example, with isEnabled
		// false at the root URL the result is true without forceEnabling and false with it. With a
		// null main view, only isEnabled counts.
		pullToRefreshEnabled = mainWebView != null && mainWebView.isRootUrl() && !forceEnabling || isEnabled;

		if (pullToRefreshLayout != null){
			pullToRefreshLayout.setEnabled(pullToRefreshEnabled);
		}
		
		// the custom action bar view is only shown while pull to refresh is enabled
		getSupportActionBar().getCustomView().setVisibility(pullToRefreshEnabled ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setPullToRefreshEnabled(String url, boolean isEnabled) {
		setPullToRefreshEnabled(url, isEnabled, false);
	}

	@Override
	public void setPullToRefreshEnabled(String url, String isEnabled) {
		Log.i(TAG, "PTR: Setting pulltoRefresh to enabled? ... " + isEnabled);
		setPullToRefreshEnabled(url, Boolean.parseBoolean(isEnabled));
	}

	/**
	 * Acts only when refresh is enabled and the main view is still inactive. It ends the spinner,
	 * sets the view active again and hides the action bar, so repeated timers cannot run it twice.
	 */
	private void deactivatePullToRefresh() {
		Log.i(TAG, "PTR: deactivatePullToRefresh()");
		if (pullToRefreshEnabled) {
			if (!mainWebView.isActive()) {
				Log.i(TAG, "PTR: Deactivating pulltorefresh");

				// update ui;
				pullToRefreshLayout.setRefreshComplete();
				mainWebView.setIsActive(true);

				// hack pull to refresh - prevent scrolling - (restore scrolling)
				hideActionBar();
			} else {
				Log.i(TAG, "PTR: Already deactivated. MainwebView is deactivated");
			}
		} else {
			Log.i(TAG, "PTR: Deactivating cancelled. pullToRefreshEnabled == 'false'");
		}
	}

	/**
	 * @category Full Image gallery js interface
	 */

	@Override
	public void openSwiper(final String jsonContent) {
		// The page is told that the overlay is open before the gallery fragment is shown.
		mainWebView.loadUrl("javascript:imageGalleryOverlayStatusChanged(true);");
		showFullImageGalleryFragment(jsonContent);
	}

	@Override
	public void onImageGalleryPositionChanged(String galleryId, int position) {
		if (!TextUtils.isEmpty(galleryId)) {
			// The id is escaped into a quoted JS literal, while the int position is concatenated
			// as is. Empty or null ids send nothing.
			String jsCall = "javascript:angular.element(document.getElementById(" + toJsStringLiteral(galleryId) + ")).scope().setSlide(" + position + ");";
			Log.i(TAG, jsCall);
			loadUrl(jsCall);
		}
	}

	private static String toJsStringLiteral(String value) {
		StringBuilder sb = new StringBuilder("'");
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_') {
				sb.append(c);
			} else {
				sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
			}
		}
		return sb.append('\'').toString();
	}

	@Override
	public void onImageGallerySwiped() {
		String jsCall = "javascript: trackFullscreenSwipe();";
		Log.i(TAG, "FullImageGallery: Tracking swipe");
		Log.i(TAG, "Tracking call:  " + jsCall);
		loadUrl(jsCall);
	}

	@Override
	public void onImageGalleryOverlayStarts() {
		Log.i(TAG, "onImageGalleryOverlayStarts");
		// disable drawer
		drawer.setEnabled(false);
		// disable all UI components
		enableOverlayMode(true);
		// enable rotation
		drawer.postDelayed(new Runnable() {
			@Override
			public void run() {
				enableRotation(true);
			}
		}, 100);
	}

	@Override
	public void onImageGalleryOverlayEnds() {
		Log.i(TAG, "onImageGalleryOverlayEnds");
		// enable partial drawer again
		enableDrawer(partialDrawerEnabled);
		// leave overlay mode and disable rotation again
		onOverlayEnds();
	}

	@Override
	public void closeImageGallery() {
		Log.i(TAG, "closeImageGallery");
		// Without an open gallery, no status or position is sent to the page, but overlay end
		// still runs below.
		if (galleryFragment != null) {
			// notify closing to js
			int position = galleryFragment.getCurrentPosition();
			String galleryId = galleryFragment.getGalleryId();
			notifyGalleryPositionChanged(galleryId, position);
			// remove
			galleryFragment.remove();
			galleryFragment = null;
		}
		onImageGalleryOverlayEnds();
	}

	private void notifyGalleryPositionChanged(String galleryId, int position) {

		// notify we are closing the overlay
		if (mainWebView != null) {
			mainWebView.sendJavascript("imageGalleryOverlayStatusChanged(false);");
		}
		// notify position changes
		if (position >= 0 && !TextUtils.isEmpty(galleryId)) {
			onImageGalleryPositionChanged(galleryId, position);
		}
	}

	/**
	 * @category Overlays
	 */
	@Override
	public void onOverlayStarts() {
		enableOverlayMode(true);
		enableRotation(true);
	}

	@Override
	public void onOverlayEnds() {
		// Overlay is cleared first so enableRotation(false) sees both flags off and locks to
		// portrait. In the reverse order it would pick sensor orientation.
		enableOverlayMode(false);
		enableRotation(false);
	}

}
