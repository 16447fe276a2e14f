/*
 * Checks how Config turns the blickBuildType string resource into a mode and its flags, and which
 * URLs URLConstants builds in each mode. Each case swaps in a context whose resources answer only
 * that one string, resets the mode to UNKNOWN and calls setConfigurationProfile. The @After step
 * clears the static mode and MAIN_ROOT so later tests start fresh.
 */
package ch.blick.shared;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ch.blick.shared.Config.ConfigMode;
import ch.blick.shared.utils.URLConstants;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void resetMode() {
        Config.MODE = ConfigMode.UNKNOWN;
        URLConstants.MAIN_ROOT = null;
    }

    private void configure(final String buildType) {
        final Resources real = app.getResources();
        // Only getString is overridden, and only for R.string.blickBuildType; every other lookup
        // goes to the real resources.
        final Resources resources = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.blickBuildType ? buildType : real.getString(id);
            }
        };
        // The mode is picked only while it is UNKNOWN, so it is reset before each profile call.
        Config.MODE = ConfigMode.UNKNOWN;
        Config.setConfigurationProfile(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        });
    }

    private void assertMode(String buildType, ConfigMode mode) {
        configure(buildType);
        assertEquals(mode, Config.MODE);
        assertEquals(mode == ConfigMode.DEBUG, Config.DEBUG);
        assertEquals(mode == ConfigMode.SERVER, Config.SERVER);
        assertEquals(mode == ConfigMode.RELEASE, Config.RELEASE);
        assertEquals(mode == ConfigMode.TEST, Config.TEST);
        // The view server flag is on in every mode except RELEASE.
        assertEquals(mode != ConfigMode.RELEASE, Config.VIEW_SERVER_ON);
    }

    @Test
    public void buildTypePicksModeAndFlagsOnlyWhileUnknown() {
        // The capitalised Debug still maps to DEBUG, and an unrecognised value such as anything
        // falls back to TEST.
        assertMode("Debug", ConfigMode.DEBUG);
        assertMode("server", ConfigMode.SERVER);
        assertMode("anything", ConfigMode.TEST);
        assertMode("release", ConfigMode.RELEASE);
        // A second call without a reset keeps RELEASE, because the mode is already known.
        Config.setConfigurationProfile(app);
        assertEquals(ConfigMode.RELEASE, Config.MODE);
    }

    @Test
    public void urlsUseTheBundledAssetsOutsideServerModeAndTheLocalHostInIt() {
        configure("release");
        assertEquals("file:///android_asset/www/index.html", URLConstants.getMainViewUrl(app));
        // In SERVER mode the drawer URL points at the local host on port 9000 instead of the
        // bundled asset file.
        configure("server");
        assertEquals("http://localhost:9000/index.html#/sidebar/menu", URLConstants.getDrawerUrl(app));
    }
}
