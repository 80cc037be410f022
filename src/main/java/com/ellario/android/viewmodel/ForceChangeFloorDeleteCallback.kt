/*
 * Turns the reply to deleting a scan into a ForceChangeFloorResult posted to the algorithm model's
 * _forceChangeFloorResult inside postWrapped. A delete error or a Failed delete ends the flow with
 * a failed result. A successful delete sends a manual align of the same scan, floor aimFloor and
 * matrix through the model's module server, and that reply decides success or failure. Every
 * result carries the project id, scan id, both floor names and the matrix.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.DeleteScanResult
import com.lansaren.android.algorithm.ForceChangeFloorResult
import com.lansaren.android.algorithm.ManualAlignRequest
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleException
import com.lansaren.android.postWrapped
import com.lansaren.android.structure.toTime

// Once the scan is deleted from its old floor, aligns it again on the target floor and posts the outcome.
class ForceChangeFloorDeleteCallback(
    private val scanId: String,
    private val projectModel: ProjectModel,
    private val aimFloor: String,
    private val matrixArray: FloatArray,
    private val algorithmModel: GaloisAlgorithmModel,
    private val originFloor: String
) : (DeleteScanResult?, ModuleException?) -> Unit {
    /**
     * Expects one of the two arguments to be set: the error branch returns early, and otherwise
     * deleteResult is dereferenced with !!, so a call with both null throws a
     * NullPointerException.
     */
    override fun invoke(deleteResult: DeleteScanResult?, deleteError: ModuleException?) {
        // A delete error is logged and posted as a failed result with the module's code and message.
        if (deleteError != null) {
            RsLog.logDefault("forceChangeFloor deleteScan of $scanId error $deleteError")
            val forceChangeFloorResult = ForceChangeFloorResult(
                algorithmState = AlgorithmState.Failed,
                projectId = projectModel.projectId,
                scanId = scanId,
                originFloor = originFloor,
                aimFloor = aimFloor,
                matrix = matrixArray,
                exception = RsException(deleteError.code, deleteError.msg)
            )
            postWrapped {
                algorithmModel._forceChangeFloorResult.postValue(forceChangeFloorResult)
            }
            return
        }
        RsLog.logDefault("forceChangeFloor deleteScan result $deleteResult")
        // Only the Success and Failed delete states are handled here; any other state returns
        // without posting a result.
        if (deleteResult!!.algorithmState == AlgorithmState.Success) {
            // The request is built positionally from the same project and scan, the target floor
            // and the given matrix. The align-circle flag falls back to false while its live data
            // holds no value, and usePcr is read from the model when the request is built.
            val request = ManualAlignRequest(
                projectModel.projectId,
                scanId,
                aimFloor,
                matrixArray,
                null,
                false,
                algorithmModel.isGaloisAlignCircleLive.value ?: false,
                algorithmModel.usePcr,
                scanId.toTime()
            )
            // The align runs asynchronously, so this method returns before any align outcome is
            // posted; the lambda below reports the outcome of a successful delete.
            algorithmModel.moduleServer.invokeAsync(
                galoisAlgorithmManualAlign.param.call(request),
                galoisAlgorithmManualAlign.reply.toCallback { result, error ->
                    if (error != null) {
                        // An align module error is reported with that error's own code and message
                        // rather than a fixed code.
                        RsLog.logDefault("forceChangeFloor forceAlign error $error")
                        val forceChangeFloorResult = ForceChangeFloorResult(
                            algorithmState = AlgorithmState.Failed,
                            projectId = projectModel.projectId,
                            scanId = scanId,
                            originFloor = originFloor,
                            aimFloor = aimFloor,
                            matrix = matrixArray,
                            exception = RsException(error.code, error.msg)
                        )
                        postWrapped {
                            algorithmModel._forceChangeFloorResult.postValue(forceChangeFloorResult)
                        }
                    } else {
                        RsLog.logDefault("forceChangeFloor forceAlign result $result")
                        // As with the delete, only the Success and Failed align states post a
                        // result, and result is assumed non-null whenever error is null.
                        when {
                            result!!.algorithmState == AlgorithmState.Success -> {
                                // A successful result carries no exception, only the floors and
                                // the matrix that the align was requested with.
                                val forceChangeFloorResult = ForceChangeFloorResult(
                                    algorithmState = AlgorithmState.Success,
                                    projectId = projectModel.projectId,
                                    scanId = scanId,
                                    originFloor = originFloor,
                                    aimFloor = aimFloor,
                                    matrix = matrixArray
                                )
                                postWrapped {
                                    algorithmModel._forceChangeFloorResult.postValue(forceChangeFloorResult)
                                }
                            }
                            // A failed align uses code -10013, while a failed delete uses -10012,
                            // so the two stages can be told apart by exception code.
                            result.algorithmState == AlgorithmState.Failed -> {
                                val forceChangeFloorResult = ForceChangeFloorResult(
                                    algorithmState = AlgorithmState.Failed,
                                    projectId = projectModel.projectId,
                                    scanId = scanId,
                                    originFloor = originFloor,
                                    aimFloor = aimFloor,
                                    matrix = matrixArray,
                                    exception = RsException(-10013, "更换楼层算法失败")
                                )
                                postWrapped {
                                    algorithmModel._forceChangeFloorResult.postValue(
                                        forceChangeFloorResult
                                    )
                                }
                            }
                        }
                    }
                }
            )
        } else if (deleteResult.algorithmState == AlgorithmState.Failed) {
            // A delete that reports Failed without a module error never starts the align, and its
            // result carries code -10012.
            val forceChangeFloorResult = ForceChangeFloorResult(
                algorithmState = AlgorithmState.Failed,
                projectId = projectModel.projectId,
                scanId = scanId,
                originFloor = originFloor,
                aimFloor = aimFloor,
                matrix = matrixArray,
                exception = RsException(-10012, "更换楼层算法失败")
            )
            postWrapped {
                algorithmModel._forceChangeFloorResult.postValue(forceChangeFloorResult)
            }
        }
    }
}
