/*
 * Keeps one process-wide CameraManager availability callback that records camera ids as they
 * become available. initCamera registers it once and releaseCamera unregisters it.
 */
package com.lansaren.android.utils

import android.content.Context
import android.hardware.camera2.CameraManager
import com.lansaren.android.log.RsLog

object CameraHelper {
    private var cameraManager: CameraManager? = null
    private var availabilityCallback: CameraManager.AvailabilityCallback? = null
    private var initialized = false

    /**
     * 当前可用的cameraIds
     */
    private val availableCameraIds = LinkedHashSet<String>()

    fun initCamera(context: Context) {
        if (initialized) return
        initialized = true
        cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        availabilityCallback = object : CameraManager.AvailabilityCallback() {
            // Only availability is handled, so ids are added here and never removed when a camera
            // becomes unavailable.
            override fun onCameraAvailable(cameraId: String) {
                super.onCameraAvailable(cameraId)
                RsLog.logPan("onCameraAvailable cameraId = $cameraId")
                availableCameraIds.add(cameraId)
            }
        }
        // A null handler delivers the callbacks on the calling thread's looper.
        cameraManager!!.registerAvailabilityCallback(availabilityCallback!!, null)
    }

    /**
     * initialized stays true, so an initCamera call after this returns without registering again.
     */
    fun releaseCamera() {
        if (availabilityCallback != null && cameraManager != null) {
            cameraManager?.unregisterAvailabilityCallback(availabilityCallback!!)
        }
        availabilityCallback = null
    }
}
