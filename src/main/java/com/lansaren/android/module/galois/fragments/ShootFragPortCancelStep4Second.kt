/*
 * Close callback for the camera-Wi-Fi notice dialog that sets the shoot step to 4.
 */
package com.lansaren.android.module.galois.fragments

internal class ShootFragPortCancelStep4Second(
        private val port: ShootFragPort
) : () -> Unit {
    override fun invoke() {
        port.commonShootVModel.setShootStep(4)
    }
}
