/*
 * Wraps a camera resolution as a selectable item named by its mpStr text.
 */
package com.lansaren.android.model

import com.lansaren.android.camera.CameraResolutionHelper

data class CameraResolutionModel(
    val resolutionModel: CameraResolutionHelper.CameraResolution,
) : BaseSelectViewMode() {
    override fun getDataName(): String {
        return resolutionModel.mpStr
    }
}
