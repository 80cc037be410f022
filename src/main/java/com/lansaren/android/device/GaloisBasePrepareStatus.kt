/*
 * Gson-mapped readiness report with a version, a status text and a device list. The ready flag and
 * exception can be changed after creation, and toString renders the whole object as JSON.
 */
package com.lansaren.android.device

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.lansaren.android.model.RsException
import com.lansaren.android.utils.JsonUtil

@Keep
data class GaloisBasePrepareStatus(
    @SerializedName("Version")
    val version: String,
    @SerializedName("Ready")
    var ready: Boolean,
    @SerializedName("Status")
    val status: String?,
    @SerializedName("Devices")
    val devices: List<GaloisDeviceBaseInfo>?,
    var exception: RsException?
) {
    override fun toString(): String {
        return JsonUtil.jsonFromObject(this)
    }
}
