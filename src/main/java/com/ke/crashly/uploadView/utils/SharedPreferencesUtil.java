/*
 * Reads and writes string, long and boolean values in one private SharedPreferences file named by
 * PREFERENCE_NAME. Each setter stages one value and calls commit(), which writes synchronously and
 * returns whether it succeeded, so a caller on the main thread waits on storage. Each short getter
 * delegates to its three-argument form with a fixed default. All types share one key space, so
 * reading a key through a getter of another type than it was stored with throws
 * ClassCastException.
 */
package com.ke.crashly.uploadView.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.matrix.trace.core.AppMethodBeat;

/**
 * 功能：SharedPreferences工具类
 */
public class SharedPreferencesUtil {

    /**
     * This is public and not final, so assigning it redirects every later read and write to
     * another file, and values saved before become invisible.
     */
    public static String PREFERENCE_NAME = "AbsolutePath";

    // --------------------------------------------------------------------------
    //         ~ SharedPreferences Getter & Setter
    // --------------------------------------------------------------------------

    /**
     * SharedPreferences setter
     *
     * @param context Context
     * @param key     String
     * @param value   String
     * @return boolean
     */
    public static boolean setPath(Context context, String key, String value) {
        AppMethodBeat.i(28891);
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A null value removes the key instead of storing it, so getPath then returns the default.
        editor.putString(key, value);
        boolean commit = editor.commit();
        AppMethodBeat.o(28891);
        return commit;
    }

    /**
     * SharedPreferences getter. Return null if not found
     *
     * @param context Context
     * @param key     String
     * @return path String
     */
    public static String getPath(Context context, String key) {
        AppMethodBeat.i(28896);
        String path = getPath(context, key, null);
        AppMethodBeat.o(28896);
        return path;
    }

    /**
     * SharedPreferences getter
     *
     * @param context  Context
     * @param key      String
     * @param defValue String
     * @return path String
     */
    public static String getPath(Context context, String key, String defValue) {
        AppMethodBeat.i(28901);
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        String path = sp.getString(key, defValue);
        AppMethodBeat.o(28901);
        return path;
    }


    /**
     * 记录时间
     *
     * @param context  Context
     * @param key      String
     * @param time long
     * @return boolean
     */
    public static boolean setTime(Context context, String key, Long time) {
        AppMethodBeat.i(28910);
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The Long is unboxed here, so a null time throws NullPointerException instead of being
        // stored.
        editor.putLong(key, time);
        boolean commit = editor.commit();
        AppMethodBeat.o(28910);
        return commit;
    }

    public static Long getTime(Context context, String key) {
        AppMethodBeat.i(28915);
        // With 0L as the default, an absent time reads as zero, which callers cannot tell apart
        // from a stored zero.
        Long time = getTime(context, key, 0L);
        AppMethodBeat.o(28915);
        return time;
    }

    public static Long getTime(Context context, String key, Long defValue) {
        AppMethodBeat.i(28927);
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        // defValue is unboxed for getLong, so passing null throws NullPointerException even when
        // the key exists.
        Long time = sp.getLong(key, defValue);
        AppMethodBeat.o(28927);
        return time;
    }

    /**
     * SharedPreferences setter
     *
     * @param context Context
     * @param key     String
     * @param value   boolean
     * @return boolean
     */
    public static boolean setFlag(Context context, String key,
                                  boolean value) {
        AppMethodBeat.i(28940);
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        boolean commit = editor.commit();
        AppMethodBeat.o(28940);
        return commit;
    }

    /**
     * SharedPreferences getter: Getter , return true if not found.
     *
     * @param context Context
     * @param key     String
     * @return flag boolean
     */
    public static boolean getFlag(Context context, String key) {
        AppMethodBeat.i(28948);
        // With this default a flag that was never written reads as set, so a caller must write
        // false to turn it off.
        boolean flag = getFlag(context, key, true);
        AppMethodBeat.o(28948);
        return flag;
    }

    /**
     * SharedPreferences getter: Getter , return defValue if not found.
     *
     * @param context  Context
     * @param key      String
     * @param defValue boolean
     * @return flag boolean
     */
    public static boolean getFlag(Context context, String key,
                                  boolean defValue) {
        AppMethodBeat.i(28955);
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        boolean flag = sp.getBoolean(key, defValue);
        AppMethodBeat.o(28955);
        return flag;
    }

}
