/*
 * A Gson-mapped pair of a phone number and a one-time code; both may be null, and the class is
 * Serializable.
 */
package com.lansaren.dimensionplus.mine.login.wechat

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.io.Serializable

@Keep
data class PhoneOtpModel(
    @SerializedName("phone")
    val phone: String?,
    @SerializedName("otp")
    val otp: String?
) : Serializable
