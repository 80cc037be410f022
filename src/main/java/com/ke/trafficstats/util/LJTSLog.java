/*
 * Wraps android.util.Log under one tag. i and w check LJTrafficStats.getDebugMode on every call,
 * while the release_ methods print unconditionally, and all of them build their text through
 * format.
 */
package com.ke.trafficstats.util;

import android.util.Log;

import com.ke.trafficstats.LJTrafficStats;
import com.ke.trafficstats.bean.LJTSHttpBean;
import com.cydetec.ljlog.protocol.KeLog;

import java.util.Locale;

/**
 * Logging of the traffic stats SDK: i/w print in debug mode only, release_* always.
 * netLog2FileForLJTSHttpBean writes a recorded call to the KeLog file log, where log salvage
 * picks it up.
 */
public final class LJTSLog {

    public static final String TAG = "LJTrafficStats";

    private LJTSLog() {
    }

    /**
     * With no args the text is used as is, so a message holding '%' is not parsed as a pattern.
     * For example, format("rows:%d", 3) gives "rows:3". A bad pattern or argument falls back to
     * the raw text instead of throwing, and a null format becomes "null".
     */
    private static String format(String format, Object... args) {
        if (args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            return String.format(Locale.US, format, args);
        } catch (Exception e) {
            return String.valueOf(format);
        }
    }

    public static void i(String format, Object... args) {
        if (LJTrafficStats.getDebugMode()) {
            Log.i(TAG, format(format, args));
        }
    }

    public static void w(String format, Object... args) {
        if (LJTrafficStats.getDebugMode()) {
            Log.w(TAG, format(format, args));
        }
    }

    public static void release_i(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public static void release_w(String format, Object... args) {
        Log.w(TAG, format(format, args));
    }

    public static void release_e(String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    public static void netLog2FileForLJTSHttpBean(LJTSHttpBean httpBean) {
        if (httpBean == null) {
            return;
        }
        // Writes httpBean.toString() to the file log; the two numbers are passed to KeLog.release
        // as given.
        KeLog.release(1, 3, "netLog", httpBean.toString());
    }
}
