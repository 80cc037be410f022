/*
 * Gson model of an access token result; keys missing from the JSON keep the defaults of an empty
 * token and expireAt of -1.
 */
package com.calroto.android.sdk.net;

import com.google.gson.annotations.SerializedName;

public class AccessTokenModel {
    /**
     * app SDK的用户访问令牌
     */
    @SerializedName("access_token")
    public String accessToken = "";

    /**
     * accessToken过期的时间戳
     */
    @SerializedName("expire_at")
    public long expireAt = -1;
}
