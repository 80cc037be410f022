/*
 * Reads, writes and clears long values in a named private SharedPreferences file.
 */
package com.renrevio.walletsdk.basicnetwork.utils;

import android.content.Context;

/**
 * SharedPreferences helpers used by the network cache.
 */
public class SpUtil {

    public static long getLong(Context context, String fileName, String key, long defValue) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getLong(key, defValue);
    }

    public static void putLong(Context context, String fileName, String key, long value) {
        // apply writes to disk asynchronously, so it returns before the value is persisted, though
        // reads in this process see the value at once.
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    public static void deleteAll(Context context, String fileName) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
