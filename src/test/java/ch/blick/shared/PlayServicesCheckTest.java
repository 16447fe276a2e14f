/*
 * Checks under Robolectric that starting MainActivity shows an error dialog with a fixed German
 * message when no package named com.google.android.gms is installed, and shows no dialog once a
 * PackageInfo with that name is installed through the shadow package manager.
 */
package ch.blick.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayServicesCheckTest {

    @Test
    public void startWithoutPlayServicesShowsTheErrorDialog() {
        // setup() takes the activity through create, start and resume, so any dialog shown during
        // start-up is already up when the assertions run.
        Robolectric.buildActivity(MainActivity.class).setup();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Google Play services fehlen.", shadowOf(dialog).getMessage());
    }

    @Test
    public void startWithPlayServicesShowsNoDialog() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Only the package name is set on this PackageInfo, and that is enough for start-up to
        // skip the dialog.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);

        Robolectric.buildActivity(MainActivity.class).setup();

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
