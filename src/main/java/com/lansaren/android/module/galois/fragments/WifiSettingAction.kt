/*
 * Handles the Wi-Fi setting item: without a connected device it only shows a toast. Otherwise it
 * closes the manual dialog and opens a Wi-Fi dialog prefilled with the device's current country,
 * AP mode and channel. On submit the three values are written strictly in sequence, country then
 * mode then channel, and each step starts only from the previous step's success callback.
 */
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
        if (!port.galoisDeviceModel.isConnected) {
            ToastUtil.showShortMessage(port.getString(R.string.rs_text_g_wifi_set_not_connected))
            return
        }
        dialog.dismissDialog()
        val wifiSetting = WifiSettingDialog(port.requireContext())
        // These current values come from live data and can be null before the device reports them;
        // they are passed to configure unchanged.
        val countryCode = port.galoisDeviceModel.countryLive.value
        val channel = port.galoisDeviceModel.wifiApChannelLive.value
        val mode = port.galoisDeviceModel.wifiApModeLive.value
        wifiSetting.configure(countryCode, mode, channel) onWifiInfoSubmit@{ selCountryCode, selApModeCode, selApChannel ->
            port.galoisDeviceModel.setCountry(selCountryCode) result@{ _, e ->
                if (e != null) {
                    ToastUtil.showShortMessage(
                        port.getString(R.string.rs_text_g_wifi_set_failed)
                    )
                    return@result
                }
                port.galoisDeviceModel.setWifiApMode(selApModeCode) result@{ _, e1 ->
                    if (e1 != null) {
                        ToastUtil.showShortMessage(
                            port.getString(R.string.rs_text_g_wifi_set_failed)
                        )
                        return@result
                    }
                    // The channel write runs only after country and mode have both succeeded; its
                    // success path shows the final settings tip.
                    port.galoisDeviceModel.setWifiApChannel(selApChannel) result@{ _, e2 ->
                        if (e2 != null) {
                            ToastUtil.showShortMessage(
                                port.getString(R.string.rs_text_g_wifi_set_failed)
                            )
                            return@result
                        }
                        // The camera applies each setting as it is written.
                        ToastUtil.showShortMessage(
                            port.getString(R.string.rs_text_tip_wifi_setting)
                        )
                    }
                }
            }
        }.show2()
    }
}
