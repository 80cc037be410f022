/*
 * Sends a Started reply for a panorama alignment request, copying its project, scan, floor and
 * isPanoAndDepthFromServer flag, and does nothing if the callback is null.
 */
package com.lansaren.android.module.algorithm.base

import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.PanoramaAlignRequest
import com.lansaren.android.algorithm.PanoramaAlignResult
import com.lansaren.android.module.ModuleCallback

/**
 * AlignPanoramaPhoneStarted
 */
internal class AlignPanoramaPhoneStartedAction(
    private val moduleCallback: ModuleCallback?, private val request: PanoramaAlignRequest
) : Function0<Unit> {
    override fun invoke(): Unit {
        // 返回算法开始事件
        moduleCallback?.onReply(null,
            PanoramaAlignResult(
                algorithmState = AlgorithmState.Started,
                projectId = request.projectId,
                scanId = request.scanId,
                floorLevel = request.floor,
                isPanoAndDepthFromServer = request.isPanoAndDepthFromServer
            )
        )
    }
}
