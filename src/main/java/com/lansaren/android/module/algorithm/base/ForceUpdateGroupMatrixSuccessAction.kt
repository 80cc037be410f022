/*
 * Function object that, when invoked, reports a finished group matrix update through an
 * UpdateGroupMatrixResult in Success state. It carries successScans and needRefreshPlyScans from
 * construction.
 */
package com.lansaren.android.module.algorithm.base

import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.UpdateGroupMatrixRequest
import com.lansaren.android.algorithm.UpdateGroupMatrixResult
import com.lansaren.android.module.ModuleCallback

class ForceUpdateGroupMatrixSuccessAction(
    val callback: ModuleCallback?,
    val projectId : String,
    val request : UpdateGroupMatrixRequest,
    val successScans : List<String>,
    val needRefreshPlyScans : List<String>
) : () -> Unit {
    override fun invoke() {
        callback?.onReply(
            null,
            UpdateGroupMatrixResult(
                state = AlgorithmState.Success,
                projectId = projectId,
                updateMatrixGroup = request.updateMatrixGroup,
                successScans = successScans,
                needRefreshPlyScans = needRefreshPlyScans,
                isFloorFirstFailed = request.isFloorFirstFailed
            )
        )
    }
}
