/*
 * Repeatedly asks the active gateway for upload progress of a project's scans, passing each
 * response and the calling scope to ServerUploadProgressCallback.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.model.ProjectModel
import com.lansaren.dimensionplus.net.ApiService
import com.lansaren.dimensionplus.net.NetWorkAddressConfig
import com.lansaren.dimensionplus.net.RetrofitManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import org.json.JSONArray

internal suspend fun CoroutineScope.pollServerUploadProgress(projectModel: ProjectModel) {
    // Scan ids are read once before the loop, so scans added to the model later are never polled.
    val jsonArr = JSONArray(projectModel.dynamicScanModels.map { it.scanId }.toTypedArray())
    // Polls once per second until the surrounding coroutine is cancelled
    while (true) {
        val call = RetrofitManager.getRetrofit(NetWorkAddressConfig.getActiveGatewayHost()).create(ApiService::class.java).getPoincareProgress(jsonArr)
        // enqueue returns at once, so a new request goes out each second even while earlier ones
        // are still pending.
        call.enqueue(ServerUploadProgressCallback(projectModel, this@pollServerUploadProgress))
        delay(1000L)
    }
}
