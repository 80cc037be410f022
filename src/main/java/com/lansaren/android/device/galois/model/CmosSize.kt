/*
 * Gson model of a width and height pair, whose toString renders the instance back to JSON through
 * JsonUtil.
 */
package com.lansaren.android.device.galois.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.lansaren.android.utils.JsonUtil

@Keep
data class CmosSize(
    @SerializedName("Width")
    val Width: Int,
    @SerializedName("Height")
    val Height: Int,
) {
    override fun toString(): String {
        return JsonUtil.jsonFromObject(this)
    }
}
