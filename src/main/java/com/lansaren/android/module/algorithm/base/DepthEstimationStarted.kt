/*
 * Deferred action that DepthEstimationTask posts first, before any file checks, sending a Started
 * DepthEstimationResult with no exception so the caller sees that work has begun before any
 * Success or Failed result.
 */
package com.lansaren.android.module.algorithm.base

import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.DepthEstimationRequest
import com.lansaren.android.algorithm.DepthEstimationResult
import com.lansaren.android.module.ModuleCallback

internal class DepthEstimationStarted(
    private val moduleCallback: ModuleCallback?,
    private val request: DepthEstimationRequest
) : () -> Unit {
    override fun invoke() {
        moduleCallback?.onReply(
            null,
            DepthEstimationResult(AlgorithmState.Started, request.projectId, request.scanId)
        )
    }
}
