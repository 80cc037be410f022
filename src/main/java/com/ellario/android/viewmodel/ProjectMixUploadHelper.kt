/*
 * Keeps one ProjectMixUpload per server project id, creating it on first request so later calls
 * share its stored results.
 */
package com.ellario.android.viewmodel

object ProjectMixUploadHelper {
    val nativeUploadTag = "NATIVE_UPLOAD"
    val serverUploadTag = "SERVER_UPLOAD"

    private val mixUploads = mutableMapOf<String, ProjectMixUpload>()

    fun getMixUpload(serverProjectId: String): ProjectMixUpload {
        if (mixUploads[serverProjectId] == null) {
            mixUploads[serverProjectId] = ProjectMixUpload()
        }
        return mixUploads[serverProjectId]!!
    }
}
