/*
 * Identifies which project scan, on which device type, needs depth estimation.
 */
package com.lansaren.android.algorithm

import androidx.annotation.Keep
import com.lansaren.android.model.DeviceType

@Keep
data class DepthEstimationRequest(
    val projectId: String,
    val scanId: String,
    val deviceType: DeviceType,
)
