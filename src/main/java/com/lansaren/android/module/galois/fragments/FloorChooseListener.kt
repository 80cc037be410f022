/*
 * Links the floor spinner to the port: choosing a floor changes the project's current floor, and
 * the manage entry opens floor management.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.ui.view.FloorSpinner

class FloorChooseListener(private val port: ShootFragPort) : FloorSpinner.FloorChooseCallback {
    override fun onFloorSelected(floor: Int) {
        port.projectDataModel.changeFloorTo(floor)
    }

    override fun onManageClicked() {
        port.openFloorManage()
    }
}
