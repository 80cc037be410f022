/*
 * Opens a Wi-Fi P2P channel on the shared DeviceVModel.p2pManager, tied to the application's main
 * looper. The channel may be null.
 */
package com.lansaren.module_device_manage

import android.net.wifi.p2p.WifiP2pManager
import com.lansaren.android.base.RsBase

object ChannelInit : () -> WifiP2pManager.Channel? {
    /**
     * With a null listener, no callback arrives if the framework later loses this channel.
     */
    override fun invoke(): WifiP2pManager.Channel? =
        DeviceVModel.p2pManager.initialize(
            RsBase.getApplication(),
            RsBase.getApplication().mainLooper,
            null
        )
}
