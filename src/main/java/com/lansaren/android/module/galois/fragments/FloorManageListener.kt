/*
 * Relays floor-management dialog events to the project data model. Renaming reloads the dialog
 * from the stored floors. Deleting first closes the manager and shows a confirmation whose cancel
 * reopens the manager. Its confirm (DeleteFloorConfirm) runs the guarded removal and also reopens
 * the manager.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.capture.base.view.FloorManageDialog
import com.lansaren.android.logMessageSecond
import com.lansaren.android.model.FloorModel
import com.lansaren.android.module.galois.R
import com.lansaren.android.ui.dialog.RsUiCommon2ButtonBottomDialog

/**
 * 楼层管理
 */
class FloorManageListener(
    private val port: ShootFragPort,
    private val dialog: FloorManageDialog
) :
    FloorManageDialog.FloorManageCallback {

    override fun onFloorAdded(floors: List<FloorModel>) {
        // The dialog's floor list is handed straight to setFloors.
        port.projectDataModel.setFloors(floors) // 添加了新楼层
    }

    override fun onFloorDeleted(floors: List<FloorModel>, focusFloor: Int?) {
        // An empty selection shows no confirmation and leaves the manager open.
        if (floors.isEmpty()) {
            return
        }

        // The manager closes before the confirmation shows; both confirmation buttons reopen it.
        dialog.dismiss3()

        RsUiCommon2ButtonBottomDialog(port.requireContext())
            .setTitle(port.getString(R.string.rs_text_delete_floor))
            .setDesc(port.getString(R.string.rs_text_delete_floor_tip2))
            .setCancelButton(port.getString(R.string.rs_text_cancel), DeleteFloorCancel(port))
            .setConfirmButton(port.getString(R.string.rs_text_confirm), DeleteFloorConfirm(port, floors, focusFloor))
            .show3()
    }

    override fun onFloorRenamed(floor: Int, floorName: String) {
        logMessageSecond("楼层重命名 $floor $floorName")
        port.projectDataModel.renameFloor(floor, floorName)
        // Reloading from the model shows the name as stored, not just the dialog's local edit.
        dialog.reloadFloors(port.projectDataModel.getFloors())
    }

    override fun onFloorSelected(floor: Int) {
        logMessageSecond("更换楼层到 $floor")
        port.projectDataModel.changeFloorTo(floor)
    }

}
