/*
 * Runs project downloads: it estimates download sizes, checks whether a project can be downloaded,
 * downloads the scans not yet finished and reports status and progress. All work, including the
 * callbacks from the scan download, is posted through dispatch onto one background HandlerThread,
 * so those tasks run one at a time in posting order. Each state change goes to
 * ProjectDownloadNoticeCenter and, through postWrapped, to one shared LiveData and one LiveData
 * per serverProjectId. ProjectDataManager stores project and scan status, which setDependency
 * reads at startup. setDependency must be called before checkFileComplete, checkDownloadable or
 * startDownload, since they pass the lateinit dependency on.
 */
package com.lansaren.android.project.download

import android.os.Handler
import android.os.HandlerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DownloadStatus
import com.lansaren.android.model.RsException
import com.lansaren.android.model.ScanModel
import com.lansaren.android.postWrapped
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.project.download.listener.ProjectDownloadListener
import com.lansaren.android.project.download.listener.ProjectScansDownloadListener
import com.lansaren.android.project.download.model.ProjectDownloadInfo
import com.lansaren.android.project.download.model.ProjectDownloadParam
import com.lansaren.android.project.download.model.ProjectDownloadResult
import com.lansaren.android.wrapWithTiming
import java.util.concurrent.ConcurrentHashMap

object ProjectDownloadManager {

    /**
     * Single worker thread created on first use; every dispatched task runs here, in the order it
     * was posted.
     */
    private val exeHandler by lazy {
        HandlerThread("ProjectDownloadManagerExeHandler").apply { start() }.let { Handler(it.looper) }
    }

    /**
     * One ProjectTaskManager per serverProjectId, created on demand by getProjectTask and dropped
     * by downloadListener when that project errors or completes.
     */
    private val projectTasks by lazy {
        mutableMapOf<String, ProjectTaskManager>()
    }

    /**
     * Set only by setDependency; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var dependency: Dependency

    /**
     * Per-project result LiveData, created lazily by getDownloadResultLiveData;
     * removeDownloadResult clears a value, but no code here removes an entry.
     */
    private val projectDownloadResultsLiveDataMap by lazy {
        mutableMapOf<String, MutableLiveData<ProjectDownloadResult?>>()
    }

    /**
     * Holds a project's info from the start of startDownload until its onDownloadError or
     * onSuccess callback; isProjectDownloading and getDownloadInfo read it.
     */
    private val downloadInfos = ConcurrentHashMap<String, ProjectDownloadInfo>()

    /**
     * Latest result for whichever project reported last, so one project's update replaces
     * another's.
     */
    private val _projectDownloadResult by lazy { MutableLiveData<ProjectDownloadResult>() }

    val downloadResult: LiveData<ProjectDownloadResult> by lazy { _projectDownloadResult }

    /**
     * The progress value is the percent of finished scans worked out by calculateProgress, not a
     * byte count.
     */
    private fun noticeDownloadProgress(projectDownloadInfo: ProjectDownloadInfo, progress: Int) {
        ProjectDownloadNoticeCenter.noticeProjectDownloadProgress(projectDownloadInfo, progress)
        postWrapped {
            val downloadProgress =
                ProjectDownloadResult(projectDownloadInfo.projectModel.serverProjectId, DownloadStatus.DOWNLOADING, progress)
            _projectDownloadResult.value = downloadProgress
            getDownloadResultLiveData(projectDownloadInfo.projectModel.serverProjectId).value = downloadProgress
        }
    }

    /**
     * Publishes DOWNLOADING at 0 before the first calculateProgress call posts the real percent.
     */
    private fun noticeDownloadStart(projectDownloadInfo: ProjectDownloadInfo) {
        ProjectDownloadNoticeCenter.noticeProjectDownloadStart(projectDownloadInfo)
        postWrapped {
            val downloadProgress = ProjectDownloadResult(projectDownloadInfo.projectModel.serverProjectId, DownloadStatus.DOWNLOADING, 0)
            _projectDownloadResult.value = downloadProgress
            getDownloadResultLiveData(projectDownloadInfo.projectModel.serverProjectId).value = downloadProgress
        }
    }

