/*
 * Static helpers that format dates with Locale.US patterns and shift a date by the device zone's
 * raw offset. Null input yields null or false rather than an exception, except in
 * getDeviceTimeFormattedString, which has no null check.
 */
package com.evsara.mdt.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    public static String getDeviceTimeFormattedString(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZ",Locale.US);
        return dateFormat.format(date);
    }

    public static Date getLocalDate(Date date) {
        if (date == null) {
            return null;
        }
        TimeZone tz = TimeZone.getDefault();
        // The raw offset leaves out daylight saving, so a zone one hour ahead of UTC always adds
        // 3,600,000 ms.
        long localTimeInMillis = date.getTime() + tz.getRawOffset();

        return new Date(localTimeInMillis);


    }

    public static String getLocalDate_inFormat(Date date, String format) {
        if (date == null) { return null; }
        DateFormat dateFormat = new SimpleDateFormat(format,Locale.US);
        return dateFormat.format(date);
    }

    public static boolean isValidDate(Date date) {
        if (date == null) {
            return false;
        }

        return true;
    }
}
