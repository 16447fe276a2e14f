/*
 * Holds app-wide constants and build-mode flags. The mode starts as UNKNOWN and is resolved once
 * by setConfigurationProfile from the build-type string resource, which also recomputes the
 * derived flags. Until that call, all four mode booleans are false and VIEW_SERVER_ON is true.
 */
package ch.blick.shared;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import ch.blick.shared.enums.BuildType;
import ch.blick.shared.utils.URLConstants;

import java.util.Locale;

public class Config {

	private static final String TAG = Config.class.getSimpleName();

	public static enum ConfigMode {
		UNKNOWN, TEST, DEBUG, SERVER, RELEASE
	};

	public static final String USERAGENT_PREFIX = "webview-android-";

	public static final int APP_RATING_INITIAL_MAX_LAUNCH_TIMES = 10;
	public static final long APP_RATING_INSTALL_DAYS = 5;
	public static final long APP_RATING_REMINDER_DAYS = 5;
	public static final boolean REMOTE_HOST_ENABLED = false;
	public static final String LOCAL_HOST = "localhost:9000";

	public static boolean HARDWARE_ACCELERATION_DISABLED = false;

	public static ConfigMode MODE = ConfigMode.UNKNOWN;
	/**
	 * Computed at class load while MODE is still UNKNOWN, so these stay false until
	 * setConfigurationProfile recomputes them.
	 */
	public static boolean SERVER = MODE == ConfigMode.SERVER;
	public static boolean TEST = MODE == ConfigMode.TEST;
	public static boolean DEBUG = MODE == ConfigMode.DEBUG;
	public static boolean RELEASE = MODE == ConfigMode.RELEASE;

	public static boolean VIEW_SERVER_ON = MODE != ConfigMode.RELEASE;

	// user agent name
	public static final String USER_AGENT_NAME = USERAGENT_PREFIX + android.os.Build.VERSION.RELEASE.replace(".", "-"); // ex: webview-android-6-0

	public static void setConfigurationProfile(Context ctx) {
		// Cleared on every call, even later ones that skip mode resolution.
		URLConstants.MAIN_ROOT = null;
		// if unknown config mode
		if (MODE == ConfigMode.UNKNOWN) {
			String buildType = ctx.getString(R.string.blickBuildType);

			// mode by manifest string
			BuildType type = BuildType.create(buildType.toLowerCase(Locale.getDefault()));

			// Any build type other than DEBUG, SERVER or RELEASE falls back to TEST.
			switch (type) {
			case DEBUG:
				MODE = ConfigMode.DEBUG;
				break;

			case SERVER:
				MODE = ConfigMode.SERVER;
				break;

			case RELEASE:
				MODE = ConfigMode.RELEASE;
				break;

			default:
				MODE = ConfigMode.TEST;
				break;

			}

			// Recomputed here because the static initialisers ran before MODE was resolved.
			SERVER = MODE == ConfigMode.SERVER;
			TEST = MODE == ConfigMode.TEST;
			DEBUG = MODE == ConfigMode.DEBUG;
			RELEASE = MODE == ConfigMode.RELEASE;

			VIEW_SERVER_ON = MODE != ConfigMode.RELEASE;
			Log.i(TAG, "BlickBuildType is... " + buildType);
			Log.i(TAG, "BlickBuildType  type is... " + type.name());
		}
	}
}
