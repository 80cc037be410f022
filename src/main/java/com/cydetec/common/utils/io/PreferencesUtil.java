/*
 * Wraps SharedPreferences with static getters and setters for string, int, long, float and boolean
 * values, each routed through getSharedPreferences to pick either the default file or a named
 * private file. Setters return false for a null Context or any thrown error, and otherwise report
 * whether the synchronous commit succeeded. Getters return the caller's default for a null Context
 * or a missing key. A value written with a given prefName must be read back with the same
 * prefName, because null and a name select different files.
 */
package com.cydetec.common.utils.io;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.tencent.matrix.trace.core.AppMethodBeat;

@SuppressWarnings("unused")
public class PreferencesUtil {
    private PreferencesUtil() {
        AppMethodBeat.i(78993);
        IllegalStateException e = new IllegalStateException("Do not need instantiate!");
        AppMethodBeat.o(78993);
        throw e;
    }

    /**
     * A null prefName selects the app-wide default preferences, and any other name opens its own
     * file in MODE_PRIVATE. Context is not null-checked here, so outside callers must pass one.
     */
    public static SharedPreferences getSharedPreferences(Context context, String prefName) {
        AppMethodBeat.i(79009);
        SharedPreferences prefs;
        if (prefName == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        } else {
            prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        }
        AppMethodBeat.o(79009);
        return prefs;
    }

    public static boolean putString(Context context, String key, String value, String prefName) {
        AppMethodBeat.i(79001);
        if (context == null) {
            AppMethodBeat.o(79001);
            return false;
        }
        try {
            SharedPreferences.Editor editor = getSharedPreferences(context, prefName).edit();
            editor.putString(key, value);
            // commit writes to disk synchronously on the calling thread and returns whether the
            // write succeeded, unlike apply, which gives no result.
            boolean result = editor.commit();
            AppMethodBeat.o(79001);
            return result;
        } catch (Throwable t) {
            // Any error, for example while opening the preferences file, is printed and turned
            // into false, and the trace exit is still recorded.
            t.printStackTrace();
            AppMethodBeat.o(79001);
            return false;
        }
    }

    public static String getString(Context context, String key, String defValue, String prefName) {
        AppMethodBeat.i(79018);
        if (context == null) {
            AppMethodBeat.o(79018);
            return defValue;
        }
        // There is no try block here, so if the key holds a value of another type,
        // SharedPreferences throws ClassCastException to the caller.
        String value = getSharedPreferences(context, prefName).getString(key, defValue);
        AppMethodBeat.o(79018);
        return value;
    }

    public static boolean putInt(Context context, String key, int value, String prefName) {
        AppMethodBeat.i(79028);
        if (context == null) {
            AppMethodBeat.o(79028);
            return false;
        }

        try {
            SharedPreferences.Editor editor = getSharedPreferences(context, prefName).edit();
            editor.putInt(key, value);
            boolean result = editor.commit();
            AppMethodBeat.o(79028);
            return result;
        } catch (Throwable t) {
            t.printStackTrace();
            AppMethodBeat.o(79028);
            return false;
        }
    }

    public static int getInt(Context context, String key, int defValue, String prefName) {
        AppMethodBeat.i(79038);
        if (context == null) {
            AppMethodBeat.o(79038);
            return defValue;
        }
        // An int stored under this key can only be read back with getInt; if a long was written
        // with putLong under the same key, this call throws ClassCastException.
        int value = getSharedPreferences(context, prefName).getInt(key, defValue);
        AppMethodBeat.o(79038);
        return value;
    }

    public static boolean putLong(Context context, String key, long value, String prefName) {
        AppMethodBeat.i(79050);
        if (context == null) {
            AppMethodBeat.o(79050);
            return false;
        }
        try {
            SharedPreferences.Editor editor = getSharedPreferences(context, prefName).edit();
            editor.putLong(key, value);
            boolean result = editor.commit();
            AppMethodBeat.o(79050);
            return result;
        } catch (Throwable t) {
            t.printStackTrace();
            AppMethodBeat.o(79050);
            return false;
        }
    }

    public static long getLong(Context context, String key, long defValue, String prefName) {
        AppMethodBeat.i(79057);
        if (context == null) {
            AppMethodBeat.o(79057);
            return defValue;
        }
        // Reads back values written by putLong; a key written with putInt holds a different type
        // and throws ClassCastException here rather than being widened.
        long value = getSharedPreferences(context, prefName).getLong(key, defValue);
        AppMethodBeat.o(79057);
        return value;
    }

    public static boolean putFloat(Context context, String key, float value, String prefName) {
        AppMethodBeat.i(79070);
        if (context == null) {
            AppMethodBeat.o(79070);
            return false;
        }
        try {
            SharedPreferences.Editor editor = getSharedPreferences(context, prefName).edit();
            // Only float precision is kept, so a value read back by getFloat compares equal to
            // 0.1f but not to the double 0.1.
            editor.putFloat(key, value);
            boolean result = editor.commit();
            AppMethodBeat.o(79070);
            return result;
        } catch (Throwable t) {
            t.printStackTrace();
            AppMethodBeat.o(79070);
            return false;
        }
    }

    public static float getFloat(Context context, String key, float defValue, String prefName) {
        AppMethodBeat.i(79077);
        if (context == null) {
            AppMethodBeat.o(79077);
            return defValue;
        }
        float value = getSharedPreferences(context, prefName).getFloat(key, defValue);
        AppMethodBeat.o(79077);
        return value;
    }

    public static boolean putBoolean(Context context, String key, boolean value, String prefName) {
        AppMethodBeat.i(79089);
        if (context == null) {
            AppMethodBeat.o(79089);
            return false;
        }
        try {
            SharedPreferences.Editor editor = getSharedPreferences(context, prefName).edit();
            editor.putBoolean(key, value);
            boolean result = editor.commit();
            AppMethodBeat.o(79089);
            return result;
        } catch (Throwable t) {
            t.printStackTrace();
            AppMethodBeat.o(79089);
            return false;
        }
    }

    public static boolean getBoolean(Context context, String key, boolean defValue, String prefName) {
        AppMethodBeat.i(79098);
        if (context == null) {
            AppMethodBeat.o(79098);
            return defValue;
        }
        // defValue is returned only when the key is absent; a stored false still comes back as
        // false.
        boolean value = getSharedPreferences(context, prefName).getBoolean(key, defValue);
        AppMethodBeat.o(79098);
        return value;
    }
}
