/*
 * TokenRefreshModel holds a Gson-mapped token refresh result: a ticket, a login type, a source,
 * the new token, an expiry time and a critical period.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class TokenRefreshModel {
    @SerializedName("ticket")
    var ticket = ""

    /**
     * -1 and empty strings remain wherever the JSON omits a field, because the initializers supply
     * these defaults.
     */
    @SerializedName("login_type")
    var loginType = -1

    @SerializedName("source")
    var source = ""

    /**
     * 新的token
     */
    @SerializedName("token")
    var token = ""

    /**
     * expireAt and criticalPeriod are Long values, and each stays -1 when it is not received.
     */
    @SerializedName("expire_at")
    var expireAt: Long = -1

    @SerializedName("critical_period")
    var criticalPeriod: Long = -1

    override fun toString(): String {
        val str =
            "TokenRefreshModel(ticket='$ticket', loginType=$loginType, source='$source', token='$token', expireAt=$expireAt, criticalPeriod=$criticalPeriod)"
        return str
    }
}
