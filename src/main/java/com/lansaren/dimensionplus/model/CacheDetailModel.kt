/*
 * Gson model holding project id strings from the project_ids key, empty by default.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class CacheDetailModel {
    @SerializedName("project_ids")
    var projectIds = listOf<String>()
}
