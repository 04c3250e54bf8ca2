/*
 * Formats and compares times as strings in the default locale's date-time format, so a stored date
 * has to use that same format to parse back.
 */
package com.example.hotopentv.core;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * Contains utilities to handle dates
 */
public class DateUtils2 {

    static String currentDateTime(){
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        return dateFormat.format(Calendar.getInstance().getTime());
    }

    public static String dateTimeAfterHours(int hours){
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, hours); //hours after current date&time
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Reports expired when endDate is not strictly later than startDate, and also when either
     * string fails to parse.
     */
    static boolean isExpired(String startDate, String endDate){
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        try {
            Date startDateTime = dateFormat.parse(startDate);
            Date endDateTime = dateFormat.parse(endDate);
            if (endDateTime != null) return !endDateTime.after(startDateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return true;
    }
}
