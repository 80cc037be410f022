package com.calroto.android.wsupload.log;

import android.util.Log;

/**
 * Log of the WebSocket upload service, under one tag.
 */
public class WsLog {

    private static final String TAG = "WsUpload";

    public static void a(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }
}
