/*
 * Log helpers for the native crash side, gated by LJNativeCrashReport.getDebugMode() instead of
 * LJCrashReport's flag; otherwise the methods follow the same steps as LJCLog. Each format variant
 * returns on a null format and formats with Locale.US only when at least one argument is passed,
 * and the single-message variants do nothing after the debug check.
 */
package com.ke.crashly;

import java.util.Locale;

public class LJNCLog {

    private static String TAG = "HaiShen/LJNCrash";

    /**
     * Runs whatever the debug flag is, which lets e(format, args) share it after adding the gate;
     * null args count as zero arguments.
     */
    public static void release_e(String format, Object... args) {
        int argSize = 0;
        if (format == null) {
            return;
        }
        if (args != null) {
            argSize = args.length;
        }
        if (argSize != 0) {
            String.format(Locale.US, format, args);
        }
    }

    public static void d(String message) {
        if (!LJNativeCrashReport.getDebugMode()) {
            return;
        }
    }

    public static void e(String message) {
        if (!LJNativeCrashReport.getDebugMode()) {
            return;
        }
    }

    public static void i(String message) {
        if (!LJNativeCrashReport.getDebugMode()) {
            return;
        }
    }

    public static void w(String message) {
        if (!LJNativeCrashReport.getDebugMode()) {
            return;
        }
    }

    public static void d(String format, Object... args) {
        // The debug check comes before the null-format check, so with debug off even a null format
        // returns quietly.
        if (!LJNativeCrashReport.getDebugMode()) {
            return;
        }
        int argSize = 0;
        if (format == null) {
            return;
        }
        if (args != null) {
            argSize = args.length;
        }
        if (argSize != 0) {
            String.format(Locale.US, format, args);
        }
    }

    public static void e(String format, Object... args) {
        if (!LJNativeCrashReport.getDebugMode()) {
            return;
        }
        release_e(format, args);
    }

    public static void i(String format, Object... args) {
        if (!LJNativeCrashReport.getDebugMode()) {
            return;
        }
        int argSize = 0;
        if (format == null) {
            return;
        }
        if (args != null) {
            argSize = args.length;
        }
        if (argSize != 0) {
            String.format(Locale.US, format, args);
        }
    }

    public static void w(String format, Object... args) {
        // For example, with debug on, w("%d", 5) formats "5", while w("%d") with no arguments
        // skips formatting.
        if (!LJNativeCrashReport.getDebugMode()) {
            return;
        }
        int argSize = 0;
        if (format == null) {
            return;
        }
        if (args != null) {
            argSize = args.length;
        }
        if (argSize != 0) {
            String.format(Locale.US, format, args);
        }
    }
}
