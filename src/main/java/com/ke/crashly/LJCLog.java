/*
 * Debug-gated log helpers for the crash library: each method first returns unless
 * LJCrashReport.getDebugMode() is true, and the format variants then apply String.format with
 * Locale.US so digits and separators do not depend on the device locale. The single-message
 * variants do nothing beyond that check, and e(format, args) reuses release_e.
 */
package com.ke.crashly;

import java.util.Locale;

/**
 * crashly lib log
 */
public class LJCLog {


    private static String TAG = "HaiShen/LJCrash";

    /**
     * Not gated by debug mode, so it runs in release builds; a null format returns before
     * String.format, which would throw on null.
     */
    public static void release_e(String format, Object... args) {
        int argSize = 0;
        if (format == null) {
            return;
        }
        if (args != null) {
            argSize = args.length;
        }
        // Formatting happens only with at least one argument; a null or empty args array skips it,
        // and a mismatched format can throw IllegalFormatException.
        if (argSize != 0) {
            String.format(Locale.US, format, args);
        }
    }

    public static void d(String message) {
        if (!LJCrashReport.getDebugMode()) {
            return;
        }
    }

    public static void e(String message) {
        if (!LJCrashReport.getDebugMode()) {
            return;
        }
    }

    public static void i(String message) {
        if (!LJCrashReport.getDebugMode()) {
            return;
        }
    }

    public static void w(String message) {
        if (!LJCrashReport.getDebugMode()) {
            return;
        }
    }

    public static void d(String format, Object... args) {
        if (!LJCrashReport.getDebugMode()) {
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
        if (!LJCrashReport.getDebugMode()) {
            return;
        }
        // Same behaviour as release_e, only placed behind the debug gate.
        release_e(format, args);
    }

    public static void i(String format, Object... args) {
        if (!LJCrashReport.getDebugMode()) {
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
        if (!LJCrashReport.getDebugMode()) {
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
