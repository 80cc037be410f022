/*
 * Describes polling for a scan's file list; runId, taskId and retry count are vars, changeable
 * after construction.
 */
package com.lansaren.android.algorithm

import com.lansaren.android.model.DeviceType

data class PollingServerPanoDepthUrlRequest(
    val deviceType: DeviceType,
    val projectId: String,
    val serverProjectId: String,
    val scanId: String,
    val fileList: MutableList<String>,
    var runId: String,
    var taskId: String,
    var pollingRetryTime: Int,
)
