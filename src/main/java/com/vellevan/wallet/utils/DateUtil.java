package com.vellevan.wallet.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times given in milliseconds since the epoch, in the device's time zone.
 */
public class DateUtil {

    /**
     * Full date and time, e.g. 2000-01-31 08:05:09.
     */
    public static String FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String formatDate(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * "HH:mm" for a time of today, "MM-dd" for any other day.
     */
    public static String formatDateWithToday(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        boolean today = now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
        return formatDate(today ? "HH:mm" : "MM-dd", millis);
    }
}
