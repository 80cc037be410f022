/*
 * Records the end of a cloud PLY generation in ShootRecorder and, unless the module reported an
 * error, forwards the result to generatePlyLive through GeneratePlyPost and postWrapped.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.GeneratePlyResult
import com.lansaren.android.capture.base.helper.ShootRecorder
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleException
import com.lansaren.android.postWrapped

class GeneratePlyAlignCallback(
    private val projectId: String,
    private val scanId: String,
    private val model: GaloisAlgorithmModel
) : (GeneratePlyResult?, ModuleException?) -> Unit {

    override operator fun invoke(result: GeneratePlyResult?, e: ModuleException?) {
        // On error only the recorder and the log are written; no post is made, so generatePlyLive
        // is left unchanged.
        if (e != null) {
            ShootRecorder.instance.logCloudEnd(projectId, scanId, e.msg)
            RsLog.logDefault(e.toString())
        } else {
            if (result?.algorithmState == AlgorithmState.Success) {
                ShootRecorder.instance.logCloudEnd(projectId, scanId)
            } else if (result?.algorithmState == AlgorithmState.Failed) {
                ShootRecorder.instance.logCloudEnd(projectId, scanId, "失败")
            }
            // Posted for every non-error reply, whatever its state, including states that logged
            // nothing above.
            postWrapped(GeneratePlyPost(model, result))
        }
    }
}
