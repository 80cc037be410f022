/*
 * Reports a finished poll of the server's panorama depth result. It logs the finish time and the
 * elapsed time, then replies with a successful PollingPanoDepthResult built from the request's ids
 * and the returned JSON.
 */
package com.lansaren.android.module.algorithm.base

import com.google.gson.JsonObject
import com.lansaren.android.algorithm.PollingPanoDepthResult
import com.lansaren.android.algorithm.PollingServerPanoDepthUrlRequest
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleCallback

internal class PollingServerPanoDepthUrlSuccess(
    private val pollingStartTime: Long,
    private val moduleCallback: ModuleCallback?,
    private val request: PollingServerPanoDepthUrlRequest,
) : (JsonObject) -> Unit {
    override fun invoke(fileUrlJson: JsonObject) {
        // 结束生成服务端全景深度
        val pollingEndTime = System.currentTimeMillis()
        RsLog.logDefault("服务端全景深度轮询完成$pollingEndTime")
        RsLog.logDefault("服务端全景深度轮询耗时${pollingEndTime - pollingStartTime}")
        // The reply has no error and result is true. pollingDuration reads the clock again, so it
        // can be a little larger than the logged value.
        moduleCallback?.onReply(
            null,
            PollingPanoDepthResult(
                projectId = request.projectId,
                serverProjectId = request.serverProjectId,
                scanId = request.scanId,
                pollingDuration = System.currentTimeMillis() - pollingStartTime,
                fileUrlJson = fileUrlJson,
                result = true,
                exception = null,
            )
        )
    }
}
