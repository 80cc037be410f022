package com.renrevio.walletsdk.basicnetwork.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread (runs it at once when already there).
 */
public class ThreadUtil {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void runOnMain(Runnable runnable) {
        if (runnable == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sMainHandler.post(runnable);
        }
    }
}
