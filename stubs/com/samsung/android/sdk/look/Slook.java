// Stand-in for the Samsung edge-screen SDK (a device): Samsung devices only, edge screen where the device declares it.
package com.samsung.android.sdk.look;

import android.content.Context;
import android.os.Build;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Slook {

    public static final int COCKTAIL_PANEL = 6;
    public static final String FEATURE_COCKTAIL_PANEL = "com.sec.feature.cocktailpanel";

    private Context context;

    public void initialize(Context context) throws SsdkUnsupportedException {
        if (!"samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            throw new SsdkUnsupportedException(Build.MANUFACTURER + " is not supported");
        }
        this.context = context;
    }

    public boolean isFeatureEnabled(int type) {
        return type == COCKTAIL_PANEL && context != null
                && context.getPackageManager().hasSystemFeature(FEATURE_COCKTAIL_PANEL);
    }
}
