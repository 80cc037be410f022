/*
 * Scan ID, with an optional owning project ID.
 */
package com.lansaren.android.device.galois.model

import androidx.annotation.Keep

@Keep
data class ProjectDetailScan(
    val ScanID: String,
    val ProjectID: String?
)
