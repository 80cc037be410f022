/*
 * Builds the callback that the permission requests in this package hand to RsPermission. It logs
 * each result and runs the grant action only when every result is granted. When some permissions
 * are permanently denied, it builds a message listing deduplicated labels for them. It then shows
 * that message in a confirm dialog that opens the settings page, and also as a toast. One dialog
 * reference is shared across all instances through the companion object. It is released when the
 * activity that created it is destroyed, using the runOnDestroy extension at the end of the file.
 */
package com.lansaren.android.permissionext

import android.Manifest
import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.lansaren.android.base.R
import com.lansaren.android.base.RsBase
import com.lansaren.android.log.RsLog
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.widget.CommonConfirmDialog
import com.calroto.android.permission.runtime.Runtime
import com.calroto.android.permission.runtime.RuntimePermissionResult

class RPermissionResult {
    companion object {
        /**
         * This is static state: it can outlive the activity the dialog belongs to, which is why it
         * is cleared on destroy further down.
         */
        var dialog: CommonConfirmDialog? = null
    }

    /**
     * 权限申请结果回调：全部授予时执行 grant，存在永久拒绝的权限时弹窗引导去设置页
     */
    fun receive(grant: () -> Unit): (Activity, Runtime, List<RuntimePermissionResult>) -> Unit {
        return { activity, runtime, results ->
            if (results.isNotEmpty()) {
                results.forEach { RsLog.logDefault("permissionResult result = $it") }
                val denied = results.filterNot { it.isGranted() }
                // Every result is granted here, so any denial dialog left from an earlier attempt
                // is closed before grant runs.
                if (denied.isNullOrEmpty()) {
                    dialog?.run { if (isShowing2()) dismiss2() }
                    grant()
                } else {
                    val permanentlyDenied = denied.filter { it.isAlwaysDenied() }
                    // If permissions are denied but none permanently, nothing is shown and grant
                    // is not run.
                    if (permanentlyDenied.isNotEmpty()) {
                        val msg = StringBuilder()
                        msg.append("${RsBase.application.getString(R.string.rs_text_permission_denied_desc)}:\n")
                        val permissionNameList = permanentlyDenied.map { it.permission }
                        translatePermissions(permissionNameList).forEach {
                            msg.append(it)
                            msg.append("\n")
                        }
                        // An older dialog is closed first, so at most one dialog is referenced and
                        // visible through this field.
                        dialog?.run {
                            if (isShowing2()) dismiss2()
                        }
                        // The identity check keeps a newer dialog, created for another activity,
                        // from being cleared when this activity dies.
                        dialog = CommonConfirmDialog(activity).also { created ->
                            activity.runOnDestroy { if (dialog === created) dialog = null }
                        }
                        dialog
                            ?.setTitle(RsBase.application.getString(R.string.rs_text_permission_denied_title))
                            ?.setContent(msg.toString())
                            ?.setOk(RsBase.application.getString(R.string.rs_text_permission_to_open)) {
                                // The OK action goes to the system settings page, because a
                                // permanently denied permission cannot be requested again by the
                                // app.
                                runtime.settingPage.navigate()
                            }?.show2()
                        ToastUtil.showShortMessage(msg.toString())
                    }
                }
            }
        }
    }

    /**
     * Labels are kept in first-seen order and duplicates are dropped. For example,
     * READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE both map to the storage label, which is
     * listed once.
     */
    private fun translatePermissions(list: List<String>): List<String> {
        return mutableListOf<String>().apply {
            list.forEach { permission ->
                val permissionLabel = permissionLabel(permission)
                if (!contains(permissionLabel)) this.add(permissionLabel)
            }
        }
    }

    /**
     * Any permission not listed here maps to an empty string, which becomes a blank line in the
     * message.
     */
    private fun permissionLabel(permission: String) : String {
        return when (permission) {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO-> RsBase.application.getString(R.string.rs_text_permission_storage)
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION -> RsBase.application.getString(R.string.rs_text_permission_location)
            Manifest.permission.CAMERA ->  RsBase.application.getString(R.string.rs_text_permission_camera)
            Manifest.permission.READ_PHONE_STATE-> "电话"
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_WIFI_STATE-> "网络状况"
            Manifest.permission.RECORD_AUDIO-> "录音"
            else -> ""
        }
    }
}

/** Runs [block] once, when this activity is destroyed (so a static field can let go of what it holds). */
fun Activity.runOnDestroy(block: () -> Unit) {
    // The callback is registered on the application, so it sees every activity's destruction and
    // has to filter for the receiver.
    application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
        override fun onActivityDestroyed(a: Activity) {
            // The callback unregisters itself after running, so block fires at most once for this
            // activity.
            if (a !== this@runOnDestroy) return
            block()
            a.application.unregisterActivityLifecycleCallbacks(this)
        }
        override fun onActivityCreated(a: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(a: Activity) {}
        override fun onActivityResumed(a: Activity) {}
        override fun onActivityPaused(a: Activity) {}
        override fun onActivityStopped(a: Activity) {}
        override fun onActivitySaveInstanceState(a: Activity, outState: Bundle) {}
    })
}
