/*
 * Converts between Date values and strings using one shared SimpleDateFormat built from the
 * Settings pattern and locale, and derives timestamps from the current time: the next noon, a time
 * of day tomorrow, or now plus an hours-and-minutes offset. The two string conversion methods log
 * failures and return null or an empty string instead of throwing. The time-of-day helpers take
 * strings in HH:mm:ss form.
 */
package com.bradabex.viggoandroidtvlauncher.utilities;

import android.content.Context;
import android.util.Log;

import com.bradabex.viggoandroidtvlauncher.constants.Settings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    private final static String TAG = DateUtils.class.getSimpleName();
    /**
     * Static and shared by every method here, so all returned strings use the same pattern and
     * locale.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Settings.INSTANCE.getDEFAULT_DATE_FORMAT(), Settings.INSTANCE.getDEFAULT_LOCALE());

    private final static int HOUR_POS_IN_STRING = 0;
    private final static int MIN_POS_IN_STRING = 1;
    private final static int SEC_POS_IN_STRING = 2;

    /**
     * Returns null after logging the input when the text does not match the shared pattern or is
     * null.
     */
    public static Date getDateFromString(String date) {
        Date result = null;
        try {
            result = simpleDateFormat.parse(date);
        } catch (Exception ex) {
            Log.e(TAG, "Parsing ISO8601 datetime failed [src => " + date + "]", ex);
        }
        return result;
    }

    /**
     * Returns an empty string instead of throwing when formatting fails, for example on a null
     * date.
     */
    public static String getStringFromDate(Context context, Date date) {
        String result = "";
        try {
            result = simpleDateFormat.format(date);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return result;
    }

    /**
     * Gives the next noon after the current hour: at 14:30 the hour is 14, so the day moves
     * forward and tomorrow 12:00:00 is returned; at 09:10 today's 12:00:00 is returned, and at
     * exactly 12:00 the result is tomorrow.
     */
    public static String get24HDurationLimitationString() {
        Calendar cal = Calendar.getInstance();
        int timeOfDay = cal.get(Calendar.HOUR_OF_DAY);
        cal = Calendar.getInstance();
        if (timeOfDay >= 12) {
            cal.add(Calendar.DATE, 1);
        }
        cal.set(Calendar.HOUR_OF_DAY, 12);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        return simpleDateFormat.format(cal.getTime());
    }

    /**
     * A null date never expires; otherwise the date is expired only when strictly earlier than the
     * current moment.
     */
    public static boolean isExpired(Date expirationDate) {
        if (expirationDate == null)
            return false;
        return expirationDate.compareTo(getDateNow()) < 0;
    }

    public static String getStringDateNow() {
        Calendar cal = Calendar.getInstance();
        return simpleDateFormat.format(cal.getTime());
    }

    public static Date getDateNow() {
        Calendar cal = Calendar.getInstance();
        return cal.getTime();
    }

    /**
     * Keeps tomorrow's calendar date and copies only the hour, minute and second from the input,
     * so "08:15:00" yields tomorrow at 08:15:00.
     */
    public static String getTomorrowSpecificDate(String timeStr) {
        Calendar time = parseTime(timeStr);
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 1);
        cal.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        cal.set(Calendar.SECOND, time.get(Calendar.SECOND));
        return simpleDateFormat.format(cal.getTime());
    }

    /**
     * Splits on colons and parses the first three parts; fewer than three parts or non-numeric
     * parts throw, and getAfterSpecificDate does not catch that.
     */
    private static int[] RipTimeFromTimeString(String sTime) {
        int[] nTimes = new int[3];
        String[] sFragments = sTime.split(":");
        nTimes[HOUR_POS_IN_STRING] = Integer.parseInt(sFragments[HOUR_POS_IN_STRING]);
        nTimes[MIN_POS_IN_STRING] = Integer.parseInt(sFragments[MIN_POS_IN_STRING]);
        nTimes[SEC_POS_IN_STRING] = Integer.parseInt(sFragments[SEC_POS_IN_STRING]);
        return nTimes;
    }

    /**
     * Adds the given hours and minutes to now and formats the result.
     *
     * @param timeStr - format: HH:mm:ss
     */
    public static String getAfterSpecificDate(String timeStr) {
        // Only this exact string short-circuits; "0:0:0" still parses and yields the current time.
        if (timeStr.equals("00:00:00"))
            return "";
        int[] nTimes = RipTimeFromTimeString(timeStr);
        Calendar cal = Calendar.getInstance();
        Date now = new Date();
        cal.setTime(now);
        // The seconds part is parsed but not added: at 10:00:00, "01:30:45" gives 11:30:00 today.
        cal.add(Calendar.MINUTE, nTimes[MIN_POS_IN_STRING]);
        cal.add(Calendar.HOUR, nTimes[HOUR_POS_IN_STRING]);
        now = new Date(cal.getTimeInMillis());
        return simpleDateFormat.format(now);
    }

    /**
     * Parses with the device default locale rather than the shared formatter, logging and
     * returning null on failure; the parsed date falls on the epoch day, so callers read only its
     * time fields.
     */
    private static Calendar parseTime(String time) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm:ss");
        Date date;
        try {
            date = inputFormat.parse(time);
        } catch (Exception ex) {
            Log.e(TAG, "getTomorrowSpecificDate(" + time + "):", ex);
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }
}
