/*
 * Closeup switch that calls sendSetting(7, 1, value), with value 1 when on and 0 when off, then
 * stores the flag in the setting model.
 */
package com.lansaren.android.module.galois.fragments

internal class ShootFragPortSettingToggle(private val port: ShootFragPort) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        port.shootSettingModel.sendSetting(
            7,
            1,
                if (p1) {
                    1
                } else {
                    0
                }
        )
        port.shootSettingModel.setCloseUpEnabled(p1)
    }
}
