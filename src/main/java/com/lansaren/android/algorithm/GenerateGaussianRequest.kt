/*
 * Carries the device type, project id and scan id naming one scan.
 */
package com.lansaren.android.algorithm

import com.lansaren.android.model.DeviceType

data class GenerateGaussianRequest(
    val deviceType: DeviceType,
    val projectId: String,
    val scanId: String,
)
