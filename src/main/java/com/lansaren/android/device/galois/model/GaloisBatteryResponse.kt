/*
 * Gson-mapped reply envelope with a success flag, a nullable error and a nullable payload of
 * generic type T.
 */
package com.lansaren.android.device.galois.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
public data class GaloisBatteryResponse<T>(
    @SerializedName("Success") public val success: Boolean,
    @SerializedName("Error") public val galoisError: GaloisError?,
    @SerializedName("Result") public val result: T?,
)
