/*
 * Maps the JSON field avatar_url to a nullable avatarUrl string.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AvatarDataModel(
    @SerializedName("avatar_url")
    val avatarUrl: String?
)
