/*
 * Opens the image gallery through the page's Blick bridge and checks the counter, captions,
 * caching, paging, tap and zoom gestures, and the ways of closing it, against the local server
 * started in setUp. Each test calls open, which waits through settle for the downloads queued on
 * AsyncTask's serial executor. Touch gestures are built by hand as MotionEvents sent to the pager,
 * with the main looper advanced between events. The cache directory is wiped before each test, and
 * the request counter shows whether an image came from the network.
 */
package ch.blick.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import ch.blick.shared.interfaces.MainBlickJsInterface;
import ch.blick.shared.utils.AppRating;
import ch.blick.shared.utils.IOUtil;
import ch.blick.shared.utils.URLConstants;
import ch.blick.shared.utils.UrlCache;
import ch.blick.shared.widget.BlickDrawerLayout;
import ch.blick.shared.widget.webview.BlickWebView;
import de.ralnelin.cordova.plugin.photogallery.ImageGalleryFragment;
import de.ralnelin.cordova.plugin.photogallery.view.GifWebView;

/**
 * The gallery as the page opens it with Blick.openSwiper(json); a server on 127.0.0.1 serves a
 * 40x20 PNG for every path but those holding "missing".
 */
@RunWith(RobolectricTestRunner.class)
public class ImageGalleryTest {

    /**
     * Counts every request the server gets, including the ones answered with 404.
     */
    private final AtomicInteger downloads = new AtomicInteger();
    private HttpServer server;
    private String base;
    private byte[] png;
    private MainActivity activity;
    private BlickWebView main;
    private BlickJsInterface blick;
    private View gallery;
    /**
     * Down time of the current gesture, set on its ACTION_DOWN and reused by the events that
     * follow.
     */
    private long downTime;

    @Before
    public void setUp() throws Exception {
        // Wiping the cache first stops files from earlier tests from answering downloads.
        IOUtil.deleteRecursive(new File(URLConstants.EXTERNAL_CACHE_DIR));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The image is 40 pixels wide, which the zoom test uses to work out the fit scale.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", out);
        png = out.toByteArray();
        // Port 0 lets the system pick a free port, which is read back into base below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            downloads.incrementAndGet();
            boolean missing = exchange.getRequestURI().getPath().contains("missing");
            // A 404 is sent with length -1, meaning no body; every other path gets the PNG bytes.
            exchange.sendResponseHeaders(missing ? 404 : 200, missing ? -1 : png.length);
            exchange.getResponseBody().write(missing ? new byte[0] : png);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        main = (BlickWebView) activity.findViewById(R.id.mainWebView);
        blick = (BlickJsInterface) shadowOf(main).getJavascriptInterface("Blick");
    }

    @After
    public void tearDown() throws Exception {
        // Downloads still queued must finish before the server stops.
        settle();
        server.stop(0);
    }

    @Test
    public void openShowsImagesSwipesAndClosesByItsButton() throws Exception {
        // The action bar is shown first, so the later check proves that opening the gallery hides
        // it.
        activity.getSupportActionBar().show();
        // The page is told synchronously that the overlay is on. The caption for slide a also
        // carries a source, which is shown after the caption with a space, as Rhine falls Ann.
        assertEquals("javascript:imageGalleryOverlayStatusChanged(true);", open("{'portableGallery':{'galleryId':'g1','currentSlide':0,'slides':["
                + slide("a", "Rhine falls','source':'Ann") + "," + slide("b", "Bridge") + "," + slide("c", "Lake") + "]}}"));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer().getDrawerLockMode(Gravity.START));
        assertTrue(activity.isOverlayEnabled && activity.isRotationEnabled);
        assertEquals("1/3", text(R.id.actionbar_text));
        assertEquals("Rhine falls Ann", text(R.id.image_caption));
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(View.INVISIBLE, gallery.findViewById(R.id.ptr_progress).getVisibility());
        // Each downloaded image leaves a non-empty .content file and a .metadata file in the
        // cache.
        for (String name : new String[] {"a", "b", "c"}) {
            String file = cacheFile(name);
            assertTrue(new File(file + ".content").length() > 0 && new File(file + ".metadata").exists());
        }
        for (int i = 0; i < pager().getChildCount(); i++) {
            assertTrue(((ImageView) pager().getChildAt(i)).getDrawable() != null);
        }
        // Opening enables rotation, so the orientation follows the sensor.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());

