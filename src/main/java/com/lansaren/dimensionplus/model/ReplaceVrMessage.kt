/*
 * Holds one VR resource record parsed from JSON, mapping each snake_case key onto a non-null
 * String property kept by @Keep.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ReplaceVrMessage(
    @SerializedName("resource_code")
    val resourceCode: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("picture_url")
    val pictureUrl: String,
    @SerializedName("create_time")
    val createTime: String,
    @SerializedName("project_id")
    val projectId: String
)
