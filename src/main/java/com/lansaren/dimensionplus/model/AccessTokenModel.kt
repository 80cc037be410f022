/*
 * Gson-mapped access token and its expiry time; expireAt stays -1 when the JSON omits it.
 */
package com.lansaren.dimensionplus.model

import com.google.gson.annotations.SerializedName

class AccessTokenModel {

    /**
     * 当前用户的访问凭证。
     */
    @SerializedName("access_token")
    var accessToken: String = ""

    /**
     * 访问凭证失效时间戳
     */
    @SerializedName("expire_at")
    var expireAt: Long = -1L
}