    /**
     * Success is always published with progress 100, whatever the last reported percent was.
     */
    private fun noticeDownloadSuccess(projectDownloadInfo: ProjectDownloadInfo) {
        ProjectDownloadNoticeCenter.noticeProjectDownloadSuccess(projectDownloadInfo)
        postWrapped {
            val downloadProgress =
                ProjectDownloadResult(projectDownloadInfo.projectModel.serverProjectId, DownloadStatus.DOWNLOADSUCCESS, 100)
            _projectDownloadResult.value = downloadProgress
            getDownloadResultLiveData(projectDownloadInfo.projectModel.serverProjectId).value = downloadProgress
        }
    }

    /**
     * Keeps the last known percent, so a failure at 40 is published as DOWNLOADFAIL with 40; with
     * no earlier value it uses 0.
     */
    private fun noticeDownloadFail(projectDownloadInfo: ProjectDownloadInfo, rsException: RsException) {
        ProjectDownloadNoticeCenter.noticeProjectDownloadFail(projectDownloadInfo, rsException)
        postWrapped {
            val lastValue = getDownloadResultLiveData(projectDownloadInfo.projectModel.serverProjectId).value
            val downloadProgress = ProjectDownloadResult(
                projectDownloadInfo.projectModel.serverProjectId,
                DownloadStatus.DOWNLOADFAIL,
                lastValue?.progress ?: 0,
                rsException
            )
            _projectDownloadResult.value = downloadProgress
            getDownloadResultLiveData(projectDownloadInfo.projectModel.serverProjectId).value = downloadProgress
        }
    }

    /**
     * SCANSUCCESS carries progress 0 and the finished scan; calculateProgress runs right after
     * this and posts the real DOWNLOADING percent.
     */
    private fun noticeScanSuccess(projectDownloadInfo: ProjectDownloadInfo, scanModel: ScanModel) {
        ProjectDownloadNoticeCenter.noticeProjectScanSuccess(projectDownloadInfo, scanModel)
        postWrapped {
            val downloadProgress =
                ProjectDownloadResult(projectDownloadInfo.projectModel.serverProjectId, DownloadStatus.SCANSUCCESS, 0).apply {
                    this.scanModel = scanModel
                }
            _projectDownloadResult.value = downloadProgress
            getDownloadResultLiveData(projectDownloadInfo.projectModel.serverProjectId).value = downloadProgress
        }
    }

    /**
     * Returns the existing manager for the id or a new one; either way it is stored back under
     * that id.
     */
    private fun getProjectTask(serverProjectId: String): ProjectTaskManager {
        var projectTaskManager = projectTasks[serverProjectId]
        if (projectTaskManager == null) {
            projectTaskManager = ProjectTaskManager(serverProjectId)
        }
        projectTasks[serverProjectId] = projectTaskManager
        return projectTaskManager
    }

    /**
     * wrapWithTiming gets the who label along with the task; the task then runs on exeHandler's
     * thread.
     */
    fun dispatch(who: String, task: () -> Unit) {
        exeHandler.post(wrapWithTiming(who, task))
    }

