/*
 * Final deferred step of the chain: it calls blockInside with the scan's device id and the running
 * status captured at construction.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.module_device_manage.wifi.models.ScanResultModel

class OnAlgorithmFailedResultAction(
    private val blockInside: (String, String) -> Unit,
    private val scanResultModel: ScanResultModel,
    private val running_status: String
) : () -> Unit {
    override fun invoke() {
        this.blockInside(scanResultModel.deviceId, running_status)
    }
}
