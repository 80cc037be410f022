/*
 * Moves a scan from originFloor to scanModel's floor by deleting it from the old floor and
 * force-adding it with its own matrix on the new one, both through synchronous algorithm calls on
 * the calling thread. The render refresh afterwards is posted to the main thread, and only a
 * successful force-add, tracked in moved, leads to a SUCCESS result and a switch to the new floor.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.ScanModel
import com.lansaren.android.render.request.RenderRequest
import com.ellario.android.viewmodel.model.ChangeFloorResult
import com.lansaren.android.logMessageSecond
import com.lansaren.android.postWrapped

class ReplaceScanAction(
        private val group: GaloisVMGroup,
        private val scanModel: ScanModel,
        private val originFloor: Int): () -> Unit{
    override fun invoke() {
        var moved = false
        try {
            //同步 删除原楼层的点位
            val resultDelete = group.algorithmModel.deleteScanSync(
                    projectId = group.projectDataModel.projectId,
                    scanId = scanModel.scanId,
                    floorLevel = originFloor.toString(),
                    deviceType = group.projectDataModel.deviceType)
            // The delete outcome is only logged; the force-add below runs whether it succeeded or
            // not.
            if (resultDelete.algorithmState == AlgorithmState.Success) {
                logMessageSecond("删除点位成功")
            } else {
                logMessageSecond("删除点位失败 ${resultDelete}")
            }
            //再调强制添加 传matrix
            val resultForceAlign = group.algorithmModel.forceAlignSync(
                    projectId = group.projectDataModel.projectId,
                    scanId = scanModel.scanId,
                    floorLevel = scanModel.floorIndex.toString(),
                    matrix = scanModel.matrixArray)
            // moved becomes true only here, so any failure or exception leaves it false.
            if (resultForceAlign.algorithmState == AlgorithmState.Success) {
                moved = true
                logMessageSecond("强制添加成功")
            } else {
                logMessageSecond("强制添加失败 ${resultForceAlign}")
            }
        } catch (e: Throwable) {
            // Catching Throwable keeps invoke from throwing, and the finally block still posts the
            // refresh.
            logMessageSecond("发生异常 " + e)
        } finally {
            //回到主线程刷新逻辑
            postWrapped {
                // The finally block runs even when a call fails or throws, so this refresh is always
                // posted; the SUCCESS result only when the force-add succeeded.
                group.renderViewModelForFlutter.postRenderRequest(RenderRequest(limitEnable = false))
                // Rendering limits are turned off while the project reloads and turned back on
                // afterwards.
                group.renderViewModelForFlutter.loadProject(DeviceType.GALOIS, group.projectDataModel.projectModel)
                group.renderViewModelForFlutter.postRenderRequest(RenderRequest(limitEnable = true))

                if (moved) group.changeFloorResultLiveData.postValue(ChangeFloorResult(
                        state = ChangeFloorResult.State.SUCCESS,
                        scanId = scanModel.scanId,
                        originFloor = scanModel.floorIndex,
                        originSection = originFloor
                ))
                // The scan update is sent either way, but its callback switches floor only when
                // moved is true.
                group.renderControllerVModel.sendUpdateScans(listOf(scanModel.scanId)) {
                    postWrapped {
                        if (moved) group.projectDataModel.switchFloor(scanModel.floorIndex)
                    }
                }
            }
        }
    }
}
