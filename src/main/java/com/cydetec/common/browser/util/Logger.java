package com.cydetec.common.browser.util;

import android.util.Log;

/** Log lines of the browser SDK's web views. */
public class Logger {
    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
