/*
 * Runs the shoot callback only if port.isAdded is true when it is invoked.
 */
package com.lansaren.android.module.galois.fragments

class ShootAfterAddedAction(private val port: ShootFragPort, private val shoot: () -> Unit) : () -> Unit {
    override fun invoke() {
        if (port.isAdded) {
            shoot()
        }
    }
}
