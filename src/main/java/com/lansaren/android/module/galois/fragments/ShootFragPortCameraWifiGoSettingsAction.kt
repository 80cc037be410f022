/*
 * Button action for a notice dialog that opens the Wi-Fi settings screen for a result under the
 * wifi-not-connected request code, then dismisses that dialog.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.widget.CommonNoticeDialog1

internal class ShootFragPortCameraWifiGoSettingsAction(
        private val port: ShootFragPort,
        private val dialog: CommonNoticeDialog1
) : () -> Unit {
    override fun invoke() {
        NetWorkUtil.openWifiSettingsForResult(port.requireActivity(), NetWorkUtil.wifiNotConnectedCode)
        dialog.dismiss()
    }
}
