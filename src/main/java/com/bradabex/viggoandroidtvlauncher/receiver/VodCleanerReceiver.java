/*
 * Starts VodCleanService whenever any broadcast arrives; the incoming intent's action and extras
 * are neither examined nor passed on.
 */
package com.bradabex.viggoandroidtvlauncher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bradabex.viggoandroidtvlauncher.service.VodCleanService;

public class VodCleanerReceiver extends BroadcastReceiver {

    private static final String TAG = VodCleanerReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(TAG, "Intent received.");

        // Start clean data service.
        Intent cleanInstalledFiles = new Intent(context, VodCleanService.class);
        // Each broadcast issues a fresh start request; if the service is already running, it
        // receives the request through onStartCommand instead of being created again.
        context.startService(cleanInstalledFiles);
    }
}
