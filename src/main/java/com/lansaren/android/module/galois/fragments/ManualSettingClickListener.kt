/*
 * Opens the manual shoot-settings bottom dialog and fills each row from the device shot config,
 * the shoot-setting model, the project's live data, a debug preference and RsSettings. Edits made
 * in the dialog come back through lambdas and action objects that hold the port, and several of
 * them write into the same shoot-setting model the values were read from.
 */
package com.lansaren.android.module.galois.fragments

import android.view.View
import com.lansaren.android.RsSettings
import com.lansaren.android.model.DeviceType
import com.lansaren.android.module.galois.dialogs.ManualBottomDialog
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.utils.SafeClickListener
import com.ellario.android.viewmodel.model.CaptureMode

class ManualSettingClickListener(private val port: ShootFragPort) : SafeClickListener() {
    override fun onSafeClick(v: View) {
        val densityConfig = port.galoisDeviceModel.shotConfig.settingValues
        val currentRgbId = port.galoisDeviceModel.shotConfig.collectParams
        val currentDensity = port.galoisShootSettingModel.getWalking()
        // The position of the current walking density among the config's counts is 0 for minCount,
        // 1 for maxCount and 2 for limit, tested in that order, and it stays 0 when none match.
        // For example, minCount 3, maxCount 5, limit 8 and a current value of 5 give 1.
        var currentDensityChoosePosition = 0
        if (currentDensity == densityConfig.minCount) {
            currentDensityChoosePosition = 0
        } else if (currentDensity == densityConfig.maxCount) {
            currentDensityChoosePosition = 1
        } else if (currentDensity == densityConfig.limit) {
            currentDensityChoosePosition = 2
        }
        // Missing LiveData values fall back to defaults: the range check is off, and the range
        // config is a pair of false and null.
        val defaultCapture =
            port.galoisShootSettingModel.getScanCheckRangeEnabled().value ?: false
        val rangeSetting =
            port.galoisShootSettingModel.getScanCheckRangeConfig().value ?: Pair(false, null)
        // The point-range row is shown only when the config is enabled and its second value is not
        // null.
        val rangeOpen = rangeSetting.first && rangeSetting.second != null
        // This debug preference is false when unset, and the cast requires the stored value to be
        // a Boolean.
        val plySettingOpen: Boolean =
            SPUtils.get("ply_setting_switch", false, "debug_options_share_data") as Boolean
        // The dialog is stored on the port first, so the chain and the show call below both act on
        // that stored instance.
        port.manualDialog = ManualBottomDialog(port.requireContext())
        // Each setter returns the dialog; the chain stops at the first null result.
        port.manualDialog
            ?.setAutoChecked(port.galoisShootSettingModel.isAutoAlign())
            ?.setAutoCheckCallback { port.galoisShootSettingModel.setAutoAlign(it) }
            ?.setDensityConfig(
                currentDensityChoosePosition,
                currentRgbId,
                port.galoisDeviceModel.shotConfig.isUltraCapture,
                ShootFragPortSpeedConfig(port, densityConfig)
            )
            ?.setWifiSettingEnabled(port.projectDataModel.projectModelLive.value?.allowTrafficUpload ?: false)
            ?.setSwitchCallback(ShootFragPortWalkingSwitch(port))
            ?.setPlySetting(
                if (plySettingOpen) View.VISIBLE else View.GONE,
                ShootFragPortShowPlySetting(port)
            )
            ?.setPointRange(
                if (rangeOpen) View.VISIBLE else View.GONE,
                defaultCapture
            ) { port.galoisShootSettingModel.setScanCheckRangeEnabled(it) }
            // The capture-mode row shows when the capture-mode setting is on; it opens the mode chooser.
            ?.setCaptureMode(
                if (RsSettings(DeviceType.GALOIS).isCaptureModeEnabled()) View.VISIBLE else View.GONE,
                port.galoisShootSettingModel.getCaptureMode().value ?: CaptureMode.classicMode(),
                ChooseCaptureModeAction(port)
            )
            // The camera's Wi-Fi: its name as the phone joined it, and its AP's band and channel.
            ?.setWifiInfo(
                port.galoisDeviceModel.isConnected,
                port.galoisDeviceModel.deviceWifiName,
                port.galoisDeviceModel.wifiApModeLive.value,
                port.galoisDeviceModel.wifiApChannelLive.value,
                WifiSettingAction(port)
            )
        port.manualDialog?.show2()
    }
}
