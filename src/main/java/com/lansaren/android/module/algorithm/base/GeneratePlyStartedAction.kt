/*
 * Function object that, when invoked, sends the callback a GeneratePlyResult in Started state for
 * the request's projectId and scanId. This is the same reply that GenerateLocal10MPlyTask posts
 * first.
 */
package com.lansaren.android.module.algorithm.base

import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.GeneratePlyRequest
import com.lansaren.android.algorithm.GeneratePlyResult
import com.lansaren.android.module.ModuleCallback

class GeneratePlyStartedAction(
    val callback: ModuleCallback?,
    val request : GeneratePlyRequest
) : () -> Unit {
    override fun invoke() {
        callback?.onReply(
            null,
            GeneratePlyResult(AlgorithmState.Started, request.projectId, request.scanId)
        )
    }
}
