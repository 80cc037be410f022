package com.ke.crashly.common;

import com.ke.crashly.LJCLog;

import java.text.SimpleDateFormat;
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
            // Shift into local time by the raw offset (which excludes daylight saving), floor to
            // whole days of 86,400,000 ms, then shift back. With UTC+8 and now = 100,000,000:
            // 128,800,000 floors to 86,400,000, and minus 28,800,000 gives 57,600,000, which is
            // local midnight.
            long tempTimeMillis = (currentTimeMillis + TimeZone.getDefault().getRawOffset())/(1000 * 60 * 60 * 24) * (1000 * 60 * 60 * 24);
            return tempTimeMillis - TimeZone.getDefault().getRawOffset();
        } catch (Throwable e) {
            LJCLog.i("%s", e.toString());
            return -1;
        }
    }

    public static String getCurrentTime() {
        return format2DateString(System.currentTimeMillis());
    }

    public static String format2DateString(long millSeconds) {
        try {
            // A new formatter is built per call because SimpleDateFormat is not thread-safe. The
            // output uses the default time zone.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    .format(new Date(millSeconds)).toString();
        } catch (Throwable e) {
            // On failure this returns the current time, not the given one.
            return new Date().toString();
        }
    }

    public static String format2DateString(Date date) {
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
