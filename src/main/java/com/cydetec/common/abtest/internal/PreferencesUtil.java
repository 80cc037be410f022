/*
 * Static helpers that read and write typed values in named SharedPreferences files, caching each
 * SharedPreferences object by name in a shared map. Every put opens an editor, writes one key and
 * commits it, returning whether the commit succeeded; every get returns the stored value or the
 * caller's default. A null or empty file name, and the name-less putString, both resolve to the
 * package's default preferences file.
 */
package com.cydetec.common.abtest.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.HashMap;
import java.util.Map;

/**
 * 类描述 : 操作SharedPreferences的封装类。
 */
public class PreferencesUtil {
    /**
     * Keyed only by file name, not by Context, so the first Context used for a name decides the
     * object every later call gets; it is reached only through the synchronized
     * getSharedPreferences because HashMap is not thread-safe.
     */
    private static Map<String, SharedPreferences> sSharedPreferencesMap;

    static {
        AppMethodBeat.i(10313);
        sSharedPreferencesMap = new HashMap<>();
        AppMethodBeat.o(10313);
    }

    /**
     * The trace exit marker runs before the throw so the enter/exit pair stays balanced on the
     * exceptional path.
     */
    private PreferencesUtil() {
        AppMethodBeat.i(10204);
        IllegalStateException exception = new IllegalStateException("Do not need instantiate!");
        AppMethodBeat.o(10204);
        throw exception;
    }

    /**
     * 将String类型的字段保存到{@link SharedPreferences}
     */
    public static boolean putString(Context context, String key, String value) {
        AppMethodBeat.i(10208);
        // Writes to the same file that a null or empty spName selects, so a value stored here is
        // readable with getString(context, key, def, null).
        boolean result = putString(context, key, value, getDefaultSharedPreferencesName(context));
        AppMethodBeat.o(10208);
        return result;
    }

    /**
     * 将String类型的字段保存到{@link SharedPreferences}
     */
    public static boolean putString(Context context, String key, String value, String spName) {
        AppMethodBeat.i(10214);
        SharedPreferences.Editor editor = getSharedPreferences(context, spName).edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread, and the boolean it returns is what
        // every put method hands back.
        boolean result = editor.commit();
        AppMethodBeat.o(10214);
        return result;
    }

    /**
     * 取String类型的值
     *
     * @param defValue 默认值
     * @return key对应的String值
     */
    public static String getString(Context context, String key, String defValue, String spName) {
        AppMethodBeat.i(10233);
        // A missing key returns defValue; a key stored under another type makes SharedPreferences
        // throw ClassCastException.
        String result = getSharedPreferences(context, spName).getString(key, defValue);
        AppMethodBeat.o(10233);
        return result;
    }

    /**
     * 将int类型的值保存到{@link SharedPreferences}
     */
    public static boolean putInt(Context context, String key, int value, String spName) {
        AppMethodBeat.i(10241);
        SharedPreferences.Editor editor = getSharedPreferences(context, spName).edit();
        editor.putInt(key, value);
        boolean result = editor.commit();
        AppMethodBeat.o(10241);
        return result;
    }

    /**
     * 取int类型的值
     */
    public static int getInt(Context context, String key, int defValue, String spName) {
        AppMethodBeat.i(10247);
        int result = getSharedPreferences(context, spName).getInt(key, defValue);
        AppMethodBeat.o(10247);
        return result;
    }

    /**
     * 将long类型的值保存到{@link SharedPreferences}
     */
    public static boolean putLong(Context context, String key, long value, String spName) {
        AppMethodBeat.i(10255);
        SharedPreferences.Editor editor = getSharedPreferences(context, spName).edit();
        editor.putLong(key, value);
        boolean result = editor.commit();
        AppMethodBeat.o(10255);
        return result;
    }

    /**
     * 取long类型的值
     */
    public static long getLong(Context context, String key, long defValue, String spName) {
        AppMethodBeat.i(10265);
        long result = getSharedPreferences(context, spName).getLong(key, defValue);
        AppMethodBeat.o(10265);
        return result;
    }

    /**
     * 将float类型的值保存到{@link SharedPreferences}
     */
    public static boolean putFloat(Context context, String key, float value, String spName) {
        AppMethodBeat.i(10281);
        SharedPreferences.Editor editor = getSharedPreferences(context, spName).edit();
        editor.putFloat(key, value);
        boolean result = editor.commit();
        AppMethodBeat.o(10281);
        return result;
    }

    /**
     * 取float类型的值
     */
    public static float getFloat(Context context, String key, float defValue, String spName) {
        AppMethodBeat.i(10288);
        float result = getSharedPreferences(context, spName).getFloat(key, defValue);
        AppMethodBeat.o(10288);
        return result;
    }

    /**
     * 将boolean类型的值保存到{@link SharedPreferences}
     */
    public static boolean putBoolean(Context context, String key, boolean value, String spName) {
        AppMethodBeat.i(10299);
        SharedPreferences.Editor editor = getSharedPreferences(context, spName).edit();
        editor.putBoolean(key, value);
        boolean result = editor.commit();
        AppMethodBeat.o(10299);
        return result;
    }

    /**
     * 取boolean类型的值
     */
    public static boolean getBoolean(Context context, String key, boolean defValue, String spName) {
        AppMethodBeat.i(10305);
        boolean result = getSharedPreferences(context, spName).getBoolean(key, defValue);
        AppMethodBeat.o(10305);
        return result;
    }

    /**
     * 获取默认{@link SharedPreferences}名称
     */
    private static String getDefaultSharedPreferencesName(Context context) {
        AppMethodBeat.i(10310);
        // For example package "a.b" gives "a.b_preferences", the name Android's PreferenceManager
        // uses for its default file, so both reach the same file.
        String defaultSpName = context.getPackageName() + "_preferences";
        AppMethodBeat.o(10310);
        return defaultSpName;
    }

    /**
     * 获取默认{@link SharedPreferences}文件权限操作模式，Context.MODE_PRIVATE = 0
     */
    private static int getDefaultSharedPreferencesMode() {
        // MODE_PRIVATE limits the file to this app or apps sharing its user ID.
        return Context.MODE_PRIVATE;
    }

    /**
     * 获取SharedPreferences
     */
    private static synchronized SharedPreferences getSharedPreferences(Context context, String spName) {
        AppMethodBeat.i(10226);
        // Normalizing first means null, "" and the default name all hit the same cache entry.
        spName = TextUtils.isEmpty(spName) ? getDefaultSharedPreferencesName(context) : spName;
        SharedPreferences sp = sSharedPreferencesMap.get(spName);
        // Only the first lookup per name reaches Context; later calls reuse the cached object.
        if (sp == null) {
            sp = context.getSharedPreferences(spName, getDefaultSharedPreferencesMode());
            sSharedPreferencesMap.put(spName, sp);
        }
        AppMethodBeat.o(10226);
        return sp;
    }
}
