/*
 * Wraps android.util.Log with a per-instance tag and on/off flag plus one static level threshold
 * shared by all instances. The factory methods build the tag by prefixing "Logger: " to a string
 * or a class's simple name. Each level method returns early when the threshold outranks its level
 * or the instance is disabled; otherwise it forwards to the matching Log call.
 */
package com.melsatra.sdk.log;

import android.util.Log;

public class Logger {

    /**
     * Log.VERBOSE is 2, so the check 2 > 1 filters out v and fv, while d (2 > 2 false) and higher
     * levels pass.
     */
    private static int LEVEL = Log.VERBOSE;

    /**
     * Ranks run 1 to 5; a method logs only when LEVEL is at most its rank.
     */
    private static final int LOG_VERBOSE = 1;
    private static final int LOG_DEBUG = 2;
    private static final int LOG_INFORMATION = 3;
    private static final int LOG_WARNING = 4;
    private static final int LOG_ERROR = 5;

    private String mName;
    /**
     * When false, this instance prints nothing at any level, whatever LEVEL is.
     */
    private boolean mEnabled;

    public Logger(String name, boolean enabled) {

        mName = name;
        mEnabled = enabled;
    }

    public static Logger getLogger(String tag) {

        return new Logger("Logger: " + tag, true);
    }

    public static Logger getLogger(String tag, boolean enabled) {

        return new Logger("Logger: " + tag, enabled);
    }

    /**
     * Simple names drop the package, so same-named classes share a tag.
     */
    public static Logger getLogger(Class clazz) {

        return new Logger("Logger: " + clazz.getSimpleName(), true);
    }

    public static Logger getLogger(Class clazz, boolean enabled) {

        return new Logger("Logger: " + clazz.getSimpleName(), enabled);
    }

    public void v(String message) {

        if (LEVEL > LOG_VERBOSE || mEnabled == false) {
            return;
        }

        Log.v(mName, message);
    }

    public void d(String message) {

        if (LEVEL > LOG_DEBUG || mEnabled == false) {
            return;
        }

        Log.d(mName, message);
    }

    public void i(String message) {

        if (LEVEL > LOG_INFORMATION || mEnabled == false) {
            return;
        }

        Log.i(mName, message);
    }

    public void w(String message) {

        if (LEVEL > LOG_WARNING || mEnabled == false) {
            return;
        }

        Log.w(mName, message);
    }

    public void e(String message) {

        if (LEVEL > LOG_ERROR || mEnabled == false) {
            return;
        }

        Log.e(mName, message);
    }

    /**
     * Same check and output as v; each f method mirrors its plain counterpart.
     */
    public void fv(String message) {

        if (LEVEL > LOG_VERBOSE || mEnabled == false) {
            return;
        }

        Log.v(mName, message);
    }

    public void fd(String message) {

        if (LEVEL > LOG_DEBUG || mEnabled == false) {
            return;
        }

        Log.d(mName, message);
    }

    public void fi(String message) {

        if (LEVEL > LOG_INFORMATION || mEnabled == false) {
            return;
        }

        Log.i(mName, message);
    }

    public void fw(String message) {

        if (LEVEL > LOG_WARNING || mEnabled == false) {
            return;
        }

        Log.w(mName, message);
    }

    public void fe(String message) {

        if (LEVEL > LOG_ERROR || mEnabled == false) {
            return;
        }

        Log.e(mName, message);
    }

    public void fe(Throwable t) {


    }

    public void destroy() {


    }
}
