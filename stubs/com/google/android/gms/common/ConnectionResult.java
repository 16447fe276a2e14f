// Stand-in for Google Play services' ConnectionResult: served releases need AndroidX, which this code doesn't use.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
