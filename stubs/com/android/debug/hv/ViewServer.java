// Stand-in for the hierarchy viewer's ViewServer, a debug server for a desktop tool: keeps the windows only.
package com.android.debug.hv;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ViewServer {

    private static ViewServer instance;

    private final List<Activity> windows = new ArrayList<Activity>();
    private Activity focusedWindow;

    /**
     * Ignores the context and starts no server, unlike the real one, which listens for debuggable
     * apps.
     */
    public static synchronized ViewServer get(Context context) {
        if (instance == null) {
            instance = new ViewServer();
        }
        return instance;
    }

    public void addWindow(Activity activity) {
        windows.add(activity);
    }

    public void removeWindow(Activity activity) {
        windows.remove(activity);
        if (focusedWindow == activity) {
            focusedWindow = null;
        }
    }

    public void setFocusedWindow(Activity activity) {
        focusedWindow = activity;
    }

    public boolean hasWindow(Activity activity) {
        return windows.contains(activity);
    }
}
