/*
 * Runs project download work for one project on a private background thread, sending every public
 * request through a single Handler so requests run one after another. downloadProjectScans turns
 * scan models into per-scan parameters and hands them to a download task. For each scan that
 * downloads, it then submits an algorithm task. Both completion callbacks are posted back onto the
 * same thread, so the result lists and the downloading flag are only changed there.
 * reportScanResults notifies the listener once every scan has a final outcome, while
 * prepareDownloadProjectModel and verifyDownload each run a single call on that thread.
 */
package com.lansaren.android.project.download

import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.RsException
import com.lansaren.android.model.ScanModel
import com.lansaren.android.project.download.listener.ProjectScansDownloadListener
import com.lansaren.android.project.download.model.PointDownloadParam
import com.lansaren.android.project.download.model.ProjectDownloadParam
import com.lansaren.android.wrapWithTiming

class ProjectTaskManager internal constructor(private val projectId: String) {

    /**
     * Set on the handler thread when a batch starts, and cleared when the list is empty or every
     * scan is settled; Volatile lets isDownloading read it from other threads.
     */
    @Volatile
    private var downloading = false

    /**
     * Created on first post; the HandlerThread is started before its looper is read, since an
     * unstarted thread has no looper yet.
     */
    private val exeHandler: Handler by lazy {
        HandlerThread("ProjectTaskManager").let {
            it.start()
            Handler(it.looper)
        }
    }

    internal fun isDownloading() = downloading

    fun downloadProjectScans(
        serverProjectId: String,
        offlineId: String,
        deviceType: DeviceType,
        scanModels: List<ScanModel>,
        dependency: Dependency,
        downloadListener: ProjectScansDownloadListener
    ) {
        // A second call while a batch is running fails at once with an error rather than queueing.
        // The check sees the flag because it runs on the same thread that set it.
        postOnHandler("downloadProjectScans $serverProjectId") {
            if (isDownloading()) {
                RsLog.logDefault("downloadProject isDownloading return it $serverProjectId")
                downloadListener.onDownloadError(
                    serverProjectId,
                    RsException(-10035, "$serverProjectId is downloading")
                )
                return@postOnHandler
            }
            downloading = true
            // One param per scan model, in the same order; the scan model is attached so later
            // stages can reach it.
            val downloadList = arrayListOf<PointDownloadParam>()
            for (scanModel in scanModels) {
                downloadList.add(
                    PointDownloadParam(
                        serverProjectId = serverProjectId,
                        offlineId = offlineId,
                        scanId = scanModel.scanId,
                        deviceType = deviceType,
                        floor = scanModel.floorIndex,
                        matrix = scanModel.matrixArray
                    ).apply {
                        this.scanModel = scanModel
                    }
                )
            }

            // With no scans nothing would ever call reportScanResults, so the flag is cleared and
            // success reported here.
            if (downloadList.isEmpty()) {
                downloading = false
                downloadListener.onSuccess(serverProjectId)
                return@postOnHandler
            }

            // These lists are only touched inside blocks posted to the handler thread, so they
            // need no locking.
            val scansDownloadFailed = arrayListOf<PointDownloadParam>()
            val scansAlgorithmFailed = arrayListOf<PointDownloadParam>()
            val scansAlgorithmSucces = arrayListOf<PointDownloadParam>()
            ProjectDownloadTask(
                dependency = dependency,
                downloadList = downloadList,
                scanFinishCallback = { param, rsException ->
                    postOnHandler(tag = "downloadTaskCallback") {
                        // The scan model is looked up by scanId; downloadList was built from
                        // scanModels, so each param's scanId is present there.
                        scanModels.firstOrNull { it.scanId == param.scanId }!!.let { scanModel ->
                            RsLog.logDefault("-------点位${scanModel.scanId} 下载结束 $$rsException")
                            if (rsException != null) {
                                RsLog.logDefault("点位下载发生异常 $param ${Log.getStackTraceString(rsException)}")
                                // A download failure is only recorded and counted; the per-scan
                                // onScanDownloadError below is sent only for algorithm failures.
                                param.exception = rsException
                                scansDownloadFailed.add(param)
                                reportScanResults(
                                    serverProjectId,
                                    scansAlgorithmSucces,
                                    downloadList,
                                    scansDownloadFailed,
                                    scansAlgorithmFailed,
                                    downloadListener
                                )
                            } else {
                                // A new algorithm task is made for each downloaded scan. A scan
                                // reaches the success list only after both its download and its
                                // algorithm succeed.
                                ProjectAlgorithmTask(dependency) { param, rsException ->
                                    postOnHandler(tag = "algorithmTask callback") {
                                        RsLog.logDefault("算法task invoke $param ${rsException}")
                                        scanModels.firstOrNull { it.scanId == param.scanId }!!
                                            .let { scanModel ->
                                                RsLog.logDefault("-------点位${scanModel.scanId} 算法结束 $$rsException")
                                                if (rsException != null) {
                                                    downloadListener.onScanDownloadError(
                                                        serverProjectId,
                                                        scanModel,
                                                        rsException
                                                    )
                                                    param.exception = rsException
                                                    scansAlgorithmFailed.add(param)
                                                } else {
                                                    downloadListener.onScanDownloaded(
                                                        serverProjectId,
                                                        scanModel
                                                    )
                                                    scansAlgorithmSucces.add(param)
                                                }
                                                // Called after every outcome, but it reports only
                                                // once the three lists together cover downloadList.
                                                reportScanResults(
                                                    serverProjectId,
                                                    scansAlgorithmSucces,
                                                    downloadList,
                                                    scansDownloadFailed,
                                                    scansAlgorithmFailed,
                                                    downloadListener
                                                )
                                            }
                                    }
                                }.submit(param)
                            }
                        }
                    }
                }
            ).run()

        }

    }

