/*
 * Logs the current shoot setting, then builds the PAN settings dialog. The dialog gets the stored
 * capture mode, the range-check flag and a ShootSettingDialogCallback that persists each change
 * the user makes.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.PanShootSetting
import com.lansaren.android.module.pan.views.PanShootSettingDialog
import com.ellario.android.viewmodel.model.CaptureMode

class ShootSettingDialogAction(
    private val setting: PanShootSetting,
    private val frag: BaseShootFrag
) : () -> Unit {
    override fun invoke() {
        RsLog.logDefault("ompleteScan setting completeScanEnable = ${setting.completeScanEnable}")

        RsLog.logDefault("16k setting hasHDShoot = ${setting.hasHDShoot} hdShootEnable = ${setting.hdShootEnable} hdSettingEnable = ${setting.hdSettingEnable}")
        // After logging, it returns early when the fragment is detached, because requireContext
        // would throw.
        if (frag.context == null) return

        // 当前模式
        val activeMode: CaptureMode =
            frag.cyclopsShootViewModel.loadCaptureMode(frag.deviceType)
        val dialog = PanShootSettingDialog(frag.requireContext())
        dialog.setCaptureMode(activeMode)
        dialog.setCheckRangeMode(setting.isShowCheckPointRange)
        // setShootSetting is called on the value returned by setCallback, after the capture mode
        // and range flag have been set.
        dialog.setCallback(
            ShootSettingDialogCallback(
                frag,
                setting
            )
        ).setShootSetting(setting)
    }
}
