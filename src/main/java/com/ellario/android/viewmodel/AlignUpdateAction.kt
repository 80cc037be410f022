/*
 * Runs one align-prompt update for an offline id and floor. While the algorithm model reports
 * align as not idle, it only logs. Otherwise it pushes the scan matrices to the model under the
 * key "offlineId_floorLevel" and then, through postWrapped, publishes the reversed matrices as a
 * successful UpdateMatrixResult.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.UpdateMatrixResult
import com.lansaren.android.log.RsLog
import com.lansaren.android.postWrapped

class AlignUpdateAction(
    private val algorithmModel: GaloisAlgorithmModel,
    private val offlineId: String,
    private val floorLevel: String,
    private val alignScanMats: MutableMap<String, FloatArray>
) : () -> Unit {
    override fun invoke() {
        when {
            algorithmModel.isAlignIdle.not() -> {
                RsLog.logAlgorithm("shoot_log listenAlignUpdate $offlineId $floorLevel return")
            }
            else -> {
                algorithmModel.updateAlignPromptMatrix(alignScanMats, "${offlineId}_$floorLevel")
                postWrapped {
                    // toMap takes a read-only copy of the mutable map before each matrix is
                    // reversed, so the posted result is built from that copy.
                    val applyMat = alignScanMats.toMap().mapValues { algorithmModel.reverseMatrix(it.value) }
                    RsLog.logAlgorithm("shoot_log listenAlignUpdate $offlineId $floorLevel result")
                    algorithmModel.updateMatrixLive.postValue(
                        UpdateMatrixResult(AlgorithmState.Success, offlineId, applyMat, null, false, true)
                    )
                }
            }
        }
    }
}
