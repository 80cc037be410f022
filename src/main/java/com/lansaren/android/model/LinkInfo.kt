/*
 * Mutable share-link record whose property names match their snake_case JSON keys; need_password
 * is an Int, not a Boolean, and the class is Serializable.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
class LinkInfo : Serializable {
    // 需要密码
    @SerializedName("need_password")
    var need_password: Int = 0

    // 分享码
    @SerializedName("link_code")
    var link_code: String = ""

    // 密码
    @SerializedName("password")
    var password: String = ""
}
