package ch.blick.shared;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * Base Class to collect reporting data for app. (Google Analytics per app)
 */
public abstract class AnalyticsApp extends Application {

	/**
	 * Each app subclass supplies the Tracker used for its analytics reporting.
	 */
	public abstract Tracker getDefaultTracker();
}
