/*
 * Deferred action that reports a failed panorama generation: invoking it sends one Failed result
 * carrying the request's project and scan ids, the fixed code 400007 and the native errorCode
 * passed in.
 */
package com.lansaren.android.module.algorithm.base

import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.GeneratePanoramaRequest
import com.lansaren.android.algorithm.GeneratePanoramaResult
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleCallback

internal class CreatePanoramaFailure(
    private val moduleCallback: ModuleCallback?,
    private val request: GeneratePanoramaRequest,
    private val errorCode: Int
) : () -> Unit {
    override fun invoke() {
        // Does nothing if moduleCallback is null.
        moduleCallback?.onReply(
            null, GeneratePanoramaResult(
                algorithmState = AlgorithmState.Failed,
                projectId = request.projectId,
                scanId = request.scanId,
                exception = RsException(400007, "生成全景图算法失败"),
                algorithmErrorCode = errorCode
            )
        )
    }
}
