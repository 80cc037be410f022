/*
 * Stores and reads typed values in Android SharedPreferences, choosing the editor or getter from
 * the runtime class of the value being written or of the default being read. Every overload passes
 * a context and store name down to the four-argument put or get, which open the store through sp;
 * the debug pair uses the same path against DEBUG_FILE_NAME. Writes finish with apply, so the
 * in-memory store changes at once and the disk write happens in the background. A value written
 * under one type and read with a default of another type comes back as that default.
 */
package com.lansaren.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lansaren.android.base.RsBase;

import java.util.Map;
import java.util.Set;

/**
 * Key-value store over SharedPreferences. The value type is taken from the value (put) or the
 * default (get): String, Integer, Boolean, Float, Long or a Set of Strings; any other object is
 * stored as its toString(). Calls without a context use RsBase.application; calls without a file
 * name use FILE_NAME.
 */
public class SPUtils {

    public static final String FILE_NAME = "share_data";

    /**
     * Store read and written by getDebug/putDebug, apart from the regular data.
     */
    public static final String DEBUG_FILE_NAME = "debug_share_data";

    /**
     * MODE_PRIVATE keeps the file to this app; the store is looked up by name on every call rather
     * than held in a field.
     */
    private static SharedPreferences sp(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * Boxed types are matched before the null check; null matches no instanceof test, so it only
     * reaches the removal branch. A Double, for example, falls through to toString.
     */
    public static void put(Context context, String key, Object object, String fileName) {
        SharedPreferences.Editor editor = sp(context, fileName).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Set) {
            //noinspection unchecked
            editor.putStringSet(key, (Set<String>) object);
        } else if (object == null) {
            // A null value deletes the key, so a later get returns its default instead of a stored
            // "null".
            editor.remove(key);
        } else {
            // For example, put("ratio", 1.5) stores the String "1.5".
            editor.putString(key, object.toString());
        }
        editor.apply();
    }

    public static void put(Context context, String key, Object object) {
        put(context, key, object, FILE_NAME);
    }

    public static void put(String key, Object object, String fileName) {
        put(RsBase.application, key, object, fileName);
    }

    public static void put(String key, Object object) {
        put(RsBase.application, key, object, FILE_NAME);
    }

    public static void set(String key, Object object) {
        put(key, object);
    }

    /**
     * The contains check comes first, so a missing key always yields defaultObject, even when it
     * is null.
     */
    public static Object get(Context context, String key, Object defaultObject, String fileName) {
        SharedPreferences sp = sp(context, fileName);
        if (!sp.contains(key)) {
            return defaultObject;
        }
        // A getter of the wrong type throws ClassCastException. For example, "5" stored as a
        // String and read with default 0 goes to getInt, which throws, and 0 is returned.
        try {
            if (defaultObject instanceof String) {
                return sp.getString(key, (String) defaultObject);
            } else if (defaultObject instanceof Integer) {
                return sp.getInt(key, (Integer) defaultObject);
            } else if (defaultObject instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defaultObject);
            } else if (defaultObject instanceof Float) {
                return sp.getFloat(key, (Float) defaultObject);
            } else if (defaultObject instanceof Long) {
                return sp.getLong(key, (Long) defaultObject);
            } else if (defaultObject instanceof Set) {
                //noinspection unchecked
                return sp.getStringSet(key, (Set<String>) defaultObject);
            }
        } catch (ClassCastException e) {
            // Stored under another type: the default is returned.
            return defaultObject;
        }
        // Reached only when the default is null or of a type with no branch above. The stored
        // value is then returned as it is, so the caller can get another class than the default's.
        // For example, "1.5" stored by put and read with a Double default comes back as the String
        // "1.5".
        Object value = sp.getAll().get(key);
        return value == null ? defaultObject : value;
    }

    public static Object get(Context context, String key, Object defaultObject) {
        return get(context, key, defaultObject, FILE_NAME);
    }

    public static Object get(String key, Object defaultObject, String fileName) {
        return get(RsBase.application, key, defaultObject, fileName);
    }

    public static Object get(String key, Object defaultObject) {
        return get(RsBase.application, key, defaultObject, FILE_NAME);
    }

    /**
     * The boxed boolean default selects the getBoolean branch. A missing key, or one stored under
     * another type, returns defaultValue, so the cast receives a Boolean.
     */
    public static boolean getDebug(String key, boolean defaultValue) {
        return (Boolean) get(RsBase.application, key, defaultValue, DEBUG_FILE_NAME);
    }

    public static void putDebug(String key, boolean value) {
        put(RsBase.application, key, value, DEBUG_FILE_NAME);
    }

    public static void remove(String key) {
        remove(key, FILE_NAME);
    }

    public static void remove(String key, String fileName) {
        // Uses the application context; clear and getAll instead take a caller's context.
        sp(RsBase.application, fileName).edit().remove(key).apply();
    }

    public static void clear(Context context, String fileName) {
        sp(context, fileName).edit().clear().apply();
    }

    /**
     * Empties the whole store named fileName.
     */
    public static void removeFile(String fileName) {
        clear(RsBase.application, fileName);
    }

    public static Map<String, ?> getAll(Context context, String fileName) {
        return sp(context, fileName).getAll();
    }
}
