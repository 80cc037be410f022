/*
 * Turns the reply of a forced floor-change alignment into a ForceChangeFloorResult and hands it to
 * postWrapped inside one of three post objects, chosen by outcome. A module error and an
 * algorithm-reported failure both yield a Failed result, but they differ in the exception carried
 * and the post type. A success yields a result with no exception. Every result repeats the
 * constructor's project id, scan id, both floors and matrix unchanged.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.ForceChangeFloorResult
import com.lansaren.android.algorithm.ManualAlignResult
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleException
import com.lansaren.android.postWrapped

class ForceChangeFloorAlignCallback(
    private val projectModel: ProjectModel,
    private val scanId: String,
    private val originFloor: String,
    private val aimFloor: String,
    private val matrixArray: FloatArray,
    private val model: GaloisAlgorithmModel
) : (ManualAlignResult?, ModuleException?) -> Unit {

    override operator fun invoke(result: ManualAlignResult?, e: ModuleException?) {
        // An error wins over any result: the exception's code and message are copied into the
        // RsException, and the result argument is not read on this path.
        if (e != null) {
            RsLog.logDefault("forceChangeFloor forceAlign error $e")

            val result =
                ForceChangeFloorResult(
                    AlgorithmState.Failed,
                    projectModel.projectId,
                    scanId,
                    originFloor,
                    aimFloor,
                    matrixArray,
                    RsException(e.code, e.msg)
                )
            postWrapped(ForceChangeFloorModuleErrorPost(model, result))
        } else {
            RsLog.logDefault("forceChangeFloor forceAlign result $result")
            // Without an error the result is asserted non-null with !!. States other than Success
            // and Failed post nothing at all.
            if (result!!.algorithmState == AlgorithmState.Success) {

                val result =
                    ForceChangeFloorResult(
                        AlgorithmState.Success,
                        projectModel.projectId,
                        scanId,
                        originFloor,
                        aimFloor,
                        matrixArray
                    )

                postWrapped(ForceChangeFloorSuccessPost(model, result))

            } else if (result.algorithmState == AlgorithmState.Failed) {

                // The algorithm gave no exception here, so a fixed code and message are attached
                // to the Failed result.
                val result =
                    ForceChangeFloorResult(
                        AlgorithmState.Failed, projectModel.projectId,
                        scanId,
                        originFloor,
                        aimFloor,
                        matrixArray, RsException(
                            -10013,
                            "更换楼层算法失败"
                        )
                    )
                postWrapped(ForceChangeFloorAlgorithmFailedPost(model, result))
            }
        }
    }

}
