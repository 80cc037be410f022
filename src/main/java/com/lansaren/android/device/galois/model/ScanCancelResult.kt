/*
 * Gson-mapped reply to cancelling a scan, carrying the JSON scan_id.
 */
package com.lansaren.android.device.galois.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class ScanCancelResult(
    @SerializedName("scan_id") val scanId: String,
)
