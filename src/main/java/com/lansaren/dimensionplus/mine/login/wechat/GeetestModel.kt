/*
 * A Gson-mapped holder for a process id, token and auth code. All three are nullable, and the
 * class is Serializable so it can be put into an Intent or Bundle.
 */
package com.lansaren.dimensionplus.mine.login.wechat

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.io.Serializable

@Keep
data class GeetestModel(
    @SerializedName("process_id")
    val processId: String?,
    @SerializedName("token")
    val token: String?,
    @SerializedName("authcode")
    val authCode: String?
) : Serializable
