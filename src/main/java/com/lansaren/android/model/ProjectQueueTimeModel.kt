/*
 * Maps one JSON record of a project's id, status and queue time, read by Gson through snake_case
 * keys.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ProjectQueueTimeModel(
    @SerializedName("project_id")
    var projectId: String,
    @SerializedName("status")
    var status: Int,
    @SerializedName("queue_time")
    var queueTime: String
)
