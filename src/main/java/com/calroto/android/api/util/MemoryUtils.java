/*
 * Reports the device's total RAM in bytes as a decimal string taken from
 * ActivityManager.MemoryInfo.totalMem, or an empty string for a null context.
 */
package com.calroto.android.api.util;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryUtils {

    public static String getTotalMemory(Context context) {
        if (context == null) {
            return "";
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.totalMem + "";
    }

}
