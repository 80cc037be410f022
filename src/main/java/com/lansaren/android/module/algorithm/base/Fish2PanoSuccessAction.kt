/*
 * Function object that, when run, reports a finished Fish2Pano step by sending the callback a
 * Fish2PanoResult in Success state that carries the original request and no error.
 */
package com.lansaren.android.module.algorithm.base

import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.Fish2PanoRequest
import com.lansaren.android.algorithm.Fish2PanoResult
import com.lansaren.android.module.ModuleCallback

class Fish2PanoSuccessAction(
    val callback: ModuleCallback?,
    val request: Fish2PanoRequest
) :
    () -> Unit {
    override fun invoke() {
        callback?.onReply(
            null,
            Fish2PanoResult(
                AlgorithmState.Success, request
            )
        )
    }
}
