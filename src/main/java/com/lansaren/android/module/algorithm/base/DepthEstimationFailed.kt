/*
 * Deferred action posted when the native depth estimator returns false; it sends a Failed
 * DepthEstimationResult with code -10000, which differs from the 400006 used for setup and input
 * failures.
 */
package com.lansaren.android.module.algorithm.base

import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.DepthEstimationRequest
import com.lansaren.android.algorithm.DepthEstimationResult
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleCallback

internal class DepthEstimationFailed(
    private val moduleCallback: ModuleCallback?,
    private val request: DepthEstimationRequest
) : () -> Unit {
    override fun invoke() {
        // No-op if moduleCallback is null.
        moduleCallback?.onReply(
            null, DepthEstimationResult(
                AlgorithmState.Failed, request.projectId, request.scanId,
                RsException(-10000, "深度推测失败")
            )
        )
    }
}
