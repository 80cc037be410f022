/*
 * Reads the installed package's version name through PackageManager, returning an empty string
 * when the lookup throws NameNotFoundException, whose stack trace goes to Debug.
 */
package com.lansaren.dimensionplus.mine.version

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.lansaren.android.Debug

object VersionUtil {
    /**
     * 获取当前版本名称
     */
    fun getVersionName(mContext: Context): String {
        try {
            val pm: PackageManager = mContext.packageManager
            val pi: PackageInfo = pm.getPackageInfo(mContext.packageName, 0)
            return pi.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            Debug.printStackTrace(e)
        }
        return ""
    }
}
