/*
 * Relays the reply to a re-align request onto the model's reAlignLive. A module error becomes a
 * Failed AlignResult with the identity matrix, referScanId as both the referred and nearest scan,
 * and the error's code and message. With no error, any reply whose state is not Started is posted
 * unchanged.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.AlignResult
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleException
import com.lansaren.android.utils.MatrixUtil

class ReAlignCallback(
    private val projectId: String,
    private val scanId: String,
    private val floorLevel: String,
    private val referScanId: String,
    private val algorithmModel: GaloisAlgorithmModel
) : (AlignResult?, ModuleException?) -> Unit {
    override fun invoke(result: AlignResult?, error: ModuleException?) {
        when {
            error != null -> {
                RsLog.logDefault("reAlign incrementalAlign failed = $error")
                algorithmModel.reAlignLive.postValue(
                    AlignResult(
                        AlgorithmState.Failed, projectId, scanId, floorLevel, referScanId,
                        referScanId, MatrixUtil.getIdentityMatrix(), null, exception = RsException(error.code, error.msg)
                    )
                )
            }
            else -> {
                RsLog.logDefault("reAlign incrementalAlign result = $result")
                // With no error, a non-null result is required: a null result also differs from
                // Started and would reach result!!.
                if (result?.algorithmState != AlgorithmState.Started) {
                    algorithmModel.reAlignLive.postValue(result!!)
                }
            }
        }
    }
}
