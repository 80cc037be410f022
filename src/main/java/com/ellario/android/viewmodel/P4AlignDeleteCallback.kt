/*
 * Handles the reply to deleting a scan during incremental alignment. A successful delete is
 * followed by a manual alignment of the same scan with the earlier AlignResult matrix, and that
 * reply goes to P4AlignForceCallback with the same constructor values. A module error or a Failed
 * delete instead builds a Failed IncrementalAlignResult and hands it to postWrapped. Failure
 * results name referScanId as both the referred and the nearest scan.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.AlignResult
import com.lansaren.android.algorithm.DeleteScanResult
import com.lansaren.android.algorithm.IncrementalAlignResult
import com.lansaren.android.algorithm.ManualAlignRequest
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleException
import com.lansaren.android.postWrapped
import com.lansaren.android.structure.toTime

/**
 * alignResult supplies the matrix reused for realignment and, on the error path, the PLY file
 * type.
 */
class P4AlignDeleteCallback(
    private val projectModel: ProjectModel,
    private val scanId: String,
    private val floorLevel: String,
    private val referScanId: String,
    private val alignResult: AlignResult,
    private val model: GaloisAlgorithmModel
) : (DeleteScanResult?, ModuleException?) -> Unit {

    override operator fun invoke(result: DeleteScanResult?, e: ModuleException?) {

        // The module error's code and message are copied into the result's exception; the delete
        // result is not read on this path.
        if (e != null) {
            RsLog.logDefault("incrementAlign deleteScan error $e")
            val failResult =
                IncrementalAlignResult(
                    algorithmState = AlgorithmState.Failed,
                    projectId = projectModel.projectId,
                    scanId = scanId,
                    floorLevel = floorLevel,
                    referredScanId = referScanId,
                    nearestScanId = referScanId,
                    matrix = alignResult.matrix,
                    plyFileType = alignResult.plyFileType,
                    exception = RsException(e.code, e.msg),
                    usePcr = model.usePcr
                )
            postWrapped(P4AlignDeleteErrorPost(model, failResult))
        } else {

            RsLog.logDefault("incrementAlign deleteScan result $result")
            // No error means the result is asserted non-null; states besides Success and Failed
            // lead to neither a post nor a realignment.
            if (result!!.algorithmState == AlgorithmState.Success) {
                // Once the scan is deleted, align it again with the matrix of the previous result
                val manualAlignRequest =
                    ManualAlignRequest(
                        projectId = projectModel.projectId,
                        scanId = scanId,
                        floorLevel = floorLevel,
                        matrix = alignResult.matrix,
                        isLoop = model.isGaloisAlignCircleLive.value ?: false,
                        usePcr = model.usePcr,
                        timestamp = scanId.toTime()
                    )
                // The request's isLoop defaults to false when isGaloisAlignCircleLive has no
                // value, and its timestamp comes from the scan id via toTime. The reply is wrapped
                // so the force-align callback receives the same project, scan, floor, reference
                // and alignResult as this callback.
                model.moduleServer.invokeAsync(
                    galoisAlgorithmManualAlign.param.call(manualAlignRequest),
                    (galoisAlgorithmManualAlign.reply).toCallback(
                        P4AlignForceCallback(
                            projectModel,
                            scanId,
                            floorLevel,
                            referScanId,
                            alignResult,
                            model
                        )
                    )
                )
            } else if (result.algorithmState == AlgorithmState.Failed) {
                // Unlike the error path, plyFileType is null here, and a fixed code and message
                // form the exception.
                val failResult =
                    IncrementalAlignResult(
                        algorithmState = AlgorithmState.Failed,
                        projectId = projectModel.projectId,
                        scanId = scanId,
                        floorLevel = floorLevel,
                        referredScanId = referScanId,
                        nearestScanId = referScanId,
                        matrix = alignResult.matrix,
                        plyFileType = null,
                        exception = RsException(
                            -10012,
                            "算法删除失败"
                        ),
                        usePcr = model.usePcr
                    )
                postWrapped(P4AlignDeleteFailPost(model, failResult))
            }
        }
    }
}
