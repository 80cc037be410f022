/*
 * Scan-import button that shows a toast and stops when the device is disconnected or all floors
 * are selected. Otherwise it sets the shoot step to 7 and triggers the scan import.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.module.galois.R
import com.lansaren.android.utils.ToastUtil

internal class ShootFragPortScanImportAction(
        private val port: ShootFragPort
) : () -> Unit {
    override fun invoke() {
        // The checks run in order, so a disconnected device shows its own toast even when all
        // floors are selected.
        if (!port.galoisDeviceModel.isConnected) {
            ToastUtil.showShortMessage(port.getString(R.string.rs_text_device_disconnect))
            return
        }
        // 1000 selects all floors, which cannot be an import target
        if(port.projectDataModel.getSelectedFloorId() == 1000) {
            ToastUtil.showShortMessage(port.getString(R.string.rs_text_tip_import_select_allfloor))
            return
        }
        port.commonShootVModel.setShootStep(7)
        port.shootVModel.triggerScanImport()
    }
}
