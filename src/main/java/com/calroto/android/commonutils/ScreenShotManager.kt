package com.calroto.android.commonutils

import android.app.Application
import com.calroto.android.commonutils.callback.ScreenShootCallback
import com.cydetec.common.utils.shot.ScreenShotMonitor

/**
 * Reports finished screenshots to the added callbacks, with a thumbnail of the image, while it is
 * registered. Watching is done by ScreenShotMonitor.
 */
internal class ScreenShotManager(private val application: Application) {

    private val callbacks = mutableListOf<ScreenShootCallback>()

    /**
     * Kept as a field: ScreenShotMonitor holds its listeners weakly.
     */
    private val listener = object : ScreenShotMonitor.ScreenShotListener {
        override fun beganScreenShot(imgPath: String) {
        }

        override fun finishScreenShot(imgPath: String) {
            val thumb = CommonUtils.decodeBitmap(application, imgPath, 200, 400)
            callbacks.toList().forEach { it.onScreenShoot(imgPath, thumb) }
        }
    }

    fun register() {
        ScreenShotMonitor.getInstance().registerScreenShotMonitor(application, listener, null)
    }

    fun unregister() {
        ScreenShotMonitor.getInstance().unRegisterListener(listener)
    }

    fun addCallback(callback: ScreenShootCallback) {
        callbacks.add(callback)
    }
}
