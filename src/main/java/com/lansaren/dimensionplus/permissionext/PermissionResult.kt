/*
 * Builds the callback that the permission library calls with per-permission results. It logs every
 * result, then calls grant only if none was denied, and otherwise calls denied if one was
 * supplied.
 */
package com.lansaren.dimensionplus.permissionext

import android.app.Activity
import com.lansaren.android.log.RsLog
import com.calroto.android.permission.runtime.Runtime
import com.calroto.android.permission.runtime.RuntimePermissionResult

class PermissionResult {

    fun receive(grant: () -> Unit, denied: (() -> Unit)?): (activity: Activity, runtime: Runtime, permissionResultList: List<RuntimePermissionResult>) -> Unit {
        return { activity, _, permissionResultList ->
            if (permissionResultList.isNotEmpty()) {
                for (permissionResult in permissionResultList) {
                    RsLog.logDefault("permissionResult result = $permissionResult")
                }
                val deniedPermissionResultList: MutableList<RuntimePermissionResult> =
                    ArrayList()
                for (item in permissionResultList) {
                    if (!item.isGranted()) {
                        deniedPermissionResultList.add(item)
                    }
                }
                if (deniedPermissionResultList.isEmpty()) {
                    grant.invoke()
                } else {
                    // denied is nullable, so passing null turns a denial into a no-op.
                    denied?.invoke()
                }
            }
        }
    }

}
