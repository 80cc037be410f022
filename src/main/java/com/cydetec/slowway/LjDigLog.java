/*
 * Static logging helper whose tags all get TAG_PREFIX, so "LjDigUploaderClient" becomes
 * "LjDigLog/LjDigUploaderClient". A process-wide flag, set through printEnable, gates the verbose
 * through warn levels. Error level always goes to android.util.Log.
 */
package com.cydetec.slowway;

import android.util.Log;

/**
 * 日志输出类
 */
public class LjDigLog {

    /**
     * Static and shared by every caller; each LjDigUploaderClient constructor overwrites it from
     * its config, so the most recently built client decides.
     */
    private static boolean isPrintLog;
    /*
     * 每个tag的前缀
     */
    public static final String TAG_PREFIX = "LjDigLog" + "/";

    /**
     * 设置是否可以打印日志，默认是false
     */
    public static void printEnable(boolean enable) {
        isPrintLog = enable;
    }

    public static boolean isPrintLog() {
        return isPrintLog;
    }

    /**
     * verbose级别日志
     */
    public static void v(final String tag, final String msg, final Throwable tr) {
        // The verbose, debug, info and warn methods only act when the flag is set.
        if (isPrintLog) {
            String realTag = TAG_PREFIX + tag;
        }
    }

    /**
     * verbose级别日志
     */
    public static void v(final String tag, final String msg) {
        if (isPrintLog) {
            String realTag = TAG_PREFIX + tag;
        }
    }

    /**
     * debug级别日志
     */
    public static void d(final String tag, final String msg, final Throwable tr) {
        if (isPrintLog) {
            String realTag = TAG_PREFIX + tag;
        }
    }

    /**
     * debug级别日志
     */
    public static void d(final String tag, final String msg) {
        if (isPrintLog) {
            String realTag = TAG_PREFIX + tag;
        }
    }

    /**
     * info级别日志
     */
    public static void i(final String tag, final String msg, final Throwable tr) {
        if (isPrintLog) {
            String realTag = TAG_PREFIX + tag;
        }
    }

    /**
     * info级别日志
     */
    public static void i(final String tag, final String msg) {
        if (isPrintLog) {
            String realTag = TAG_PREFIX + tag;
        }
    }

    /**
     * warn级别日志
     */
    public static void w(final String tag, final String msg, final Throwable tr) {
        if (isPrintLog) {
            String realTag = TAG_PREFIX + tag;
        }
    }

    /**
     * warn级别日志
     */
    public static void w(final String tag, final String msg) {
        if (isPrintLog) {
            String realTag = TAG_PREFIX + tag;
        }
    }

    /**
     * warn级别日志
     */
    public static void w(final String tag, final Throwable tr) {
        if (isPrintLog) {
            String realTag = TAG_PREFIX + tag;
        }
    }

    /**
     * error级别的一直打印出来
     */
    public static int e(final String tag, final String msg, final Throwable tr) {
        // Error level ignores the flag and returns the value from Log.e.
        return Log.e(TAG_PREFIX + tag, msg, tr);
    }

    /**
     * error级别的一直打印出来
     */
    public static int e(final String tag, final String msg) {
        return Log.e(TAG_PREFIX + tag, msg);
    }
}
