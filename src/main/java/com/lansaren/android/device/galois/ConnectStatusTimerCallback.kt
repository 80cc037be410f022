/*
 * Timer callback that asks the device to refresh its connection status on each tick.
 */
package com.lansaren.android.device.galois

import com.lansaren.android.utils.Timer

class ConnectStatusTimerCallback(
    private val device: GaloisDevice
) : Timer.Callback {

    override fun onTick() {
        device.updateConnectStatus()
    }
}
