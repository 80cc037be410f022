/*
 * Holds the WeChat login response fields as Gson reads them and converts them into the app's
 * UserModel. getUserModel builds a model only when a token is present, turning the numeric id and
 * phone into strings and replacing absent fields with empty strings.
 */
package com.lansaren.dimensionplus.mine.login.wechat

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import com.lansaren.dimensionplus.model.UserModel
import com.tencent.matrix.trace.core.AppMethodBeat

import java.io.Serializable

/**
 * 微信登录凭证信息
 */
@Keep
data class WechatLoginResultModel(
    @SerializedName("code") val code: String?,

    @SerializedName("expire_at") val expireAt: String?,

    @SerializedName("is_register") val isRegister: Boolean?,

    @SerializedName("new_bind_url") val newBindUrl: String?,

    @SerializedName("phone") val phone: Long?,

    @SerializedName("phone_is_bind") val phoneIsBind: Boolean?,

    @SerializedName("token") val token: String?,

    @SerializedName("type") val type: String?,

    @SerializedName("user_code") val userCode: String?,

    @SerializedName("user_id") val userId: Long?,
) : Serializable {

    fun getUserModel(): UserModel? {
        AppMethodBeat.i(6579)
        var userModel: UserModel? = null
        // A null or empty token returns null without reading any other field.
        if (!token.isNullOrEmpty()) {
            userModel = UserModel().apply {
                // Example: userId 1024 becomes "1024", and a null userId becomes "".
                user_id = this@WechatLoginResultModel.userId?.toString() ?: ""
                this.userCode = this@WechatLoginResultModel.userCode ?: ""
                this.token = this@WechatLoginResultModel.token ?: ""
                this.new_bind_url = this@WechatLoginResultModel.newBindUrl ?: ""
                // phone is a Long, so it is written as plain decimal digits; for example 123
                // becomes "123", and null becomes "".
                this.phone = this@WechatLoginResultModel.phone?.toString() ?: ""
            }
        }
        AppMethodBeat.o(6579)
        return userModel
    }
}
