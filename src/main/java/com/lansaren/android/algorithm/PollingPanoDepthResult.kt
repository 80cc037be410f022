/*
 * Reports one scan's polling outcome: success flag, duration, and file-URL JSON and exception,
 * both nullable.
 */
package com.lansaren.android.algorithm

import com.google.gson.JsonObject

data class PollingPanoDepthResult(
    val projectId: String,
    val serverProjectId: String,
    val scanId: String,
    val pollingDuration: Long,
    val fileUrlJson: JsonObject?,
    val result: Boolean,
    val exception: Exception?
)
