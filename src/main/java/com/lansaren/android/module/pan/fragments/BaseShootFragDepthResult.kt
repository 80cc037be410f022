/*
 * Handles a depth-estimation result for one scan. On success it requests panorama alignment for
 * that scan through baseAlgorithmModel. On failure it logs the error and marks the shoot process
 * FAILED with code 93014. Floor indexes are read from projectDataModel and passed on as strings.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.DepthEstimationResult
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import com.ellario.android.viewmodel.model.AlignPanoramaAction
import com.ellario.android.viewmodel.model.ShootProcessResult

internal class BaseShootFragDepthResult(
    private val scanId: String,
    private val frag: BaseShootFrag,
    private val alignPanoramaAction: AlignPanoramaAction
) : (DepthEstimationResult) -> Unit {
    override fun invoke(depthEstimationResult: DepthEstimationResult) {
        // States other than Success and Failed are ignored.
        if (depthEstimationResult.algorithmState == AlgorithmState.Success) {
            val capturedScanId = scanId
            // An empty scanId skips alignment entirely, and no failure is reported.
            if (capturedScanId.isNotEmpty()) {
                val currentFloorIndex =
                    frag.projectDataModel.currentFloor().toString()
                val floorOfScan =
                    frag.projectDataModel.getScanFloorIndex(capturedScanId).toString()

                // A scan on a floor other than the current, non-empty one is passed without its floor
                val (checkedCurrentFloorIndex, checkedFloorOfScan) =
                    if (floorOfScan != currentFloorIndex &&
                        frag.projectDataModel.getScansOnFloor(currentFloorIndex.toInt()).isNotEmpty()
                    )
                        // Example: a scan on floor 2, with current floor 1 holding scans, gives
                        // ("1", ""); if floor 1 had no scans, it gives ("1", "2").
                        currentFloorIndex to ""
                    else
                        currentFloorIndex to floorOfScan

                // A scan that is not found by id, or that has no referredScanId, sends an empty
                // referred id.
                frag.baseAlgorithmModel.alignPanorama(
                    frag.projectDataModel.deviceType,
                    frag.projectDataModel.projectId,
                    frag.projectDataModel.getScanById(scanId)?.referredScanId ?: "",
                    capturedScanId,
                    checkedCurrentFloorIndex,
                    checkedFloorOfScan,
                    alignPanoramaAction.isPanoAndDepthFromServer
                )
            }
        } else if (depthEstimationResult.algorithmState == AlgorithmState.Failed) {
            RsLog.logShoot("depth estimation failed ${depthEstimationResult.rsException}")
            // Only the log line carries the original exception; the process gets a fixed
            // RsException.
            frag.commonShootVModel.updateShootProcess(
                ShootProcessResult.State.FAILED,
                RsException(93014, "算法拼接失败")
            )
        }
    }
}
