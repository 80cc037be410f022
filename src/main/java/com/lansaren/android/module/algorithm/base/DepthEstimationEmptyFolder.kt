/*
 * Deferred action posted when the prediction folder is null or absent; it sends a Failed
 * DepthEstimationResult with code 400006 and the request's project and scan ids.
 */
package com.lansaren.android.module.algorithm.base

import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.DepthEstimationRequest
import com.lansaren.android.algorithm.DepthEstimationResult
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleCallback

internal class DepthEstimationEmptyFolder(
    private val moduleCallback: ModuleCallback?,
    private val request: DepthEstimationRequest
) : () -> Unit {
    override fun invoke() {
        // Skipped when moduleCallback is null.
        moduleCallback?.onReply(
            null, DepthEstimationResult(
                AlgorithmState.Failed, request.projectId, request.scanId,
                RsException(400006, "深度文件夹为空")
            )
        )
    }
}
