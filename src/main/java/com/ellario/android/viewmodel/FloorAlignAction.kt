/*
 * Saves a scan's matrix and then hands the scan over to floor alignment. The supplied floats are
 * uploaded through flutterShootVModel. Only in that call's callback, posted to the main thread, is
 * a Success result dispatched with those floats as its matrix and needFloorAlign set. The
 * floor-align setup and the first-scan guide follow 500 ms later.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.IncrementalAlignResult
import com.lansaren.android.logMessageFirst
import com.lansaren.android.postWrapped
import com.lansaren.android.runDelayed

class FloorAlignAction(
        private val group: GaloisVMGroup,
        private val result: IncrementalAlignResult,
        private val floats: FloatArray) : ()->Unit {
    override fun invoke() {
        // The upload uses the group's current projectId, while the dispatched result copies
        // result.projectId.
        group.flutterShootVModel.updateScanMatrix(
                group.projectDataModel.projectId,
                result.scanId,
                floats,
                callback = {
                    //主线程执行
                    postWrapped {
                        //抛出成功
                        group.dispatchAlignResult(
                                IncrementalAlignResult(
                                        algorithmState = AlgorithmState.Success,
                                        projectId = result.projectId,
                                        scanId = result.scanId,
                                        floorLevel = result.floorLevel,
                                        referredScanId = result.referredScanId,
                                        nearestScanId = result.nearestScanId,
                                        matrix = floats,
                                        null,
                                        null,
                                        isLoop = result.isLoop,
                                        usePcr = result.usePcr,
                                        workerFlag = result.workerFlag,
                                        needFloorAlign = true
                                )
                        )
                        // 延迟500ms进入楼层对齐
                        runDelayed(500) {
                            //进入楼层对齐
                            logMessageFirst("进入楼层对齐功能 ${result.scanId}")
                            // alignMode is assigned before applyAlignment runs; applyAlignment
                            // takes workingFloorLevel, whereas setAlignedValue below takes
                            // floorLevel as an Int, so the two levels can differ.
                            group.floorAlignVModel.alignMode = 1
                            group.floorAlignVModel.applyAlignment(true,
                                    result.scanId,
                                    algorithmFloorLevel = result.workingFloorLevel)
                            group.floorAlignVModel.setAlignedValue(result.floorLevel.toInt())
                            // guideFirstScan comes last, after the floor-align view model has been
                            // configured.
                            group.guideFirstScan(result)
                        }
                    }
                })
    }
}
