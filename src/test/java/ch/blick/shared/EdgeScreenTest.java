/*
 * Drives MainActivity on a simulated device to check the Samsung edge panel. The shortcut row
 * appears once the main page has finished, and each shortcut animates and sends its section to the
 * page. The panel colour follows the loaded page, rotation and overlay mode. The manufacturer and
 * the cocktail panel feature are set before the activity is built, and the @After step resets the
 * static build values.
 */
package ch.blick.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.samsung.android.sdk.look.Slook;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class EdgeScreenTest {

    /**
     * Both values must be in place before setup, because the activity picks its layout while it is
     * created; other makers, or a missing feature, get the plain layout.
     */
    private MainActivity start(String manufacturer, boolean edgeFeature) {
        ShadowBuild.setManufacturer(manufacturer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(Slook.FEATURE_COCKTAIL_PANEL, edgeFeature);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Calls the page-finished callback of the view's client directly, as a real load would.
     */
    private static void finish(WebView view, String url) {
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
    }

    private static int colorOf(View view) {
        // Assumes the view's background is a plain ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @After
    public void resetManufacturer() {
        ShadowBuild.reset();
    }

    @Test
    public void edgeShortcutsAnimateAndLoadTheirSections() {
        MainActivity activity = start("samsung", true);
        WebView main = (WebView) activity.findViewById(R.id.mainWebView);
        ViewGroup items = (ViewGroup) activity.findViewById(R.id.edge_wrapper);
        // The shortcut row stays hidden until the main page reports that it has finished.
        assertEquals(View.GONE, items.getVisibility());
        finish(main, "file:///android_asset/www/index.html");
        assertEquals(View.VISIBLE, items.getVisibility());

        String[] urls = activity.getResources().getStringArray(R.array.edge_urls);
        assertEquals(urls.length, items.getChildCount());
        for (int i = 0; i < urls.length; i++) {
            View shortcut = items.getChildAt(i);
            shortcut.performClick();
            assertNotNull(shortcut.getAnimation());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("javascript:window.go(\"" + urls[i].substring("blicknews://".length()) + "\", true);",
                    shadowOf(main).getLastLoadedUrl());
        }
    }

    @Test
    public void panelTurnsBlueOnWeatherPageOnlyAndFollowsRotationAndOverlay() {
        MainActivity activity = start("samsung", true);
        WebView main = (WebView) activity.findViewById(R.id.mainWebView);
        View panel = activity.findViewById(R.id.sub_view_layout);
        View items = activity.findViewById(R.id.edge_wrapper);
        int red = activity.getResources().getColor(R.color.ptrHeaderColor);
        int blue = activity.getResources().getColor(R.color.blick_weather_blue);

        // Finishing the weather page twice stays blue, and any other page returns the panel to the
        // red header colour.
        finish(main, "file:///android_asset/www/index.html#/seite/wetter/index.html");
        assertEquals(blue, colorOf(panel));
        finish(main, "file:///android_asset/www/index.html#/seite/wetter/index.html");
        assertEquals(blue, colorOf(panel));
        finish(main, "file:///android_asset/www/index.html#/seite/sport/index.html");
        assertEquals(red, colorOf(panel));

        BlickJsInterface blick = (BlickJsInterface) shadowOf(main).getJavascriptInterface("Blick");
        // Turning rotation on hides the shortcuts and greys the panel; turning it off restores
        // both.
        blick.enableRotation(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, items.getVisibility());
        assertEquals(activity.getResources().getColor(R.color.blick_darker_gray_bar), colorOf(panel));
        blick.enableRotation(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, items.getVisibility());
        assertEquals(red, colorOf(panel));
        // With overlay mode on, switching rotation off still leaves the shortcuts hidden.
        blick.enableOverlayMode(true);
        blick.enableRotation(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, items.getVisibility());
    }

    @Test
    public void otherMakersAndSamsungsWithoutTheFeatureGetThePlainLayout() {
        // Covers a non-Samsung maker with the feature and a Samsung device without it.
        for (MainActivity activity : new MainActivity[] { start("Google", true), start("samsung", false) }) {
            assertNotNull(activity.findViewById(R.id.mainWebView));
            assertNull(activity.findViewById(R.id.sub_view_layout));
            assertNull(activity.edgeView);
        }
    }
}
