/*
 * Gson maps the capitalized JSON keys onto these fields, so renaming a field does not change the
 * wire format.
 */
package com.lansaren.android.device.galois4.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ShootStatusPayload(
    @SerializedName("Success")
    val success: Boolean,
    @SerializedName("ScanID")
    val scanId: String,
    @SerializedName("Result")
    val result: ShootStatusResult
)
