/*
 * Runs a repeating background device scan for the main page while the user is logged in. startScan
 * launches one coroutine that loops: stop any running scan, run one scan round, then wait 5
 * seconds. Each round fetches project permissions on the IO dispatcher and reconnects to the most
 * recently modified permitted device if none is in use. It then passes the permitted entries to
 * DeviceScanManager for 30 seconds. scanJob is the shared state: startScan starts no second loop
 * while it is set, and stopScan cancels and clears it.
 */
package com.lansaren.dimensionplus.vmodel

import android.annotation.SuppressLint
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.ProjectPermission
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.launchCoroutine
import com.lansaren.android.structure.activity.BaseActivity
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.dimensionplus.Debug
import com.lansaren.dimensionplus.user.UserCenter
import com.lansaren.dimensionplus.utils.BlueToothHelper
import com.lansaren.module_device_manage.DeviceVModel
import com.ellario.android.viewmodel.ProjectPermissionVModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

@SuppressLint("MissingPermission", "HardwareIds")
class MainPageViewMode(moduleScope: ModuleScope) : RsViewModel(moduleScope) {
    private var scanJob: Job? = null
    private suspend fun scan(activity: BaseActivity) {
        // When logged out the round returns at once, and the loop retries after its 5 second
        // pause.
        if (!UserCenter.getInstance().isLogin()) {
            return
        }
        val permissionResult = withContext(Dispatchers.IO) { ProjectPermissionVModel.checkPermission() }
        val permissions = permissionResult.result
        if (permissions == null) {
            RsLog.logConnection("RsScanTask 权限结果为空 ")
            return
        }
        // <editor-fold desc="获取上次连接的设备">
        val historyDeviceList = withContext(Dispatchers.IO) { DeviceVModel.collectPermittedDevices(permissions) }
        // Despite its name, this picks the entry with the largest modifyTime, so the newest
        // history entry.
        val earliest = historyDeviceList.maxByOrNull { info -> info.scanResultModel.modifyTime }
        // Reconnects only when no device is currently in use, so a live connection is never
        // replaced.
        if (earliest != null && DeviceVModel.getInUsedDevice().value == null) {
            if (earliest.deviceType == DeviceType.PHONE || earliest.deviceType == DeviceType.PAN) {
                DeviceVModel.setSelectDeviceType(earliest.deviceType)
                if (!NetWorkUtil.isLansarenDevice(moduleScope.context)) {
                    if (earliest.deviceType == DeviceType.PAN && BlueToothHelper.hasBluetoothPermissions(activity)) {
                        DeviceVModel.connectDevice(earliest.deviceType, earliest.scanResultModel)
                    } else {
                        DeviceVModel.connectDevice(earliest.deviceType, earliest.scanResultModel)
                    }
                }
            }
        }
        // </editor-fold>
        // 如果蓝牙相关权限申请失败便不进行蓝牙设备的搜索
        val newPermission = arrayListOf<ProjectPermission>()
        // Drops PAN and POINCARE entries when Bluetooth permissions are missing and keeps every
        // other type.
        for (permission in permissions) {
            if (
                !(permission.deviceType == DeviceType.PAN || permission.deviceType == DeviceType.POINCARE) ||
                BlueToothHelper.hasBluetoothPermissions(activity)
            ) {
                newPermission.add(permission)
            }
        }
        DeviceScanManager.startScan(activity, newPermission)
        // Each round scans for 30 seconds, so with the 5 second pause a cycle takes about 35
        // seconds plus the IO time.
        delay(1000 * 30)
        DeviceScanManager.stopScan()
    }

    fun startScan(activity: BaseActivity) {
        if (Debug.isAutoScanDeviceCloseSwitchEnabled()) return
        if (scanJob != null) return
        scanJob = launchCoroutine {
            while (isActive) {
                DeviceScanManager.stopScan()
                scan(activity)
                delay(5 * 1000)
            }
        }
    }

    /**
     * Clearing scanJob lets a later startScan launch a fresh loop.
     */
    fun stopScan() {
        if (Debug.isAutoScanDeviceCloseSwitchEnabled()) return
        scanJob?.cancel()
        scanJob = null
        DeviceScanManager.stopScan()
    }
}
