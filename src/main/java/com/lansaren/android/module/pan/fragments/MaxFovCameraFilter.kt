/*
 * Camera filter that ignores the offered list: with useMaxFov it returns the helper's wide camera,
 * which may be null, and otherwise it returns null.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.log.RsLog
import com.lansaren.android.module.pan.camera.CameraModel
import com.lansaren.android.module.pan.camera.RsCamera

internal class MaxFovCameraFilter(
    private val useMaxFov: Boolean,
    private val panShootFrag: PanShootFrag
): RsCamera.CameraFilter {

    /**
     * The cameraModels argument is never read, so the choice depends only on the helper's wide
     * camera.
     */
    override fun filterCamera(cameraModels: List<CameraModel>): CameraModel? {
        if (useMaxFov) {
            return panShootFrag.wideCameraHelper.wideCamera.also {
                RsLog.logPan("maxfovCamera = $it")
            }
        }
        return null
    }

}
