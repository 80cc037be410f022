/*
 * Function object that, when invoked, reports a finished matrix update as an UpdateMatrixResult in
 * Success state. It copies projectId, updateMatrix, isFromRemote and save from the request and
 * adds successScans and needRefreshPlyScans from construction.
 */
package com.lansaren.android.module.algorithm.base

import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.UpdateMatrixRequest
import com.lansaren.android.algorithm.UpdateMatrixResult
import com.lansaren.android.module.ModuleCallback

class ForceUpdateMatrixSuccessAction(
    val callback: ModuleCallback?,
    val request : UpdateMatrixRequest,
    val successScans : List<String>,
    val needRefreshPlyScans : List<String>
) : () -> Unit {
    override fun invoke() {
        callback?.onReply(
            null,
            UpdateMatrixResult(
                state = AlgorithmState.Success,
                projectId = request.projectId,
                updateMatrix = request.updateMatrix,
                successScans = successScans,
                isFromRemote = request.isFromRemote,
                save = request.save,
                needRefreshPlyScans = needRefreshPlyScans
            )
        )
    }
}
