/*
 * Generic Gson reply envelope: success flag, optional error, a typed "Result" payload, and a
 * separate lowercase "result" key parsed as ResultOld.
 */
package com.lansaren.android.device.galois.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GaloisBaseResponse<T : Any>(
    @SerializedName("Success")
    val success: Boolean,
    @SerializedName("Error")
    val galoisError: GaloisError?,
    @SerializedName("Result")
    val result: T?,

    @SerializedName("result")
    val resultOld: ResultOld?
)
