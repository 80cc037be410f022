/*
 * Drives runtime permission requests for one Activity and reports a list of per-permission results
 * to a callback. Call setPermissions, then setCallback, then requestPermissions. Permissions that
 * are already granted are recorded at once, and only the missing ones go to the system dialog. The
 * host Activity must forward onRequestPermissionsResult and onActivityResult here; the latter
 * fires after the user returns from settingPage. Both paths fill the same permissionResults list.
 * On Android 14+, READ_MEDIA_IMAGES is passed without a check, and the
 * READ_MEDIA_VISUAL_USER_SELECTED entry added next to it is checked instead.
 */
package com.calroto.android.permission.runtime

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import com.calroto.android.permission.PermissionSettingPage
import com.calroto.android.permission.RsPermission
import com.calroto.android.permission.SettingPage

class Runtime(private val activity: Activity) {

    /**
     * Code for the system permission dialog; onRequestPermissionsResult only logs results that
     * carry any other code.
     */
    private val requestCode = 200
    /**
     * Code handed to the settings page, so onActivityResult can tell its return apart from other
     * activity results.
     */
    private val activityRequestCode = 201
    private var callback: ((activity: Activity, runtime: Runtime, permissions: MutableList<RuntimePermissionResult>) -> Unit)? =
        null

    /**
     * Set by setPermissions; requestPermissions dereferences it with !!, so it must be set first.
     */
    private var permissions: Array<out String>? = null

    /**
     * One list is reused across requests and passed by reference to the callback, so a callback
     * that keeps it will see it cleared and refilled later.
     */
    private val permissionResults by lazy {
        mutableListOf<RuntimePermissionResult>()
    }

    val settingPage: SettingPage by lazy {
        PermissionSettingPage(activity, activityRequestCode)
    }

    /**
     * Returns false at the first permission that is not granted. On Android 14+, READ_MEDIA_IMAGES
     * itself is skipped, but READ_MEDIA_VISUAL_USER_SELECTED is appended and must be granted, so
     * selected-photo access is enough to pass.
     */
    fun hasPermissions(vararg permissions: String): Boolean {
        val items = permissions.toMutableList()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (items.contains(Manifest.permission.READ_MEDIA_IMAGES) || items.contains(Manifest.permission.READ_MEDIA_IMAGES)) {
                items.add(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
            }
        }
        items.forEach {
            if (ContextCompat.checkSelfPermission(
                    activity, it
                ) != PermissionChecker.PERMISSION_GRANTED
            ) {
                // Partial media access on Android 14+ does not count as missing
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && (it == Manifest.permission.READ_MEDIA_IMAGES || it == Manifest.permission.READ_MEDIA_IMAGES)) {
                    return@forEach
                }
                return false
            }
        }
        return true
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (activityRequestCode == requestCode) {
            // Results are rebuilt from the current grant state, because the user may have changed
            // any permission in settings.
            permissionResults.clear()
            permissions?.forEach {
                var granted = true
                var alwaysDenied = false
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && (it == Manifest.permission.READ_MEDIA_IMAGES || it == Manifest.permission.READ_MEDIA_IMAGES)) {
                    permissionResults.add(RuntimePermissionResult(it, granted, alwaysDenied))
                    return@forEach
                }
                if (ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED) {
                    granted = false
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // After a denial with no rationale left to show, the system will not ask
                        // again, so the entry is marked alwaysDenied.
                        alwaysDenied = !activity.shouldShowRequestPermissionRationale(it)
                        permissionResults.add(
                            RuntimePermissionResult(
                                it, granted, alwaysDenied
                            )
                        )
                    }
                } else {
                    permissionResults.add(RuntimePermissionResult(it, granted, alwaysDenied))
                }
            }
            callback?.invoke(activity, this, permissionResults)
        } else {
            RsPermission.instance.log("onActivityResult requestCode not matched this.${activityRequestCode} != ${requestCode}")
        }
    }

    fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        if (this.requestCode == requestCode) {
            // Nothing is cleared here: the list already holds the entries that requestPermissions
            // found granted, and the dialog's answers are appended. For example, with CAMERA
            // granted and RECORD_AUDIO asked, the list is CAMERA followed by RECORD_AUDIO's
            // answer.
            permissions.forEachIndexed { index, s ->
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    permissionResults.add(RuntimePermissionResult(s, true, false))
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        val permanent = !activity.shouldShowRequestPermissionRationale(s)
                        permissionResults.add(
                            RuntimePermissionResult(
                                s, false, permanent
                            )
                        )
                    }
                }
            }
            callback?.invoke(activity, this, permissionResults)
        } else {
            RsPermission.instance.log("requestCode not matched this.${this.requestCode} != ${requestCode}")
        }
    }

    fun setCallback(callback: (activity: Activity, runtime: Runtime, permissions: MutableList<RuntimePermissionResult>) -> Unit): Runtime {
        this.callback = callback
        return this
    }

    /**
     * On Android 14+, a request that includes READ_MEDIA_IMAGES also carries
     * READ_MEDIA_VISUAL_USER_SELECTED, so both are checked and asked for together.
     */
    fun setPermissions(vararg permissions: String): Runtime {
        val items = permissions.toMutableList()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (items.contains(Manifest.permission.READ_MEDIA_IMAGES) || items.contains(Manifest.permission.READ_MEDIA_IMAGES)) {
                items.add(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
            }
        }
        this.permissions = items.toTypedArray()
        return this
    }

    fun requestPermissions() {
        val unGranted = mutableListOf<String>()
        permissionResults.clear()
        permissions?.let {
            it.forEach {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && (it == Manifest.permission.READ_MEDIA_IMAGES || it == Manifest.permission.READ_MEDIA_IMAGES)) {
                    permissionResults.add(RuntimePermissionResult(it, true, false))
                    return@forEach
                }
                if (ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED) {
                    unGranted.add(it)
                } else {
                    permissionResults.add(RuntimePermissionResult(it, true, false))
                }
            }
        }

        // Equal sizes mean every entry was recorded as granted. Example: for CAMERA and
        // RECORD_AUDIO with both granted, 2 == 2 and the callback runs now; with CAMERA missing, 1
        // != 2 and only CAMERA is asked under code 200.
        if (permissionResults.size == permissions!!.size) {
            callback?.invoke(activity, this, permissionResults)
        } else {
            val toTypedArray = unGranted.toTypedArray()
            if (toTypedArray.isEmpty()) {
                callback?.invoke(activity, this, permissionResults)
            } else {
                // The callback then fires from onRequestPermissionsResult once the Activity
                // forwards the answer.
                ActivityCompat.requestPermissions(activity, toTypedArray, requestCode)
            }

        }
    }
}
