/*
 * Runs depth estimation for one panorama with the native DLocal model and reports the outcome by
 * posting the sibling result actions through postWrapped. It posts Started, checks the panorama,
 * writes a 640×320 resized copy as pano.jpg in the scan folder, makes sure DLocal is set up,
 * copying the model assets when needed, and then runs estimateDepth into depth.png and
 * confidence.png in the prediction folder. Each phase is bracketed by begin and end trace scopes,
 * with the end scope's status reflecting the result.
 */
package com.lansaren.android.module.algorithm.base

import com.basicability.nativelib.localdepth.DLocal
import com.lansaren.android.module.ModuleCallback
import com.lansaren.android.algorithm.DepthEstimationRequest
import com.lansaren.android.log.RsLog
import com.lansaren.android.postWrapped
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.utils.FileUtils
import com.lansaren.infrastructure.cppinterface.RSTraceWrapper
import com.lansaren.infrastructure.panorama.PanoramaCreator
import java.io.File
import kotlin.jvm.internal.Ref

internal class DepthEstimationTask(
    private val request: DepthEstimationRequest,
    private val moduleCallback: ModuleCallback?
) : () -> Unit {
    override fun invoke() {
        // Started is posted before any check, and each early return below posts its own Failed
        // result.
        postWrapped(DepthEstimationStarted(moduleCallback, request))

        RSTraceWrapper.sharedInstance().beginScope("深度推测", "准备数据", "")
        val panoImage = ProjectFileManager.getPanoImage(request.projectId, request.scanId, request.deviceType)
        if (panoImage == null || !panoImage.exists()) {
            postWrapped(DepthEstimationMissingPano(moduleCallback, request))
            RSTraceWrapper.sharedInstance().endScope("深度推测", "准备数据", 0, "")
            return
        }
        // The non-null assertion throws if the scan directory is unknown, which ends the task
        // without posting a result.
        val originFolder = ProjectFileManager.getScanDir(request.projectId, request.scanId)!!
        val originPagPath = File(originFolder, "pano.jpg")

        // The estimator reads this resized 640×320 copy, not the original panorama.
        PanoramaCreator.resizePicture(panoImage.absolutePath, originPagPath.absolutePath, 640, 320)
        val predictFolder = ProjectFileManager.getPredict10MDir(request.projectId, request.scanId)
        val depth = File(predictFolder, "depth.png")
        val confidence = File(predictFolder, "confidence.png")
        val duration = Ref.LongRef()
        RSTraceWrapper.sharedInstance().endScope("深度推测", "准备数据", 1, "")
        if (predictFolder == null || !predictFolder.exists()) {
            postWrapped(DepthEstimationEmptyFolder(moduleCallback, request))
            return
        }

        // The model files are copied from assets into incrementalSourceDir/depthsmodel, and setUp
        // is tried if the copy succeeded or an earlier copy already exists.
        if (!DLocal.isSetUp()) {
            RSTraceWrapper.sharedInstance().beginScope("深度推测", "算法准备", "")
            val depthsModelDir = File(ProjectFileManager.incrementalSourceDir.absolutePath, "depthsmodel")
            val copySuccess =
                FileUtils.copyAssetsDir("depthsmodel", ProjectFileManager.incrementalSourceDir.absolutePath)
            RsLog.logAlgorithm("dlm source check : ${depthsModelDir.exists()}")
            if (copySuccess || depthsModelDir.exists()) {
                val setUpRes = DLocal.setUp("${ProjectFileManager.incrementalSourceDir.absolutePath}/depthsmodel")
                RsLog.logAlgorithm("DLocal.setup res = $setUpRes DLocal.isSetup() = ${DLocal.isSetUp()}")
            }
            RSTraceWrapper.sharedInstance().endScope("深度推测", "算法准备", 1, "")
        }
        // Checked again because setUp may have failed or may never have been called.
        if (!DLocal.isSetUp()) {
            postWrapped(DepthEstimationSetupFailed(moduleCallback, request))
            return
        }

        RSTraceWrapper.sharedInstance().beginScope("深度推测", "算法调用", "")
        val beginTime = System.currentTimeMillis()
        val isDepthEstimatorSuccess = DLocal.estimateDepth(
            originPagPath.absolutePath, depth.absolutePath,
            confidence.absolutePath
        )

        val finishTime = System.currentTimeMillis()
        // The timing is stored and logged in a posted action rather than here.
        postWrapped(DepthEstimationTimingLog(duration, finishTime, beginTime))

        if (!isDepthEstimatorSuccess) {
            postWrapped(DepthEstimationFailed(moduleCallback, request))
            RSTraceWrapper.sharedInstance().endScope("深度推测", "算法调用", 0, "")
            return
        }
        postWrapped(DepthEstimationSucceeded(moduleCallback, request))
        RSTraceWrapper.sharedInstance().endScope("深度推测", "算法调用", 1, "")
    }
}
