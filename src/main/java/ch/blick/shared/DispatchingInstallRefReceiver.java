package ch.blick.shared;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.ads.conversiontracking.InstallReceiver;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

/**
 * Install referrer receiver that dispatches to Google Analytics and AdWords conversion tracking.
 */
public class DispatchingInstallRefReceiver extends BroadcastReceiver {

	private static final String TAG = DispatchingInstallRefReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v(TAG, "Install ref recieved");
		// Log rejects null messages, so absent values are logged as "null"
		Log.v(TAG, String.valueOf(intent.getAction()));
		Log.v(TAG, String.valueOf(intent.getDataString()));

		// Intent.toString never returns null, so no String.valueOf is needed here.
		Log.v(TAG, intent.toString());

		Log.v(TAG, String.valueOf(intent.getStringExtra("referrer")));

		// forward values to the google tracking
		new CampaignTrackingReceiver().onReceive(context, intent);

		// pass the intent on to AdWords conversion tracking
		new InstallReceiver().onReceive(context, intent);
	}
}
