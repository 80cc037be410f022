/*
 * Logs under one tag and offers small string, collection, hash and day-boundary helpers. The i and
 * w variants print only while sOpenLog is set through setOpenLog; release_e prints every time.
 */
package com.ke.httpserver;

import android.util.Log;

import com.cydetec.common.utils.base.HashUtil;

import java.util.Calendar;
import java.util.Collection;
import java.util.Locale;

/**
 * Logging and small helpers of the APM upload SDK. i/w print only while logging is open
 * (debug environment, LJQUploadUtils.init); release_e always prints.
 */
public final class LJQTools {

    public static final String TAG = "LJQ";

    /**
     * Volatile so a switch made on one thread is seen at once by threads that are logging.
     */
    private static volatile boolean sOpenLog;

    private LJQTools() {
    }

    public static void setOpenLog(boolean openLog) {
        sOpenLog = openLog;
    }

    public static boolean isOpenLog() {
        return sOpenLog;
    }

    /**
     * Formatting is skipped when no args are given, so a message with a literal % and no args is
     * printed unchanged.
     */
    private static String format(String format, Object... args) {
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            // Locale.US keeps numbers formatted the same whatever the device locale.
            return String.format(Locale.US, format, args);
        } catch (Exception e) {
            // A mismatch between the format and its args falls back to the raw format string
            // instead of throwing from a log call.
            return format;
        }
    }

    public static void i(String msg) {
        if (sOpenLog) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void i(String format, Object... args) {
        if (sOpenLog) {
            Log.i(TAG, format(format, args));
        }
    }

    public static void w(String msg) {
        if (sOpenLog) {
            Log.w(TAG, String.valueOf(msg));
        }
    }

    public static void w(String format, Object... args) {
        if (sOpenLog) {
            Log.w(TAG, format(format, args));
        }
    }

    public static void release_e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static String md5(String str) {
        return HashUtil.md5(str);
    }

    /**
     * @return 00:00 of today, epoch ms
     */
    public static long getStartTimeOfToday() {
        // Uses the default time zone and the current date, with the time fields cleared to
        // midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * @return 00:00 of tomorrow, epoch ms
     */
    public static long getEndTimeOfToday() {
        // Start of today plus 24 × 60 × 60 × 1000 = 86,400,000 ms.
        return getStartTimeOfToday() + 24L * 60 * 60 * 1000;
    }
}
