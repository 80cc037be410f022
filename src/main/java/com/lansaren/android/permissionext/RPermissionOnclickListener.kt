/*
 * A click listener that asks for its permissions on each click and hands the click to the parent
 * handler only after all are granted.
 */
package com.lansaren.android.permissionext

import android.app.Activity
import android.view.View
import com.lansaren.android.utils.SafeClickListener
import com.calroto.android.permission.RsPermission

abstract class RPermissionOnclickListener: SafeClickListener() {
    //需要申请的权限列表
    lateinit var permissions: Array<String>

    /**
     * The permissions field must be assigned before the first click, or reading the lateinit field
     * throws.
     */
    override fun onClick(v: View) {
        RsPermission.instance
            .getRuntime(v.context as Activity)
            .setPermissions(*permissions)
            .setCallback(RPermissionResult().receive {
                super.onClick(v)
            })
            .requestPermissions()
    }
}
