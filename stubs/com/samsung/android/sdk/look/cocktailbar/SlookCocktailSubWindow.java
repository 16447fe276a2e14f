// Stand-in for the Samsung edge-screen SDK's sub window: the edge layout joins the activity's window at its edge.
package com.samsung.android.sdk.look.cocktailbar;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlookCocktailSubWindow {

    public static void setSubContentView(Activity activity, int layoutResId) {
        View view = activity.getLayoutInflater().inflate(layoutResId, null);
        activity.addContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
    }
}
