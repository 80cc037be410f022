/*
 * Gson-mapped status result carrying a single boolean read from the "TFMounted" key.
 */
package com.lansaren.android.device.galois.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
public data class GaloisStatusResult(
    // sd卡是否插入
    @SerializedName("TFMounted") public val tFMounted: Boolean
)
