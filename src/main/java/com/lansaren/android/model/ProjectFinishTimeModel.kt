/*
 * Gson mapping of a project's estimated finish, kept as the raw estimate_finish string.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ProjectFinishTimeModel(
    @SerializedName("project_id")
    var projectId: String,
    @SerializedName("estimate_finish")
    var estimateFinish: String
)
