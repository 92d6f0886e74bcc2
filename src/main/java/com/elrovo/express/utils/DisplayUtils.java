package com.elrovo.express.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times for display, in the device's time zone.
 */
public class DisplayUtils {
    static final String FULL_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * A new formatter per call, so it is safe from any thread.
     */
    public static String getFullTimeDesc(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    public static String getFullTimeDesc(long time) {
        return getFullTimeDesc(time, FULL_TIME_PATTERN);
    }

    /**
     * Today's local midnight in milliseconds.
     */
    public static long getTodayZero() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
