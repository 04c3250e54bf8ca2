/*
 * Stands in for ViewServer, the view-hierarchy debug server that apps copy into their sources for
 * desktop hierarchy viewers (not served as a library). Activities register their windows with it;
 * here it only keeps that registry and opens no socket.
 */
package com.bradabex.viggoandroidtvlauncher.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

public class ViewServer {

    private static ViewServer server;

    private final Map<View, String> windows = new LinkedHashMap<>();
    private View focusedWindow;

    public static synchronized ViewServer get(Context context) {
        if (server == null) {
            server = new ViewServer();
        }
        return server;
    }

    public synchronized void addWindow(Activity activity) {
        windows.put(activity.getWindow().getDecorView(), String.valueOf(activity.getTitle()));
    }

    public synchronized void removeWindow(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        windows.remove(decorView);
        if (focusedWindow == decorView) {
            focusedWindow = null;
        }
    }

    public synchronized void setFocusedWindow(Activity activity) {
        focusedWindow = activity.getWindow().getDecorView();
    }
}
