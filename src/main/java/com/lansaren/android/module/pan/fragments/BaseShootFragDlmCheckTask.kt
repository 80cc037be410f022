/*
 * Prepares local depth data for every scan in a project and then hands the results on. It sets up
 * the on-device depth library from a depthsmodel folder copied out of assets. It estimates depth
 * and confidence images for scans that lack them, and asks baseAlgorithmModel to build a ply where
 * the images exist but the ply does not. Per-floor scan matrices are then pushed as group updates.
 * Dialog work is posted through postWrapped, and the final BaseShootFragRenderLoaded post
 * dismisses the dialog and switches the render display. The caller owns floorWithScanMap, and this
 * code fills it.
 */
package com.lansaren.android.module.pan.fragments

import com.basicability.nativelib.localdepth.DLocal
import com.lansaren.android.algorithm.DLMResult
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.postWrapped
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.widget.CommonLoadingDialog
import java.io.File

internal class BaseShootFragDlmCheckTask(
    private val project: ProjectModel,
    private val floorWithScanMap: MutableMap<Int, MutableMap<String, FloatArray>>,
    private val frag: BaseShootFrag,
    private val loadingDialog10M: CommonLoadingDialog
) : () -> Unit {
    override fun invoke() {
        val modelFolder = File(ProjectFileManager.incrementalSourceDir.absolutePath, "depthsmodel")
        val copied = FileUtils.copyAssetsDir(
            "depthsmodel", ProjectFileManager.incrementalSourceDir.absolutePath
        )
        RsLog.logShoot("dlm source check : ${modelFolder.exists()}")
        // Setup runs if the copy reported success or if a folder is already there from an earlier
        // run.
        if (copied || modelFolder.exists()) {
            DLocal.setUp(ProjectFileManager.incrementalSourceDir.absolutePath + "/depthsmodel")
        }
        for (scanModel in project.scanModels) {
            val panoFile = ProjectFileManager.getPanoImage(
                project.projectId, scanModel.scanId, project.deviceType
            )
            val predict10MDir = ProjectFileManager.getPredict10MDir(
                project.projectId, scanModel.scanId
            )
            val depthFile = File(predict10MDir, "depth.png")
            val confFile = File(predict10MDir, "confidence.png")
            val plyFile = ProjectFileManager.getLocal10MPlyFile(
                project.projectId, scanModel.scanId
            )

            // Download projects, and scans with no predict directory, are skipped entirely, so
            // they add nothing to floorWithScanMap.
            if (predict10MDir != null && !project.isDownloadProject) {
                if (!depthFile.exists() || !confFile.exists()) {
                    postWrapped(BaseShootFragDepthLoadingDesc(loadingDialog10M, frag))
                    // Retries the asset copy and setup for each scan while the library is still
                    // not set up.
                    if (!DLocal.isSetUp()) {
                        val copied2 = FileUtils.copyAssetsDir(
                            "depthsmodel", ProjectFileManager.incrementalSourceDir.absolutePath
                        )
                        RsLog.logShoot("dlm source check : ${modelFolder.exists()}")
                        if (copied2 || modelFolder.exists()) {
                            DLocal.setUp(ProjectFileManager.incrementalSourceDir.absolutePath + "/depthsmodel")
                        }
                    }
                    if (DLocal.isSetUp()) {
                        val start = System.currentTimeMillis()
                        // panoFile is asserted non-null, so this throws if the scan has no
                        // panorama.
                        val success = DLocal.estimateDepth(
                            panoFile!!.absolutePath, depthFile.absolutePath, confFile.absolutePath
                        )
                        val end = System.currentTimeMillis()
                        frag.baseAlgorithmModel.postDlmResult(
                            DLMResult(success, scanModel.scanId, end - start)
                        )
                    }
                    // Only scans that needed estimation are grouped, even when estimation did not
                    // run or failed.
                    if (floorWithScanMap[scanModel.floorIndex] == null) {
                        floorWithScanMap[scanModel.floorIndex] = mutableMapOf()
                    }
                    floorWithScanMap[scanModel.floorIndex]?.put(
                        scanModel.scanId, scanModel.matrixArray
                    )
                }
                // Rechecked after estimation, so newly written images lead straight to ply
                // generation.
                if (depthFile.exists() && confFile.exists()) {
                    val shouldAlign = plyFile != null && !plyFile.exists()
                    if (shouldAlign) {
                        postWrapped(BaseShootFragAlignLoadingDesc(loadingDialog10M, frag))
                        frag.baseAlgorithmModel.generate10MPly(
                            project.projectId, scanModel.scanId, project.deviceType, ""
                        )
                    }
                }
            }
        }
        // One group-matrix update per floor, each carrying only that floor's scans, keyed by the
        // floor index as text.
        floorWithScanMap.forEach { scanMapInFloor ->
            frag.baseAlgorithmModel.forceUpdateGroupMatrix(
                project.deviceType,
                project.projectId,
                mapOf(scanMapInFloor.key.toString() to scanMapInFloor.value),
                false,
                false
            )
        }
        postWrapped(BaseShootFragRenderLoaded(loadingDialog10M, frag, project))
    }
}
