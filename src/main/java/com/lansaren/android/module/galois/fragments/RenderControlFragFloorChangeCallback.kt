/*
 * Handles a floor chosen in the floor change dialog. It reads the fragment's models through static
 * accessors on RenderControlFrag, then either hands the change to one model or updates the
 * project, render and shoot models itself and shows a toast.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.model.ScanModel
import com.lansaren.android.module.galois.R
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.widget.FloorChangeDialog

internal class RenderControlFragFloorChangeCallback(
    private val fragment: RenderControlFrag
) : FloorChangeDialog.FloorChangeCallback {

    override fun onFloorChanged(scanModel: ScanModel) {
        // A null switch value counts as off, because only an exact true takes the delegating
        // branch.
        if (RenderControlFrag.shootSettingModelOf(fragment).switchState().currentValue() == true) {
            RenderControlFrag.vmGroupOf(fragment).changeFloor(scanModel.scanId, scanModel.floorIndex)
        } else {
            RenderControlFrag.projectDataModelOf(fragment).selectScanFloor(scanModel.scanId, scanModel.floorIndex)
            RenderControlFrag.projectDataModelOf(fragment).setFloorDefault(scanModel.floorIndex)
            // This runs after the two project updates so that currentFloorData and
            // currentFloorScans already reflect the chosen floor.
            RenderControlFrag.renderViewModelOf(fragment).bindFloor(RenderControlFrag.projectDataModelOf(fragment).currentFloorData(), RenderControlFrag.projectDataModelOf(fragment).currentFloorScans())
            RenderControlFrag.renderViewModelOf(fragment).selectScan(scanModel.scanId)
            RenderControlFrag.shootVModelOf(fragment).setChangeFloorDefault(true, true)
            ToastUtil.showShortToast(fragment.getString(R.string.galois_text_already_change_to_which_floor).format(scanModel.floorIndex))
        }
    }
}
