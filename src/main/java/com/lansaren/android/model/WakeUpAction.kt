/*
 * Holds a nullable type and url, read from JSON by their serialized names.
 */
package com.lansaren.android.model

import com.google.gson.annotations.SerializedName

data class WakeUpAction (
    @SerializedName("type")
    val type: String?,
    @SerializedName("url")
    val url: String?
)
