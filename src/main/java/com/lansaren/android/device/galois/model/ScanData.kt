/*
 * Scan update holding progress, status and a matrix read from JSON key "T".
 */
package com.lansaren.android.device.galois.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class ScanData(
    val progress: Int,
    val status: String,
    @SerializedName("T") val scanDataMatrix: ScanDataMatrix
)
