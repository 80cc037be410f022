package com.lansaren.android.device

import androidx.annotation.Keep
import com.lansaren.android.model.RsException
import com.lansaren.android.utils.JsonUtil

@Keep
data class GaloisBasePrepareStatus(
    val Version: String,
    var Ready: Boolean,
    val Status: String?,
    val Devices: List<GaloisDeviceBaseInfo>?,
    var exception: RsException?
) {
    /**
     * Returns the JsonUtil JSON form instead of the data-class default text.
     */
    override fun toString(): String {
        return JsonUtil.jsonFromObject(this)
    }
}
