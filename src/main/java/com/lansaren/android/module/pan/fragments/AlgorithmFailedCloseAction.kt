/*
 * Adapts a BaseShootFrag into a two-string callback that passes the device id and running status
 * straight to updateDeviceState.
 */
package com.lansaren.android.module.pan.fragments

class AlgorithmFailedCloseAction(private val frag: BaseShootFrag) :
    (String, String) -> Unit {
    override fun invoke(deviceId: String, running_status: String) {
        frag.updateDeviceState(deviceId, running_status)
    }
}
