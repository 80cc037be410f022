/*
 * Asks for a scan to be deleted from a project floor for a given device type. isSave defaults to
 * true.
 */
package com.lansaren.android.algorithm

import com.lansaren.android.model.DeviceType

data class DeleteScanRequest(
    val projectId: String,
    val scanId: String,
    val floorLevel: String,
    val deviceType: DeviceType,
    val isSave: Boolean = true,
)
