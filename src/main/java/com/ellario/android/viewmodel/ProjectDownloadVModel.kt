/*
 * Runs the cloud matrix flow for one project and reports each stage through one observable result.
 * tryToDownloadMatrix first checks that the project has a server id, an accepted status and a
 * pending download flag, then publishes STARTED and asks CaptureGlobal for matrix info. It uploads
 * the local aligned and extrinsics files to the returned URLs, then reads those same files back as
 * text. The aligned file gives scan ids, one per line, and the extrinsics file gives a header line
 * followed by four rows per scan; the two are paired by position into a scanId-to-matrix map. Each
 * failure path publishes FAILED with an RsException and ends the run; only a full success
 * publishes SUCCESS and clears the project's download flag.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.RsException
import com.lansaren.android.model.ScanModel
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.structure.livedata.RsLiveData
import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.GeneralUtil
import com.lansaren.android.utils.StringUtil
import com.ellario.android.viewmodel.model.CloudMatrixResult

class ProjectDownloadVModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {

    /**
     * Writable holder for the pipeline's progress; every stage below writes its outcome here.
     */
    val cloudMatrixGenerateResult: RsMutableLiveData<CloudMatrixResult> by lazy {
        RsMutableLiveData<CloudMatrixResult>()
    }

    /**
     * Read-only view that returns the same holder object as cloudMatrixGenerateResult, so
     * observers receive every STARTED, FAILED and SUCCESS value written to it.
     */
    val cloudMatrixResult: RsLiveData<CloudMatrixResult> by lazy {
        cloudMatrixGenerateResult
    }

    /**
     * 尝试获得在线矩阵, 不满足条件时不会进行处理
     */
    fun tryToDownloadMatrix(projectModel: ProjectModel) {
        RsLog.logShoot("tryToDownloadMatrix serverProjectId = ${projectModel.serverProjectId} status = ${projectModel.status}")

        // None of these three guards publishes anything, so observers see no STARTED value when a
        // project is rejected.
        if (projectModel.serverProjectId.isEmpty()) {
            return
        }

        if (!isDownloadableStatus(projectModel.status)) {
            return
        }

        // The flag checked here is cleared only after SUCCESS, so a failed run leaves it set and a
        // later call will try again.
        if (!ProjectDataManager.isNeedDownloadMatrix(projectModel.serverProjectId)) {
            return
        }

        cloudMatrixGenerateResult.postValue(CloudMatrixResult(CloudMatrixResult.State.STARTED, emptyMap(), null))
        runLoggedSafely {
            try {
            // A returned rsException ends the run before any local file is looked up or uploaded.
            val matrixModel = CaptureGlobal.instance.getMatrixInfo(projectModel.serverProjectId, projectModel.deviceType)
            if (null != matrixModel.rsException) {
                cloudMatrixGenerateResult.value = CloudMatrixResult(CloudMatrixResult.State.FAILED, emptyMap(), matrixModel.rsException)
                return@runLoggedSafely
            }

            if (matrixModel.alignedUrl.isEmpty() || matrixModel.extrinsicsUrl.isEmpty()) {
                cloudMatrixGenerateResult.value = CloudMatrixResult(CloudMatrixResult.State.FAILED, emptyMap(),
                    RsException(-10005, "alignedUrl or extrinsicsUrl is empty"))
                return@runLoggedSafely
            }

            val alignedFile = ProjectFileManager.getAlignedFile(projectModel.projectId)
            if (alignedFile == null) {
                cloudMatrixGenerateResult.value = CloudMatrixResult(CloudMatrixResult.State.FAILED, emptyMap(),
                    RsException(400006, "aligned file is null"))
                return@runLoggedSafely
            }

            val alignedFilePath = alignedFile.absolutePath
            // The aligned upload comes first; if it fails, the extrinsics file is never looked up
            // or uploaded.
            val uploadException = CaptureGlobal.instance.uploadFile(alignedFile.absolutePath, matrixModel.alignedUrl)
            if (null != uploadException) {
                cloudMatrixGenerateResult.value = CloudMatrixResult(CloudMatrixResult.State.FAILED, emptyMap(), uploadException)
                return@runLoggedSafely
            }

            val extrinsicsFile = ProjectFileManager.getExtrinsicsFile(projectModel.projectId)
            if (extrinsicsFile == null) {
                cloudMatrixGenerateResult.value = CloudMatrixResult(CloudMatrixResult.State.FAILED, emptyMap(),
                    RsException(400006, "extrinsics file is null"))
                return@runLoggedSafely
            }

            val extrinsicsFilePath = extrinsicsFile.absolutePath
            val extrinsicException = CaptureGlobal.instance.uploadFile(extrinsicsFile.absolutePath, matrixModel.extrinsicsUrl)
            if (null != extrinsicException) {
                cloudMatrixGenerateResult.value = CloudMatrixResult(CloudMatrixResult.State.FAILED, emptyMap(), extrinsicException)
                return@runLoggedSafely
            }

            var aligned: String
            // The files are read back only after both uploads succeed; trim removes leading and
            // trailing newlines, so the splits below don't begin or end with an empty entry.
            aligned = FileUtils.stringFromFilePath(alignedFilePath)
            aligned = aligned.trim()
            RsLog.logShoot("tryToDownloadMatrix aligned = $aligned")

            var extrinsics = FileUtils.stringFromFilePath(extrinsicsFilePath)
            extrinsics = extrinsics.trim()
            RsLog.logShoot("tryToDownloadMatrix extrinsics = $extrinsics")

            if (aligned.isEmpty() || extrinsics.isEmpty()) {
                cloudMatrixGenerateResult.value = CloudMatrixResult(CloudMatrixResult.State.FAILED, emptyMap(),
                    RsException(-10000, "file contains empty"))
                return@runLoggedSafely
            }

            val scanIds = Regex("\n").split(aligned, 0)
            val scanMatrixList = Regex("\n").split(extrinsics, 0)

            // scan --> transform
            val sortedScanModels: MutableList<ScanModel> = ArrayList<ScanModel>(scanIds.size)
            for (s in scanIds) {
                if (StringUtil.isEmpty(s)) {
                    continue
                }

                // A known scan keeps its existing ScanModel; an id not found in the project gets a
                // new ScanModel carrying only that scanId, so it still appears in the result map.
                val scan: ScanModel? = projectModel.scanModels.firstOrNull { it.scanId == s }
                if (scan == null) {
                    val newScan: ScanModel = ScanModel()
                    newScan.scanId = s
                    sortedScanModels.add(newScan)
                } else {
                    sortedScanModels.add(scan)
                }
            }
            val calculatedScanMatrixList: MutableList<FloatArray> = ArrayList<FloatArray>()

            // one header line, then four matrix rows per scan
            var i = 0
            // After the count line, each block of four matrix rows is joined and parsed with
            // stringToMatrixTransposed.
            while (i < scanMatrixList.size - 1) {
                // With a header and two scans, the split gives nine lines at indices 0 to 8: i = 0
                // joins rows 1 to 4, i = 4 joins rows 5 to 8, and i = 8 fails 8 < 8, so two
                // matrices are produced.
                val matrixString: String = """
                    ${scanMatrixList[i + 1]}
                    ${scanMatrixList[i + 2]}
                    ${scanMatrixList[i + 3]}
                    ${scanMatrixList[i + 4]}
                    """.trimIndent()
                calculatedScanMatrixList.add(GeneralUtil.stringToMatrixTransposed(matrixString))
                i += 4
            }

            // Matrices are matched to scans only by position, so a count mismatch is reported as
            // FAILED instead of producing a partial map.
            if (calculatedScanMatrixList.size != sortedScanModels.size) {
                cloudMatrixGenerateResult.value = CloudMatrixResult(CloudMatrixResult.State.FAILED, emptyMap(),
                    RsException(-10000, "scans size and transforms size not match"))
                return@runLoggedSafely
            }

            val scanMap = mutableMapOf<String, FloatArray>()
            // If the aligned file lists the same id twice, the later matrix overwrites the earlier
            // one in the map.
            for ((index, scanModel) in sortedScanModels.withIndex()) {
                scanMap[scanModel.scanId] = calculatedScanMatrixList[index]
            }

            cloudMatrixGenerateResult.value = CloudMatrixResult(CloudMatrixResult.State.SUCCESS, scanMap, null)
            // This is reached only after SUCCESS has been published, so no failed run ever sets
            // the flag to false.
            ProjectDataManager.updateDownloadMatrixFlag(projectModel.serverProjectId, false)
            } catch (e: Exception) {
                // Any exception thrown inside the pipeline, such as from file reading or matrix
                // parsing, is published as FAILED with the exception attached, then rethrown out
                // of the block.
                cloudMatrixGenerateResult.value = CloudMatrixResult(CloudMatrixResult.State.FAILED, emptyMap(),
                    RsException(-10000, e.message ?: "matrix download failed", e))
                throw e
            }
        }
    }

    /**
     * Accepts exactly five status values; any other value makes tryToDownloadMatrix return without
     * publishing anything.
     */
    fun isDownloadableStatus(status: Int): Boolean {
        return status == 1 || status == 1010 || status == 3 || status == 4 || status == 5
    }
}
