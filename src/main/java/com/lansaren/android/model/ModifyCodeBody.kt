/*
 * Email change payload with its one-time code, source, channel and identify type; Gson writes each
 * property under its snake_case key.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ModifyCodeBody(
    @SerializedName("new_email")
    val newEmail: String,
    @SerializedName("old_email")
    val oldEmail: String,
    @SerializedName("otp_code")
    val otpCode: String,
    @SerializedName("source")
    val source: String,
    @SerializedName("channel")
    val channel: Int,
    @SerializedName("identify_type")
    val identifyType: Int,


    @SerializedName("user_id_str")
    val userId: String
)
