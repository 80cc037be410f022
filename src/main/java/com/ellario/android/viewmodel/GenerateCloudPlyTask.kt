/*
 * Prepares and starts cloud ply generation for one scan. It fetches depth info for the scan and
 * passes three depth image URLs to CaptureGlobal.uploadFile, each with a matching file in the
 * scan's predict directory. It then calls algorithmGeneratePly asynchronously, with
 * CloudPlyResultCallback handling the reply. Each failing step posts a FAILED CloudGenerateResult
 * to cloudPlyMutable and stops, so a later step runs only after the earlier ones return no error.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.algorithm.GeneratePlyRequest
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.project.ProjectFileManager
import com.ellario.android.viewmodel.model.CloudGenerateResult
import java.io.File

class GenerateCloudPlyTask(
    private val dataModel: ProjectDataModel,
    private val scanId: String
) : () -> Unit {
    override fun invoke() {
        val depInfo = CaptureGlobal
            .getDepthInfo(dataModel.serverProjectId, scanId, dataModel.deviceType)
        RsLog.logPly("generateCloudPly depInfo = $depInfo")
        // An exception in the depth info ends the task before any file work.
        depInfo.rsException?.also {
            dataModel.cloudPlyMutable.value =
                CloudGenerateResult(CloudGenerateResult.State.FAILED, scanId, it)
            return@invoke
        }

        val dir = ProjectFileManager.getPredict10MDir(dataModel.projectId, scanId)
        val depthFile = File(dir, "depth.png")
        val depthFilterFile = File(dir, "depth_filter.png")
        val confidenceFile = File(dir, "confidence.png")

        // OSCCAMERA devices use the depth and depthFilter URLs, while other device types use
        // predicted and mask.
        var depUrl = depInfo.predicted
        if (dataModel.deviceType == DeviceType.OSCCAMERA) {
            depUrl = depInfo.depth
        }
        var maskUrl = depInfo.mask
        if (dataModel.deviceType == DeviceType.OSCCAMERA) {
            maskUrl = depInfo.depthFilter
        }

        // A missing URL is passed as an empty string, and a non-null return is posted as the
        // failure cause.
        CaptureGlobal.uploadFile(
            depthFile.absolutePath,
            depUrl ?: ""
        )?.also {
            dataModel.cloudPlyMutable.value =
                CloudGenerateResult(CloudGenerateResult.State.FAILED, scanId, it)
            return@invoke
        }

        CaptureGlobal.uploadFile(
            depthFilterFile.absolutePath,
            maskUrl ?: ""
        )?.also {
            dataModel.cloudPlyMutable.value =
                CloudGenerateResult(CloudGenerateResult.State.FAILED, scanId, it)
            return@invoke
        }
        CaptureGlobal.uploadFile(
            confidenceFile.absolutePath,
            depInfo.confidence ?: ""
        )?.also {
            dataModel.cloudPlyMutable.value =
                CloudGenerateResult(CloudGenerateResult.State.FAILED, scanId, it)
            return@invoke
        }

        val request = GeneratePlyRequest(
            deviceType = dataModel.deviceType,
            projectId = dataModel.projectId,
            scanId = scanId
        )
        // The result arrives later through CloudPlyResultCallback, which posts FAILED or SUCCESS
        // for the same scanId.
        dataModel.moduleServer.invokeAsync(
            algorithmGeneratePly.param.call(request),
            algorithmGeneratePly.reply.toCallback(CloudPlyResultCallback(dataModel, scanId))
        )
    }
}
