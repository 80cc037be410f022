package com.lansaren.android.module.galois.fragments

/**
 * Passes the walking toggle state to the setting model: on walks at the high precision's pace, off at the ordinary one.
 */
internal class ShootFragPortWalkingSwitch(private val port: ShootFragPort) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        val speed = port.galoisDeviceModel.shotConfig.captureSpeed
        port.galoisShootSettingModel.setWalking(if (p1) speed.highPrecision else speed.ordinaryPrecision)
    }
}
