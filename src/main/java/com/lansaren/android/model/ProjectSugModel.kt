package com.lansaren.android.model

import com.google.gson.annotations.SerializedName

/**
 * Holds one project suggestion from JSON, mapping name to projectName and work_code to workCode.
 */
data class ProjectSugModel(
    @SerializedName("project_id")
    val projectId: String,
    @SerializedName("name")
    val projectName: String,
    @SerializedName("work_code")
    val workCode: String
)
