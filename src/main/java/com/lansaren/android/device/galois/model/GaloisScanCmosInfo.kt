/*
 * Gson-mapped record of vendor, model and SN strings plus a nullable CmosSize under "Sensor";
 * properties reuse the capitalised key names, and toString uses JsonUtil.jsonFromObject.
 */
package com.lansaren.android.device.galois.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import com.lansaren.android.utils.JsonUtil

@Keep
data class GaloisScanCmosInfo(
    @SerializedName("Vendor") val Vendor: String,
    @SerializedName("Model") val Model: String,
    @SerializedName("SN") val SN: String,
    @SerializedName("Sensor") val Sensor: CmosSize? = null
) {
    override fun toString(): String = JsonUtil.jsonFromObject(this)
}
