/*
 * Deferred action that turns the AlignResultWrapper from a scan deletion into one DeleteScanResult
 * for the caller. On success it first asks AlgorithmBaseModule to regenerate PLY data from the
 * depth-fusion output scans, so that work runs on whichever thread invokes this action, before the
 * reply is sent.
 */
package com.lansaren.android.module.algorithm.base

import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.DeleteScanRequest
import com.lansaren.android.algorithm.DeleteScanResult
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleCallback
import com.lansaren.infrastructure.cppinterface.AlignResultWrapper

internal class DeleteScanCompletion(
    private val resultWrapper: AlignResultWrapper,
    private val module: AlgorithmBaseModule,
    private val deleteScanRequest: DeleteScanRequest,
    private val moduleCallback: ModuleCallback?
) : () -> Unit {
    override fun invoke() {
        if (resultWrapper.isSuccess) {
            val depthFusionOutputScans = resultWrapper.depthFusionOutputScans
            // The regenerated value becomes the last field of the success result, so this call
            // must finish before onReply.
            val regeneratePlyForDepthFusion = module.regeneratePlyForDepthFusion(
                depthFusionOutputScans,
                deleteScanRequest.projectId,
                deleteScanRequest.deviceType
            )
            moduleCallback?.onReply(
                null, DeleteScanResult(
                    AlgorithmState.Success,
                    deleteScanRequest.projectId,
                    deleteScanRequest.scanId,
                    null,
                    regeneratePlyForDepthFusion
                )
            )
        } else {
            // Failure uses code -10000 with the native fail reason as its message and omits the
            // regenerated field.
            moduleCallback?.onReply(
                null, DeleteScanResult(
                    AlgorithmState.Failed,
                    deleteScanRequest.projectId,
                    deleteScanRequest.scanId,
                    exception = RsException(-10000, resultWrapper.failReason)
                )
            )
        }
    }
}
