package com.cydetec.common.sp.core;

import com.cydetec.common.sp.core.internal.BinderSharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * SharedPreferences  的产生方式有两种 : 本地持有 Android 方式  或 借助框架进程间通信
 */
public abstract class SharedPreferencesGenerator {

    /**
     * 缓存 SharedPreferences
     */
    public final Map<String, BinderSharedPreferences> mSharedPrefs = new HashMap<>();
    public final Object mMute = new Object();

    /**
     * 获取 SharedPreferences
     *
     * @param name sharePreference name
     * @param mode 模式
     * @return SharedPreferences 或其代理
     */
    public abstract BinderSharedPreferences get(String name, int mode);

    /**
     * This does no locking of its own. It replaces any earlier entry with the same name, and mode
     * is not part of the key.
     */
    public void cacheSharedPreferences(BinderSharedPreferences sharedPreferences, String name) {
        mSharedPrefs.put(name, sharedPreferences);
    }
}
