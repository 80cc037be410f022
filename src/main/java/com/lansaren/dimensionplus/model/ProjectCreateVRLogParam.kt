/*
 * Parameters for a VR log entry; every field is nullable and defaults to an empty string when
 * omitted.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep

@Keep
data class ProjectCreateVRLogParam(
    val deviceType: String? = "",
    val deviceId: String? = "",
    val projectId: String? = "",
    val offlineId: String? = "",
    val scanId: String? = "",
    val errorGroup: String? = "",
    val errorDetail: String? = ""
)
