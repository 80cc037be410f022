package com.lansaren.android.module.galois.fragments

/**
 * Passes the walking toggle state straight to the setting model.
 */
internal class ShootFragPortWalkingSwitch(private val port: ShootFragPort) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        port.shootSettingModel.setWalkingEnabled(p1)
    }
}
