/*
 * Hands each incoming push broadcast to GcmIntentService under a wake lock, then announces its
 * arrival with an app-wide broadcast.
 */
package com.bradabex.viggoandroidtvlauncher.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.bradabex.viggoandroidtvlauncher.constants.Settings;
import com.bradabex.viggoandroidtvlauncher.service.GcmIntentService;

public class PushyBroadcastReceiver extends WakefulBroadcastReceiver {

    private String TAG = PushyBroadcastReceiver.class.getSimpleName();

    public class PushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("message") != null) {
                intent.getStringExtra("message");
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG,"onReceive!!!!... ");
        // The received intent itself is redirected to GcmIntentService in this package, so its
        // payload reaches the service unchanged; startWakefulService keeps the device awake until
        // the service completes the wakeful intent.
        startWakefulService(
                context,
                (intent.setComponent(new ComponentName(context.getPackageName(),
                        GcmIntentService.class.getName()))));

        // This is sent as soon as the service start is requested, not after the service has
        // finished its work.
        context.sendBroadcast(new Intent(Settings.INSTANCE.getGOTPUSHNOTI()));
    }
}
