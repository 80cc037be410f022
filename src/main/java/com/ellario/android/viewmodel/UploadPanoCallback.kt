/*
 * Reacts to transfer events for one scan: an error posts a FAILED CloudGenerateResult with the
 * fixed code -10000, and success starts GenerateCloudPlyTask under runLoggedSafely.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.filetransfer.base.UploadCallback
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import com.lansaren.android.runLoggedSafely
import com.ellario.android.viewmodel.model.CloudGenerateResult

class UploadPanoCallback : UploadCallback() {

    /**
     * Both fields are lateinit and must be assigned before any callback fires, or reading them
     * throws.
     */
    lateinit var scanId: String
    lateinit var dataModel: ProjectDataModel

    override fun onError(throwable: Throwable) {
        RsLog.logPly("generateCloudPly onTaskFailed scanId = $scanId e = ${throwable.message}")
        dataModel.cloudPlyMutable.value = CloudGenerateResult(
            CloudGenerateResult.State.FAILED,
            scanId,
            RsException(-10000, "upload failed e = ${throwable.message}")
        )
    }

    override fun onFinish() {
        RsLog.logPly("generateCloudPly onTaskStart scanId = $scanId")
    }

    override fun onSuccess() {
        RsLog.logPly("generateCloudPly onTaskSuccess scanId = $scanId")
        runLoggedSafely(GenerateCloudPlyTask(dataModel, scanId))
    }

    /**
     * Progress updates are ignored.
     */
    override fun onProgress(progress: Int) {
    }
}
