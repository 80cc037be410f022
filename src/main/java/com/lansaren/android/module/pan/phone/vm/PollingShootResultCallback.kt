/*
 * Handles the reply to a server pano-depth polling request for one scan. It first stops if the
 * view model's fileNameList already contains the current scanId. A failure, a null result or a
 * missing fileUrlJson publishes a failed PollingPanoDepthResult with the elapsed time, and error
 * code -10026 also reports an interrupted state. Otherwise it publishes the reply and starts the
 * download with the view model's scanId.
 */
package com.lansaren.android.module.pan.phone.vm

import com.lansaren.android.algorithm.PollingPanoDepthResult
import com.lansaren.android.algorithm.PollingServerPanoDepthUrlRequest
import com.lansaren.android.device.UploadOrProcessState
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleException

internal class PollingShootResultCallback(
    private val viewModel: PhoneShootVModel,
    private val request: PollingServerPanoDepthUrlRequest,
    private val pollingBeginTime: Long,
) : (PollingPanoDepthResult?, ModuleException?) -> Unit {
    // Points that were already discarded are not downloaded
    override fun invoke(result: PollingPanoDepthResult?, e: ModuleException?) {
        RsLog.logDefault("服务端全景深度serverAlgorithmPanoDepth reply$e$result")
        RsLog.logDefault("服务端全景深度下载前检测点是不是已经废弃${viewModel.fileNameList}")
        if (viewModel.fileNameList.contains(viewModel.scanId)) {
            RsLog.logDefault("服务端全景深度下载前点已经废弃${viewModel.scanId}")
            return
        }
        if (e != null || result == null || result.fileUrlJson == null) {
            // The IDs come from the request because the reply may be null, and Exception wraps
            // e.toString(), which is the text "null" when only the result or its URL was missing.
            viewModel._pollingResultAction.value = PollingPanoDepthResult(
                request.projectId,
                request.serverProjectId,
                request.scanId,
                System.currentTimeMillis() - pollingBeginTime,
                null,
                false,
                Exception(e.toString())
            )
            RsLog.logDefault(e.toString())
            RsLog.logDefault("服务端全景深度SUBMIT_POLLING_DOWNLOAD_FAILED$e$result")
            if (e?.code?.toInt() == -10026) {
                viewModel.invokeInterruptedAction(
                    request.scanId, UploadOrProcessState.SUBMIT_POLLING_DOWNLOAD_FAILED
                )
            }
        } else {
            viewModel._pollingResultAction.value = result
            result.fileUrlJson?.let {
                viewModel.downloadShootResultFromServer(
                    viewModel.scanId,
                    it,
                )
            }
        }
    }
}
