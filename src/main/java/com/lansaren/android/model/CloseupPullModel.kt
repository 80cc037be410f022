/*
 * Pairs a project id with its list of Resource entries, read from the project_id and resources
 * keys.
 */
package com.lansaren.android.model

import com.google.gson.annotations.SerializedName

data class CloseupPullModel(
    @SerializedName("project_id")
    val projectId: String,
    @SerializedName("resources")
    val resources: List<Resource> = emptyList(),
)
