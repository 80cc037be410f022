/*
 * Builds a Failed alignment reply from a caller-supplied error code and message and delivers it to
 * the callback when invoked, carrying the request's project, scan, floor and
 * isPanoAndDepthFromServer flag.
 */
package com.lansaren.android.module.algorithm.base

import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.PanoramaAlignRequest
import com.lansaren.android.algorithm.PanoramaAlignResult
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleCallback

/**
 * AlignPanoramaError
 */
internal class AlignPanoramaErrorAction(
    private val moduleCallback: ModuleCallback?,
    private val request: PanoramaAlignRequest,
    private val errorCode: Int,
    private val msg: String
) : Function0<Unit> {
    /**
     * Nothing happens when moduleCallback is null. The code and message are passed through
     * unchanged, so callers choose them, for example 400006 for a missing pano.
     */
    override fun invoke(): Unit {
        // 返回算法结果信息
        moduleCallback?.onReply(null,
            PanoramaAlignResult(
                algorithmState = AlgorithmState.Failed,
                projectId = request.projectId,
                scanId = request.scanId,
                floorLevel = request.floor,
                rsException = RsException(
                    code = errorCode,
                    msg = msg
                ),
                isPanoAndDepthFromServer = request.isPanoAndDepthFromServer
            )
        )
    }
}
