/*
 * Gates Bluetooth work behind runtime permissions. On API levels above R, checkPermission asks for
 * scan and connect permissions. When the request reports granted, it re-checks each permission and
 * runs the callback only if both are held. A missing permission is logged and reported through
 * DigHelper instead. Below that level the callback runs at once, and hasBluetoothPermissions gives
 * the same answer without prompting.
 */
package com.lansaren.dimensionplus.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.lansaren.android.log.RsLog
import com.lansaren.dimensionplus.permissionext.RPermissionCheckWithDenied

object BlueToothHelper {
    fun checkPermission(activity: Activity, onGained: () -> Unit) {
        // SDK_INT > R means API 31 (S) or higher, the first level where BLUETOOTH_SCAN and
        // BLUETOOTH_CONNECT are runtime permissions.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            RPermissionCheckWithDenied(
                activity,
                granted = {
                    if (hasBluetoothScanPermission(activity)) {
                        // Scan is checked before connect, so when both are missing only the scan
                        // denial is reported.
                        if (hasBluetoothConnectPermission(activity)) {
                            onGained()
                        } else {
                            RsLog.logDefault("BlueToothHelper checkPermission pass bluetooth connect denied")
                            reportDenied("checkBluetoothConnectDenied")
                        }
                    } else {
                        RsLog.logDefault("BlueToothHelper checkPermission pass bluetooth scan denied")
                        reportDenied("checkBluetoothScanDenied")
                    }
                },
                denied = {
                    RsLog.logDefault("BlueToothHelper checkPermission denied")
                },
                needPermissions = *arrayOf(
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT
                )
            )
        } else {
            // On API 30 and lower no Bluetooth runtime permission is requested, so the callback
            // runs directly.
            onGained()
        }
    }

    private fun hasBluetoothConnectPermission(context: Context): Boolean {
        // The SDK check makes this true on releases before S, where the permission is not
        // requested at runtime.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.BLUETOOTH_CONNECT
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun hasBluetoothScanPermission(context: Context): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.BLUETOOTH_SCAN
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Checks without prompting; true only when both permissions are held or the device is below S.
     */
    fun hasBluetoothPermissions(context: Context): Boolean {
        return hasBluetoothConnectPermission(context) && hasBluetoothScanPermission(context)
    }

    private fun reportDenied(methodName: String?) {
        // The report text ends with methodName, so scan and connect denials produce different
        // messages.
        DigHelper.getInstance().uploadCustomizedErrorNew(
            "ljrs_app",
            "BlueToothHelper",
            "未能获取到蓝牙权限-$methodName",
            "无需解决", null, null
        )
    }
}
