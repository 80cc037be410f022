/*
 * Applies three independent settings steps based on CaptureGlobal device checks. None of them
 * returns early, so the later steps run whatever the earlier checks decide.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType

/**
 * Applies the device-dependent shoot settings once the project is loaded.
 */
class ShootInitDeviceSettingsAction(private val frag: BaseShootFrag) : () -> Unit {
    override fun invoke() {
        // 16k拍摄开关处理
        if (CaptureGlobal.isDeviceReady(frag.deviceType) && frag.projectDataModel.isNewProject()) {
            RsLog.logShoot("新项目，有16k拍摄权限，并且全局16k开关已开启")
            frag.projectDataModel.setHdShootEnable(true)
        }
        // Only a PAN device without permission loses completeScanEnable. If panShootSetting has no
        // value yet, nothing is written.
        if (frag.deviceType == DeviceType.PAN && !CaptureGlobal.isDeviceAllowed(frag.deviceType)) {
            frag.commonShootVModel.panShootSetting.value?.completeScanEnable = false
        }

        // Runs for every device type and copies the device's availability into the algorithm
        // model.
        frag.baseAlgorithmModel.setDeviceAvailable(CaptureGlobal.isDeviceAvailable(frag.deviceType))
    }
}
