/*
 * Finishes a successful floor change: the project is reloaded for rendering, a SUCCESS result is
 * posted and the scan is sent to the render controller, whose callback, posted to the main thread,
 * switches to the scan's new floor.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.ScanModel
import com.ellario.android.viewmodel.model.ChangeFloorResult
import com.lansaren.android.logMessageSecond
import com.lansaren.android.postWrapped

class FloorChangeSuccessAction(
        private val group: GaloisVMGroup,
        private val scanModel: ScanModel,
        private val originFloor: Int): () -> Unit{
    override fun invoke() {
        //成功 刷新渲染并通知楼层修改结果
        group.renderViewModelForFlutter.loadProject(DeviceType.GALOIS, group.projectDataModel.currentProjectModel)
        // Fields map as in the revert action: floorIndex goes into originFloor, and the
        // constructor's originFloor goes into originSection.
        group.changeFloorResultLiveData.postValue(ChangeFloorResult(
                state = ChangeFloorResult.State.SUCCESS,
                scanId = scanModel.scanId,
                originFloor = scanModel.floorIndex,
                originSection = originFloor
        ))
        group.renderControllerVModel.sendUpdateScans(listOf(scanModel.scanId)) {
            postWrapped {
                logMessageSecond("切换到目标楼层")
                group.projectDataModel.switchFloor(scanModel.floorIndex)
            }
        }
    }
}
