/*
 * Deferred action posted as the task's last step once DLocal.estimateDepth returns true, sending a
 * Success DepthEstimationResult with the request's project and scan ids and no exception.
 */
package com.lansaren.android.module.algorithm.base

import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.DepthEstimationRequest
import com.lansaren.android.algorithm.DepthEstimationResult
import com.lansaren.android.module.ModuleCallback

internal class DepthEstimationSucceeded(
    private val moduleCallback: ModuleCallback?,
    private val request: DepthEstimationRequest
) : () -> Unit {
    override fun invoke() {
        moduleCallback?.onReply(
            null,
            DepthEstimationResult(AlgorithmState.Success, request.projectId, request.scanId)
        )
    }
}
