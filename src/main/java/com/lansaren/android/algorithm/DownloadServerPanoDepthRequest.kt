/*
 * Request parameters for fetching one scan's pano depth from the server, with the file details
 * held in a Gson JsonObject.
 */
package com.lansaren.android.algorithm

import com.google.gson.JsonObject

data class DownloadServerPanoDepthRequest(
    val projectId: String,
    val serverProjectId: String,
    val scanId: String,
    val fileUrlJson: JsonObject,
    val onlySavePreview: Boolean
)
