/*
 * Gson-mapped vendor, model and serial of one device. It has value equality over all three fields
 * and a JSON toString, so instances work as set or map keys.
 */
package com.lansaren.android.device

import com.google.gson.annotations.SerializedName
import com.lansaren.android.utils.JsonUtil

class GaloisDeviceBaseInfo(
    @SerializedName("Vendor")
    val vendor: String, // Device vendor
    @SerializedName("Model")
    val model: String, // Model
    @SerializedName("SN")
    val sn: String, // Serial Number
) {
    override fun toString(): String {
        return JsonUtil.jsonFromObject(this)
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is GaloisDeviceBaseInfo) return false

        if (vendor != other.vendor) return false
        if (model != other.model) return false
        if (sn != other.sn) return false
        return true
    }

    /**
     * Standard 31-multiplier hash over vendor, model and sn, in the same order equals compares
     * them, so equal objects hash equal.
     */
    override fun hashCode(): Int {
        var result = vendor.hashCode()
        result = 31 * result + model.hashCode()
        result = 31 * result + sn.hashCode()
        return result
    }
}
