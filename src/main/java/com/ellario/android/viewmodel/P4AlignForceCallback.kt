/*
 * Finishes the incremental alignment started after a scan delete by converting the
 * manual-alignment reply into an IncrementalAlignResult posted through postWrapped. The
 * constructor values are those P4AlignDeleteCallback carried over, and every result reuses
 * alignResult's matrix. Success takes the referred and nearest scan ids from alignResult, while
 * both failure kinds use referScanId for each. A module error keeps its code and message, and an
 * algorithm Failed gets a fixed code and message. Each outcome has its own post type, though all
 * three target incrementalAlignLive.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.AlignResult
import com.lansaren.android.algorithm.IncrementalAlignResult
import com.lansaren.android.algorithm.ManualAlignResult
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleException
import com.lansaren.android.postWrapped

/**
 * Its reply type matches the manual-align reply that the delete callback requests.
 */
class P4AlignForceCallback(
    private val projectModel: ProjectModel,
    private val scanId: String,
    private val floorLevel: String,
    private val referScanId: String,
    private val alignResult: AlignResult,
    private val model: GaloisAlgorithmModel
) : (ManualAlignResult?, ModuleException?) -> Unit {

    override operator fun invoke(result: ManualAlignResult?, e: ModuleException?) {

        // On a module error the result may be null, so plyFileType is read with a safe call and
        // becomes null in that case.
        if (e != null) {
            RsLog.logDefault("incrementAlign forceAlign error $e")
            val failResult =
                IncrementalAlignResult(
                    algorithmState = AlgorithmState.Failed,
                    projectId = projectModel.projectId,
                    scanId = scanId,
                    floorLevel = floorLevel,
                    referredScanId = referScanId,
                    nearestScanId = referScanId,
                    matrix = alignResult.matrix,
                    plyFileType = result?.plyFileType,
                    exception = RsException(e.code, e.msg),
                    usePcr = model.usePcr
                )

            postWrapped(P4AlignForceErrorPost(model, failResult))
        } else {
            RsLog.logDefault("incrementAlign forceAlign result $result")
            // Without an error the result is asserted non-null; states other than Success and
            // Failed post nothing.
            if (result!!.algorithmState == AlgorithmState.Success) {
                // Only success carries workerFlag and isLoop. isLoop falls back to false when
                // the live value is unset.
                val successResult =
                    IncrementalAlignResult(
                        algorithmState = AlgorithmState.Success,
                        projectId = projectModel.projectId,
                        scanId = scanId,
                        floorLevel = floorLevel,
                        referredScanId = alignResult.referredScanId,
                        nearestScanId = alignResult.nearestScanId,
                        matrix = alignResult.matrix,
                        plyFileType = result.plyFileType,
                        isLoop = model.isGaloisAlignCircleLive.value ?: false,
                        usePcr = model.usePcr,
                        workerFlag = alignResult.workerFlag
                    )

                postWrapped(P4AlignForceSuccessPost(model, successResult))
            } else if (result.algorithmState == AlgorithmState.Failed) {
                // plyFileType comes from the reply here, whereas the delete callback's Failed path
                // leaves it null.
                val failResult =
                    IncrementalAlignResult(
                        algorithmState = AlgorithmState.Failed,
                        projectId = projectModel.projectId,
                        scanId = scanId,
                        floorLevel = floorLevel,
                        referredScanId = referScanId,
                        nearestScanId = referScanId,
                        matrix = alignResult.matrix,
                        plyFileType = result.plyFileType,
                        exception = RsException(
                            -10013,
                            "算法添加失败"
                        ),
                        usePcr = model.usePcr
                    )

                postWrapped(P4AlignForceFailPost(model, failResult))
            }
        }
    }
}
