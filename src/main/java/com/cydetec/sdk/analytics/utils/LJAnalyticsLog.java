/*
 * Helpers gated by the static LOG switch. Each one builds a prefixed tag and, for the varargs
 * forms, formats the message with Locale.US. The Throwable forms append the exception's text. The
 * release_e and release_w methods skip the LOG check, so they do their work whenever they are
 * called directly. The e and w varargs forms route through them only when LOG is on.
 */
package com.cydetec.sdk.analytics.utils;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Log methods build the tag and message but do not output them.
 */
public class LJAnalyticsLog {
    private static String TAG = "LjTrace/LJAnalyticsLog/";

    /**
     * Defaults to false, so the gated methods do nothing unless some caller sets it.
     */
    public static boolean LOG;

    public static void d(String className, String msg) {
        if (LOG) {
            String realTag = TAG + className;
        }
    }

    public static void e(String className, String msg) {
        if (LOG) {
            String realTag = TAG + className;
        }
    }

    public static void i(String className, String msg) {
        if (LOG) {
            String realTag = TAG + className;
        }
    }

    public static void w(String className, String msg) {
        if (LOG) {
            String realTag = TAG + className;
        }
    }

    public static void d(String className, String fmt, Object... args) {
        // An empty or null format returns before LOG is checked, so it is never formatted.
        if (TextUtils.isEmpty(fmt)) return;
        if (LOG) {
            if (args != null && args.length != 0) {
                // Formatting is skipped when no args are given, so a stray percent sign in a plain
                // message is not parsed. With args, a format that does not match them makes
                // String.format throw. Locale.US keeps number output the same on every device.
                fmt = String.format(Locale.US, fmt, args);
            }
            String realTag = TAG + className;
        }
    }

    public static void e(String className, String fmt, Object... args) {
        if (LOG) {
            // release_e repeats the empty-format check and the formatting itself, so this method
            // only adds the LOG gate.
            release_e(className, fmt, args);
        }
    }

    public static void i(String className, String fmt, Object... args) {
        if (TextUtils.isEmpty(fmt)) return;
        if (LOG) {
            if (args != null && args.length != 0) {
                fmt = String.format(Locale.US, fmt, args);
            }
            String realTag = TAG + className;
        }
    }

    public static void w(String className, String fmt, Object... args) {
        if (LOG) {
            release_w(className, fmt, args);
        }
    }


    public static void release_e(String className, String fmt, Object... args) {
        if (TextUtils.isEmpty(fmt)) return;
        String msg = fmt;
        if (args != null && args.length != 0) {
            msg = String.format(Locale.US, fmt, args);
        }
        String realTag = TAG + className;
    }

    public static void release_w(String className, String fmt, Object... args) {
        if (TextUtils.isEmpty(fmt)) return;
        String msg = fmt;

        if (args != null && args.length != 0) {
            msg = String.format(Locale.US, fmt, args);
        }
        String realTag = TAG + className;
    }

    public static void e(String className, String msg, Throwable e) {
        if (LOG) {
            // Appends the throwable's string form, which becomes "null" when e is null.
            msg = msg + " e:" + e;
        }
    }

    public static void w(String className, String msg, Throwable e) {
        if (LOG) {
            msg = msg + " e:" + e;
        }
    }

    public static void d(String className, String msg, Throwable e) {
        // Unlike the e and w Throwable forms, d and i return early on an empty message.
        if (TextUtils.isEmpty(msg)) return;
        if (LOG) {
            msg = msg + " e:" + e;
            String realTag = TAG + className;
        }
    }

    public static void i(String className, String msg, Throwable e) {
        if (TextUtils.isEmpty(msg)) return;
        if (LOG) {
            msg = msg + " e:" + e;
            String realTag = TAG + className;
        }
    }
}
