/*
 * Picks the capture size RsCamera should use: when canShoot is true it takes the closest match
 * among the fragment's selected wide camera output sizes, logs it and returns it, otherwise null.
 */
package com.lansaren.android.module.pan.fragments

import android.util.Size

import com.lansaren.android.log.RsLog
import com.lansaren.android.module.pan.camera.CameraModel
import com.lansaren.android.module.pan.camera.RsCamera

class OpenCameraResolutionFilter(
    private val canShoot: Boolean,
    private val frag: PanShootFrag
) :
    RsCamera.ResolutionFilter {
    override fun filterResolution(cameraModels: List<CameraModel>): Size? {
        return if (canShoot) {
            val size =
                frag.wideCameraHelper.findClosestSize(frag.wideCameraHelper.selectedCamera?.outputSizes)
            RsLog.logPan("size = $size")
            size
        } else {
            null
        }
    }

}
