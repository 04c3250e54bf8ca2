/*
 * Runs a Handler loop on the main looper that fires about once a minute, starting two minutes
 * after onCreate. In the minute windows 03:00–03:01 and 12:00–12:01 local time it kills DVB
 * through FileSystem. In the 03:00 window it also reboots the box, but only when this service
 * instance has existed at least timeToReboot ms and the device isn't one of three excluded kinds.
 * onStartCommand re-posts the loop only if the last post failed, and onDestroy removes the pending
 * callback.
 */
package com.bradabex.viggoandroidtvlauncher.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.bradabex.viggoandroidtvlauncher.legacy.FileSystem;

import java.util.Calendar;

public class GCMheartBeatService extends Service {

    private static final String TAG = "LauncherRebootService";
    /**
     * Holds the result of the last postDelayed, which reports whether the runnable was queued.
     */
    boolean isHandlerScheduled=false;
    /**
     * Minimum age of this service instance, in ms, measured from startTime, before the 03:00
     * reboot may run.
     */
    long timeToReboot =344700000;
    /**
     * Set when the instance is constructed, so a recreated service starts its uptime count again.
     */
    long startTime = System.currentTimeMillis();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate()");
        timerHandler = new Handler();
        // heart beat will be scheduled after 2 mins, after service creation
        isHandlerScheduled=timerHandler.postDelayed(handlerRunnable, 2 * 60 * 1000);
        super.onCreate();
    }

    /*
    This runnable is setted to run each 1 min
     */
    Handler timerHandler;
    private Runnable handlerRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, " handlerRunnable handlerRunnable");
            sendHearetBeat();
            // reschedule the next heart beat in 1 min
            isHandlerScheduled=timerHandler.postDelayed(handlerRunnable ,  60 * 1000);

        }
    };

    private void sendHearetBeat() {
        Log.d(TAG, "sendHearetBeat before sending broadcasts");

        Calendar fromDate = Calendar.getInstance();
        int hour =fromDate.get(Calendar.HOUR_OF_DAY);
        int min = fromDate.get(Calendar.MINUTE);
        Log.d(TAG, "Hour is " +  String.valueOf(hour) +":"+  String.valueOf(min));
        // Minutes 0 and 1 both qualify, and the loop fires about every 60 s, so each window
        // usually triggers once or twice, and killDVB may run twice.
        if(((hour == 3) && (min<=1)) || ((hour == 12) && (min<=1))  ) {
            FileSystem.killDVB(this);
            Log.d(TAG, "Hour is (hour==3 && min<=1) || (hour==12 && min<=1), Killing DVB ");

            if ((hour == 3) && (min<=2)) {
                long actualTime = System.currentTimeMillis();

                // startTime + timeToReboot <= now means the service instance has been alive long
                // enough; the three FileSystem checks exclude those device kinds.
                if(((startTime + timeToReboot) <= actualTime)  && (!FileSystem.isHub()) && (!FileSystem.is390()) && (!FileSystem.isDV8219())) {
                    Log.d(TAG, "Hour is (hour==3 && min<=1) , Doing reboot box");
                    FileSystem.bootBox(getApplicationContext(), false);

                }
            }
        }


    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand() send heartBeat");
        // Re-posts with a 1 s delay only when the previous postDelayed reported failure. A new
        // Handler replaces the old one, which may still hold a queued callback.
        if (!isHandlerScheduled) {
            timerHandler = new Handler();
            Log.d(TAG, " isHandlerScheduled is false trying to reschedule");
            isHandlerScheduled = timerHandler.postDelayed(handlerRunnable,  1000);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Removing the callback stops the self-rescheduling runnable; nulling the handler lets a
        // later onStartCommand check see that no loop is running.
        if (timerHandler != null) {
            timerHandler.removeCallbacks(handlerRunnable);
            timerHandler = null;
        }

        stopSelf();
    }
}
