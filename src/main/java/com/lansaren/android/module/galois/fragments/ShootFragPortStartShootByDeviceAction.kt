/*
 * Callback that chooses a baseAlgorithmModel start routine by device type and hands it to
 * postWrapped rather than running it inline.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.model.DeviceType
import com.lansaren.android.postWrapped

internal class ShootFragPortStartShootByDeviceAction(private val fragment: ShootFragPort) : () -> Unit {
    override fun invoke() {
        when {
            fragment.baseAlgorithmModel.isDeviceType(DeviceType.GALOIS) -> postWrapped {
                fragment.baseAlgorithmModel.startGaloisShoot()
            }
            // This check is tried only when the GALOIS check fails, and a device that passes
            // neither check uses startOtherShoot.
            fragment.baseAlgorithmModel.isP4Device() -> postWrapped {
                fragment.baseAlgorithmModel.startP4Shoot()
            }
            else -> postWrapped {
                fragment.baseAlgorithmModel.startOtherShoot()
            }
        }
    }

}