    /** 下载准备阶段，获取预计大小等信息 */
    fun checkFileComplete(
        projectDownloadParam: ProjectDownloadParam,
        result: (projectDownloadInfo: ProjectDownloadInfo?, rsException: RsException?) -> Unit
    ) {
        // An empty serverProjectId returns here without calling result, so the caller gets no
        // callback at all.
        dispatch("prepareDownload ${projectDownloadParam.serverProjectId}") task@{
            RsLog.logDefault("准备下载项目 $projectDownloadParam")
            if (projectDownloadParam.serverProjectId.isEmpty()) {
                RsLog.logDefault("download serverProjectId is empty")
                return@task
            }
            // On success the callback passes a projectModel plus a size per scan; the !! below
            // assumes projectModel is non-null whenever rsException is null.
            getProjectTask(projectDownloadParam.serverProjectId).prepareDownloadProjectModel(
                dependency, projectDownloadParam
            ) { projectModel, scanDownloadSize, rsException ->
                if (rsException == null) {
                    val noFinishScans = mutableListOf<ScanModel>()
                    val finishScans = mutableListOf<ScanModel>()
                    // A scan counts as finished only if its stored status is DOWNLOADSUCCESS; any
                    // other status, failed included, is downloaded again.
                    projectModel!!.scanModels.forEach { scanModel ->
                        if (ProjectDataManager.getScanDownloadStatus(projectModel.serverProjectId, scanModel.scanId) == DownloadStatus.DOWNLOADSUCCESS) {
                            finishScans.add(scanModel)
                        } else {
                            noFinishScans.add(scanModel)
                        }
                    }
                    RsLog.logDefault(
                        projectModel.serverProjectId + " 已下载的id为 " + finishScans.map { scanModel -> scanModel.scanId }
                            .joinToString(",")
                    )
                    RsLog.logDefault(
                        projectModel.serverProjectId + " 未下载的id为 " + noFinishScans.map { scanModel -> scanModel.scanId }
                            .joinToString(",")
                    )
                    // 1L * makes the product Long; e.g. 10 scans at 50,000,000 each with 3
                    // finished gives total 500,000,000 and need 350,000,000.
                    val totalDownloadSize = 1L * projectModel.scanModels.size * scanDownloadSize
                    val needDownloadSize = 1L * noFinishScans.size * scanDownloadSize
                    val projectDownloadInfo = ProjectDownloadInfo(projectModel).apply {
                        this.totalDownloadSize = totalDownloadSize
                        this.needDownloadSize = needDownloadSize
                        this.scanDownloadSize = scanDownloadSize
                        this.downloadScanCount = noFinishScans.size
                    }
                    RsLog.logDefault("${projectModel.serverProjectId} totalDownloadSize = $totalDownloadSize needDownloadSize = $needDownloadSize")
                    result(projectDownloadInfo, null)
                } else {
                    result(null, rsException)
                }
            }
        }
    }

    fun getDownloadInfo(serverProjectId: String): ProjectDownloadInfo? {
        return downloadInfos[serverProjectId]
    }

    /**
     * Same empty-id early return as checkFileComplete: result is not called; otherwise the
     * project's task manager does the check.
     */
    fun checkDownloadable(projectDownloadParam: ProjectDownloadParam, result: (rsException: RsException?) -> Unit) {
        dispatch("verifyDownload ${projectDownloadParam.serverProjectId}") task@{
            if (projectDownloadParam.serverProjectId.isEmpty()) {
                RsLog.logDefault("download serverProjectId is empty")
                return@task
            }
            getProjectTask(projectDownloadParam.serverProjectId).verifyDownload(dependency, projectDownloadParam, result)
        }
    }

    /**
     * A DOWNLOADING status found here can only be left over from a run that ended mid-download, so
     * it is stored as DOWNLOADFAIL and published with progress 0 and error code -10000.
     */
    fun setDependency(dependency: Dependency) {
        this.dependency = dependency
        ProjectDataManager.getAllProjectDownloadStatus().forEach { (serverProjectId, downloadStatus) ->
            RsLog.logDefault("获取到项目下载状态：$serverProjectId $downloadStatus")
            if (downloadStatus == DownloadStatus.DOWNLOADING) {
                ProjectDataManager.setProjectDownloadStatus(serverProjectId, DownloadStatus.DOWNLOADFAIL)
                postWrapped {
                    val downloadProgress = ProjectDownloadResult(
                        serverProjectId, DownloadStatus.DOWNLOADFAIL, 0, RsException(-10000, "下载被终止")
                    )
                    _projectDownloadResult.value = downloadProgress
                    getDownloadResultLiveData(serverProjectId).value = downloadProgress
                }
            }
        }
    }

    /**
     * Registered for each project in startDownload; on either end event it drops the project's
     * task manager and unregisters itself, so the next startDownload builds a fresh
     * ProjectTaskManager.
     */
    private val downloadListener = object : ProjectDownloadListener {
        override fun onDownloadError(projectDownloadInfo: ProjectDownloadInfo, rsException: RsException) {
            projectTasks.remove(projectDownloadInfo.projectModel.serverProjectId)
            ProjectDownloadNoticeCenter.unregisterListener(projectDownloadInfo.projectModel.serverProjectId, this)
        }

        override fun onDownloadComplete(projectDownloadInfo: ProjectDownloadInfo) {
            projectTasks.remove(projectDownloadInfo.projectModel.serverProjectId)
            ProjectDownloadNoticeCenter.unregisterListener(projectDownloadInfo.projectModel.serverProjectId, this)
        }

    }

