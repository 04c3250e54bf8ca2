/*
 * Runs an unbound service whose creation starts a named timer thread. The timer task only logs the
 * tag, first one second after onCreate and then every five minutes, until onDestroy cancels the
 * timer.
 */
package com.bradabex.viggoandroidtvlauncher.analytics;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class GoogleHeartbeatService extends Service {
    private static final String TAG = GoogleHeartbeatService.class.getSimpleName();

    private Timer timer;

    private TimerTask hearbeatTimerTask = new TimerTask() {
        @Override
        public void run() {
            Log.d(TAG, TAG);

        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called by the system when the service is first created.  Do not call this method directly.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        timer = new Timer("GoogleHearbeat");
        // Delay 1000 ms, then one run every 300000 ms (5 minutes). Because schedule uses
        // fixed-delay timing, each interval is measured from the previous run's actual start.
        timer.schedule(hearbeatTimerTask, 1000, TimeUnit.MINUTES.toMillis(AnalyticsSettings.GOOGLE_HEARBEAT_SERVICE_PERIOD_IN_MINUTES));

        Log.d(TAG, "Service is scheduled.");


    }

    @Override
    public void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

}
