/*
 * Gson-mapped preparation status with a version string, a ready flag, and nullable status text,
 * device list and error, each bound to its capitalised JSON key; toString goes through
 * JsonUtil.jsonFromObject.
 */
package com.lansaren.android.device.galois.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import com.lansaren.android.utils.JsonUtil

@Keep
public data class GaloisPrepareStatus(
    @SerializedName("Version") public val version: String,
    @SerializedName("Ready") public val ready: Boolean,
    @SerializedName("Status") public val status: String?,
    @SerializedName("Devices") public val devices: List<GaloisPrepareDevice>?,
    @SerializedName("Error") public val error: Error?,
) {
    override fun toString(): String = JsonUtil.jsonFromObject(this)
}
