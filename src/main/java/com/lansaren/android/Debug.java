package com.lansaren.android;

import android.util.Log;

import com.lansaren.android.base.RsBase;
import com.lansaren.android.log.RsLog;

/**
 * Debug switches and exception reporting.
 */
public class Debug {

    /**
     * False until RsBase is initialised.
     */
    public static boolean isDebug() {
        return RsBase.INSTANCE.getInitialized() && RsBase.INSTANCE.isDebug();
    }

    public static boolean isDebugMode() {
        return isDebug();
    }

    /**
     * Mock device data: no mock source is built in, so this is always off.
     */
    public static boolean isMockEnabled() {
        return false;
    }

    public static String getStackTraceString(Throwable e) {
        return Log.getStackTraceString(e);
    }

    public static void printStackTrace(Throwable e) {
        if (e != null) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the stack trace to the file log.
     */
    public static void logException(Throwable e) {
        if (e == null) {
            return;
        }
        e.printStackTrace();
        RsLog.logDefault("exception %s", Log.getStackTraceString(e));
    }
}
