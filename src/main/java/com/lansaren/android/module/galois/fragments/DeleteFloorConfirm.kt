/*
 * Confirm button of the delete-floor dialog: it refuses the delete while tasks run or while manual
 * alignment is on during an active aligning shoot. Otherwise it removes the chosen floors, moves
 * focus and reopens floor management.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.model.FloorModel
import com.lansaren.android.module.galois.R
import com.lansaren.android.ui.dialog.RsUiCommon2ButtonBottomDialog
import com.lansaren.android.utils.ToastUtil

/**
 * 删除楼层，确认
 */
class DeleteFloorConfirm(
    private val port: ShootFragPort,
    private val floors: List<FloorModel>,
    private val focusFloor: Int?
) : (RsUiCommon2ButtonBottomDialog) -> Unit {
    override fun invoke(dialog: RsUiCommon2ButtonBottomDialog) {
        // Both refusal branches return before dismiss3, so the confirmation stays open and the
        // user can retry.
        if (port.galoisShootVModel.hasRunningTasks()) {
            ToastUtil.showShortMessage(port.getString(R.string.rs_text_tip_deletefloor_when_task_running))
            return
        } else if (port.galoisDeviceModel.isShootingInProgress && port.baseAlgorithmModel.isAligning
            && port.commonShootVModel.isManualAlignModeOn
        ) {
            ToastUtil.showShortMessage(port.getString(R.string.rs_text_tip_manulalign_when_alining))
            return
        }
        dialog.dismiss3()

        // Only the floor numbers are passed, e.g. models for floors 3 and 4 give removeFloors([3,
        // 4]).
        port.projectDataModel.removeFloors(floors.map { it.floor })
        // A null focusFloor leaves the current floor selection untouched.
        if (focusFloor != null) {
            port.projectDataModel.changeFloorTo(focusFloor)
        }
        port.openFloorManage()
    }
}
