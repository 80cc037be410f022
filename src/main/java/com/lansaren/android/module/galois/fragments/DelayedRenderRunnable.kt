/*
 * Submits render request 2, then re-enables shooting and sets shoot state 3, paired with the
 * port's current canShoot result.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.render.request.RenderRequest

class DelayedRenderRunnable(private val port: ShootFragPort) : Runnable {
    override fun run() {
        port.getRenderViewModel().submitRenderRequest(
            RenderRequest(2)
        )
        port.commonShootVModelOf().setShootEnabled(true)
        port.commonShootVModelOf().setState(3 to port.canShoot())
    }
}
