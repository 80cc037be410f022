/*
 * Chooses the camera resolution without looking at the offered camera models: it asks
 * PanWideCameraHelper for the largest output size of its maxFovCamera, passing null sizes when
 * that camera is null.
 */
package com.lansaren.android.module.pan.fragments

import android.util.Size
import com.lansaren.android.module.pan.camera.CameraModel
import com.lansaren.android.module.pan.camera.RsCamera
import com.lansaren.android.module.pan.phone.utils.PanWideCameraHelper

internal class PhoneShootFragInitCameraResolutionFilter : RsCamera.ResolutionFilter {
    override fun filterResolution(cameraModels: List<CameraModel>): Size? {
        return PanWideCameraHelper.findLargestSize(PanWideCameraHelper.maxFovCamera?.outputSizes)
    }
}
