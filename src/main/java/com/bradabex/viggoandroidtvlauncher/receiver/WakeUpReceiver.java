/*
 * On any broadcast, calls Bradabex.startHome with the receiving context, unless this app's own
 * process is already in the foreground.
 */
package com.bradabex.viggoandroidtvlauncher.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bradabex.viggoandroidtvlauncher.utilities.Bradabex;

public class WakeUpReceiver extends BroadcastReceiver {

    private static final String TAG = WakeUpReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("WakeUpReceiver","onReceive");

        if (!isForeground()) Bradabex.INSTANCE.startHome(context);
    }

    /**
     * getMyMemoryState fills the supplied RunningAppProcessInfo for the calling process, so only
     * IMPORTANCE_FOREGROUND counts; visible or service importance levels return false.
     */
    private boolean isForeground() {
        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(myProcess);
        return myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
