/*
 * Forwards each received broadcast to DataUpdateService, so the service gets the same extras that
 * the broadcast carried.
 */
package com.bradabex.viggoandroidtvlauncher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bradabex.viggoandroidtvlauncher.service.DataUpdateService;

public class DataUpdateRecevicer extends BroadcastReceiver {

    private static final String TAG = DataUpdateRecevicer.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(TAG, "Received intent.");

        // Start data update service with the received extras.
        Intent dataUpdateIntent = new Intent(context, DataUpdateService.class);
        // putExtras(Intent) copies only the received intent's extras; its action and data are not
        // carried over to the service intent.
        dataUpdateIntent.putExtras(intent);
        context.startService(dataUpdateIntent);
    }
}
