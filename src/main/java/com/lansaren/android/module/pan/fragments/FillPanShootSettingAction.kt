package com.lansaren.android.module.pan.fragments

import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.PanShootSetting
import com.lansaren.android.postWrapped

/**
 * Copies the current capture, device and project state into setting, then posts a sync. Every
 * field is written before the post, so the sync sees a complete setting.
 */
class FillPanShootSettingAction(
        private val setting: PanShootSetting,
        private val frag: BaseShootFrag
) : () -> Unit {
    
    override fun invoke() {
        setting.professionalModeEnable = CaptureGlobal.isCapturing()
        setting.hasHDShoot = CaptureGlobal.isDeviceReady(
            DeviceType.PAN
        )
        setting.hdShootEnable = frag.projectData.isHdShootEnabled()
        // HD settings are only editable before any shot exists and before a project id is assigned
        setting.hdSettingEnable = frag.projectData.getShootPoints().isEmpty() && frag.projectData.getProjectId().isEmpty()
        setting.showCheckPointRange = frag.cyclopsShootOf().isRangeCheckEnabled
        setting.checkPointRange = frag.cyclopsShootOf().isRangeCheckSupported(frag.deviceTypeOf())

        // Posted, not run inline, and only after all fields are set.
        postWrapped(ShootSettingSyncAction(setting, frag))
    }
}
