/*
 * Requests the given runtime permissions when constructed and runs block only once all of them are
 * granted.
 */
package com.lansaren.android.permissionext

import android.app.Activity
import android.content.Context
import com.calroto.android.permission.RsPermission

class RPermissionCheck(context: Context, permissions: Array<String>, block: () -> Unit) {

    init {
        // The context is cast to Activity, so any other context type throws here.
        RsPermission.instance
            .getRuntime(context as Activity)
            .setPermissions(*permissions)
            .setCallback(RPermissionResult().receive {
                block.invoke()
            })
            .requestPermissions()
    }
}
