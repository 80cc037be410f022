/*
 * Logs the outcome of deleting one scan point. Each line is tagged with the given prefix, project
 * id and scan id. Neither path reports back to a caller.
 */
package com.lansaren.android.device.galois

import com.lansaren.android.device.galois.model.GaloisError
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException

class DeleteScanCallback(
    private val logPrefix: String,
    private val projectId: String,
    private val scanId: String
) : GaloisCallbackAdapter<String>("删除点位") {

    override fun onSuccess(deleteResult: String?) {
        RsLog.logDefault("$logPrefix 删除点位成功 result = $deleteResult projectId = $projectId scanId = $scanId")
    }

    override fun onError(exception: RsException, galoisError: GaloisError?) {
        // With no GaloisError, msg is the fixed unknown-reason text. Otherwise it is the error's
        // own message.
        val msg = if (galoisError == null) "未知原因" else galoisError.getErrorMsg()
        RsLog.logDefault("$logPrefix 删除点位失败 projectId = $projectId scanId = $scanId exception = $exception galoisError = $galoisError")
        if (msg == "未知原因") {
            exception.msg
        }
    }
}
