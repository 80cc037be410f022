package com.lansaren.dimensionplus.mine.login.wechat

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 微信登录接口请求模型
 */
@Keep
data class WechatLoginRequestModel(
    @SerializedName("type") val type: String?,

    @SerializedName("code") val code: String?,

    @SerializedName("phone_type") val phoneType: String?,

    @SerializedName("phone_otp") val phoneOtp: PhoneOtpModel?,

    @SerializedName("geetest") val geetest: GeetestModel?,

    @SerializedName("force_bind") val forceBind: Boolean?,
) : Serializable
