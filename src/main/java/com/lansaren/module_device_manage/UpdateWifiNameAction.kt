/*
 * Sends the network's ssId to the shared Galois device controller as its Wi-Fi name. Only after
 * setWifiName returns does it hand the follow-up block to postWrapped.
 */
package com.lansaren.module_device_manage

import com.lansaren.android.postWrapped
import com.lansaren.android.wifi.WifiDeviceModel
import com.lansaren.rsdevicecontroller.RsGaloisDeviceApiCenter

class UpdateWifiNameAction(
    private val wifiDeviceModel:WifiDeviceModel,
    private val block: () -> Unit
) : () -> Unit {
    override fun invoke() {
        RsGaloisDeviceApiCenter.sharedInstance().setWifiName(wifiDeviceModel.ssId)
        postWrapped(block)
    }
}
