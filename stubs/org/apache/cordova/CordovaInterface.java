// Stand-in for Cordova's CordovaInterface: the served cordova-android releases don't fit this code.
package org.apache.cordova;

import android.app.Activity;

public interface CordovaInterface {

    Activity getActivity();
}
