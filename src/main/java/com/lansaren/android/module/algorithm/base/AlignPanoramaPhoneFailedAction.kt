/*
 * Reports a failed phone panorama alignment with the fixed code 400007. It adds the worker flag
 * read from the module's current aligner.
 */
package com.lansaren.android.module.algorithm.base

import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.PanoramaAlignRequest
import com.lansaren.android.algorithm.PanoramaAlignResult
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleCallback

/**
 * AlignPanoramaPhoneFailed
 */
internal class AlignPanoramaPhoneFailedAction(
    private val moduleCallback: ModuleCallback?,
    private val request: PanoramaAlignRequest,
    private val module: AlgorithmBaseModule
) : Function0<Unit> {
    /**
     * workerFlag is read when invoke runs, not at construction, so it reflects whichever aligner
     * the module holds at that moment. It is an empty string if there is none.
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
                    code = 400007, msg = "全景图对齐失败"
                ),
                isPanoAndDepthFromServer = request.isPanoAndDepthFromServer,
                workerFlag = module.incrementalAlign?.workflag ?: ""
            )
        )
    }
}
