/*
 * Waits on forceUpdateMatrixResult for a successful forced matrix update. On success it applies
 * the running status to the device and reloads ply data for each scan listed in the align result.
 * The observer stays attached through null and non-success results. It removes itself only after a
 * success, so each invocation acts on exactly one success.
 */
package com.lansaren.android.module.pan.fragments

import androidx.lifecycle.Observer
import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.PanoramaAlignResult
import com.lansaren.android.algorithm.UpdateMatrixResult

class AlgorithmFailedManualAlignAction(
    private val frag: BaseShootFrag,
    private val result: PanoramaAlignResult
) :
    (String, String) -> Unit {
    override fun invoke(deviceId: String, running_status: String) {
        var observer: Observer<UpdateMatrixResult>? = null
        observer = Observer {
            // Null emissions are ignored and leave the observer registered.
            if (it == null) return@Observer
            if (it.state == AlgorithmState.Success) {
                frag.updateDeviceState(deviceId, running_status)

                // 注销手动观察
                observer?.let {
                    frag.baseAlgorithmModel.forceUpdateMatrixResult.removeObserver(it)
                }

                // 需要刷新数据
                result.needRefreshPlyScans?.forEach { scanId ->
                    val place = frag.projectDataModel.getScanById(scanId) ?: return@forEach
                    frag.renderViewModel.updateScanPly(
                        frag.projectDataModel.deviceType,
                        frag.projectDataModel.serverProjectId,
                        frag.projectDataModel.projectId,
                        place,
                        true
                    )
                }
            }
        }
        // The observer is always non-null at this point; let only unwraps the nullable var.
        observer?.let {
            frag.baseAlgorithmModel.forceUpdateMatrixResult.observe(frag, it)
        }
    }
}