        assertEquals("opening is no swipe", 0, swipesTracked());
        // Dragging right from the first of three slides wraps to the last, 3/3. Two drags left
        // then go from 3 to 1 to 2, and each of the three drags is tracked once.
        swipe(60, 260);
        assertEquals("3/3", text(R.id.actionbar_text));
        assertEquals("Lake", text(R.id.image_caption));
        swipe(260, 60);
        swipe(260, 60);
        assertEquals("2/3", text(R.id.actionbar_text));
        assertEquals("Bridge", text(R.id.image_caption));
        assertEquals(3, swipesTracked());

        // Closing reports slide index 1 back to the page, which is the zero-based index of Bridge.
        gallery.findViewById(R.id.actionbar_close).performClick();
        assertClosed(1, DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Test
    public void tapTogglesOverlayAndZoomStaysInBoundsAndStopsPaging() throws Exception {
        // Without a currentSlide, the gallery starts at the first slide.
        open("{'galleryId':'g1','slides':[" + slide("a", "A") + "," + slide("b", "B") + "]}");
        // A single tap hides the action bar and caption, and a second tap shows them again.
        tap();
        assertEquals(View.GONE, gallery.findViewById(R.id.actionbar_overlay).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.image_caption_container).getVisibility());
        tap();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.actionbar_overlay).getVisibility());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.image_caption).getVisibility());

        ImageView image = (ImageView) pager().findViewWithTag(pager().getCurrentItem());
        // The fit scale is the view width over the 40-pixel image width; for a 320-pixel view it
        // would be 8.
        float fit = image.getWidth() / 40f;
        // Spreading the fingers tenfold is capped at three times the fit scale.
        pinch(100, 1000);
        assertZoom(image, fit * 3);
        // While zoomed, a drag pans the image instead of paging, so the counter and the scale stay
        // the same.
        swipe(260, 60);
        assertEquals("1/2", text(R.id.actionbar_text));
        assertZoom(image, fit * 3);
        // A double tap at a zoomed scale returns to fit and re-enables the pager. At fit, a double
        // tap zooms to 2.25 times fit, which again blocks paging.
        doubleTap();
        assertZoom(image, fit);
        assertTrue("pages again at fit", pager().isEnabled());
        doubleTap();
        assertZoom(image, fit * 2.25f);
        swipe(260, 60);
        assertEquals("1/2", text(R.id.actionbar_text));
        assertZoom(image, fit * 2.25f);
    }

    @Test
    public void backKeyAndPageCallCloseTheGallery() throws Exception {
        ReflectionHelpers.setStaticField(AppRating.class, "dialog", null);
        blick.enableDrawer(true);
        // Starting at currentSlide 1, the back key closes the gallery and reports position 1; the
        // drawer was enabled beforehand, so it ends unlocked.
        open("{'galleryId':'g1','currentSlide':1,'slides':[" + slide("a", "A") + "," + slide("b", "B") + "]}");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertClosed(1, DrawerLayout.LOCK_MODE_UNLOCKED);

        blick.enableDrawer(false);
        // With the drawer disabled, a page call closes the gallery at position 0 and leaves the
        // drawer locked.
        open("{'galleryId':'g1','slides':[" + slide("a", "A") + "]}");
        blick.closeImageGallery();
        assertClosed(0, DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Test
    public void everyPageCallIsAJavascriptInterface() throws Exception {
        // Every bridge method must carry @JavascriptInterface, since WebView exposes only
        // annotated methods to the page; a method missing from BlickJsInterface makes getMethod
        // throw.
        for (Method method : MainBlickJsInterface.class.getMethods()) {
            Method bridge = BlickJsInterface.class.getMethod(method.getName(), method.getParameterTypes());
            assertTrue(method.getName(), bridge.isAnnotationPresent(JavascriptInterface.class));
        }
    }

    @Test
    public void emptyGalleryShowsMessageAndGifSlideShowsInWebView() throws Exception {
        // An empty slide list shows the empty message and hides the counter.
        open("{'galleryId':'g2','slides':[]}");
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.image_empty_content).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.actionbar_text).getVisibility());
        ((ImageGalleryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.gallery_fragment_container))
                .updateJSON("{'galleryId':'g2','slides':[" + slide("a", "A") + "]}");
        // After updateJSON gives the same gallery a slide, settle waits for its download before
        // the counter reappears as 1/1.
        settle();
        assertEquals(View.GONE, gallery.findViewById(R.id.image_empty_content).getVisibility());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.actionbar_text).getVisibility());
        assertEquals("1/1", text(R.id.actionbar_text));

        // A gif url is not decoded into an ImageView; it is shown in a GifWebView whose loaded
        // HTML contains the url.
        open("{'galleryId':'g3','slides':[{'url':'" + base + "anim.gif'}]}");
        GifWebView gif = (GifWebView) pager().getChildAt(0);
        assertTrue(shadowOf(gif).getLastLoadData().data.contains(base + "anim.gif"));
    }

    @Test
    public void cachedImageShowsWithoutDownloadAndFailedOneLeavesNoFiles() throws Exception {
        // Writing only a .content file under the url's cache name is enough for the image to load
        // without any request.
        new File(URLConstants.EXTERNAL_CACHE_DIR).mkdirs();
        Files.write(new File(cacheFile("a") + ".content").toPath(), png);
        open("{'galleryId':'g1','slides':[" + slide("a", "A") + "]}");
        assertTrue(((ImageView) pager().getChildAt(0)).getDrawable() != null);
        assertEquals(0, downloads.get());

        // A 404 leaves neither cache file behind and no drawable in the page.
        open("{'galleryId':'g1','slides':[" + slide("missing", "M") + "]}");
        assertTrue(downloads.get() > 0);
        assertFalse(new File(cacheFile("missing") + ".content").exists() || new File(cacheFile("missing") + ".metadata").exists());
        assertNull(((ImageView) pager().getChildAt(0)).getDrawable());
    }

    private String slide(String name, String caption) {
        // Builds single-quoted JSON for one slide. The caption text is spliced in unescaped, which
        // the first test uses to add a source field.
        return "{'url':'" + base + name + ".png','caption':'" + caption + "'}";
    }

    private String cacheFile(String name) {
        // UrlCache names cache files from the full url, and the callers append .content or
        // .metadata.
        return URLConstants.EXTERNAL_CACHE_DIR + UrlCache.getNameFromUrl(base + name + ".png");
    }

    /** Opens the gallery as the page does, returns what the page was told at once, then waits for the images and the rotation. */
    private String open(String json) throws Exception {
        blick.openSwiper(json);
        // The last loaded url is read before settle, because later loads would replace it.
        String told = shadowOf(main).getLastLoadedUrl();
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The gallery view is looked up fresh on each open, so the later helpers read the current
        // fragment.
        gallery = activity.getSupportFragmentManager().findFragmentById(R.id.gallery_fragment_container).getView();
        return told;
    }

    private void assertClosed(int position, int drawerLockMode) {
        // The looper is run so that posted close steps take effect before the checks.
        idle();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.gallery_fragment_container)).getChildCount());
        assertEquals("imageGalleryOverlayStatusChanged(false);", shadowOf(main).getLastEvaluatedJavascript());
        // The page gets the slide index to restore, in the scope of the element whose id is the
        // galleryId, g1 here.
        assertEquals("javascript:angular.element(document.getElementById('g1')).scope().setSlide(" + position + ");", shadowOf(main).getLastLoadedUrl());
        assertEquals(drawerLockMode, drawer().getDrawerLockMode(Gravity.START));
        assertFalse(activity.isOverlayEnabled || activity.isRotationEnabled);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    /** The image has the scale, and it covers the view or lies within it on each axis. */
    private static void assertZoom(ImageView image, float scale) {
        // Only the x scale is checked against the expected scale.
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        assertEquals(scale, values[Matrix.MSCALE_X], 0.01);
        // Room is the view size minus the scaled image; when it is negative the image overflows,
        // and its offset must lie between room and 0. For a 320-pixel view at scale 24, the image
        // is 960 wide, room is -640, and the x offset must fall in [-640, 0].
        float roomX = image.getWidth() - image.getDrawable().getIntrinsicWidth() * scale;
        float roomY = image.getHeight() - image.getDrawable().getIntrinsicHeight() * scale;
        assertTrue(values[Matrix.MTRANS_X] >= Math.min(0, roomX) && values[Matrix.MTRANS_X] <= Math.max(0, roomX));
        assertTrue(values[Matrix.MTRANS_Y] >= Math.min(0, roomY) && values[Matrix.MTRANS_Y] <= Math.max(0, roomY));
    }

    private BlickDrawerLayout drawer() {
        return (BlickDrawerLayout) activity.findViewById(R.id.drawer_layout);
    }

    private ViewPager pager() {
        return (ViewPager) gallery.findViewById(R.id.view_pager);
    }

    private String text(int id) {
        return ((TextView) gallery.findViewById(id)).getText().toString();
    }

    private long swipesTracked() {
        // Counts log lines under the BlickWebView tag that end with trackFullscreenSwipe();.
        return ShadowLog.getLogsForTag("BlickWebView").stream().filter(log -> log.msg.endsWith("trackFullscreenSwipe();")).count();
    }

    private void tap() {
        touch(MotionEvent.ACTION_DOWN, 160, 200);
        touch(MotionEvent.ACTION_UP, 160, 200);
        // Waiting 400 ms passes the GestureDetector double-tap timeout, so the tap counts as a
        // single tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private void doubleTap() {
        // With 50 ms per event, the second tap follows about 100 ms later, inside the double-tap
        // timeout, so the pair is seen as a double tap.
        touch(MotionEvent.ACTION_DOWN, 160, 200);
        touch(MotionEvent.ACTION_UP, 160, 200);
        tap();
    }

    /** A first small move reaches the image (the direction), the rest drags the pager; then the page settles. */
    private void swipe(float from, float to) throws Exception {
        touch(MotionEvent.ACTION_DOWN, from, 200);
        touch(MotionEvent.ACTION_MOVE, from + Math.signum(to - from) * 10, 200);
        for (int step = 1; step <= 4; step++) {
            touch(MotionEvent.ACTION_MOVE, from + (to - from) * step / 4, 200);
        }
        touch(MotionEvent.ACTION_UP, to, 200);
        // After release, the pager's scroller is stepped twice by hand so the page change
        // completes before the counter is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager().computeScroll();
        pager().computeScroll();
        settle();
    }

    /** One finger at x for each y. */
    private void touch(int action, float x, float... ys) {
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN starts a new gesture time; later events reuse it, as in a real gesture.
        downTime = action == MotionEvent.ACTION_DOWN ? now : downTime;
        // The pointer count is the number of y values, one or two, and the ids come from the first
        // entries of {0, 1}.
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ys.length];
        for (int i = 0; i < ys.length; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x;
            coords[i].y = ys[i];
        }
        // The trailing arguments are meta state 0, x and y precision 1, device 0, edge flags 0,
        // touchscreen source and flags 0.
        pager().dispatchTouchEvent(MotionEvent.obtain(downTime, now, action, ys.length, new int[] {0, 1}, coords, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
        // Each event is followed by 50 ms on the main looper, so gestures have real time between
        // their steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Waits for the downloads queued so far on AsyncTask's serial executor, then runs what they posted. */
    private static void settle() throws InterruptedException {
        idle();
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks one after another, so this latch task runs only after
        // every download queued before it; the wait is bounded at 10 seconds.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Two fingers on a vertical line spread from one span to the other. */
    private void pinch(float fromSpan, float toSpan) {
        touch(MotionEvent.ACTION_DOWN, 160, 200);
        // The second finger goes down as pointer index 1, encoded in the action's index bits.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160, 200, 200 + fromSpan);
        for (int step = 1; step <= 4; step++) {
            // For 100 to 1000, the spans step through 325, 550, 775 and 1000, with both fingers
            // centred on y = 250; at the end they sit at -250 and 750.
            float span = fromSpan + (toSpan - fromSpan) * step / 4;
            touch(MotionEvent.ACTION_MOVE, 160, 200 + (fromSpan - span) / 2, 200 + (fromSpan + span) / 2);
        }
        // The second finger lifts first, and then the first finger lifts from its final position.
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160, 200 + (fromSpan - toSpan) / 2, 200 + (fromSpan + toSpan) / 2);
        touch(MotionEvent.ACTION_UP, 160, 200 + (fromSpan - toSpan) / 2);
    }
}
