/*
 * Builds a handler for runtime permission results. When every permission is granted, it runs the
 * grant action. When some permissions are always denied, it shows a bottom dialog listing their
 * labels, with a button to the settings page, and also shows a toast. The dialog is held in a
 * companion field shared by every instance, so a new dialog replaces any that is still showing.
 * Destroying the activity clears the field only if the field still points at that activity's
 * dialog. Permissions denied without being always denied lead to no UI and no callback.
 */
package com.lansaren.dimensionplus.permissionext

import android.Manifest
import android.app.Activity
import com.lansaren.android.base.RsBase
import com.lansaren.android.log.RsLog
import com.lansaren.android.permissionext.runOnDestroy
import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.widget.CommonBottomDialog
import com.calroto.android.permission.runtime.Runtime
import com.calroto.android.permission.runtime.RuntimePermissionResult

class RPermissionResult {
    /**
     * Returns a lambda that the caller passes on as the result handler. `denied` is wired only to
     * the dialog's dismiss callback, so it never runs unless some permission is always denied.
     */
    fun receive(grant: () -> Unit, denied: (() -> Unit)?): (activity: Activity, permissionRequests: Runtime, results: List<RuntimePermissionResult>) -> Unit {
        return { activity, permissionRequests, results ->
            if (results.isNotEmpty()) {
                results.forEach { RsLog.logDefault("permissionResult result = $it") }
                val deniedPermissions = results.filter { !it.isGranted() }
                if (deniedPermissions.isEmpty()) {
                    // A dialog left over from an earlier denial is closed before granting, for
                    // example once the permissions come back granted after the settings page.
                    if (dialog?.isShowing2() == true) {
                        dialog?.dismiss2()
                    }
                    grant.invoke()
                } else {
                    val deniedAlways = deniedPermissions.filter { it.isAlwaysDenied() }
                    if (deniedAlways.isNotEmpty()) {
                        val builder = StringBuilder()
                        builder.append("${RsBase.application.getString(R.string.rs_text_permission_denied_desc)}:\n")
                        // Example: denying CAMERA plus both location permissions gives two lines,
                        // the camera label and the location label, because both location
                        // permissions map to one label.
                        for (msg in toDistinctLabels(deniedAlways.map { it.permission })) {
                            builder.append(msg).append("\n")
                        }
                        if (dialog?.isShowing2() == true) {
                            dialog?.dismiss2()
                        }
                        // The identity check in runOnDestroy keeps this activity's destruction
                        // from clearing a newer dialog that a later request stored in the shared
                        // field.
                        dialog = CommonBottomDialog(activity).also { created ->
                            activity.runOnDestroy { if (dialog === created) dialog = null }
                        }
                        dialog?.apply {
                            // Because denied is tied to dismissal, it runs however the dialog
                            // closes, including after the settings button is used.
                            onDismissCallbackSet { denied?.invoke() }
                            setTitle(RsBase.application.getString(R.string.rs_text_permission_denied_title))
                                .setDesc(builder.toString())
                                .setRightButton(RsBase.application.getString(R.string.rs_text_permission_to_open)) {
                                    permissionRequests.settingPage.navigate()
                                }.show2()
                        }
                        ToastUtil.showShortMessage(builder.toString())
                    }
                }
            }
        }
    }
    companion object {
        /**
         * Shared across all instances and activities, so only one such dialog is tracked at a
         * time.
         */
        var dialog: CommonBottomDialog? = null
    }
    /**
     * Any permission outside these groups maps to an empty string, which toDistinctLabels keeps as
     * a single entry.
     */
    private fun permissionLabel(permission: String): String {
        return when (permission) {
            // 存储空间
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO -> RsBase.application.getString(R.string.rs_text_permission_storage)
            // 定位
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION -> RsBase.application.getString(R.string.rs_text_permission_location)
            // 手机
            Manifest.permission.READ_PHONE_STATE -> "电话"
            // 蓝牙
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_SCAN -> RsBase.application.getString(R.string.rs_text_bluetooth_connect)
            // 音视频
            Manifest.permission.RECORD_AUDIO -> "录音"
            // 拍摄
            Manifest.permission.CAMERA -> RsBase.application.getString(R.string.rs_text_permission_camera)
            // wifi
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_WIFI_STATE -> "网络状况"
            else -> ""
        }

    }

    /**
     * Keeps first-seen order and drops repeated labels, so permissions sharing a group appear
     * once.
     */
    private fun toDistinctLabels(permissions: List<String>): List<String> {
        val messages = mutableListOf<String>()
        for (p in permissions) {
            val msg = permissionLabel(p)
            if (!messages.contains(msg)) {
                messages.add(msg)
            }
        }
        return messages
    }

}
