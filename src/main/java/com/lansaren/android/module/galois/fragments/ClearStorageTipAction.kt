/*
 * Shows the device-storage clear tip dialog and logs its showing and clicks. The in-use device's
 * id is read once and shared by three loggers. The show event is logged first, then the dialog
 * receives callbacks that report to those loggers.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.capture.base.RSDeviceStorageCheckHelper
import com.lansaren.android.capture.base.RSDeviceStorageManager
import com.lansaren.android.module.galois.R
import com.lansaren.module_device_manage.DeviceVModel

class ClearStorageTipAction(
    private val port: ShootFragPort
) : () -> Unit {
    override fun invoke() {
        val connectResult = DeviceVModel.instance.inUsedDevice.value
        // If no device is in use, or any link in this chain is null, the id logged is an empty
        // string.
        val deviceId = connectResult?.deviceInfo?.scanResultModel?.deviceId ?: ""
        val tipDialogShowLogger = TipDialogShowLogger(port, deviceId)
        val tipDialogClickLogger = TipDialogClickLogger(port, deviceId)
        val clearDialogClickLogger = ClearDialogClickLogger(port, deviceId)

        // This runs before showClearTip is called, so the show event goes out ahead of any click
        // event.
        tipDialogShowLogger()

        // The cleared-item and cancel callbacks report to the clear-dialog logger. The
        // go-to-storage button and the close click report to the tip-dialog logger. The left
        // button has empty text and a no-op action.
        RSDeviceStorageCheckHelper.showClearTip(
            context = port.requireContext(),
            onItemCleared = DigStorageClearAction(clearDialogClickLogger),
            onCancel = ClearDialogCancelAction(clearDialogClickLogger),
            clearTipModel = RSDeviceStorageManager.ClearTipModel(
                title = port.getString(R.string.rs_text_title_clear_galois_storage),
                des = port.getString(R.string.rs_text_tip_shoot_galois_storage),
                leftButton = RSDeviceStorageManager.ButtonConfig(
                    "",
                    DigStorageNoopAction
                ),
                rightButton = RSDeviceStorageManager.ButtonConfig(
                    port.getString(R.string.rs_text_goto_storage2),
                    DigStorageTipGotoStorageAction(
                        tipDialogClickLogger
                    )
                ),
                onCloseClick = DigStorageTipCloseAction(
                    tipDialogClickLogger
                )
            )
        )
    }
}
