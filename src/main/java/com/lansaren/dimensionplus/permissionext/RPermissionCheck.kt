/*
 * Requests the given permissions as soon as it is constructed, passing block as the grant callback
 * and an empty denial callback to RPermissionResult.receive. The context must be an Activity.
 */
package com.lansaren.dimensionplus.permissionext

import android.app.Activity
import android.content.Context
import com.calroto.android.permission.RsPermission

class RPermissionCheck(context: Context, vararg permissions: String, block: () -> Unit) {
    init {
        RsPermission.instance.getRuntime(context as Activity)
            .setPermissions(*permissions)
            .setCallback(RPermissionResult().receive({
                block()
            }, {

            }))
            .requestPermissions()
    }
}
