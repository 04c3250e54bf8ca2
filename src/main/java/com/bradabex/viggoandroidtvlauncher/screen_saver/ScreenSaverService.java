/*
 * Polls for user inactivity on a background Timer and, once idle time exceeds
 * SCREEN_SAVER_TIMEOUT, sends a wake-up broadcast with SHOULD_RUN_NOW set. Each start command
 * either pauses polling or restarts it: scheduleTimer replaces the pending one-shot
 * ScreenSaverTask, and each tick that finds the user still active schedules the next tick itself.
 * The timer and task are static and shared between the main thread and the timer thread, so every
 * replacement happens under the class lock.
 */
package com.bradabex.viggoandroidtvlauncher.screen_saver;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication;
import com.bradabex.viggoandroidtvlauncher.constants.Settings;

import java.util.Timer;
import java.util.TimerTask;

public class ScreenSaverService extends Service {

    private static final String TAG = ScreenSaverService.class.getSimpleName();

    // ================================================================================
    // Properties
    // ================================================================================

    private static Timer timer;
    /**
     * Non-null after onCreate; the task created there has never been scheduled, so the first
     * cancel() in scheduleTimer has something to act on.
     */
    private static ScreenSaverTask timerTask;

    // ================================================================================
    // Overrides
    // ================================================================================

    @Override
    public void onCreate() {
        super.onCreate();
        timer = new Timer("ScreenSaver");
        timerTask = new ScreenSaverTask();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A service restarted by the system can receive a null intent; in that case nothing is
        // scheduled.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        Bundle extras = intent.getExtras();

        // getBoolean returns false for an absent key, so only an explicit true pause extra stops
        // polling; the timer itself stays alive for the next start command.
        if (extras != null && !extras.isEmpty() && extras.getBoolean(Settings.INSTANCE.getSCREEN_SAVER_EXTRA_KEY_PAUSE())) {
            Log.d(TAG, "Screen saver service is paused.");
            synchronized (ScreenSaverService.class) {
                timerTask.cancel();
            }

            return super.onStartCommand(intent, flags, startId);
        }

        scheduleTimer();

        return super.onStartCommand(intent, flags, startId);
    }

    // ================================================================================
    // Callbacks
    // ================================================================================

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // ================================================================================
    // Private methods
    // ================================================================================

    /**
     * Cancel the old task and schedule a new one.
     */
    private void scheduleTimer() {
        synchronized (ScreenSaverService.class) {
            // A TimerTask cannot be scheduled twice, so the old one is cancelled and a new
            // instance is queued to run once after SCREEN_SAVER_SERVICE_TICK milliseconds.
            timerTask.cancel();
            timerTask = new ScreenSaverTask();
            timer.schedule(timerTask, Settings.INSTANCE.getSCREEN_SAVER_SERVICE_TICK());
        }
    }

    // ================================================================================
    // Class definition
    // ================================================================================

    /**
     * Calculates the time span between the last user interaction and the current system time,
     * if the span is longer then the screen timeout settings initiates the "Sleep" process.
     */
    private class ScreenSaverTask extends TimerTask {

        @Override
        public void run() {

            Log.d(TAG, "Screen Saver Service tick.");

            long lastAction = ((TViiiiApplication) getApplicationContext()).getLastUserAction();
            long timeNow = System.currentTimeMillis();

            // For example, a last action at 100,000 ms and a current time of 190,000 ms give
            // 90,000 ms of idle time, which is compared strictly against the timeout.
            long timePassed = timeNow - lastAction;

            Log.d(TAG, "Time passed : " + timePassed);

            if (timePassed > Settings.INSTANCE.getSCREEN_SAVER_TIMEOUT()) {

                Log.d(TAG, "Sleep time.");
                Intent wakeIntent = new Intent("app.network_watchdog.tviiii.WATCHDOG_WAKE_UP");
                wakeIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                wakeIntent.putExtra("SHOULD_RUN_NOW", true);
                sendBroadcast(wakeIntent);
                Log.d(TAG, "Sent intent to watchdog");
            } else {
                Log.d(TAG, "To early to sleep.");
                // Only this branch reschedules; after the broadcast no further tick runs until a
                // new start command calls scheduleTimer.
                scheduleTimer();
            }
        }
    }
}
