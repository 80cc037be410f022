/*
 * Deferred action posted when DLocal is still not set up after the model copy and setup attempt;
 * it sends a Failed DepthEstimationResult with code 400006, so callers cannot tell it from the
 * other 400006 cases by code alone.
 */
package com.lansaren.android.module.algorithm.base

import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.DepthEstimationRequest
import com.lansaren.android.algorithm.DepthEstimationResult
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleCallback

internal class DepthEstimationSetupFailed(
    private val moduleCallback: ModuleCallback?,
    private val request: DepthEstimationRequest
) : () -> Unit {
    override fun invoke() {
        moduleCallback?.onReply(
            null, DepthEstimationResult(
                AlgorithmState.Failed, request.projectId, request.scanId,
                RsException(400006, "DLocal setup fail")
            )
        )
    }
}
