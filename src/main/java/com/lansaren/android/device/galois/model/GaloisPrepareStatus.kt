package com.lansaren.android.device.galois.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import com.lansaren.android.utils.JsonUtil

/**
 * Status, Devices and Error may be null; Gson can also leave Version null when its key is absent.
 */
@Keep
public data class GaloisPrepareStatus(
    @SerializedName("Version") public val Version: String,
    @SerializedName("Ready") public val Ready: Boolean,
    @SerializedName("Status") public val Status: String?,
    @SerializedName("Devices") public val Devices: List<GaloisPrepareDevice>?,
    @SerializedName("Error") public val Error: Error?,
) {
    override fun toString(): String = JsonUtil.jsonFromObject(this)
}
