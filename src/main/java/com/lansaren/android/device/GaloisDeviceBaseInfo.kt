package com.lansaren.android.device

import com.lansaren.android.utils.JsonUtil

/**
 * Not a data class: equals and hashCode are hand-written, so update both when fields change.
 */
class GaloisDeviceBaseInfo(
    val Vendor: String, // Device vendor
    val Model: String, // Model
    val SN: String, // Serial Number
) {
    override fun toString(): String {
        return JsonUtil.jsonFromObject(this)
    }

    /**
     * Equal on Vendor, Model and SN, consistent with hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is GaloisDeviceBaseInfo) return false

        if (Vendor != other.Vendor) return false
        if (Model != other.Model) return false
        if (SN != other.SN) return false
        return true
    }

    override fun hashCode(): Int {
        var result = Vendor.hashCode()
        result = 31 * result + Model.hashCode()
        result = 31 * result + SN.hashCode()
        return result
    }
}
