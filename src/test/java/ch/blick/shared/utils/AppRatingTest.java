/*
 * Drives AppRating's rating dialog through MainActivity launches, writing the install date and the
 * number of past launches into the "AppRating" preferences before each launch. The tests show that
 * the dialog opens 4 to 5 s after a launch, and only when at least 5 days have passed and the
 * launch is the tenth or later. Rating or declining stops the dialog for good. "Later" and both
 * back keys instead remove the date and the count, so both start anew.
 */
package ch.blick.shared.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ch.blick.shared.MainActivity;
import ch.blick.shared.R;

@RunWith(RobolectricTestRunner.class)
public class AppRatingTest {

    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private ActivityController<MainActivity> controller;
    private SharedPreferences prefs;

    /** AppRating keeps the dialog it built with its first activity for the process: no test takes another's. */
    @Before
    @After
    public void forgetTheDialog() throws Exception {
        // Reflection reaches AppRating's private static field; set takes a null receiver because
        // the field is static.
        Field dialog = AppRating.class.getDeclaredField("dialog");
        dialog.setAccessible(true);
        dialog.set(null, null);
    }

    @Before
    public void installPlayServices() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // With Play services installed, start-up shows no error dialog that would otherwise become
        // ShadowDialog's latest dialog.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AppRating", 0);
    }

    /** Writes the install date and the launches so far, counts one more launch by a resume and waits 5 s. */
    private boolean launchShowsDialog(int daysAgo, int launches) {
        // daysAgo * DAY is computed in long, so large day counts do not overflow. For example, 5
        // days back is 432,000,000 ms before now.
        prefs.edit().putLong("apprating_install_date", new Date().getTime() - daysAgo * DAY)
                .putInt("apprating_launch_times", launches).commit();
        // The first call sets the activity up. Later calls pause and resume the same activity, and
        // each resume counts as one more launch.
        if (controller == null) {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
        } else {
            controller.pause().resume();
        }
        // At 4 s the dialog is not open yet, and by 5 s it must be, so its delay lies between the
        // two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(AppRating.isActive());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return AppRating.isActive();
    }

    private void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Every button closes the dialog before the test goes on.
        assertFalse(AppRating.isActive());
    }

    private void assertCountsStartAnew() {
        assertFalse(prefs.contains("apprating_install_date"));
        assertFalse(prefs.contains("apprating_launch_times"));
    }

    @Test
    public void tenthLaunchFiveDaysAfterInstallShowsTheDialogAndRateOpensTheStoreForGood() {
        // Nine earlier launches plus this one make the tenth, with the install date 5 days back.
        assertTrue(launchShowsDialog(5, 9));
        click(AlertDialog.BUTTON_POSITIVE);
        MainActivity activity = controller.get();
        assertEquals("market://details?id=" + activity.getString(R.string.rating_id),
                shadowOf(activity).getNextStartedActivity().getDataString());
        // Once the user has rated, even 30 days and 50 launches show nothing, and the stored count
        // stays at 50, so this launch is no longer counted.
        assertFalse(launchShowsDialog(30, 50));
        assertEquals(50, prefs.getInt("apprating_launch_times", 0));
    }

    @Test
    public void rateWithoutAStoreAppOpensTheStoreWebPage() {
        String page = "http://play.google.com/store/apps/details?id=" + RuntimeEnvironment.getApplication().getString(R.string.rating_id);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(page));
        // Only the web page intent resolves, and checkActivities(true) makes starting an
        // unresolved intent fail. The market intent therefore cannot start, and the web page is
        // opened instead.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(launchShowsDialog(5, 9));
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(page, shadowOf(controller.get()).getNextStartedActivity().getDataString());
        // Rating through the web page also sets the opt-out flag.
        assertTrue(prefs.getBoolean("apprating_opt_out", false));
    }

    @Test
    public void laterAndTheBackKeyStartBothCountsAnew() {
        assertTrue(launchShowsDialog(5, 9));
        click(AlertDialog.BUTTON_NEUTRAL);
        assertCountsStartAnew();

        assertTrue(launchShowsDialog(5, 9));
        // Back on the dialog itself has the same effect as "Later".
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppRating.isActive());
        assertCountsStartAnew();

        assertTrue(launchShowsDialog(5, 9));
        MainActivity activity = controller.get();
        // The back key sent to the activity closes the open dialog as well.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(AppRating.isActive());
        assertCountsStartAnew();
    }

    @Test
    public void aDialogDueAgainAfterItsActivityFinishedIsBuiltForTheNewActivity() {
        assertTrue(launchShowsDialog(5, 9));
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        click(AlertDialog.BUTTON_NEUTRAL);
        // Destroying the activity and clearing the controller makes the next call build a new
        // MainActivity, which must then get a new dialog instead of the old one.
        controller.pause().stop().destroy();
        controller = null;
        assertTrue(launchShowsDialog(5, 9));
        assertNotSame(first, ShadowDialog.getLatestDialog());
    }

    @Test
    public void fewerDaysFewerLaunchesOrNoShowNothing() {
        // 4 days is too early even at launch 21, and the ninth launch is too soon even after 30
        // days. A "no" then stops the dialog for good.
        assertFalse(launchShowsDialog(4, 20));
        assertFalse(launchShowsDialog(30, 8));
        assertTrue(launchShowsDialog(5, 9));
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(launchShowsDialog(30, 50));
    }
}
