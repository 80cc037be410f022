package com.lansaren.android.module.galois.fragments

import com.lansaren.android.module.galois.R
import com.lansaren.android.module.galois.dialogs.ManualBottomDialog
import com.lansaren.android.module.galois.dialogs.WifiSettingDialog
import com.lansaren.android.utils.ToastUtil

/**
 * Wifi设置项点击回调：设备未连接时提示，
 * 否则关闭ManualBottomDialog并弹出WifiSettingDialog
 */
internal class WifiSettingAction(private val port: ShootFragPort) : (ManualBottomDialog) -> Unit {
    override fun invoke(dialog: ManualBottomDialog) {
        if (!ShootFragPort.deviceModelOf(port).isDeviceConnected()) {
            ToastUtil.showShortMessage(port.getString(R.string.rs_text_g_wifi_set_not_connected))
            return
        }
        // The manual dialog is hidden only once a device is confirmed connected.
        dialog.hideDialog()
        val wifiSetting = WifiSettingDialog(port.requireContext())
        // Current values are read as nullable strings and go to configure as they are, null
        // included.
        val countryCode = ShootFragPort.deviceModelOf(port).countryCodeData().value as String?
        val channel = ShootFragPort.deviceModelOf(port).apChannelData().value as String?
        val mode = ShootFragPort.deviceModelOf(port).apModeData().value as String?
        wifiSetting.configure(countryCode, channel, mode) onWifiInfoSubmit@{ selCountryCode, selApModeCode, selApChannel ->
            ShootFragPort.deviceModelOf(port).setCountryCode(selCountryCode) result@{ _, e ->
                if (e != null) {
                    ToastUtil.showShortMessage(
                        port.getString(R.string.rs_text_g_wifi_set_failed)
                    )
                    // Returning here skips the AP mode and channel writes.
                    return@result
                }
                // The three settings are written one after another, each only after the previous
                // one succeeded. The first error shows the failure toast and stops the chain, and
                // earlier writes stay applied.
                ShootFragPort.deviceModelOf(port).setApMode(selApModeCode) result@{ _, e1 ->
                    if (e1 != null) {
                        ToastUtil.showShortMessage(
                            port.getString(R.string.rs_text_g_wifi_set_failed)
                        )
                        return@result
                    }
                    ShootFragPort.deviceModelOf(port).setApChannel(selApChannel) result@{ _, e2 ->
                        if (e2 != null) {
                            ToastUtil.showShortMessage(
                                port.getString(R.string.rs_text_g_wifi_set_failed)
                            )
                            return@result
                        }
                        ToastUtil.showShortMessage(
                            port.getString(R.string.rs_text_tip_wifi_setting)
                        )
                        // The settings are applied only after all three writes succeed, right
                        // after the tip toast.
                        ShootFragPort.deviceModelOf(port).applyWifiSetting()
                    }
                }
            }
        }.display()
    }
}
