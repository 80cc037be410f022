/*
 * Logs, then runs the export callback at once on the calling thread, without requesting storage
 * permission first.
 */
package com.lansaren.dimensionplus.offline

import android.app.Activity
import com.lansaren.android.log.RsLog

/**
 * 离线导出权限管理器
 */
object OfflinePermissionManager {

    /**
     * 不再检查存储权限，直接执行回调
     */
    fun runExportWithPermission(activity: Activity, callback: () -> Unit) {
        RsLog.I("离线导出-OfflinePermissionManager, 不再需要存储权限，直接执行导出")
        callback()
    }
}
