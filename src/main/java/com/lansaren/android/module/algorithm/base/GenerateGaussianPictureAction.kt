/*
 * Function object that, when invoked, only announces that Gaussian generation has started. It
 * sends a GenerateGaussianResult in Started state with the request's projectId and scanId and does
 * no work itself.
 */
package com.lansaren.android.module.algorithm.base

import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.GenerateGaussianRequest
import com.lansaren.android.algorithm.GenerateGaussianResult
import com.lansaren.android.module.ModuleCallback

class GenerateGaussianPictureAction(
    val callback: ModuleCallback?,
    val request : GenerateGaussianRequest
) : () -> Unit {
    override fun invoke() {
        callback?.onReply(
            null,
            GenerateGaussianResult(
                algorithmState = AlgorithmState.Started,
                projectId = request.projectId,
                scanId = request.scanId
            )
        )
    }
}
