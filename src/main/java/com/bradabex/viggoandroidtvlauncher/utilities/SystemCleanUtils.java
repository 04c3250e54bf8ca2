/*
 * Derives noon-based times for a scheduled clean: startScheduledCleanOperation logs the stored
 * last midday check and computes the noon that follows the most recent one.
 */
package com.bradabex.viggoandroidtvlauncher.utilities;

import android.app.AlarmManager;
import android.content.Context;
import android.util.Log;

import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;

import java.util.Calendar;
import java.util.Date;

public class SystemCleanUtils {

    private static final String TAG = SystemCleanUtils.class.getSimpleName();

    private static final String INTENT_EXTA_KEY_ALARM_ID = "alarmId";
    private static final int INTENT_REQUEST_CODE = 2988;


    public static void startScheduledCleanOperation(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        long lastNoonFlagDate = Preferences.INSTANCE.getMiddayFlagCheckedDate(context);
        Log.d(TAG, "Last midday check was at " + new Date(lastNoonFlagDate));
        long lastCheckedDate = getLastNoon();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(lastCheckedDate);
        // One day after the most recent noon is the next noon: at 15:00 this is tomorrow's noon,
        // at 09:30 today's.
        calendar.add(Calendar.DATE, 1);

        long nextNoon = calendar.getTimeInMillis();
    }

    /**
     * Returns the most recent noon that has begun, set to 12:00:00.001 local time; before 12:00 it
     * steps back one day, so at 09:30 it gives yesterday's noon and at 15:00 today's.
     */
    private static long getLastNoon() {
        Calendar calendar = Calendar.getInstance();
        boolean isBeforeNoon = calendar.get(Calendar.HOUR_OF_DAY) < 12;
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 1);

        if (isBeforeNoon) {
            // Its been not on noon. we need to go one day back.
            calendar.add(Calendar.DATE, -1);
        }
        return calendar.getTimeInMillis();
    }
}
