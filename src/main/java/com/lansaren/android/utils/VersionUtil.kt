package com.lansaren.android.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.lansaren.android.base.RsBase

/**
 * Version name and code of the application, and comparison of dotted version strings.
 */
object VersionUtil {

    /**
     * Returns "" when the package cannot be found.
     */
    @JvmStatic
    fun getVersionName(context: Context): String {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
    }

    @JvmStatic
    fun getVersionName(): String = getVersionName(RsBase.application)

    @JvmStatic
    fun getAppVersion(): String = getVersionName()

    /**
     * Returns 0 when the package cannot be found.
     */
    @JvmStatic
    fun versionCode(context: Context): Long {
        return try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                info.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                info.versionCode.toLong()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            0L
        }
    }

    /**
     * Compares dotted versions part by part as numbers ("1.10.0" > "1.9.2"); a missing or
     * non-numeric part counts as 0. Negative when version1 is lower, 0 when equal, positive when
     * higher.
     */
    @JvmStatic
    fun compareVersion(version1: String?, version2: String?): Int {
        val parts1 = (version1 ?: "").split(".")
        val parts2 = (version2 ?: "").split(".")
        val size = maxOf(parts1.size, parts2.size)
        for (i in 0 until size) {
            val v1 = parts1.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            val v2 = parts2.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            if (v1 != v2) {
                return v1.compareTo(v2)
            }
        }
        return 0
    }
}
