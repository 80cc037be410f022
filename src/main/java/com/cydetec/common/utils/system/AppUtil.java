/*
 * Static helpers that read the app's process, package, version and runtime state from Android
 * system services, /proc and reflection. Process-name lookup asks ActivityManager first and falls
 * back to /proc/self/cmdline, and isMainProcess compares that result with the package name. A
 * lifecycle callback, once registered on the Application, records the class of the most recently
 * resumed activity, which getCurrentActivityName returns only while registration is active.
 * Version code and name are cached in static fields after the first non-empty read, and
 * getUserAgent builds on the cached version name.
 */
package com.cydetec.common.utils.system;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cydetec.common.utils.base.LogUtil;
import com.cydetec.common.utils.device.DeviceUtil;
import com.cydetec.common.utils.io.CloseableUtil;
import com.cydetec.common.utils.io.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class AppUtil {
    private static final String TAG = AppUtil.class.getSimpleName();
    /**
     * Class name of the last resumed activity; written by sCallbacks and cleared on
     * unregistration.
     */
    private static String sCurrentActivityName;
    private static boolean sIsCallbacksRegistered;
    /**
     * Only onActivityResumed does any work, so the name tracks the activity that most recently
     * came to the foreground, not the one most recently created.
     */
    private static Application.ActivityLifecycleCallbacks sCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            sCurrentActivityName = activity.getComponentName().getClassName();
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    /**
     * Throws, so that reflective instantiation fails too.
     */
    private AppUtil() {
        throw new IllegalStateException("No instance");
    }

    /**
     * Assert the operation should not run in MainThread.
     */
    public static void assertNotInMainThread() {
        // The main thread is detected by comparing the calling thread's Looper with the main
        // Looper.
        if (isMainThread()) {
            throw new RuntimeException("Operation should not execute in mainThread.");
        }
    }

    /**
     * 获取当前执行的进程名
     *
     * @param context Context
     * @return Process name
     */
    public static String currentProcessName(@NonNull Context context) {
        // A null or empty ActivityManager result falls back to /proc, whose result is returned as
        // it is.
        String processName = currentProcessNameFromActivityManager(context);
        if (TextUtils.isEmpty(processName)) {
            processName = currentProcessNameFromProcFs();
        }
        return processName;
    }

    /**
     * 通过 ActivityManager 获取当前执行的进程名
     *
     * @param context Context
     * @return Process name
     */
    @Nullable
    private static String currentProcessNameFromActivityManager(@NonNull Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        // Matches this process's pid against the running-process list; returns null when the list
        // is null or has no match.
        int pid = android.os.Process.myPid();
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (pid == info.pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /**
     * 从ProcFs读取当前执行的进程名
     *
     * @return Process name
     */
    private static String currentProcessNameFromProcFs() {
        // String.trim strips characters at or below a space from both ends, which removes trailing
        // NUL terminators.
        String cmdLine = FileUtil.readFully("/proc/self/cmdline");
        return cmdLine.trim();
    }


    /**
     * 获取当前Activity名字，在registerCurrentActivityCallbacks才能生效哦
     *
     * @return string
     */
    public static String getCurrentActivityName() {
        // Returns null before registerCurrentActivityCallbacks is called, and also while
        // registered until the first activity resumes.
        if (!sIsCallbacksRegistered) {
            return null;
        }
        return sCurrentActivityName;
    }

    /**
     * Reads a string entry from the application's manifest meta-data. Returns "" when the key is
     * absent, when its value is not a string, or on any exception, including one from a null
     * metaData bundle.
     */
    public static String getMetaDataValue(Context context, String key) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null) {
                String value = info.metaData.getString(key);
                if (value != null) {
                    return value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String getPackageName(@NonNull Context context) {
        return context.getPackageName();
    }

    @Nullable
    public static String getProcessName() {
        // Reads only the first line of /proc/self/cmdline and trims it. Any failure, including an
        // empty file that makes readLine return null, is logged and yields null; the reader is
        // closed in every case.
        BufferedReader reader = null;
        File file = new File("/proc/self/cmdline");
        try {
            reader = new BufferedReader(new FileReader(file));
            return reader.readLine().trim();
        } catch (Throwable e) {
            LogUtil.e(TAG, e.getMessage(), e);
        } finally {
            CloseableUtil.closeSilently(reader);
        }
        return null;
    }

    /**
     * 获取栈顶包名
     *
     * @param context 上下文
     * @return 包名
     */
    @Deprecated
    private static String getTopPackageName(@NonNull Context context) {
        String topPackageName = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager sUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            if (sUsageStatsManager == null) {
                return topPackageName;
            }
            // Queries daily buckets covering only the last 10 seconds (1000 * 10 ms), so apps not
            // used in that window are absent.
            List<UsageStats> stats = sUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 10, time);
            if (stats != null) {
                // Keyed by last-used time, so the newest entry has the last key; entries with the
                // same time overwrite each other.
                TreeMap<Long, UsageStats> usageStatsMap = new TreeMap<>();
                for (UsageStats usageStats : stats) {
                    usageStatsMap.put(usageStats.getLastTimeUsed(), usageStats);
                }
                if (!usageStatsMap.isEmpty()) {
                    // Defaults to the most recently used package; the loop below may replace it.
                    topPackageName = usageStatsMap.get(usageStatsMap.lastKey()).getPackageName();
                    // Walks from newest to oldest and takes the first entry whose mLastEvent, read
                    // as a public field by reflection, equals 1. When the field cannot be read it
                    // counts as 0 and the entry is skipped.
                    Iterator<Long> lastIterator = usageStatsMap.navigableKeySet().descendingIterator();
                    while (lastIterator.hasNext()) {
                        UsageStats usageStats = usageStatsMap.get(lastIterator.next());
                        int lastEvent = 0;
                        Object lastEventObj = ReflectUtil.getField(UsageStats.class.getName(), usageStats, "mLastEvent");
                        if (lastEventObj != null) {
                            lastEvent = (int) lastEventObj;
                        }

                        if (lastEvent == 1) {
                            topPackageName = usageStats.getPackageName();
                            break;
                        }
                    }
                }
            }
        } else {
            ActivityManager tempActivityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            if (tempActivityManager != null) {
                // Before API 21, uses the top activity of the single most recent task.
                ComponentName cn = tempActivityManager.getRunningTasks(1).get(0).topActivity;
                if (cn != null) {
                    topPackageName = cn.getPackageName();
                }
            }
        }
        return topPackageName;

    }

    /**
     * 获取前台进程信息
     *
     * @param context 上下文
     * @return 前台进程信息
     */
    private static ActivityManager.RunningAppProcessInfo getTopProcessCompactV21(@NonNull Context context) {
        try {
            // Looks up the processState field once; if it does not exist, the method logs and
            // returns null.
            Field failedImportanceReasonCodeField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
            ActivityManager tempActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> apps = tempActivityManager.getRunningAppProcesses();
            if (apps == null) {
                return null;
            }
            for (ActivityManager.RunningAppProcessInfo process : apps) {
                // A process qualifies only if it is foreground, has reason code 0 and its
                // processState reads as 2; the first such process is returned. A failed read
                // leaves state null and skips the process.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.importanceReasonCode == 0) {
                    Integer state = null;
                    try {
                        state = failedImportanceReasonCodeField.getInt(process);
                    } catch (Exception ignored) {
                    }
                    if (state != null && state == 2) {
                        return process;
                    }
                }
            }
        } catch (NoSuchFieldException e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * 获取UserAgent
     *
     * @param context 上下文
     * @return UserAgent
     */
    public static String getUserAgent(@NonNull Context context, String keyword) {
        // Brand and model are URL-encoded, so spaces become '+'; if encoding fails they stay
        // empty.
        String brand = "";
        String model = "";
        try {
            brand = URLEncoder.encode(Build.BRAND, "UTF-8");
            model = URLEncoder.encode(Build.MODEL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        StringBuffer ua = new StringBuffer();
        // Builds keyword + version name + ";" + brand + " " + model + "; Android " + release +
        // ";appid=" + device ID. With keyword "K/", version "1.2", brand "X", model "Y 1" and
        // release "10", this yields "K/1.2;X Y+1; Android 10;appid=" followed by the ID.
        ua.append(keyword)
                .append(getVersionName(context))
                .append(";").append(brand).append(" ")
                .append(model).append("; Android ")
                .append(Build.VERSION.RELEASE)
                .append(";appid=")
                .append(DeviceUtil.getDeviceID(context));
        String info = ua.toString();
        LogUtil.e("UA", info);
        return info;
    }

    /**
     * 获取VersionCode
     *
     * @param context 上下文
     * @return VersionCode
     */
    private static String sVersionCode = "";

    /**
     * Caches the code after the first successful read; a null context or a failed lookup returns
     * "" without caching, so a later call retries.
     */
    public static String getVersionCode(Context context) {
        if (!TextUtils.isEmpty(sVersionCode)) {
            return sVersionCode;
        }
        if (null == context) {
            return "";
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            sVersionCode = String.valueOf(packageInfo.versionCode);
            return sVersionCode;
        } catch (Exception e) {
            return "";
        }


    }

    /**
     * 获取VersionName
     *
     * @param context 上下文
     * @return VersionName
     */
    private static String sVersionName = "";

    /**
     * A missing or empty version name returns "" without caching. After an exception the empty
     * string is stored, which still counts as uncached, so both cases retry on the next call.
     */
    public static String getVersionName(Context context) {
        if (!TextUtils.isEmpty(sVersionName)) {
            return sVersionName;
        }
        if (null == context) {
            return "";
        }
        String version = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
            if (null == version || version.length() <= 0) {
                return "";
            }
        } catch (Exception ignored) {

        }
        sVersionName = version;
        return version;
    }

    /**
     * 当前应用是否处于前台
     *
     * @param context 上下文
     * @return true表示应用处于前台
     */
    public static boolean isForeground(@NonNull Context context) {
        // Stays false below API 21 because no check runs there. On newer versions it is true only
        // when the process picked by getTopProcessCompactV21 has this process's pid; any Throwable
        // is logged and leaves it false.
        boolean isForeground = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityManager.RunningAppProcessInfo topProcess = getTopProcessCompactV21(context);
                if (null != topProcess) {
                    if (topProcess.pid == android.os.Process.myPid()) {
                        isForeground = true;
                    }
                }
            }
        } catch (Throwable e) {
            LogUtil.w(TAG, e.getMessage());
        }
        LogUtil.i(TAG, "isForeground:" + isForeground);

        return isForeground;
    }

    private static boolean isKeyguardLock(@NonNull Context context) {
        KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean isKeyguardLock = mKeyguardManager.inKeyguardRestrictedInputMode();
        LogUtil.i(TAG, "isKeyguardLock" + isKeyguardLock);
        return isKeyguardLock;
    }

    /**
     * @return 屏幕是否亮屏
     */
    private static boolean isScreenOn(@NonNull Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (null != powerManager) {
            // Defaults to true when no PowerManager is available, so an unknown state is treated
            // as screen on.
            return powerManager.isScreenOn();
        }
        return true;
    }

    /**
     * 当前进程是否是APP主进程
     *
     * @param context Context
     * @return boolean
     */
    public static boolean isMainProcess(@NonNull Context context) {
        String processName = currentProcessName(context);
        String packageName = getPackageName(context);
        // A null process name compares unequal, so the method returns false.
        if (packageName.equals(processName)) {
            return true;
        }
        return false;
    }

    /**
     * 是否运行在主线程中,可以多线程使用该方法
     *
     * @return 结果
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * 服务是否在运行
     *
     * @param context   上下文
     * @param className 类名
     * @return 是否在运行
     */
    public static boolean isServiceRunning(@NonNull Context context, @NonNull String className) {
        if (!TextUtils.isEmpty(className)) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Inspects at most 100 running services and matches the exact class name; an empty
            // name returns false without querying.
            List<ActivityManager.RunningServiceInfo> mList = activityManager.getRunningServices(100);
            for (ActivityManager.RunningServiceInfo runningServiceInfo : mList) {
                if (className.equals(runningServiceInfo.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 注册当前Actiivty回调
     *
     * @param application Application
     */
    public static void registerCurrentActivityCallbacks(@NonNull Application application) {
        // The flag is set after registration; getCurrentActivityName checks it before returning
        // the stored name.
        application.registerActivityLifecycleCallbacks(sCallbacks);
        sIsCallbacksRegistered = true;
    }

    /**
     * 反注册当前Actiivty回调
     *
     * @param application Application
     */
    public static void unregisterCurrentActivityCallbacks(@NonNull Application application) {
        application.unregisterActivityLifecycleCallbacks(sCallbacks);
        // Clears the stored name so that a later registration cannot report a stale activity.
        sIsCallbacksRegistered = false;
        sCurrentActivityName = null;
    }
}
