/*
 * Function object that, when invoked, tells the callback that a group matrix update has started.
 * The UpdateGroupMatrixResult copies projectId, updateMatrixGroup and isFloorFirstFailed from the
 * request and adds the successScans list given at construction, with no error argument.
 */
package com.lansaren.android.module.algorithm.base

import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.UpdateGroupMatrixRequest
import com.lansaren.android.algorithm.UpdateGroupMatrixResult
import com.lansaren.android.module.ModuleCallback

class ForceUpdateGroupMatrixStartedAction(
    val callback: ModuleCallback?,
    val request : UpdateGroupMatrixRequest,
    val successScans : List<String>
) : () -> Unit {
    override fun invoke() {
        callback?.onReply(
            null,
            UpdateGroupMatrixResult(
                state = AlgorithmState.Started,
                projectId = request.projectId,
                updateMatrixGroup = request.updateMatrixGroup,
                successScans = successScans,
                isFloorFirstFailed = request.isFloorFirstFailed
            )
        )
    }
}
