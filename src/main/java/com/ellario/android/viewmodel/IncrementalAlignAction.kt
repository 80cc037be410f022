/*
 * Completes a successful incremental alignment: the result's matrix is uploaded, and in the upload
 * callback, on the main thread, the result is dispatched unchanged, the floor height is set when
 * the scan is the floor's only main scan, and the first-scan guide runs.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.algorithm.IncrementalAlignResult
import com.lansaren.android.logMessageFirst
import com.lansaren.android.postWrapped

class IncrementalAlignAction(
        private val group: GaloisVMGroup,
        private val result: IncrementalAlignResult) : () -> Unit{
    override fun invoke() {
        //上传matrix
        group.flutterShootVModel.updateScanMatrix(group.projectDataModel.projectId,
                result.scanId, result.matrix, callback = {
            //主线程 获取结果
            postWrapped {
                group.dispatchAlignResult(result)
                //抛成功
                logMessageFirst("拼接成功")
                val findMainScans = group.projectDataModel.scanModels2.filter {
                    it.floorIndex == result.floorLevel.toInt()
                }
                //该楼层除当前点外没有其他主点位
                if (findMainScans.all { it.scanId == result.scanId }) {
                    //楼层首点
                    logMessageFirst(""
                            + "楼层第一个点")
                    group.projectDataModel.setFloorHeight(
                            result.floorLevel.toInt(), result.matrix[13], true)
                }
                group.guideFirstScan(result)
            }
        })
    }
}
