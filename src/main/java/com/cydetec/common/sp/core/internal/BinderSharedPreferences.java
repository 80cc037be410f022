package com.cydetec.common.sp.core.internal;

import androidx.annotation.Nullable;

import java.util.Map;
import java.util.Set;

/**
 * SharedPreferences
 */

public interface BinderSharedPreferences {

    /**
     * 读取 key 对应的 value
     *
     * @param key     key
     * @param defValue default value
     * @return value
     */
    String getString(String key, @Nullable String defValue);

    /**
     * In the remote proxy this returns a new set. When the key is absent or the call fails, it
     * returns the defValues instance passed in.
     */
    Set<String> getStringSet(String key, @Nullable Set<String> defValues);

    /**
     * 读取 key 对应的 value
     *
     * @param key
     * @param defValue default value
     * @return value
     */
    int getInt(String key, int defValue);

    /**
     * 读取 key 对应的 value
     *
     * @param key
     * @param defValue default value
     * @return value
     */
    long getLong(String key, long defValue);

    /**
     * 读取 key 对应的 value
     *
     * @param key
     * @param defValue default value
     * @return value
     */
    float getFloat(String key, float defValue);

    /**
     * 读取 key 对应的 value
     *
     * @param key
     * @param defValue default value
     * @return value
     */
    boolean getBoolean(String key, boolean defValue);

    /**
     * @param key
     * @return whether the key exists
     */
    boolean contains(String key);

    /**
     * Edit
     *
     * @return editor
     */
    BinderEditor edit();

    /**
     * SharedPreference content
     *
     * @return all entries
     */
    Map<String, ?> getAll();

    /**
     * register a change listener
     *
     * @param listener
     */
    void registerChangeListener(OnSharedPreferenceChangeListener listener);

    /**
     * unregister a change listener
     *
     * @param listener
     */
    void unregisterChangeListener(OnSharedPreferenceChangeListener listener);

    /**
     * In the remote proxy this is delivered on the main thread, and sharedPreferences is the proxy
     * itself. An unregistered listener gets no callback that was still queued.
     */
    public interface OnSharedPreferenceChangeListener {
        /**
         * trigger a callback when value changes
         */
        void onSharedPreferenceChanged(BinderSharedPreferences sharedPreferences, String key);
    }
}
