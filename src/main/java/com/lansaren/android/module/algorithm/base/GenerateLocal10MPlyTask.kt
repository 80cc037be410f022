/*
 * Builds a local point cloud for one scan by running the native generatePly on the scan's pano
 * image and on the depth and confidence PNGs in its predict-10M folder, writing the output to the
 * local 10M ply file. Every reply is posted through postWrapped: first Started, then exactly one
 * of Failed or Success. OSCCAMERA devices run without a mask, while other devices need the file
 * from getLowCyclopsPanoMaskFile to exist. A null return from the native call counts as success.
 */
package com.lansaren.android.module.algorithm.base

import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.GeneratePlyRequest
import com.lansaren.android.algorithm.GeneratePlyResult
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleCallback
import com.lansaren.android.postWrapped
import com.lansaren.android.project.ProjectFileManager
import java.io.File

class GenerateLocal10MPlyTask(
    val request: GeneratePlyRequest,
    val callback: ModuleCallback?
) : () -> Unit {
    override fun invoke() {
        postWrapped {
            callback?.onReply(
                null,
                GeneratePlyResult(AlgorithmState.Started, request.projectId, request.scanId)
            )
        }

        // The result may be null, and it is checked below together with the ply file.
        val pan = ProjectFileManager.getPanoImage(
            request.projectId,
            request.scanId,
            request.deviceType
        )

        // 本地生成点云，点云局部的10m文件夹
        val predict10MDir = ProjectFileManager.getPredict10MDir(request.projectId, request.scanId)
        // The two PNG paths are only built here, not checked for existence, and the native call
        // receives them as they are.
        val cubemapFileDepthPng =
            File(
                predict10MDir,
                "depth.png"
            )
        val cubemapFileConfidencePng =
            File(
                predict10MDir,
                "confidence.png"
            )

        val localPlyTempFile =
            ProjectFileManager.getLocal10MPlyFile(request.projectId, request.scanId)

        // A missing pano or output file ends the task with a Failed reply carrying 400006 before
        // any native work runs.
        if (pan == null || localPlyTempFile == null) {
            postWrapped {
                callback?.onReply(
                    null,
                    GeneratePlyResult(
                        AlgorithmState.Failed,
                        request.projectId,
                        request.scanId,
                        RsException(400006, "pan or ply file null")
                    )
                )
            }
            return
        }

        val rsErrorInfo: RsException? = if (request.deviceType == DeviceType.OSCCAMERA) {
            // In this branch the mask argument is an empty string and the list argument is empty.
            JNIHelperWrapper.generatePly(
                pan.absolutePath,
                cubemapFileDepthPng.absolutePath,
                cubemapFileConfidencePng.absolutePath,
                "",
                listOf(),
                localPlyTempFile.absolutePath,
                "",
                request.colorProcParam
            )
        } else {
            val mask =
                ProjectFileManager.getLowCyclopsPanoMaskFile(request.projectId, request.scanId)

            // When the mask is absent its error takes the native error's place, so a Failed reply
            // follows the Started reply.
            if (mask?.exists() == true) {
                JNIHelperWrapper.generatePly(
                    pan.absolutePath,
                    cubemapFileDepthPng.absolutePath,
                    cubemapFileConfidencePng.absolutePath,
                    mask.absolutePath,
                    listOf(),
                    localPlyTempFile.absolutePath,
                    "",
                    request.colorProcParam
                )
            } else {
                RsException(400006, "mask file null")
            }
        }

        // Any RsException, whether from the native call or the missing-mask case, becomes the
        // error of the Failed reply.
        if (rsErrorInfo != null) {
            postWrapped {
                callback?.onReply(
                    null,
                    GeneratePlyResult(
                        AlgorithmState.Failed,
                        request.projectId,
                        request.scanId,
                        rsErrorInfo
                    )
                )
            }
        } else {
            postWrapped {
                callback?.onReply(
                    null,
                    GeneratePlyResult(AlgorithmState.Success, request.projectId, request.scanId)
                )
            }
        }
    }
}
