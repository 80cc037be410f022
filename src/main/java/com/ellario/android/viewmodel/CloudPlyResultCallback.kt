/*
 * Turns the reply of the ply generation call into a CloudGenerateResult for scanId and posts it to
 * the data model's cloudPlyMutable, so observers learn whether cloud ply generation failed or
 * succeeded.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.GeneratePlyResult
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleException
import com.ellario.android.viewmodel.model.CloudGenerateResult

class CloudPlyResultCallback(
    private val dataModel: ProjectDataModel,
    private val scanId: String
) : (GeneratePlyResult?, ModuleException?) -> Unit {
    override fun invoke(result: GeneratePlyResult?, e: ModuleException?) {
        // A module error comes first: its code and msg are copied into an RsException, and result
        // is not examined.
        if (e != null) {
            dataModel.cloudPlyMutable.value =
                CloudGenerateResult(
                    CloudGenerateResult.State.FAILED,
                    scanId,
                    RsException(e.code, e.msg)
                )
            return
        }

        if (result!!.algorithmState == AlgorithmState.Failed) {
            dataModel.cloudPlyMutable.value =
                CloudGenerateResult(
                    CloudGenerateResult.State.FAILED,
                    scanId,
                    result.exception
                )
            return
        }

        // Only Success posts SUCCESS, so any state other than Failed or Success leaves
        // cloudPlyMutable unchanged.
        if (result.algorithmState == AlgorithmState.Success) {
            dataModel.cloudPlyMutable.value =
                CloudGenerateResult(CloudGenerateResult.State.SUCCESS, scanId)
        }
    }
}
