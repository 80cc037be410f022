/*
 * Deferred action posted before any image processing when the request's panorama image is null or
 * missing on disk, reporting a Failed DepthEstimationResult with code 400006 and the project and
 * scan ids.
 */
package com.lansaren.android.module.algorithm.base

import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.DepthEstimationRequest
import com.lansaren.android.algorithm.DepthEstimationResult
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleCallback

internal class DepthEstimationMissingPano(
    private val moduleCallback: ModuleCallback?,
    private val request: DepthEstimationRequest
) : () -> Unit {
    override fun invoke() {
        // Nothing happens with a null callback.
        moduleCallback?.onReply(
            null, DepthEstimationResult(
                AlgorithmState.Failed,
                request.projectId,
                request.scanId,
                RsException(400006, "pano 文件为null或者不存在")
            )
        )
    }
}
