/*
 * Starts CleanerService in response to any broadcast it receives, but only while WebClient reports
 * no network connection; while a connection is available the broadcast is ignored.
 */
package com.bradabex.viggoandroidtvlauncher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bradabex.viggoandroidtvlauncher.network.WebClient;
import com.bradabex.viggoandroidtvlauncher.service.CleanerService;

public class CleanReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (!WebClient.isNetworkConnectionAvailable(context))
            context.startService(new Intent(context, CleanerService.class));
    }

}
