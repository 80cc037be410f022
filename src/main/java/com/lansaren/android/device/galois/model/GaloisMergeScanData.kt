/*
 * Gson-mapped pairing of a project id, read from the "Projectid" key, with a list of ScanData.
 */
package com.lansaren.android.device.galois.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class GaloisMergeScanData(
    @SerializedName("Projectid") val projectId: String,
    @SerializedName("Scans") val scans: List<ScanData>
)
