/*
 * Wraps android.util.Log so each level prints to logcat only while CommonSdk.isDebug returns true.
 * Before CommonSdk.init sets a dependency, isDebug is false and nothing prints. Messages pass
 * through String.valueOf, so a null msg is logged as the text "null".
 */
package com.cydetec.common.utils.base;

import android.util.Log;

import com.cydetec.common.utils.CommonSdk;

/**
 * Logcat output of the common SDKs. Lines print only in debug builds (CommonSdk's dependency);
 * the *ForceLog methods always print.
 */
public final class LogUtil {

    private LogUtil() {
    }

    /**
     * Evaluated on every call, not cached, so a dependency set after start takes effect at once.
     */
    private static boolean enabled() {
        return CommonSdk.isDebug();
    }

    /**
     * Each level has a plain form and a form that also logs tr's stack trace.
     */
    public static void v(String tag, String msg) {
        if (enabled()) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (enabled()) {
            Log.v(tag, String.valueOf(msg), tr);
        }
    }

    public static void d(String tag, String msg) {
        if (enabled()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (enabled()) {
            Log.d(tag, String.valueOf(msg), tr);
        }
    }

    public static void i(String tag, String msg) {
        if (enabled()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (enabled()) {
            Log.i(tag, String.valueOf(msg), tr);
        }
    }

    public static void w(String tag, String msg) {
        if (enabled()) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (enabled()) {
            Log.w(tag, String.valueOf(msg), tr);
        }
    }

    public static void e(String tag, String msg) {
        if (enabled()) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (enabled()) {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }

    /**
     * These skip enabled(), so they print in release builds as well.
     */
    public static void dForceLog(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void wForceLog(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
