package com.ke.crashly;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.ke.crashly.crash.LJCrashManager;
import com.ke.httpserver.collector.LJQUserInfoCollector;

import java.util.Map;

/**
 * crashly lib main class
 */
public class LJCrashReport {

    /**
     * Keeps the Context given to init for the life of the process.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context mContext;

    /**
     * Collection is on by default. debug mode is off until init or setDebugMode changes it.
     */
    private static boolean _isEnabled = true;
    private static boolean _debugMode = false;

    /**
     * 是否开启调试模式
     *
     * @return true 是, false 否
     */
    public static boolean getDebugMode() {
        return _debugMode;
    }

    /**
     * 设置是否开启调试模式
     *
     * @param debugMode true 是, false 否
     */
    public static void setDebugMode(boolean debugMode) {
        _debugMode = debugMode;
    }


    /**
     * 获取Crashly状态
     *
     * @return true 开启，false 关闭
     */
    public static boolean getCrashlyEnableState() {
        return _isEnabled;
    }

    /**
     * 启动Crashly
     *
     * @param isEnable true 开启，false 关闭
     */
    public static void enableCrashly(boolean isEnable) {
        _isEnabled = isEnable;
        // Enabling opens the monitor with whatever mContext holds, so calling this before init
        // passes null to LJCrashManager.
        if (_isEnabled) {
            startCrashly();
        } else {
            closeCrashly();
        }
    }

    private static void startCrashly() {
        _isEnabled = true;
        LJCLog.i("crashly start crash collector");
        LJCrashManager.getInstance(mContext).openMonitor();
    }

    private static void closeCrashly() {
        _isEnabled = false;
        // Closing is skipped when init never stored a context. Any Throwable from closing is
        // printed, not rethrown, so disabling never fails the caller.
        if (mContext != null) {
            try {
                LJCrashManager.getInstance(mContext).closeMonitor();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    //=================================[用户自定义附加信息容器]=====================================

    /**
     * 增加自定义附加信息
     *
     * @param key   键
     * @param value 值
     * @return true | false
     */
    public static boolean putUserAdditionInfo(String key, String value) {
        // TextUtils.isEmpty treats null as empty, so null or "" keys and values are rejected
        // without reaching the collector.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return false;
        }
        return LJQUserInfoCollector.putUserAdditionInfo(key, value);
    }

    /**
     * 获取用户自定义附加信息
     *
     * @return map
     */
    public static Map getUserAdditionMaps() {
        return LJQUserInfoCollector.getUserAdditionMaps();
    }

    /**
     * 初始化
     * 默认开启debug模式，默认开启Crashly
     *
     * @param context
     */
    public static void init(Context context, boolean isAsyncInit) {
        // isAsyncInit has no effect. This always turns on both collection and debug mode.
        if (context == null) {
            return;
        }
        init(context, true, true);
    }

    /**
     * 初始化
     *
     * @param context  上下文
     * @param crashly  true 开启自动收集异常，false 关闭自动收集异常
     * @param debug    true 调试模式， false 运营模式
     */
    public static void init(Context context, boolean crashly, boolean debug) {
        if (context == null) {
            return;
        }
        LJCLog.i("crash collector init start:");
        // mContext must be stored before enableCrashly, because startCrashly hands it to
        // LJCrashManager.
        mContext = context;
        _isEnabled = crashly;
        // Debug mode is set before enabling, so the log call inside startCrashly follows the new
        // setting.
        setDebugMode(debug);   // 设置debug模式
        enableCrashly(_isEnabled);   // 开启or关闭异常收集
        LJCLog.i("crash collector init end");
    }



}
