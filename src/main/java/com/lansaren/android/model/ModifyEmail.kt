/*
 * Gson-mapped model of two JSON strings, otp_code and result.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ModifyEmail(
    @SerializedName("otp_code") val otpCode: String,
    @SerializedName("result") val result: String
)
