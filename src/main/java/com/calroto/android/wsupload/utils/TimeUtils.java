/*
 * Gives the current epoch time in milliseconds and formats dates in the device's default locale
 * and time zone.
 */
package com.calroto.android.wsupload.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * e.g. "2024-05-01 13:45:00".
     */
    public static String formatDate(Date date) {
        // A fresh formatter per call, as SimpleDateFormat instances are not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
    }
}
