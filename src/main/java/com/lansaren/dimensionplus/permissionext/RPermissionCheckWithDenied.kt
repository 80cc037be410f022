/*
 * Requests the needed permissions on construction, handing both the granted and denied callbacks
 * to RPermissionResult.receive. A non-Activity context makes the cast throw.
 */
package com.lansaren.dimensionplus.permissionext

import android.app.Activity
import android.content.Context
import com.calroto.android.permission.RsPermission

class RPermissionCheckWithDenied(context: Context, granted: () -> Unit,denied:()->Unit, vararg needPermissions: String) {
    init {
        RsPermission.instance.getRuntime(context as Activity)
            .setPermissions(*needPermissions)
            .setCallback(RPermissionResult().receive(granted, denied))
            .requestPermissions()
    }
}
