/*
 * Aligns and formats wall-clock time. One method returns today's local midnight in epoch
 * milliseconds, and the others render a time as "yyyy-MM-dd HH:mm:ss" in the default time zone.
 * Each catches every Throwable and falls back: -1 for the midnight value, and Date.toString of the
 * current moment for the formatters.
 */
package com.ke.crashly.common;

import com.ke.crashly.LJCLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class LJCTimeUtils {
    /**
     * 对齐时间到0点时间，例如currentTimeMil为2019/07/23 19:33:00，返回值为2019/07/23 00:00:00
     */
    public static long adjustCurrentTimeMillis() {
        try {
            long currentTimeMillis = System.currentTimeMillis();
            // Clear the time-of-day fields in the default time zone's calendar, so the result is
            // local midnight, with daylight saving taken into account.
            Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
            calendar.setTimeInMillis(currentTimeMillis);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTimeInMillis();
        } catch (Throwable e) {
            LJCLog.i("%s", e.toString());
            // -1 marks failure, so callers must not treat it as a real timestamp.
            return -1;
        }
    }

    public static String getCurrentTime() {
        return format2DateString(System.currentTimeMillis());
    }

    public static String format2DateString(long millSeconds) {
        try {
            // A fresh SimpleDateFormat per call avoids sharing that class, which is not
            // thread-safe, between threads; Locale.US keeps the digits ASCII.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    .format(new Date(millSeconds)).toString();
        } catch (Throwable e) {
            // The fallback shows the current time, not millSeconds.
            return new Date().toString();
        }
    }

    public static String format2DateString(Date date) {
        // Unlike the long overload, a null date yields null instead of a fallback string.
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US)
                    .format(date).toString();
        } catch (Throwable e) {
            return new Date().toString();
        }
    }
}
