/*
 * Hosts the app's Cordova-based screen: a main web view under a pull-to-refresh layout, a drawer
 * with its own web view, an optional edge-screen panel, an image gallery overlay and a debug view
 * server. init() builds everything in a fixed order: action bar first, then the content view and
 * the views found in it, then the tracker and the first URL loads. Page-finished callbacks swap
 * the splash for the main view and unlock the drawer. Navigation requests are turned into
 * JavaScript calls on the main web view. Back presses close whichever layer is on top, in priority
 * order.
 */
package ch.blick.shared;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;

import ch.blick.shared.enums.WebViewType;
import ch.blick.shared.interfaces.BlickInterface;
import ch.blick.shared.model.builder.AnimationBuilder.ComponentType;
import ch.blick.shared.utils.AppRating;
import ch.blick.shared.utils.Tracker;
import ch.blick.shared.utils.URLConstants;
import ch.blick.shared.widget.BlickDrawerLayout;
import ch.blick.shared.widget.BlickDrawerLayout.OnBlickDrawerLayoutChangedListener;
import ch.blick.shared.widget.webview.BaseBlickWebView;
import ch.blick.shared.widget.webview.BlickWebView;
import ch.blick.shared.widget.webview.BlickWebView.OnAnimationFinishedListener;
import ch.blick.shared.widget.webview.DrawerWebView;

import com.android.debug.hv.ViewServer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.look.Slook;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailSubWindow;

import de.ralnelin.cordova.plugin.photogallery.ImageGalleryFragment;
import de.ralnelin.cordova.plugin.photogallery.ImageGalleryFragment.OnImageGalleryListener;

import java.lang.ref.WeakReference;

