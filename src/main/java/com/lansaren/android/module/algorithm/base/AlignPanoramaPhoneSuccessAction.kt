/*
 * Sends a Success reply for a phone panorama alignment. It combines the caller-supplied matrix and
 * regenerated-scan list with the worker flag and best paired scan ID read from the module's
 * aligner.
 */
package com.lansaren.android.module.algorithm.base

import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.PanoramaAlignRequest
import com.lansaren.android.algorithm.PanoramaAlignResult
import com.lansaren.android.module.ModuleCallback

/**
 * AlignPanoramaPhoneSuccess
 */
internal class AlignPanoramaPhoneSuccessAction(
    private val moduleCallback: ModuleCallback?,
    private val request: PanoramaAlignRequest,
    private val matrix: FloatArray?,
    private val module: AlgorithmBaseModule,
    private val needRefreshPlyScans: List<String>
) : Function0<Unit> {
    /**
     * workerFlag and referredScanId are read from module.incrementalAlign at invoke time and fall
     * back to empty strings when no aligner exists. The matrix may be null and is forwarded as
     * given.
     */
    override fun invoke(): Unit {
        moduleCallback?.onReply(null,
            PanoramaAlignResult(
                algorithmState = AlgorithmState.Success,
                projectId = request.projectId,
                scanId = request.scanId,
                floorLevel = request.floor,
                matrix = matrix,
                isPanoAndDepthFromServer = request.isPanoAndDepthFromServer,
                workerFlag = module.incrementalAlign?.workflag ?: "",
                referredScanId = module.incrementalAlign?.bestPairScanId ?: "",
                needRefreshPlyScans = needRefreshPlyScans
            )
        )
    }
}
