package com.lansaren.dimensionplus

import android.content.Context
import com.lansaren.android.utils.SPUtils

/**
 * Install and first-open times of the app, in epoch milliseconds.
 */
object InstallUtils {

    private const val KEY_FIRST_OPEN_TIME = "first_open_time"

    /**
     * The time of the first open. The first call records it and returns 0 (nothing recorded yet);
     * later calls return the recorded time.
     */
    @JvmStatic
    fun getFirstOpenTime(context: Context): Long {
        val time = SPUtils.get(context, KEY_FIRST_OPEN_TIME, 0L) as Long
        if (time == 0L) {
            SPUtils.put(context, KEY_FIRST_OPEN_TIME, System.currentTimeMillis())
        }
        return time
    }

    @JvmStatic
    fun getFirstInstallTime(context: Context): Long {
        return context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
    }

    @JvmStatic
    fun getLastUpdateTime(context: Context): Long {
        return context.packageManager.getPackageInfo(context.packageName, 0).lastUpdateTime
    }
}
