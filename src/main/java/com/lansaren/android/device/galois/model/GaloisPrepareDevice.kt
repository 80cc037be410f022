/*
 * Gson-mapped device entry holding vendor, model and SN strings; toString returns the result of
 * JsonUtil.jsonFromObject on itself.
 */
package com.lansaren.android.device.galois.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import com.lansaren.android.utils.JsonUtil

@Keep
data class GaloisPrepareDevice(
    @SerializedName("Vendor") val vendor: String,
    @SerializedName("Model") val model: String,
    @SerializedName("SN") val sn: String,
) {
    override fun toString(): String = JsonUtil.jsonFromObject(this)
}
