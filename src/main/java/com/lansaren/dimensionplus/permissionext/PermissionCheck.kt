/*
 * Requests a list of runtime permissions one at a time, showing an explanatory dialog for each
 * known permission. requestAt asks for the permission at index and, on grant, recurses to index +
 * 1. A denial ends the chain and shows that permission's hint toast. grantedCount carries progress
 * through the recursion, and onAllGranted fires once it equals the list size.
 */
package com.lansaren.dimensionplus.permissionext

import android.Manifest
import android.app.Activity
import android.content.Context
import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.widget.PermissionTipDialog
import com.calroto.android.permission.RsPermission

class PermissionCheck {

    /**
     * Counts grants across a requestAt chain. It is reset when a chain starts at index 0.
     */
    var grantedCount: Int = 0 //已授权

    /**
     * Returns the title, description and denial toast text for a permission. The three
     * nearby-device permissions share one entry. Any other permission gets null, meaning no dialog
     * and no toast.
     */
    fun getPermissionTips(permission: String): Triple<String, String, String>? {
        return when (permission) {
            Manifest.permission.ACCESS_FINE_LOCATION -> Triple(
                "定位权限使用说明",
                "用于辅助提升虚拟空间的模型生成效果和搜索连接附近采集设备。" +
                        "如果不允许将无法获得最佳产物质量和发现连接附近采集设备。",
                "请开启“位置”访问权限后，才可以开始采集"
            )
            "android.permission.NEARBY_WIFI_DEVICES",
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_SCAN -> Triple(
                "附近设备访问说明",
                "用于自动发现并连接附近的Nimbus X1设备。",
                "请开启“附近设备”使用权限后，才可以自动查找、连接设备。"
            )
            Manifest.permission.CAMERA -> Triple(
                "相机权限使用说明",
                "用于手机和Nimbus X1的空间采集。如果不允许将不能采集空间。",
                "请开启“相机”使用权限，才可以开始采集。"
            )
            Manifest.permission.WRITE_EXTERNAL_STORAGE -> Triple(
                "存储权限使用说明",
                "用于采集过程中的数据缓存",
                "请开启“存储空间”访问权限后，才可以开始采集"
            )
            else -> null
        }
    }

    /**
     * Must be assigned before a chain completes; reading an unassigned lateinit property throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onAllGranted: () -> Unit //全部通过

    /**
     * 请求权限
     */
    fun requestAt(context: Context, permissions: Array<String>, index: Int) {
        if (index == 0) {
            grantedCount = 0
        }
        // This check runs before the bounds lookup. With two permissions both granted, the
        // recursive call arrives with index 2 and grantedCount 2, so onAllGranted fires and
        // getOrNull then ends the chain. An empty array fires it immediately at index 0.
        if (grantedCount == permissions.size) {
            onAllGranted()
        }
        val permission = permissions.getOrNull(index) ?: return
        val dialog = PermissionTipDialog(context)
        var tipToast = ""
        getPermissionTips(permission)?.let { (title, desc, tip) ->
            tipToast = tip
            dialog.setTitle(title).setDesc(desc)
            dialog.showDelayed(500)
        }
        requestOnce(context, permission, {
            grantedCount += 1
            // The current dialog is dismissed before recursing so the next permission can show its
            // own.
            dialog.requestDismiss()
            requestAt(context, permissions, index + 1)
        }, {
            dialog.requestDismiss()
            // Permissions without tips leave tipToast empty, so a denial of them is silent.
            if (tipToast.isNotEmpty()) {
                ToastUtil.showShortMessage(tipToast)
            }
        })
    }

    fun requestOnce(context: Context, permission: String, gained: () -> Unit, denied: () -> Unit) {
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        RsPermission.instance.getRuntime(context as Activity)
            .setPermissions(permission)
            .setCallback(PermissionResult().receive({
                gained()
            }, {
                denied()
            }))
            .requestPermissions()
    }
}
