package com.calroto.android.wsupload.utils;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryUtils {

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi;
    }

    /**
     * Share of device memory in use, from 0 to 1.
     */
    public static double b(Context context) {
        ActivityManager.MemoryInfo mi = memoryInfo(context);
        if (mi.totalMem <= 0) {
            return 0;
        }
        return (double) (mi.totalMem - mi.availMem) / mi.totalMem;
    }

    /**
     * Available device memory in bytes, as a decimal string.
     */
    public static String c(Context context) {
        return memoryInfo(context).availMem + "";
    }
}
