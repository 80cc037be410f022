/*
 * Gson-mapped lens cap reading made of a cap state flag and a numeric test value, with toString
 * delegating to JsonUtil.jsonFromObject.
 */
package com.lansaren.android.device.galois.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import com.lansaren.android.utils.JsonUtil

@Keep
data class GaloisColorLensCap(
    @SerializedName("LensCapState") val lensCapState: Boolean = false,
    @SerializedName("TestValue") val testValue: Double = -1.0
){
    override fun toString(): String =
        JsonUtil.jsonFromObject(this)
}
