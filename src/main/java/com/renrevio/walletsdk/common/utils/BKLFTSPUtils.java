/*
 * Reads and writes strings in one private preferences file; a null context writes nothing and
 * reads as "", as does an absent key.
 */
package com.renrevio.walletsdk.common.utils;

import android.content.Context;

/**
 * SharedPreferences of the wallet SDK (e.g. the WeChat pay app id).
 */
public class BKLFTSPUtils {

    private static final String SP_NAME = "bklfts_sp";

    public static void setSPForString(Context context, String key, String value) {
        if (context == null) return;
        // apply saves in the background, but a read right after sees the new value.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getSPForString(Context context, String key) {
        if (context == null) return "";
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, "");
    }
}
