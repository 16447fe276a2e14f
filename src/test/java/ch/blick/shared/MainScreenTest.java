/*
 * Runs MainActivity and its two web views, the main page and the drawer menu, through
 * page-finished events, link clicks, Blick bridge calls, back presses and lifecycle steps. Each
 * check reads what a view was told to load. Helpers call the web view clients' callbacks directly
 * and then run the main looper; settle also steps the drawer's scroller so its open or close
 * animation completes. Each test starts from a fresh activity built in @Before.
 */
package ch.blick.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.debug.hv.ViewServer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ch.blick.shared.widget.BlickDrawerLayout;
import ch.blick.shared.widget.webview.BlickWebView;
import ch.blick.shared.widget.webview.DrawerWebView;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static final String ROOT = "file:///android_asset/www/index.html";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private BlickWebView main;
    private DrawerWebView menu;
    private BlickDrawerLayout drawer;
    private BlickJsInterface blick;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        main = (BlickWebView) activity.findViewById(R.id.mainWebView);
        drawer = (BlickDrawerLayout) activity.findViewById(R.id.drawer_layout);
        menu = drawer.drawerWebView;
        blick = (BlickJsInterface) shadowOf(main).getJavascriptInterface("Blick");
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void settle() {
        // Twenty 50 ms steps give the drawer a full second, with computeScroll advancing its slide
        // at each step.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        idle();
    }

    private void pageFinished(WebView view, String url) {
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        idle();
    }

    private boolean link(WebView view, String url) {
        // Returns whether the client took the link itself; false means the web view loads it.
        boolean handled = shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        idle();
        return handled;
    }

    private String mainUrl() {
        return shadowOf(main).getLastLoadedUrl();
    }

    private int lockMode() {
        // The lock mode is read for the menu drawer view itself, not by gravity.
        return drawer.getDrawerLockMode(activity.findViewById(R.id.menu_drawer_layout));
    }

    private void back() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
    }

    @Test
    public void mainPageLoadedFadesSplashShowsMainViewAndUnlocksDrawer() {
        View splash = activity.findViewById(R.id.splashView);
        // The menu finishing on its own leaves the splash and the locked drawer in place.
        pageFinished(menu, ROOT + "#/sidebar/menu");
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, lockMode());

        pageFinished(main, ROOT);
        // Two seconds cover the splash fade; afterwards the main view shows and the drawer
        // unlocks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotEquals(View.VISIBLE, splash.getVisibility());
        assertEquals(View.VISIBLE, main.getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, lockMode());
    }

    @Test
    public void pageNavigationClosesDrawerAndGoesInMainView() {
        drawer.openDrawer(Gravity.START, false);
        settle();
        // A blicknews link closes the open drawer and hands the path after the scheme to
        // window.go.
        blick.loadUrl("blicknews://seite/sport/index.html");
        settle();
        assertFalse(drawer.isMenuShown());
        assertEquals("javascript:window.go(\"seite/sport/index.html\", true);", mainUrl());

        // A path with a query string goes to window.open with the full bundled file url instead.
        blick.loadUrl("blicknews://seite/suche?q=ski");
        idle();
        assertTrue(mainUrl(), mainUrl().startsWith("javascript:window.open(\"file:///android_asset/www/"));
        assertTrue(mainUrl().endsWith("seite/suche?q=ski\");"));
    }

    @Test
    public void drawerOpensAndClosesFromPageLinkAndTopStrip() {
        // Opening the drawer makes the main view inactive and tells the page to track the menu
        // opening.
        blick.toggleLeftDrawer();
        settle();
        assertTrue(drawer.isMenuShown());
        assertFalse(main.isActive());
        assertEquals("javascript:angular.element(document.getElementById('navigationbar')).scope().trackMenuOpen();", mainUrl());

        blick.closeDrawer();
        settle();
        assertFalse(drawer.isMenuShown());
        assertTrue(main.isActive());

        assertTrue(link(main, "blicknews://sidebar/left"));
        settle();
        assertTrue(drawer.isMenuShown());

        // The first child of the menu drawer layout toggles the drawer on each click.
        View topStrip = ((ViewGroup) activity.findViewById(R.id.menu_drawer_layout)).getChildAt(0);
        topStrip.performClick();
        settle();
        assertFalse(drawer.isMenuShown());
        topStrip.performClick();
        settle();
        assertTrue(drawer.isMenuShown());
        blick.closeDrawer();
        settle();

        // Disabling the drawer locks it closed, and enabling it unlocks it.
        blick.enableDrawer(false);
        idle();
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, lockMode());
        blick.enableDrawer(true);
        idle();
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, lockMode());
    }

    @Test
    public void mainViewLinksRunGoLoadOrOpenABrowser() {
        // javascript links are loaded as they are, blicknews links become window.go calls, and
        // links under the bundled root are left to the web view.
        assertTrue(link(main, "javascript://doSomething()"));
        assertEquals("javascript://doSomething()", mainUrl());

        assertTrue(link(main, "blicknews://seite/news/index.html"));
        assertEquals("javascript:window.go(\"seite/news/index.html\", true);", mainUrl());

        assertFalse(link(main, ROOT + "#/seite"));

        // Other links open an ACTION_VIEW intent. With checkActivities on, a link that no
        // installed activity handles is still reported as handled.
        assertTrue(link(main, "https://www.example.org/a"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://www.example.org/a"), browser.getData());

        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue("a link no app opens is dropped", link(main, "whatsapp://send?text=Hoi"));
    }

    @Test
    public void drawerViewLinksGoToMainViewOrLoadInDrawer() {
        // In the drawer, blicknews links still go to the main view, while bundled sidebar pages
        // load in the drawer itself.
        assertTrue(link(menu, "blicknews://seite/sport/index.html"));
        assertEquals("javascript:window.go(\"seite/sport/index.html\", true);", mainUrl());

        assertTrue(link(menu, ROOT + "#/sidebar/ressorts"));
        assertEquals(ROOT + "#/sidebar/ressorts", shadowOf(menu).getLastLoadedUrl());
    }

    @Test
    public void failingDrawerUrlIsLoadedWithoutAnchorThenAnchorIsSet() {
        String failing = ROOT + "#/sidebar/menu";
        // On an error for an anchored url, the drawer loads the root without the anchor. The
        // anchor is set by hash only after the root page itself has finished.
        shadowOf(menu).getWebViewClient().onReceivedError(menu, -1, "failed", failing);
        assertEquals("javascript:window.location='" + ROOT + "'", shadowOf(menu).getLastLoadedUrl());

        pageFinished(menu, failing);
        assertEquals("javascript:window.location='" + ROOT + "'", shadowOf(menu).getLastLoadedUrl());
        pageFinished(menu, ROOT);
        assertEquals("javascript:location.hash='#/sidebar/menu'", shadowOf(menu).getLastLoadedUrl());
    }

    @Test
    public void backClosesDrawerThenGoesBackInPageAndExitWaitsForRoot() {
        main.loadUrl(ROOT + "#/seite/sport/index.html");
        drawer.openDrawer(Gravity.START, false);
        settle();
        // The first back only closes the drawer; the second calls goBack in the page, because the
        // url is not the root.
        back();
        assertFalse(drawer.isMenuShown());
        assertNotEquals("javascript:goBack();", mainUrl());

        back();
        assertEquals("javascript:goBack();", mainUrl());
        assertFalse(activity.isFinishing());

        // exitApp on a non-root page leaves the activity running.
        blick.exitApp();
        idle();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backAndExitAtRootUrlFinish() {
        // Both #/seite and #/seite/index.html count as the root: back finishes one activity and
        // exitApp finishes the other.
        main.loadUrl(ROOT + "#/seite");
        back();
        assertTrue(activity.isFinishing());

        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        BlickWebView otherMain = (BlickWebView) other.findViewById(R.id.mainWebView);
        otherMain.loadUrl(ROOT + "#/seite/index.html");
        ((BlickJsInterface) shadowOf(otherMain).getJavascriptInterface("Blick")).exitApp();
        idle();
        assertTrue(other.isFinishing());
    }

    @Test
    public void lifecycleReachesBothViewsRefreshesOnRestartAndSavesUrl() {
        // Pausing reaches both views, and the drawer page gets a pause event through evaluated
        // javascript; resuming sends resume.
        controller.pause();
        assertTrue(shadowOf(main).wasOnPauseCalled());
        assertTrue(shadowOf(menu).wasOnPauseCalled());
        assertTrue(shadowOf(menu).getLastEvaluatedJavascript().contains("'pause'"));
        controller.resume();
        assertTrue(shadowOf(main).wasOnResumeCalled());
        assertTrue(shadowOf(menu).getLastEvaluatedJavascript().contains("'resume'"));

        Bundle state = new Bundle();
        // The main view's url is saved under blick.mainurl.
        controller.saveInstanceState(state);
        assertEquals(main.getUrl(), state.getString("blick.mainurl"));

        // A full stop and restart tells the page to refresh its content.
        controller.pause().stop().restart().start().resume();
        assertEquals("javascript:angular.element(document.getElementsByTagName('body')[0]).scope().refreshContent();", mainUrl());

        // The activity registers its window with the view server and removes it on destroy.
        assertTrue(ViewServer.get(activity).hasWindow(activity));
        controller.pause().stop().destroy();
        assertFalse(ViewServer.get(activity).hasWindow(activity));
    }
}
