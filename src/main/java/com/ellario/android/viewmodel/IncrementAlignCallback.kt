/*
 * Handles the reply to an incremental align for one scan and turns each handled outcome into an
 * IncrementalAlignResult posted on the model's incrementalAlignLive. An error posts Failed with an
 * identity matrix. A success on the same floor as referFloorLevel posts the align result as is. A
 * success on a different floor first deletes the scan under the reference floor and, if that
 * succeeds, manually re-adds it on floorLevel with the aligned matrix, posting that second call's
 * outcome instead. Any other state except Started is posted directly, and the error and success
 * branches end the judge step in ShootRecorder first.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.AlignResult
import com.lansaren.android.algorithm.DeleteScanRequest
import com.lansaren.android.algorithm.IncrementalAlignResult
import com.lansaren.android.algorithm.ManualAlignRequest
import com.lansaren.android.capture.base.helper.ShootRecorder
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleException
import com.lansaren.android.structure.toTime
import com.lansaren.android.utils.MatrixUtil
import kotlin.jvm.internal.Ref

/**
 * referFloorLevel is a Ref.ObjectRef holder whose element is read only when invoke runs, so the
 * floor compared is the holder's value at that moment, not at construction.
 */
class IncrementAlignCallback(
    private val projectModel: ProjectModel,
    private val scanId: String,
    private val floorLevel: String,
    private val referScanId: String,
    private val algorithmModel: GaloisAlgorithmModel,
    private val referFloorLevel: Ref.ObjectRef<String>
) : (AlignResult?, ModuleException?) -> Unit {
    override fun invoke(result: AlignResult?, error: ModuleException?) {
        RsLog.logDefault("incrementAlign align result $result")
        // Branch order matters: error is tested first, so the result!! below runs only when error
        // is null, and callers must then supply a non-null result or the !! throws.
        when {
            error != null -> {
                RsLog.logDefault("incrementAlign align error $error")
                ShootRecorder.instance.logJudgeEnd(projectModel.projectId, scanId, error.msg)
                // The failure carries the identity matrix and uses referScanId as both the
                // referred and nearest scan id; plyFileType is null whenever no result came with
                // the error.
                algorithmModel.incrementalAlignLive.postValue(
                    IncrementalAlignResult(
                        AlgorithmState.Failed, projectModel.projectId, scanId, floorLevel,
                        referScanId, referScanId, MatrixUtil.getIdentityMatrix(), result?.plyFileType,
                        RsException(error.code, error.msg), usePcr = algorithmModel.usePcr
                    )
                )
            }
            // On success the judge step is closed with an empty message before the floor check
            // picks the path.
            result!!.algorithmState == AlgorithmState.Success -> {
                ShootRecorder.instance.logJudgeEnd(projectModel.projectId, scanId, "")
                // For example, referFloorLevel.element "1" with floorLevel "2" takes the
                // delete-then-manual-align path, while "2" with "2" falls to the else branch and
                // posts directly.
                if (referFloorLevel.element != floorLevel) {  // 删除已添加扫景
                    // The delete request is keyed by referFloorLevel.element, whereas the later
                    // manual align uses floorLevel. Nothing is posted here; the posting happens in
                    // the nested reply callbacks.
                    algorithmModel.moduleServer.invokeAsync(
                        galoisAlgorithmDeleteScan.param.call(
                            DeleteScanRequest(
                                projectModel.projectId,
                                scanId,
                                referFloorLevel.element,
                                projectModel.deviceType
                            )
                        ), galoisAlgorithmDeleteScan.reply.toCallback { rst, err ->
                            when {
                                // A module error from the delete posts Failed but keeps
                                // result.matrix, unlike the outer error branch, which falls back
                                // to the identity matrix.
                                err != null -> {
                                    RsLog.logDefault("incrementAlign deleteScan error $err")
                                    algorithmModel.incrementalAlignLive.postValue(
                                        IncrementalAlignResult(
                                            AlgorithmState.Failed, projectModel.projectId, scanId, floorLevel,
                                            referScanId, referScanId, result.matrix,
                                            plyFileType = result.plyFileType, exception = RsException(err.code, err.msg),
                                            usePcr = algorithmModel.usePcr
                                        )
                                    )
                                }
                                else -> {
                                    RsLog.logDefault("incrementAlign deleteScan result $rst")
                                    // rst!! needs a reply whenever err is null. Only the Success
                                    // and Failed delete states are handled; any other state posts
                                    // nothing.
                                    when {
                                        rst!!.algorithmState == AlgorithmState.Success -> {  // 强行添加扫景
                                            // Re-adds the scan on floorLevel with the matrix from
                                            // the original align result. isLoop becomes false when
                                            // isGaloisAlignCircleLive holds no value, and the
                                            // timestamp is derived from scanId through toTime.
                                            algorithmModel.moduleServer.invokeAsync(
                                                galoisAlgorithmManualAlign.param.call(
                                                    ManualAlignRequest(
                                                        projectModel.projectId,
                                                        scanId,
                                                        floorLevel,
                                                        result.matrix,
                                                        isLoop = algorithmModel.isGaloisAlignCircleLive.value ?: false,
                                                        usePcr = algorithmModel.usePcr,
                                                        timestamp = scanId.toTime(),
                                                    )
                                                ),
                                                galoisAlgorithmManualAlign.reply.toCallback { frst, ferr ->
                                                    when {
                                                        // A manual align error posts Failed with
                                                        // result.matrix and the error's code and message;
                                                        // frst may be null here, which gives a null
                                                        // plyFileType.
                                                        ferr != null -> {
                                                            RsLog.logDefault("incrementAlign forceAlign error $ferr")
                                                            algorithmModel.incrementalAlignLive.postValue(
                                                                IncrementalAlignResult(
                                                                    AlgorithmState.Failed, projectModel.projectId, scanId,
                                                                    floorLevel, referScanId, referScanId, result.matrix,
                                                                    frst?.plyFileType, RsException(ferr.code, ferr.msg),
                                                                    usePcr = algorithmModel.usePcr
                                                                )
                                                            )
                                                        }
                                                        else -> {
                                                            RsLog.logDefault("incrementAlign forceAlign result $frst")
                                                            when {
                                                                // frst!! needs a reply whenever ferr is null. Only
                                                                // the Success and Failed manual align states are
                                                                // handled; any other state posts nothing.
                                                                frst!!.algorithmState == AlgorithmState.Success -> {
                                                                    // Success mixes both replies: scan ids, matrix and
                                                                    // workerFlag come from the original align result,
                                                                    // plyFileType comes from the manual align reply, and
                                                                    // isLoop is read again from isGaloisAlignCircleLive.
                                                                    algorithmModel.incrementalAlignLive.postValue(
                                                                        IncrementalAlignResult(
                                                                            AlgorithmState.Success, projectModel.projectId, scanId,
                                                                            floorLevel, result.referredScanId, result.nearestScanId,
                                                                            result.matrix, frst.plyFileType,
                                                                            usePcr = algorithmModel.usePcr,
                                                                            isLoop = algorithmModel.isGaloisAlignCircleLive.value ?: false,
                                                                            workerFlag = result.workerFlag
                                                                        )
                                                                    )
                                                                }
                                                                // The manual align reported Failed without a module
                                                                // error, so a fixed exception with code -10013 is
                                                                // attached.
                                                                frst.algorithmState == AlgorithmState.Failed -> {
                                                                    algorithmModel.incrementalAlignLive.postValue(
                                                                        IncrementalAlignResult(
                                                                            AlgorithmState.Failed, projectModel.projectId,
                                                                            scanId,
                                                                            floorLevel, referScanId, referScanId, result.matrix,
                                                                            frst.plyFileType,
                                                                            RsException(-10013, "算法添加失败"),
                                                                            usePcr = algorithmModel.usePcr
                                                                        )
                                                                    )
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            )
                                        }
                                        // The delete reported Failed without a module error, so a
                                        // fixed exception with code -10012 is attached and
                                        // plyFileType is left null.
                                        rst.algorithmState == AlgorithmState.Failed -> {
                                            algorithmModel.incrementalAlignLive.postValue(
                                                IncrementalAlignResult(
                                                    AlgorithmState.Failed, projectModel.projectId, scanId,
                                                    floorLevel, referScanId, referScanId, result.matrix, null,
                                                    exception = RsException(-10012, "算法删除失败"),
                                                    usePcr = algorithmModel.usePcr
                                                )
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    )
                } else {
                    // Same floor: the align result passes straight through, including its state,
                    // referredScanId, nearestScanId, plyFileType and workerFlag. isLoop is not
                    // passed here, unlike on the manual align success path.
                    algorithmModel.incrementalAlignLive.postValue(
                        IncrementalAlignResult(
                            result.algorithmState, projectModel.projectId, scanId, floorLevel,
                            result.referredScanId, result.nearestScanId, result.matrix,
                            result.plyFileType, usePcr = algorithmModel.usePcr, workerFlag = result.workerFlag
                        )
                    )
                }
            }
            // Every other state except Started is posted with referScanId for both scan ids and
            // without workerFlag. A Started reply posts nothing.
            result.algorithmState != AlgorithmState.Started -> {
                algorithmModel.incrementalAlignLive.postValue(
                    IncrementalAlignResult(
                        result.algorithmState, projectModel.projectId, scanId, floorLevel, referScanId,
                        referScanId, result.matrix, result.plyFileType, usePcr = algorithmModel.usePcr
                    )
                )
            }
        }
    }
}
