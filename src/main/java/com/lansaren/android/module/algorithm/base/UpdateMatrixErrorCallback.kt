/*
 * Builds the failure reply for a matrix update. When invoked, it sends an UpdateMatrixResult in
 * the Failed state through the optional callback. The result carries the request's fields, the
 * scans that already succeeded, and an RsException made from the given code and message.
 */
package com.lansaren.android.module.algorithm.base

import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.UpdateMatrixRequest
import com.lansaren.android.algorithm.UpdateMatrixResult
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleCallback

internal class UpdateMatrixErrorCallback(
    private val moduleCallback: ModuleCallback?,
    private val updateMatrixRequest: UpdateMatrixRequest,
    private val successScans:List<String>,
    private val errorCode: Int,
    private val msg:String,
) : () -> Unit {

    override fun invoke() {
        // The error travels inside the result rather than as the reply's first argument, which
        // stays null.
        moduleCallback?.onReply(
            null,
            UpdateMatrixResult(
                state = AlgorithmState.Failed,
                projectId = updateMatrixRequest.projectId,
                updateMatrix = updateMatrixRequest.updateMatrix,
                successScans = successScans,
                isFromRemote = updateMatrixRequest.isFromRemote,
                save = updateMatrixRequest.save,
                rsException = RsException(
                    code = errorCode,
                    msg = msg,
                )
            )
        )
    }
}
