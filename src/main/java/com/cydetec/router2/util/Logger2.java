package com.cydetec.router2.util;

import android.util.Log;

/**
 * Log of the router.
 */
public final class Logger2 {

    public static final String TAG = "Router2";

    private Logger2() {
    }

    public static void log(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }
}
