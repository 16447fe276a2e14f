// Stand-in for AdWords conversion tracking's install receiver: logs the install referrer it would report.
package com.google.ads.conversiontracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallReceiver extends BroadcastReceiver {

    private static final String TAG = InstallReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "Conversion referrer: " + intent.getStringExtra("referrer"));
    }
}
