/*
 * Timer callback that asks the device to refresh its battery level on each tick.
 */
package com.lansaren.android.device.galois

import com.lansaren.android.utils.Timer

class BatteryUpdateTimerCallback(
    private val device: GaloisDevice
) : Timer.Callback {

    override fun onTick() {
        device.updateBatteryLevel()
    }
}
