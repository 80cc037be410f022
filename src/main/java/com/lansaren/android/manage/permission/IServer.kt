package com.lansaren.android.manage.permission

import com.lansaren.android.model.DeviceType

/**
 * Answers permission checks for the current user, from the user's config and gateway permission
 * list. The host app provides it through PermissionManager.setServerFactory.
 */
interface IServer {

    /**
     * A "lansaren.permission.*" key, optionally for one device type (null: any device).
     */
    fun checkPermission(key: String, deviceType: DeviceType?): CheckPermissionResult

    /**
     * A gateway key such as "root:lansaren_vr_root:ui:vr_app:mine:feedback", optionally for one
     * device type (null: any device).
     */
    fun checkGatewayPermission(key: String, deviceType: DeviceType?): CheckGatewayPermissionResult
}
