// Stand-in for the Cordova push plugin: logs the event it would hand the page.
package com.plugin.gcm;

import android.util.Log;

import org.json.JSONObject;

public class PushPlugin {

    private static final String TAG = PushPlugin.class.getSimpleName();

    public static void sendJavascript(JSONObject json) {
        Log.i(TAG, "sendJavascript: " + json);
    }
}
