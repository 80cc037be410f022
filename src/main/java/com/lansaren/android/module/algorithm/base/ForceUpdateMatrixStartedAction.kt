/*
 * Function object that, when invoked, tells the callback that a matrix update has started. The
 * UpdateMatrixResult copies projectId, updateMatrix, isFromRemote and save from the request and
 * adds the successScans given at construction, with no error argument.
 */
package com.lansaren.android.module.algorithm.base

import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.UpdateMatrixRequest
import com.lansaren.android.algorithm.UpdateMatrixResult
import com.lansaren.android.module.ModuleCallback

class ForceUpdateMatrixStartedAction(
    val callback: ModuleCallback?,
    val request : UpdateMatrixRequest,
    val successScans : List<String>
) : () -> Unit {
    override fun invoke() {
        callback?.onReply(
            null,
            UpdateMatrixResult(
                state = AlgorithmState.Started,
                projectId = request.projectId,
                updateMatrix = request.updateMatrix,
                successScans = successScans,
                isFromRemote = request.isFromRemote,
                save = request.save
            )
        )
    }
}
