/*
 * Maps the JSON fields total, unread and jump_url; the counts arrive as strings and default to
 * empty.
 */
package com.lansaren.android.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class VRMessageInfo : Serializable {
    @SerializedName("total")
    var total: String = ""

    @SerializedName("unread")
    var unread: String = ""

    @SerializedName("jump_url")
    var jumpUrl: String = ""
}
