package com.lansaren.android.algorithm

import com.lansaren.android.model.DeviceType

/**
 * Carries nested FloatArray maps for a project; defaults: save true, manualAlignScanId empty,
 * isFloorFirstFailed false.
 */
data class UpdateGroupMatrixRequest(
    val deviceType: DeviceType,
    val projectId: String,
    val updateMatrixGroup: Map<String, Map<String,FloatArray>>,
    val save: Boolean = true,
    val manualAlignScanId: String = "",
    val isFloorFirstFailed: Boolean = false
)
