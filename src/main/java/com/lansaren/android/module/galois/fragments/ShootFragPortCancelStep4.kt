/*
 * Dialog close callback that sets the common shoot view model's step to 4.
 */
package com.lansaren.android.module.galois.fragments

internal class ShootFragPortCancelStep4(
        private val port: ShootFragPort
) : () -> Unit {
    override fun invoke() {
        port.commonShootVModel.setShootStep(4)
    }
}
