/*
 * Starts MainActivity under Robolectric with native graphics and prints what the screen holds. It
 * then draws the whole decor view into a bitmap and writes it as a PNG. Next it reports the main
 * page finished, runs 2 s of main-looper time and prints again. It asserts nothing: its results
 * are the console lines and the image file.
 */
package ch.blick.shared;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import ch.blick.shared.widget.BlickDrawerLayout;

/**
 * Starts MainActivity as Android would, prints what the screen holds and writes target/MainActivity.png.
 * Run alone: mvn test -Dtest=StartMainActivity
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMainActivity {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        print("Started", activity);

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size after setup, and ARGB_8888 keeps the alpha
        // channel. Native graphics mode is what makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/MainActivity.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());

        WebView main = (WebView) activity.findViewById(R.id.mainWebView);
        // Robolectric's web view records loadUrl calls but loads nothing itself. The last recorded
        // URL is therefore reported finished by hand, as a real page load would do.
        shadowOf(main).getWebViewClient().onPageFinished(main, shadowOf(main).getLastLoadedUrl());
        // The 2 s of main-looper time match the setup of the pull-to-refresh tests, so any delayed
        // start-up work has run before the second print.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        print("Main page finished", activity);
    }

    private static void print(String title, MainActivity activity) {
        WebView main = (WebView) activity.findViewById(R.id.mainWebView);
        BlickDrawerLayout drawer = (BlickDrawerLayout) activity.findViewById(R.id.drawer_layout);
        System.out.println("== " + title);
        System.out.println("main view url:   " + shadowOf(main).getLastLoadedUrl());
        // drawerWebView is read directly as a field of BlickDrawerLayout.
        System.out.println("drawer view url: " + shadowOf(drawer.drawerWebView).getLastLoadedUrl());
        System.out.println("splash shown:    " + activity.findViewById(R.id.splashView).isShown());
        System.out.println("main view shown: " + main.isShown());
        // Any lock mode other than 0, which is DrawerLayout's unlocked mode, is printed as locked.
        System.out.println("drawer open:     " + drawer.isMenuShown() + ", locked: " + (drawer.getDrawerLockMode(activity.findViewById(R.id.menu_drawer_layout)) != 0));
        System.out.println("action bar shown: " + activity.getSupportActionBar().isShowing());
    }
}
