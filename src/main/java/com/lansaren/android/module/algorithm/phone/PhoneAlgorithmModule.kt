/*
 * Generates a phone scan's panorama with the native Panorama_New library and reports progress
 * through the module callback. createPanorama first replies Started and checks the low-resolution
 * panorama folder. It then stitches there, optionally converts a point cloud, copies the stitched
 * image to the project's panorama file, and replies Success with the stitch score. Each failure
 * path replies Failed with an RsException, and the four lifecycle hooks do nothing.
 */
package com.lansaren.android.module.algorithm.phone

import androidx.annotation.Keep
import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.GeneratePanoramaRequest
import com.lansaren.android.algorithm.GeneratePanoramaResult
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import com.lansaren.android.module.BaseModule
import com.lansaren.android.module.ModuleCallback
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.annotation.Method
import com.lansaren.android.module.annotation.Module
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.utils.FileUtils
import com.lansaren.basicability.PointcloudUtil.PointCloudUtil
import com.lansaren.infrastructure.newpanorama.Panorama_New
import java.io.File

@Keep
@Module(name = "PhoneAlgorithmModule")
class PhoneAlgorithmModule(moduleScope: ModuleScope) : BaseModule(moduleScope) {
    override fun onCreate() {
    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    override fun onDestroy() {
    }

    /**
     * Replies Started first, then normally one Success or Failed result for the same project and
     * scan.
     */
    @Method("createPanorama")
    fun createPanorama(request: GeneratePanoramaRequest, moduleCallback: ModuleCallback) {
        RsLog.logPhone(request.toString())
        val projectId = request.projectId
        val scanId = request.scanId

        moduleCallback.onReply(null,
            GeneratePanoramaResult(
                algorithmState = AlgorithmState.Started,
                projectId = projectId,
                scanId = scanId
            )
        )

        // Without this folder nothing can be stitched, so the method replies Failed with 400006
        // and returns before any native call.
        val lowPanoramaDir = ProjectFileManager.getPanoramasLowDir(projectId, scanId)
        if (lowPanoramaDir == null) {
            moduleCallback.onReply(null,
                GeneratePanoramaResult(
                    algorithmState = AlgorithmState.Failed,
                    projectId = projectId,
                    scanId = scanId,
                    exception = RsException(
                        code = 400006,
                        msg = "lowPanoramaDir is null"
                    )
                )
            )
            return
        }
        runLoggedSafely {
            try {
            // Stitching works inside the low-resolution folder. The call's outcome is judged only
            // by whether the fixed-name image exists there afterwards.
            Panorama_New.createPanorama(lowPanoramaDir.absolutePath, "")
            val panoPicFile = File(lowPanoramaDir, "cyclops_pano.png")
            if (panoPicFile.exists()) {
                // 转换点云
                if (request.outputPath.isNotEmpty()){
                    // Point cloud conversion runs only when an output path was given. An empty
                    // path skips it, and the panorama is still copied.
                    PointCloudUtil.processMobilePhotoNew(request.outputPath,
                        ProjectFileManager.getScanDir(request.projectId, request.scanId)!!.absolutePath)
                }
                // The score is read after stitching and point cloud work, and it is sent only with
                // the Success reply.
                val score = Panorama_New.getScore()
                // The target file depends on deviceType. A null target is reported as Failed
                // 400006 even though the stitched image exists.
                val panoramaFile =
                    ProjectFileManager.getPanoFile(projectId, scanId, request.deviceType)
                if (panoramaFile != null) {
                    // A copy failure is reported by the catch below.
                    FileUtils.copyFile(panoPicFile, panoramaFile)
                    moduleCallback.onReply(null,
                        GeneratePanoramaResult(
                            algorithmState = AlgorithmState.Success,
                            projectId = projectId,
                            scanId = scanId,
                            score = score
                        )
                    )
                } else {
                    moduleCallback.onReply(null,
                        GeneratePanoramaResult(
                            algorithmState = AlgorithmState.Failed,
                            projectId = projectId,
                            scanId = scanId,
                            exception = RsException(
                                code = 400006,
                                msg = "panoPicFile is null"
                            )
                        )
                    )
                }
            } else {
                // Uses the same code 400006 as the other pre-checks, so callers can tell these
                // cases apart only by the message.
                moduleCallback.onReply(null,
                    GeneratePanoramaResult(
                        algorithmState = AlgorithmState.Failed,
                        projectId = projectId,
                        scanId = scanId,
                        exception = RsException(
                            code = 400006,
                            msg = "panoPicFile not exist"
                        )
                    )
                )
            }
            } catch (e: Exception) {
                // A thrown step (the native call, the scan folder lookup, the copy) is reported as
                // -10000; a null exception message becomes the text "null".
                moduleCallback.onReply(null,
                    GeneratePanoramaResult(
                        algorithmState = AlgorithmState.Failed,
                        projectId = projectId,
                        scanId = scanId,
                        exception = RsException(
                            code = -10000,
                            msg = e.message.toString()
                        )
                    )
                )
                // After the Failed reply, the exception is rethrown so that runLoggedSafely still
                // receives it.
                throw e
            }
        }
    }
}
