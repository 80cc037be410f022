/*
 * Fills a PanShootSetting from capture state, project data and the range-check view model, then
 * hands a ShootSettingDialogAction built from it to postWrapped.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.PanShootSetting
import com.lansaren.android.postWrapped

class FillPanShootSettingAction(
        private val setting: PanShootSetting,
        private val frag: BaseShootFrag
) : () -> Unit {
    
    override fun invoke() {
        // Professional mode is enabled only while a capture is running.
        setting.professionalModeEnable = CaptureGlobal.isCapturing()
        setting.hasHDShoot = CaptureGlobal.isDeviceReady(
            DeviceType.PAN
        )
        // HD shooting is turned on when the project is a 16k shoot.
        setting.hdShootEnable = frag.projectDataModel.is16kShoot()
        // HD settings are only editable before any shot exists and before a project id is assigned
        setting.hdSettingEnable = frag.projectDataModel.getScanModels().isEmpty() && frag.projectDataModel.projectId.isEmpty()
        setting.isShowCheckPointRange = frag.cyclopsShootViewModel.rangeCheckEnabled
        setting.checkPointRange = frag.cyclopsShootViewModel.isRangeCheckSupported(frag.deviceType)

        // All fields are assigned before the action is created, so it receives the fully filled
        // setting.
        postWrapped(ShootSettingDialogAction(setting, frag))
    }
}
