/*
 * Process-wide entry point that picks how preferences are produced. initWith stores the context,
 * and the first call decides between local Android preferences, used when running in the host
 * process, and the remote proxy generator, used in any other process. getInstance works only after
 * initWith, and getSharedPreferences forwards name and mode to the chosen generator.
 */
package com.cydetec.common.sp.core;

import android.content.Context;

import com.cydetec.common.sp.ApplicationHolder;
import com.cydetec.common.sp.Utils;
import com.cydetec.common.sp.core.internal.BinderSharedPreferences;

/**
 * 负责 SharedPreferences 产生
 */
public class SharedPreferencesManager {
    /**
     * Volatile so a manager created by initWith is visible to other threads calling getInstance.
     */
    private static volatile SharedPreferencesManager sSharedPreferencesManager;
    private SharedPreferencesGenerator mSharedPreferencesGenerator;

    private SharedPreferencesManager(Context context, String host) {
        ApplicationHolder.set(context);
        // 当前进程是否为服务进程
        boolean isServerProcess = Utils.isSharedPreferencesProcess(ApplicationHolder.get(), host);
        if (isServerProcess) { // 在服务进程，实行本地持有  Android 方式
            mSharedPreferencesGenerator = LocalSharedPreferencesGenerator.getInstance();
        } else { // 在其他进程，使用远程代理
            mSharedPreferencesGenerator = RemoteSharedPreferencesGenerator.getInstance();
        }
    }

    public static SharedPreferencesManager getInstance() {
        if (sSharedPreferencesManager == null) {
            throw new IllegalStateException("You must call initWith() first of all!");
        }
        return sSharedPreferencesManager;
    }

    /**
     * 管理器初始化
     *
     * @param context applicationContext
     * @param host    处在哪个主机进程上
     */
    public static void initWith(Context context, String host) {
        // Only the first call creates the manager; later calls keep the original context and host.
        if (sSharedPreferencesManager == null) {
            sSharedPreferencesManager = new SharedPreferencesManager(context, host);
        }
    }

    /**
     * 获取 SharedPreferences
     *
     * @param name sharePreference name
     * @param mode 模式
     * @return SharedPreferences 或其代理
     */
    public BinderSharedPreferences getSharedPreferences(String name, int mode) {
        return this.mSharedPreferencesGenerator.get(name, mode);
    }
}
