/*
 * Sets the shoot step to 5, then posts the closeup-list request with true and 1.
 */
package com.lansaren.android.module.galois.fragments

internal class ShootFragPortCloseupListCallback(
        private val port: ShootFragPort
) : () -> Unit {
    override fun invoke() {
        port.commonShootVModel.setShootStep(5)
        port.shootVModel.postShowCloseupList(true, 1)
    }
}
