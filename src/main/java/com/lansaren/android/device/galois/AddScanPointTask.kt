/*
 * Sends a scan point (scanId, projectId) to the device service asynchronously and routes the
 * outcome into the device's shoot flow: success goes to handleShootSuccess and failure to
 * onShootFailed. The who string only labels the log lines.
 */
package com.lansaren.android.device.galois

import com.lansaren.android.device.galois.model.GaloisError
import com.lansaren.android.device.galois.model.ProjectDetailScan
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException

/**
 * 添加点位
 */
internal suspend fun AddScanPointTask(galoisDevice: GaloisDevice, scanId: String, projectId: String, who: String) {
    val service = galoisDevice.getServiceApi()
    service.addScanId(ProjectDetailScan(scanId, projectId)).enqueue(object : GaloisCallbackAdapter<String>("添加点位") {
        override fun onError(exception: RsException, galoisError: GaloisError?) {
            RsLog.logDefault("$who 添加点位失败 projectId = $projectId scanId = $scanId exception = $exception galoisError = $galoisError")
            // A device-supplied GaloisError takes precedence, and its code and message replace the
            // transport exception passed to onShootFailed.
            if (galoisError == null) {
                galoisDevice.onShootFailed(exception)
            } else {
                val e = RsException(galoisError.errorCode, galoisError.getErrorMsg())
                galoisDevice.onShootFailed(e)
            }
        }

        override fun onSuccess(value: String?) {
            RsLog.logDefault("$who 添加点位成功 projectId = $projectId scanId = $scanId")
            galoisDevice.handleShootSuccess(scanId)
        }
    })

}