    /**
     * Based on downloadInfos, so this turns false once the worker thread handles onDownloadError
     * or onSuccess, even before observers see the final LiveData value.
     */
    fun isProjectDownloading(serverProjectId: String): Boolean {
        return downloadInfos[serverProjectId] != null
    }

    /**
     * Creates the LiveData on first request, so callers always get an instance even for a project
     * that was never downloaded.
     */
    private fun getDownloadResultLiveData(serverProjectId: String): MutableLiveData<ProjectDownloadResult?> {
        if (projectDownloadResultsLiveDataMap[serverProjectId] == null) {
            projectDownloadResultsLiveDataMap[serverProjectId] = MutableLiveData()
        }
        return projectDownloadResultsLiveDataMap[serverProjectId]!!
    }

    /**
     * Sets the value directly with setValue, which LiveData allows only on the main thread; the
     * map entry and its observers stay.
     */
    fun removeDownloadResult(serverProjectId: String) {
        getDownloadResultLiveData(serverProjectId).value = null
    }

    /** 下载模型，需要下载准备结果 */
    fun startDownload(projectDownloadInfo: ProjectDownloadInfo) {
        // Order matters: record the info, register downloadListener, store DOWNLOADING, publish
        // start, then split the scans and hand the unfinished ones to the task manager.
        dispatch("download ${projectDownloadInfo.projectModel.serverProjectId}") task@{
            RsLog.logDefault("下载项目 $projectDownloadInfo")
            if (projectDownloadInfo.projectModel.serverProjectId.isEmpty()) {
                RsLog.logDefault("download serverProjectId is empty")
                return@task
            }
            // Stored first so isProjectDownloading is true while the rest of this task runs.
            downloadInfos[projectDownloadInfo.projectModel.serverProjectId] = projectDownloadInfo
            ProjectDownloadNoticeCenter.registerListener(
                projectDownloadInfo.projectModel.serverProjectId,
                downloadListener
            )
            ProjectDataManager.setProjectDownloadStatus(
                projectDownloadInfo.projectModel.serverProjectId,
                DownloadStatus.DOWNLOADING
            )
            noticeDownloadStart(projectDownloadInfo)
            val noFinishScans = mutableListOf<ScanModel>()
            val finishScans = mutableListOf<ScanModel>()
            // Split again rather than using checkFileComplete's result, since scan status may
            // change between preparing and starting.
            projectDownloadInfo.projectModel.scanModels.forEach { scanModel ->
                if (ProjectDataManager.getScanDownloadStatus(
                        projectDownloadInfo.projectModel.serverProjectId,
                        scanModel.scanId
                    ) == DownloadStatus.DOWNLOADSUCCESS
                ) {
                    finishScans.add(scanModel)
                } else {
                    noFinishScans.add(scanModel)
                }
            }
            RsLog.logDefault(
                projectDownloadInfo.projectModel.serverProjectId + " 已下载的id为 " + finishScans.map { scanModel -> scanModel.scanId }
                    .joinToString(",")
            )
            RsLog.logDefault(
                projectDownloadInfo.projectModel.serverProjectId + " 未下载的id为 " + noFinishScans.map { scanModel -> scanModel.scanId }
                    .joinToString(",")
            )
            // Reads finishScans and noFinishScans as they are now; e.g. 3 of 10 scans done gives
            // 30, 1 of 3 gives 33 by integer division, and zero scans gives 100 with no division.
            fun calculateProgress() {
                val scanCount = projectDownloadInfo.projectModel.scanModels.size
                val progress = if (scanCount == 0) 100 else finishScans.size * 100 / scanCount
                // Sizes are recomputed here, so needDownloadSize goes down by scanDownloadSize
                // each time a scan finishes.
                val totalDownloadSize = 1L * projectDownloadInfo.projectModel.scanModels.size * projectDownloadInfo.scanDownloadSize
                val needDownloadSize = 1L * noFinishScans.size * projectDownloadInfo.scanDownloadSize
                projectDownloadInfo.totalDownloadSize = totalDownloadSize
                projectDownloadInfo.needDownloadSize = needDownloadSize
                noticeDownloadProgress(
                    projectDownloadInfo,
                    progress
                )
            }
            calculateProgress()
            // noFinishScans is the same list that onScanDownloaded removes scans from later.
            getProjectTask(projectDownloadInfo.projectModel.serverProjectId).downloadProjectScans(
                projectDownloadInfo.projectModel.serverProjectId,
                projectDownloadInfo.projectModel.projectId,
                projectDownloadInfo.projectModel.deviceType,
                noFinishScans,
                dependency,
                object : ProjectScansDownloadListener {
                    override fun onScanDownloaded(serverProjectId: String, scanModel: ScanModel) {
                        // Callbacks are posted back onto the worker thread so list changes and
                        // status writes run one at a time with the other tasks.
                        dispatch("onScanSuccess ${scanModel.scanId}") {
                            ProjectDataManager.setScanDownloadStatus(projectDownloadInfo.projectModel.serverProjectId, scanModel.scanId, DownloadStatus.DOWNLOADSUCCESS)
                            // The scan moves between the lists before calculateProgress, so the
                            // percent posted next counts it.
                            finishScans.add(scanModel)
                            noFinishScans.remove(scanModel)
                            noticeScanSuccess(
                                projectDownloadInfo,
                                scanModel
                            )
                            calculateProgress()
                        }
                    }

                    override fun onDownloadError(serverProjectId: String, rsException: RsException) {
                        // Status is stored as failed before observers are told; removing the info
                        // afterwards makes isProjectDownloading false.
                        dispatch("onFail $serverProjectId") {
                            ProjectDataManager.setProjectDownloadStatus(
                                projectDownloadInfo.projectModel.serverProjectId,
                                DownloadStatus.DOWNLOADFAIL
                            )
                            noticeDownloadFail(projectDownloadInfo, rsException)
                            downloadInfos.remove(serverProjectId)
                        }

                    }

                    override fun onScanDownloadError(serverProjectId: String, scanModel: ScanModel, rsException: RsException) {
                        // A failed scan is stored and reported but does not end the project
                        // download or update the LiveData; it stays in noFinishScans, so progress
                        // never counts it.
                        dispatch("onScanFail ${scanModel.scanId}") {
                            ProjectDataManager.setScanDownloadStatus(projectDownloadInfo.projectModel.serverProjectId, scanModel.scanId, DownloadStatus.DOWNLOADFAIL)
                            ProjectDownloadNoticeCenter.noticeProjectScanFail(
                                projectDownloadInfo,
                                scanModel,
                                rsException
                            )
                        }
                    }

                    override fun onSuccess(serverProjectId: String) {
                        // Stored as success before publishing 100, then the info is removed, as in
                        // the failure path.
                        dispatch("onSuccess $serverProjectId") {
                            ProjectDataManager.setProjectDownloadStatus(
                                projectDownloadInfo.projectModel.serverProjectId,
                                DownloadStatus.DOWNLOADSUCCESS
                            )
                            noticeDownloadSuccess(projectDownloadInfo)
                            downloadInfos.remove(serverProjectId)
                        }
                    }
                }
            )
        }
    }

    /**
     * Read-only view of the per-project LiveData, created on demand.
     */
    fun getDownloadResult(serverProjectId: String): LiveData<ProjectDownloadResult?> {
        return getDownloadResultLiveData(serverProjectId)
    }

    /**
     * getDownloadLiveData and getDownloadData below both return the same object as
     * getDownloadResult.
     */
    fun getDownloadLiveData(serverProjectId: String) = getDownloadResult(serverProjectId)

    fun getDownloadData(serverProjectId: String) = getDownloadResult(serverProjectId)

    /**
     * Checks the latest published value of each project, not downloadInfos; a project whose last
     * event was a scan success or a cleared value is not counted.
     */
    fun hasDownloadingProject(): Boolean {
        projectDownloadResultsLiveDataMap.forEach { (_, downloadResultLiveData) ->
            if (downloadResultLiveData.value?.downloadStatus == DownloadStatus.DOWNLOADING) {
                return true
            }
        }
        return false
    }
}
