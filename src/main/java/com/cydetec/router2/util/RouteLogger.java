/*
 * Writes router messages to logcat as warnings under tag "Router2".
 */
package com.cydetec.router2.util;

import android.util.Log;

/**
 * Log of the router.
 */
public final class RouteLogger {

    public static final String TAG = "Router2";

    private RouteLogger() {
    }

    public static void log(String msg) {
        // A null msg is logged as "null".
        Log.w(TAG, String.valueOf(msg));
    }
}
