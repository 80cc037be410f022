/*
 * Checks five shooting permissions through PermissionManager and reports which device types are
 * granted. checkPermissions posts START and then starts five asynchronous checks. Their callbacks
 * feed onPermissionChecked, which stores each grant in its own flag and posts SUCCESS to
 * permissions once the reply count reaches deviceTypeNum. checkPermission is a separate suspending
 * path: it queries the same permissions on the IO dispatcher and returns the result without
 * touching the shared flags or counters.
 */
package com.ellario.android.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.lansaren.android.log.RsLog
import com.lansaren.android.manage.permission.PermissionManager
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.ProjectPermission
import com.lansaren.android.model.ProjectPermissionResult
import com.lansaren.android.model.deviceTypeNum

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Because this is an object, every caller shares one instance and its stored flags; instance
 * returns that same object.
 */
object ProjectPermissionVModel : ViewModel() {
    val instance get() = this

    private val _permissions by lazy { MutableLiveData<ProjectPermissionResult?>() }
    val permissions: LiveData<ProjectPermissionResult?> by lazy { _permissions }

    private var projectPermissionTag = "projectPermission"

    /**
     * Set when a run starts and cleared only after the last reply, so asynchronous runs never
     * overlap.
     */
    private var isChecking = false
    private var checkCount = 0

    /**
     * These flags are not reset at the start of a run, so a reply with a nonzero code keeps the
     * value from an earlier run, or false if there was none.
     */
    private var galoisGranted = false
    private var panGranted = false
    private var osCameraGranted = false
    private var phoneGranted = false
    private var poincareGranted = false

    /**
     * Strings other than the five listed map to PHONE.
     */
    private fun deviceTypeFromPermission(permission: String): DeviceType {
        return when (permission) {
            "lansaren.permission.PHONE_SHOOT" -> DeviceType.PHONE
            "lansaren.permission.POINCARE_SHOOT" -> DeviceType.POINCARE
            "lansaren.permission.PNA_CAMERA_SHOOT" -> DeviceType.OSCCAMERA
            "lansaren.permission.PAN_SHOOT" -> DeviceType.PAN
            "lansaren.permission.GALOIS_SHOOT" -> DeviceType.GALOIS
            else -> DeviceType.PHONE //  FIXME 不对
        }
    }

    fun checkPermissions() {
        RsLog.logPermission("check -- isChecking = $isChecking checkcount = $checkCount")

        // A second call during a run returns here, so it neither posts START again nor adds
        // callbacks to the count.
        if (isChecking) return

        isChecking = true
        _permissions.value = ProjectPermissionResult(ProjectPermissionResult.State.START)
        checkCount = 0
        PermissionManager.checkPermissionAsync("lansaren.permission.GALOIS_SHOOT",DeviceType.GALOIS) { gained, code, msg ,_ ->
            onPermissionChecked(DeviceType.GALOIS, gained, code, msg)
        }
        PermissionManager.checkPermissionAsync("lansaren.permission.PAN_SHOOT",DeviceType.PAN) { gained, code, msg,_  ->
            onPermissionChecked(DeviceType.PAN, gained, code, msg)
        }
        PermissionManager.checkPermissionAsync("lansaren.permission.PNA_CAMERA_SHOOT",DeviceType.OSCCAMERA) { gained, code, msg,_  ->
            onPermissionChecked(DeviceType.OSCCAMERA, gained, code, msg)
        }
        PermissionManager.checkPermissionAsync("lansaren.permission.PHONE_SHOOT",DeviceType.PHONE) { gained, code, msg,_  ->
            onPermissionChecked(DeviceType.PHONE, gained, code, msg)
        }
        PermissionManager.checkPermissionAsync("lansaren.permission.POINCARE_SHOOT",DeviceType.POINCARE) { gained, code, msg,_  ->
            onPermissionChecked(DeviceType.POINCARE, gained, code, msg)
        }
    }

    suspend fun checkPermission(): ProjectPermissionResult {
        RsLog.logPermission("check -- isChecking = $isChecking checkcount = $checkCount")

        val permissionModels = withContext(Dispatchers.IO) {
            val permissionList = listOf(
                "lansaren.permission.GALOIS_SHOOT",
                "lansaren.permission.PAN_SHOOT",
                "lansaren.permission.PNA_CAMERA_SHOOT",
                "lansaren.permission.PHONE_SHOOT",
                "lansaren.permission.POINCARE_SHOOT"
            )

            // Checks run one after another in list order, so the result lists GALOIS, PAN,
            // OSCCAMERA, PHONE, POINCARE, the same order as the asynchronous path.
            permissionList.map {
                val deviceType = deviceTypeFromPermission(it)
                val result = PermissionManager.checkPermissionFor(it, deviceType)

                ProjectPermission(
                    deviceType,
                    result.gained
                )
            }
        }

        // State is SUCCESS whatever the grants are; a denial shows only in each entry's gained
        // value.
        return ProjectPermissionResult(ProjectPermissionResult.State.SUCCESS, permissionModels)
    }

    private fun onPermissionChecked(
        type: DeviceType,
        gained: Boolean,
        code: Int,
        msg: String
    ) {
        // The count rises before the code check, so failed replies still move the run toward
        // completion.
        checkCount++
        RsLog.logPermission("checkPermission $type $gained $code $msg checkCount = $checkCount")
        if (code == 0) {
            when (type) {
                DeviceType.GALOIS -> galoisGranted = gained
                DeviceType.PAN -> panGranted = gained
                DeviceType.OSCCAMERA -> osCameraGranted = gained
                DeviceType.PHONE -> phoneGranted = gained
                DeviceType.POINCARE -> poincareGranted = gained
                else -> {}
            }
        }
        // The list is built in a fixed order from the stored flags, whatever order the replies
        // arrived in.
        if (checkCount == deviceTypeNum) {
            val result = ArrayList<ProjectPermission>()
            result.add(ProjectPermission(DeviceType.GALOIS, galoisGranted))
            result.add(ProjectPermission(DeviceType.PAN, panGranted))
            result.add(ProjectPermission(DeviceType.OSCCAMERA, osCameraGranted))
            result.add(ProjectPermission(DeviceType.PHONE, phoneGranted))
            result.add(ProjectPermission(DeviceType.POINCARE, poincareGranted))

            _permissions.value = ProjectPermissionResult(ProjectPermissionResult.State.SUCCESS, result)
            // Clearing both only here lets the next checkPermissions call start a fresh run.
            isChecking = false
            checkCount = 0
        }
    }
}
