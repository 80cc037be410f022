/*
 * Sends a Success reply for panorama generation with its score, gimbal state and quality-check
 * details. The quality fields arrive as Ref holders, so their values are read only when the action
 * runs.
 */
package com.lansaren.android.module.algorithm.base

import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.GeneratePanoramaRequest
import com.lansaren.android.algorithm.GeneratePanoramaResult
import com.lansaren.android.algorithm.GimbalOperationStatus
import com.lansaren.android.algorithm.PanoramaQualityCheckResult
import com.lansaren.android.module.ModuleCallback
import kotlin.jvm.internal.Ref

/**
 * CreatePanoramaSuccess
 */
internal class CreatePanoramaSuccessAction(
    private val moduleCallback: ModuleCallback?,
    private val request: GeneratePanoramaRequest,
    private val score: Float,
    private val gimbalOperationState: GimbalOperationStatus?,
    private val qualityCheckResult: Ref.ObjectRef<PanoramaQualityCheckResult?>,
    private val qualityErrorOrientation: Ref.DoubleRef,
    private val qualityCheckErrorJson: Ref.ObjectRef<String?>
) : Function0<Unit> {
    /**
     * Because the Ref elements are read here, values written into them after construction but
     * before invoke are the ones reported. Missing values default as follows: gimbal state to
     * RIGHT, quality result to OK and error JSON to an empty string. The error orientation is a
     * primitive double and is passed as it stands.
     */
    override fun invoke(): Unit {
        moduleCallback?.onReply(null,
            GeneratePanoramaResult(
                algorithmState = AlgorithmState.Success,
                projectId = request.projectId,
                scanId = request.scanId,
                score = score,
                gimbalOperationState = gimbalOperationState ?: GimbalOperationStatus.RIGHT,
                qualityCheckResult = qualityCheckResult.element ?: PanoramaQualityCheckResult.OK,
                qualityErrorOrientation = qualityErrorOrientation.element,
                qualityCheckErrorJson = qualityCheckErrorJson.element ?: ""
            )
        )
    }
}
