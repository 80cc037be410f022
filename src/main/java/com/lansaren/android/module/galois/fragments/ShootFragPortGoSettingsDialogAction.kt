/*
 * Go-settings button for the disconnect notice that opens Wi-Fi settings for a result under the
 * wifi-not-connected code, then dismisses its own dialog.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.widget.CommonNoticeDialog1

internal class ShootFragPortGoSettingsDialogAction(
        private val port: ShootFragPort,
        private val dialog: CommonNoticeDialog1
) : () -> Unit {
    override fun invoke() {
        NetWorkUtil.openWifiSettingsForResult(port.requireActivity(), NetWorkUtil.wifiNotConnectedCode)
        dialog.dismiss()
    }
}