import org.apache.cordova.CordovaActivity;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public abstract class PullToRefreshActivity extends CordovaActivity implements BlickInterface, OnRefreshListener,
		OnImageGalleryListener {
	private static final String TAG = PullToRefreshActivity.class.getSimpleName();

	private static final String TAG_URL = "blick.mainurl";
	/**
	 * Points to the most recently created instance, so static callers reach the live activity
	 * without keeping it from being collected.
	 */
	private static WeakReference<PullToRefreshActivity> sharedActivity = null;

	/**
	 * Request code passed to the Play Services error dialog, so its result can be matched to this
	 * request.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	private ViewServer viewServer;
	/**
	 * Set both when the view server is switched off by config and when any view server call fails;
	 * later view server calls check it and return early.
	 */
	private boolean errorOnViewServer;

	private Tracker tracker;
	protected ImageGalleryFragment galleryFragment;

	protected BlickWebView mainWebView;
	protected BlickDrawerLayout drawer;
	protected boolean isOverlayEnabled;
	protected boolean isRotationEnabled;
	protected PullToRefreshLayout pullToRefreshLayout;

	/**
	 * Stays null unless the edge-screen layout was installed, and every edge-panel branch checks
	 * it before use.
	 */
	ViewGroup edgeView;
	ViewGroup edgeItemContainer;
	/**
	 * Records which background the edge panel shows, so each page load changes the color only when
	 * it has to.
	 */
	boolean edgeIsBlue;

	private View splashView;
	private boolean webViewLoaded;

	/**
	 * Returns true only on SUCCESS. On a user-recoverable error it also shows the system's
	 * resolution dialog, but it still returns false.
	 */
	private boolean checkPlayServices() {
		final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		boolean canUse = resultCode == ConnectionResult.SUCCESS;
		if (!canUse) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
		}
		return canUse;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The configuration profile is set before super.onCreate, so it is already in place while
		// the base activity initializes.
		Config.setConfigurationProfile(getApplicationContext());
		super.onCreate(savedInstanceState);
		sharedActivity = new WeakReference<PullToRefreshActivity>(this);
		checkPlayServices();
	}

	/**
	 * Returns null if no instance has been created yet: get() on the still-null field throws, the
	 * exception is caught, and ret keeps its null.
	 */
	public static PullToRefreshActivity sharedActivity() {
		PullToRefreshActivity ret = null;
		try {
			ret = sharedActivity.get();
		} catch (Exception e) {

		}
		return ret;
	}

	protected abstract void initWebView(BaseBlickWebView webView, WebViewType type);

	@Override
	public void init() {
		onPrepareComponents();
		onCreateComponents();
		onComponentsCreated();
		handleInitViewServer();
	}

	private void handleInitViewServer() {
		if (!Config.VIEW_SERVER_ON || Config.RELEASE) {
			errorOnViewServer = true;
			return;
		}
		viewServer = ViewServer.get(this);
		try {
			viewServer.addWindow(this);
		} catch (Exception e) {
			Log.e(TAG, "Error at onResume with Viewserver");
			errorOnViewServer = true;
		}
	}

	private void handleDestroyViewServer() {
		if (errorOnViewServer) {
			return;
		}
		try {
			// Uses sharedActivity(), so it acts on the most recently created instance, which may
			// not be this one.
			ViewServer.get(sharedActivity()).removeWindow(sharedActivity());
		} catch (Exception e) {
			Log.e(TAG, "Error at onDestroy with Viewserver");
			errorOnViewServer = true;
		}
	}

	private void focusOnViewServerWindow() {
		if (errorOnViewServer) {
			return;
		}
		try {
			ViewServer.get(sharedActivity()).setFocusedWindow(sharedActivity());
			Log.i(TAG, "Resumed Viewserver");
		} catch (Exception e) {
			Log.e(TAG, "Error at onResume with Viewserver");
			errorOnViewServer = true;
		}
	}

	@Override
	public void setPullToRefreshBackgroundByUrl(String url) {
		try {
			pullToRefreshLayout.getHeaderTransformer().setBackgroundColorByUrl(this, url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onPrepareComponents() {
		initSupportActionBar(getSupportActionBar());
	}

	protected void onComponentsCreated() {
		initTracker();
		initLoading();
	}

	/**
	 * The calls depend on each other in order: the edge check installs the layout, the base
	 * components look up mainWebView, the pull-to-refresh setup delegates to mainWebView, and
	 * initWebViews needs drawer.
	 */
	protected void onCreateComponents() {
		initEdgeLookIfPossible();
		initBaseComponents();
		initDrawerLayout();
		initPullToRefresh();
		initWebViews();
	}

	private void initEdgeLookIfPossible() {

		Slook slook = new Slook();
		// For these two package names the edge SDK is never initialized, and the plain layout is
		// used.
		if (getPackageName().equals("com.ringier.pulse.gh") || getPackageName().equals("com.ringier.pulse.ng")) {
			setContentView(R.layout.main);
			return;
		}
		try {
			slook.initialize(this);
		} catch (SsdkUnsupportedException e) {
			setContentView(R.layout.main);
			return;
		}
		try {
			// 6: cocktail bar (edge screen) feature
			if (!slook.isFeatureEnabled(6)) {
				setContentView(R.layout.main);
				return;
			}
			setContentView(R.layout.main_edge);
			SlookCocktailSubWindow.setSubContentView(this, R.layout.edge_view);
		} catch (NoClassDefFoundError e) {
			setContentView(R.layout.main);
			return;
		}
		edgeView = (ViewGroup) findViewById(R.id.sub_view_layout);
		edgeItemContainer = (ViewGroup) findViewById(R.id.edge_wrapper);
		if (edgeView != null) {
			// Attaches the shared click handler to each direct child of the edge container, so
			// shortcuts can be added in the layout without code changes.
			int childCount = edgeItemContainer.getChildCount();
			for (int i = 0; i < childCount; i++) {
				if (edgeItemContainer.getChildAt(i) != null) {
					edgeItemContainer.getChildAt(i).setOnClickListener(mSubViewOnClickListener);
				}
			}
		}

	}

	/**
	 * Maps each edge shortcut's view id to an app-scheme URL and sends it through loadInMainView.
	 * Ids that match no shortcut only play the click animation.
	 */
	OnClickListener mSubViewOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			playClickAnim(v);
			int id = v.getId();
			if (id == R.id.edge_home) {
				loadInMainView("blicknews://seite/index.html");
			} else if (id == R.id.edge_search) {
				loadInMainView("blicknews://sidebar/search");
			} else if (id == R.id.edge_trends) {
				loadInMainView("blicknews://seite/trending/index.html");
			} else if (id == R.id.edge_epaper) {
				loadInMainView("blicknews://browser/ePaper/https://reader.newspaper.example/evening-edition");
			} else if (id == R.id.edge_weather) {
				loadInMainView("blicknews://seite/wetter/index.html");
			} else if (id == R.id.edge_tv_programm) {
				loadInMainView("blicknews://browser/TV-Programm/http://app.newspaper.example/tv-programm/");
			} else if (id == R.id.edge_sportlive) {
				loadInMainView("blicknews://seite/sport/live/index.html");
			} else if (id == R.id.edge_sport_results) {
				loadInMainView("blicknews://sportresultate");
			} else if (id == R.id.edge_video) {
				loadInMainView("blicknews://seite/video/index.html");
			} else if (id == R.id.edge_reader_report) {
				loadInMainView("blicknews://seite/news/leserreporter/leserreporter-8989-fotografieren-und-geld-verdienen-bis-zu-3000-franken-fuer-blick-leser-fotos-id2190068.html");
			}
		}
	};

	/**
	 * The scale has no pivot, so the view would grow from its top-left corner. The translate moves
	 * it back by half the growth. For example, with a factor of 0.2 the view scales to 1.2 and
	 * shifts by -0.1 of its own size on each axis, so it appears to grow around its center. No
	 * fill-after is set, so it returns to normal after 150 ms.
	 */
	public static void playClickAnim(View view) {
		float SCALE_FACTOR = 0.2f;

		AnimationSet set = new AnimationSet(true);

		Animation animation;

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -SCALE_FACTOR
				/ 2, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -SCALE_FACTOR / 2);
		set.addAnimation(animation);

		animation = new ScaleAnimation(1f, 1 + SCALE_FACTOR, 1f, 1 + SCALE_FACTOR);

		set.addAnimation(animation);

		set.setInterpolator(new AccelerateDecelerateInterpolator());
		set.setDuration(150);

		view.startAnimation(set);
	}

	private void initPullToRefresh() {
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pull_to_refresh_layout);
		// Every child can start a pull, but the gesture check goes through mainWebView, so a pull
		// starts only when the web view is scrolled to the top.
		ActionBarPullToRefresh.from(this).allChildrenArePullable().useViewDelegate(BlickWebView.class, mainWebView)
				.listener(this).setup(pullToRefreshLayout);
		setPullToRefreshEnabled(mainWebView.getUrl(), true);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back from the stopped state always triggers a refresh, just as a manual pull
		// does.
		onRefreshStarted(mainWebView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		focusOnViewServerWindow();
		mainWebView.onResume();
		if (drawer != null && drawer.drawerWebView != null) {
			drawer.drawerWebView.handleResume(false, false);
			drawer.drawerWebView.onResume();
		}
		AppRating.showRateDialogIfNeeded(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handleDestroyViewServer();
	}

	@Override
	protected void onPause() {
		// The web views are paused before super.onPause, while onResume resumes them after
		// super.onResume.
		mainWebView.onPause();
		if (drawer != null && drawer.drawerWebView != null) {
			drawer.drawerWebView.handlePause(false);
			drawer.drawerWebView.onPause();
		}
		super.onPause();
	}

	private void initWebViews() {
		initWebView(mainWebView, WebViewType.MAIN);
		initWebView(drawer.drawerWebView, WebViewType.DRAWER);
	}

	/**
	 * Acts only when the resources force portrait mode and the requested orientation has drifted
	 * away from portrait.
	 */
	protected void forcePortraitOrientation() {
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				&& getResources().getBoolean(R.bool.portrait_only)) {
			onOverlayEnds();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal = false;
		// SEARCH first hides the keyboard and then falls through to the default handling. BACK is
		// always consumed, so the system never finishes the activity by itself.
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			hideKeyboard();
			// falls through to the default handling
		default:
			retVal = super.onKeyDown(keyCode, event);
			break;
		case KeyEvent.KEYCODE_BACK:
			onBackButtonPressed();
			retVal = true;
			break;
		}

		return retVal;
	}

	public void onBackButtonPressed() {
		Log.i(TAG, "Back pressed");
		// The back press closes at most one layer, in this order: open drawers, the rating dialog,
		// the gallery, a full-screen custom view, and finally web history. The activity finishes
		// only at the root URL.
		if (!drawer.closeAll()) {
			if (AppRating.isActive()) {
				AppRating.closeDialog(this);
			} else if (galleryFragment != null) {
				closeImageGallery();
			} else if (isOverlayEnabled && mainWebView.isCustomViewShowing()) {
				mainWebView.hideCustomView();
				// The overlay is ended only if hiding actually removed the custom view.
				if (!mainWebView.isCustomViewShowing()) {
					forcePortraitOrientation();
					onOverlayEnds();
				}
			} else {
				// Before finishing or navigating back, the main view is marked active again, in
				// case a drawer slide had left it inactive.
				mainWebView.setIsActive(true);
				if (mainWebView.isRootUrl()) {
					finish();
				} else {
					mainWebView.loadUrl("javascript:goBack();");
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (galleryFragment != null) {
			galleryFragment.fixImagePosition();
		}
	}

	private void initBaseComponents() {
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		splashView = findViewById(R.id.splashView);
		mainWebView = (BlickWebView) findViewById(R.id.mainWebView);
		// Picks up a gallery fragment that already exists, for example one restored after
		// recreation, so back handling and configuration changes still see it.
		galleryFragment = (ImageGalleryFragment) getSupportFragmentManager().findFragmentById(
				R.id.gallery_fragment_container);
	}

	private void initDrawerLayout() {
		drawer = (BlickDrawerLayout) findViewById(R.id.drawer_layout);
		// The drawer stays locked closed until onPageFinished unlocks it once the main page has
		// loaded.
		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		drawer.setOnBlickDrawerLayoutChangedListener(new OnBlickDrawerListener());

	}

	private void initTracker() {
		tracker = Tracker.init(mainWebView);
	}

	private void initSupportActionBar(ActionBar actionBar) {
		if (actionBar != null) {
			Log.i(TAG, "SupportActionBar exists");
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			final View customView = getLayoutInflater().inflate(R.layout.actionbar, null);
			if (customView != null) {
				customView.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// This runs before initBaseComponents, so mainWebView can still be null
						// here. Touches that the web view does not consume close the drawers, and
						// every touch is reported as handled.
						if (event == null || mainWebView == null || !mainWebView.onTouchEvent(event)) {
							drawer.closeAll();
						}
						return true;
					}
				});
				actionBar.setCustomView(customView);
			}
			actionBar.hide();
		}
	}

	public void initLoading() {
		init(mainWebView);
		// The drawer URL is requested before the main URL, and both are loaded only after
		// init(mainWebView) has run.
		drawer.drawerWebView.loadUrl(this, URLConstants.getDrawerUrl(this));
		mainWebView.loadUrl(URLConstants.getMainViewUrl(this));

	}

	private void hideKeyboard() {
		// Falls back to the input method manager only when the web view reports that it could not
		// hide the keyboard itself. It also opens the options menu.
		boolean success = mainWebView.hideKeyboard();
		if (!success) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mainWebView.requestFocus();
			imm.hideSoftInputFromWindow(mainWebView.getWindowToken(), 0);
			this.openOptionsMenu();
		}
	}

	@Override
	public void onRefreshStarted(View view) {
		// At the root URL, a snapshot is shown as the refresh animation before the shared refresh
		// logic runs.
		if (mainWebView.isRootUrl()) {
			mainWebView.takeSnapshotAndShow(ComponentType.REFRESH_PAGE);
		}
		onRefreshStarted();
	}

	protected void hideActionBar() {
		// Any running pull-to-refresh is completed before the action bar is hidden. The native
		// action bar is tried only from Honeycomb on, when there is no support action bar.
		onRefreshComplete();
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				android.app.ActionBar actionBar = getActionBar();
				if (actionBar != null) {
					actionBar.hide();
				}
			}
		}
	}

	@Override
	public void onPageStarted(String url) {
		Log.i(TAG, "onPageStarted");
	}

	@Override
	public void onPageFinished(WebViewType type, String url) {
		Log.i(TAG, "onPageFinished");
		// The weather page gives the edge panel the weather blue background. Any other page
		// switches it back to the header color, but only on a change, which edgeIsBlue tracks.
		if (edgeView != null && edgeIsBlue && !url.contains("seite/wetter/index.html")) {
			edgeIsBlue = false;
			edgeView.setBackgroundColor(getResources().getColor(R.color.ptrHeaderColor));
		} else if (edgeView != null && !edgeIsBlue && url.contains("seite/wetter/index.html")) {
			edgeView.setBackgroundColor(getResources().getColor(R.color.blick_weather_blue));
			edgeIsBlue = true;
		}
		switch (type) {
		case MAIN:
			webViewLoaded = true;
			// The splash is swapped out only on the first main-page load, while it is still
			// visible. Later loads leave it alone.
			if (splashView.getVisibility() == View.VISIBLE) {
				showMainView();
			}
			break;
		default:
			break;
		}
		// Once the main view has loaded, the drawer is unlocked on every later page-finished
		// event, from either web view.
		if (webViewLoaded) {
			drawer.unlockAll();
		}
	}

	private void showMainView() {
		mainWebView.setVisibility(View.VISIBLE);
		if (edgeItemContainer != null) {
			edgeItemContainer.setVisibility(View.VISIBLE);
		}
		mainWebView.animate(ComponentType.SPLASHVIEW, splashView, new OnAnimationFinishedListener() {

			@Override
			public void onAnimationFinished() {
			}
		});
	}

	/**
	 * Keeps mainWebView inactive while a drawer is sliding or open, and active again once it
	 * closes. It also reports menu opens to the tracker and routes drawer key presses to
	 * onKeyDown.
	 */
	private class OnBlickDrawerListener implements OnBlickDrawerLayoutChangedListener {

		@Override
		public void onDrawerOpened() {
			mainWebView.setIsActive(false);
		}

		@Override
		public void onDrawerClosed() {
			mainWebView.setIsActive(true);
		}

		@Override
		public void onDrawerSlide() {
			mainWebView.setIsActive(false);
		}

		@Override
		public void onMenuOpened() {
			tracker.trackMenuOpen();
		}

		@Override
		public void onMenuClosed() {
		}

		@Override
		public boolean onKeyboardPressed(int keyCode, KeyEvent event) {
			return onKeyDown(keyCode, event);
		}
	}

	public void onDrawerTopMarginClicked(View view) {
		if (drawer.isShown()) {
			drawer.closeAll();
		} else {
			drawer.toggleMenu();
		}
	}

	@Override
	public void loadInMainView(final String url) {
		DrawerWebView drawerWebView = drawer.drawerWebView;
		// Posted to the drawer web view, so the drawer closing and the navigation run on the UI
		// thread after the current event finishes.
		drawerWebView.post(new Runnable() {
			public void run() {
				drawer.closeAll();
				String mainViewUrl = decodeUrl(url);
				if (!mainViewUrl.startsWith("seite/suche")) {
					loadGo(mainViewUrl, true);
				} else {
					mainWebView.loadUrl(String.format("javascript:window.open(\"%s\");", URLConstants.MAIN_ROOT + "/"
							+ mainViewUrl));
				}
			}
		});
		drawerWebView.invalidate();
	}

	public void loadGo(String url, boolean clearHistory) {
		// The URL is placed unescaped inside a JavaScript string literal, so a double quote in it
		// would end the string.
		if (url.startsWith("seite/search")) {
			mainWebView.loadUrl(String.format("javascript:window.open(\"%s\");", url));
		} else {
			mainWebView.loadUrl("javascript:window.go(\"" + url + "\", " + clearHistory + ");");
		}
	}

	// strips everything up to and including the app's "blicknews://" scheme
	private String decodeUrl(String url) {
		return url.substring(url.indexOf("blicknews://") + "blicknews://".length());
	}

	@Override
	public void onDetachedFromWindow() {
		drawer.closeAll();
		super.onDetachedFromWindow();
	}

	protected void showFullImageGalleryFragment(String jsonContent) {
		// The overlay is started before the fragment exists. If the commit fails, the overlay is
		// ended again, and galleryFragment goes back to null so back handling does not try to
		// close a gallery that isn't there.
		onImageGalleryOverlayStarts();
		galleryFragment = (ImageGalleryFragment) getSupportFragmentManager()
				.findFragmentById(R.id.gallery_fragment);
		if (galleryFragment != null) {
			// A fragment that already exists gets its data through updateJSON instead of
			// arguments, and its arguments are cleared.
			galleryFragment.setArguments(null);
			galleryFragment.updateJSON(jsonContent);
		} else {
			galleryFragment = new ImageGalleryFragment();
			Bundle args = new Bundle();
			args.putString("jsonObject", jsonContent);
			galleryFragment.setArguments(args);

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

			transaction.replace(R.id.gallery_fragment_container, galleryFragment);
			// Adding the transaction to the back stack lets it be popped later. commit throws
			// IllegalStateException when the activity state has already been saved.
			transaction.addToBackStack(null);
			try {
				transaction.commit();
			} catch (IllegalStateException e) {
				Log.e(TAG, e.getMessage());
				galleryFragment = null;
				onImageGalleryOverlayEnds();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the current main URL under TAG_URL before the base class writes its state.
		outState.putString(TAG_URL, mainWebView.getUrl());
		super.onSaveInstanceState(outState);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void initHardwareAcceleration(BaseBlickWebView webView) {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		int memoryClass = am.getMemoryClass();
		int largeMemoryClass = am.getLargeMemoryClass();

		Log.v(TAG, "memoryClass:" + Integer.toString(memoryClass));
		Log.v(TAG, "longMemoryClass:" + Integer.toString(largeMemoryClass));

		// The software layer is chosen if either memory class is low. For example, memoryClass 64
		// with largeMemoryClass 128 disables acceleration, because 128 is at most 192.
		boolean disableAcceleration = Config.HARDWARE_ACCELERATION_DISABLED || memoryClass <= 48
				|| largeMemoryClass <= 192;
		if (disableAcceleration && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			Log.v(TAG, "Acceleration disabled");
		} else {
			Log.v(TAG, "Acceleration enabled");
		}
	}

	private boolean hasWebViewUrl() {
		return mainWebView != null && mainWebView.getUrl() != null;
	}
}
