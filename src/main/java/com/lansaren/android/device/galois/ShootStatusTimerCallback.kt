/*
 * Timer callback that polls shoot status for the device's current project id and scan id on each
 * tick.
 */
package com.lansaren.android.device.galois

import com.lansaren.android.utils.Timer

class ShootStatusTimerCallback(
    private val device: GaloisDevice
) : Timer.Callback {

    override fun onTick() {
        device.updateShootStatus(
            device.projectId,
            device.currentScanId
        )
    }
}
