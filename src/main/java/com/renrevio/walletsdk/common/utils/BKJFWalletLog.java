/*
 * Writes debug and error lines to Logcat only while BKJFWalletManager holds a config with logging
 * enabled; before init, or with a null config or message, every call is silent.
 */
package com.renrevio.walletsdk.common.utils;

import android.util.Log;

import com.renrevio.walletsdk.common.config.BKJFWalletManager;

/**
 * Wallet SDK log; prints only when the config enables logging (enableShowLog).
 */
public class BKJFWalletLog {

    private static final String TAG = "BKJFWallet";

    /**
     * The config is read on every call, so a later init changes logging at once.
     */
    private static boolean isShowLog() {
        return BKJFWalletManager.getInstance().getWalletConfig() != null
                && BKJFWalletManager.getInstance().getWalletConfig().isShowLog();
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isShowLog() && msg != null) Log.d(tag, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (isShowLog() && msg != null) Log.e(tag, msg);
    }
}
