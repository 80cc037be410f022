/*
 * Handles a shoot click. A current floor numbered 1000 stops it with a short toast. Otherwise a
 * ShootStartAction is wrapped in a storage check and run through runLoggedSafely.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.runLoggedSafely
import com.lansaren.android.module.galois.R
import com.lansaren.android.utils.ToastUtil

class ShootClickAction(
    private val port: ShootFragPort
) : () -> Unit {
    override fun invoke() {
        val floor = port.projectDataModel.currentFloorLive.value
        // A null floor passes this check and goes on to shoot.
        if (floor?.floor == 1000) {
            ToastUtil.showShortMessage(port.getString(R.string.rs_text_shoot_tip_change_floor))
            return
        }
        val shoot = ShootStartAction(
            port
        )
        runLoggedSafely(
            StorageCheckShootAction(
                port,
                shoot
            )
        )
    }
}
