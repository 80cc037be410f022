/*
 * Undoes a scan's floor change: the project data model reverts the scan's floor, then a FAIL
 * result is posted for observers.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.model.ScanModel
import com.ellario.android.viewmodel.model.ChangeFloorResult
import com.lansaren.android.logMessageSecond

class FloorChangeRevertAction(
        private val group: GaloisVMGroup,
        private val scanModel: ScanModel,
        private val originFloor: Int): () -> Unit{
    override fun invoke() {
        //修改楼层号码 换用原楼层
        logMessageSecond("恢复楼层更改")
        group.projectDataModel.revertScanFloor(scanModel.scanId)
        // originFloor is filled from scanModel.floorIndex and originSection from the constructor's
        // originFloor.
        group.changeFloorResultLiveData.postValue(ChangeFloorResult(
                state = ChangeFloorResult.State.FAIL,
                scanId = scanModel.scanId,
                originFloor = scanModel.floorIndex,
                originSection = originFloor
        ))
    }
}