    fun prepareDownloadProjectModel(
        dependency: Dependency,
        projectDownloadParam: ProjectDownloadParam,
        result: (ProjectModel?, Long, RsException?) -> Unit
    ) {
        postOnHandler(tag = "pareDownloadProjectModel ${projectDownloadParam.serverProjectId}") {
            // Stays 0 when the project has no scans, so the result then carries size 0 and no
            // error.
            var fileSize = 0L
            try {
                val projectModel =
                    ProjectDownloadPrepareTask(projectDownloadParam, dependency).call()
                // Only the first scan is queried, so the size reported is that scan's point cloud
                // total, not a sum over the project.
                val scanModel = projectModel.scanModels.firstOrNull()
                if (scanModel != null) {
                    try {
                        val pointDownloadParam = PointDownloadParam(
                            serverProjectId = projectDownloadParam.serverProjectId,
                            offlineId = projectDownloadParam.offlineId,
                            scanId = scanModel.scanId,
                            deviceType = projectDownloadParam.deviceType,
                            floor = scanModel.floorIndex,
                            matrix = scanModel.matrixArray
                        ).apply { this.scanModel = scanModel }
                        val pointCloudInfo = dependency.getProjectDownloadPoint(pointDownloadParam)
                        fileSize = DownloadUtil.instance.getTotalSize(pointCloudInfo)
                    } catch (e: RsException) {
                        RsLog.logDefault("请求单个点云信息失败 $e")
                        result.invoke(projectModel, 0L, e)
                        return@postOnHandler
                    }
                }
                result.invoke(projectModel, fileSize, null)
            } catch (e: RsException) {
                RsLog.logDefault("prepareDownload 失败 $e")
                result.invoke(null, fileSize, e)
            }
        }
    }

    private fun postOnHandler(tag: String, block: () -> Unit) {
        // Each block is wrapped with its tag for timing and queued, so all work here runs in
        // posting order on exeHandler's single thread.
        exeHandler.post(wrapWithTiming(tag, block))
    }

    // Reports the overall result once every scan has either succeeded or failed.
    private fun reportScanResults(
        serverProjectId: String,
        scansAlgorithmSucceeded: List<PointDownloadParam>,
        downloadList: List<PointDownloadParam>,
        scansDownloadFailed: List<PointDownloadParam>,
        scansAlgorithmFailed: List<PointDownloadParam>,
        downloadListener: ProjectScansDownloadListener
    ) {
        // Example with 3 scans: 3 algorithm successes give onSuccess. 1 download failure, 1
        // algorithm failure and 1 success sum to 3, giving onDownloadError. With only 2 outcomes
        // so far, neither branch fires.
        if (scansAlgorithmSucceeded.size == downloadList.size) {
            downloading = false
            downloadListener.onSuccess(serverProjectId)
        } else if (scansDownloadFailed.size
            + scansAlgorithmFailed.size
            + scansAlgorithmSucceeded.size == downloadList.size
        ) {
            downloading = false
            // The default message holds both failure counts and the first exception from each
            // failure list.
            var downloadError = RsException(
                msg = "downloadFail(${scansDownloadFailed.size}) ${scansDownloadFailed.firstOrNull()?.exception}" +
                        " algorithmFail(${scansAlgorithmFailed.size}) ${scansAlgorithmFailed.firstOrNull()?.exception}"
            )
            // A download failure with code 93013 replaces the combined error; if several have it,
            // the last one in the list wins.
            for (param in scansDownloadFailed) {
                if (param.exception?.code == 93013) {
                    downloadError = param.exception!!
                }
            }
            downloadListener.onDownloadError(
                serverProjectId,
                downloadError
            )
        }
    }

    fun verifyDownload(
        dependency: Dependency,
        projectDownloadParam: ProjectDownloadParam,
        result: (RsException?) -> Unit
    ) {
        // Queued behind any pending work on the same thread; an RsException is passed to result,
        // while other exceptions are not caught here.
        postOnHandler(tag = "verifyDownload ${projectDownloadParam.serverProjectId}") {
            try {
                dependency.downloadProject(projectDownloadParam)
                result(null)
            } catch (e: RsException) {
                result(e)
            }
        }
    }
}
