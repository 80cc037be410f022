/*
 * Sets shoot state 2 with the current canShoot value, then calls runZAction.
 */
package com.lansaren.android.module.galois.fragments

class RenderStateAction(
    private val port: ShootFragPort
) : () -> Unit {
    override fun invoke() {
        port.commonShootVModelOf().setState(2 to port.canShoot())
        port.runZAction()
    }
}
