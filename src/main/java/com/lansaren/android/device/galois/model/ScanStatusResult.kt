/*
 * Scan status poll reply, mapping capitalised JSON keys Progress and Status to properties.
 */
package com.lansaren.android.device.galois.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class ScanStatusResult(
    @SerializedName("Progress") val progress: Int,
    @SerializedName("Status") val status: String,
)
