/*
 * Builds a callback for runtime permission results. It logs each result, then calls grant only
 * when every permission in the list is granted. Otherwise it passes denied the names of the
 * permissions that are always denied, a list that can be empty even though something was refused.
 * An empty result list triggers neither callback.
 */
package com.lansaren.android

import android.app.Activity
import com.lansaren.android.log.RsLog
import com.calroto.android.permission.runtime.Runtime
import com.calroto.android.permission.runtime.RuntimePermissionResult

class PermissionResult {

    /**
     * 创建接收权限回调
     */
    fun createReceiver(grant: () -> Unit, denied: ((List<String>) -> Unit)?): (Activity, Runtime, List<RuntimePermissionResult>) -> Unit {
        return { _, _, result ->
            if (result.isNotEmpty()) {
                for (i in result) {
                    RsLog.logDefault("permissionResult result = $i")
                }
                val ungrantedArr = result.filter { !it.isGranted() }
                val deniedArr = result.filter { it.isAlwaysDenied() }
                if (ungrantedArr.isEmpty()) {
                    grant()
                } else {
                    denied?.invoke(deniedArr.map { it.permission }.toList())
                }
            }
        }
    }
}
