/*
 * Passes a device's running status, with the deviceId from the scan result, to the fragment's
 * handleRunningStatus; BaseShootFragUserConfigCallback posts this task.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.module_device_manage.wifi.models.ScanResultModel

internal class BaseShootFragRunningStatusTask(
    private val frag: BaseShootFrag,
    private val scanResultModel: ScanResultModel,
    private val runningStatus: String
) : () -> Unit {
    override fun invoke() {
        frag.handleRunningStatus(scanResultModel.deviceId, runningStatus)
    }
}
