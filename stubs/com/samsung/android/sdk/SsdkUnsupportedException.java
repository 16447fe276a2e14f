// Stand-in for the Samsung SDK's exception for devices the SDK doesn't support.
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {

    public SsdkUnsupportedException(String message) {
        super(message);
    }
}
