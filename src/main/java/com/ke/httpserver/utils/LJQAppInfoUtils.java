package com.ke.httpserver.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;
import android.os.StatFs;

import com.ke.httpserver.upload.LJQUploadUtils;

/**
 * Memory and storage figures for crash reports.
 */
public final class LJQAppInfoUtils {

    private LJQAppInfoUtils() {
    }

    /**
     * @return the application context of context, or the base context of a wrapper
     */
    public static Context getBaseContext(Context context) {
        if (context == null) {
            return null;
        }
        Context app = context.getApplicationContext();
        if (app != null) {
            return app;
        }
        return context instanceof ContextWrapper && ((ContextWrapper) context).getBaseContext() != null
                ? ((ContextWrapper) context).getBaseContext() : context;
    }

    /**
     * @return available memory in bytes, -1 when unknown
     */
    public static long getAvailableRAM() {
        ActivityManager.MemoryInfo info = memoryInfo();
        return info == null ? -1 : info.availMem;
    }

    private static ActivityManager.MemoryInfo memoryInfo() {
        Context context = LJQUploadUtils.getAppContext();
        if (context == null) {
            return null;
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return free bytes of the data partition, -1 when unknown
     */
    public static long getAvailableROM() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            return stat.getAvailableBytes();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * @return total memory in bytes, -1 when unknown
     */
    public static long getTotalRAM() {
        ActivityManager.MemoryInfo info = memoryInfo();
        return info == null ? -1 : info.totalMem;
    }

    /**
     * @return total bytes of the data partition, -1 when unknown
     */
    public static long getTotalROM() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            return stat.getTotalBytes();
        } catch (Exception e) {
            return -1;
        }
    }
}
