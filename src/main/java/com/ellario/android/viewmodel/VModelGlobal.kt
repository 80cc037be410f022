/*
 * Routes project upload progress into stored project status and into analytics events, and reports
 * app lifecycle changes. initUpload builds the single-concurrency transfer client and observes
 * upload results forever, and each result goes through onUploadResult. That function writes a
 * status value to the project's data manager, using a per-project cache to skip repeated writes,
 * and calls reportUploadStart or reportUploadResult. The dig and ws modules are created lazily
 * over one shared module scope. The foreground hook first reports unfinished sessions from a
 * previous run, then reports the live sessions; the background hook reports only the live
 * sessions.
 */
package com.ellario.android.viewmodel

import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.lansaren.android.RsRecorder
import com.lansaren.android.base.RsBase
import com.lansaren.android.filetransfer.base.CredentialProvider
import com.lansaren.android.filetransfer.base.ITransfer
import com.lansaren.android.filetransfer.base.TransferClient
import com.lansaren.android.filetransfer.base.TransferConfig
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.DigRequest
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.ProjectUploadResult
import com.lansaren.android.model.ProjectUploadResult.State
import com.lansaren.android.model.UploadedInfo
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.ModuleService
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.project.ProjectDataManagerMap
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.UploadHelper
import com.lansaren.android.ws.WsRecorder

import org.json.JSONObject

object VModelGlobal {

    /**
     * Assigned only in initUpload, so reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var client: TransferClient
    private var uploadEnabled = false

    /**
     * Built on first access from the application, and registered through
     * ModuleService.obtainServer inside apply before any caller gets it; the dig, ws and wifi
     * modules below all share this one instance.
     */
    val moduleScope: ModuleScope by lazy {
        ModuleScope(RsBase.getApplication()).apply {
            ModuleService.obtainServer(this)
        }
    }
    private val digModule by lazy { DigVModel(this.moduleScope) }
    private val wsModule by lazy { WsVModel(this.moduleScope) }
    val wifiMonitorVModel: WifiMonitorVModel by lazy { WifiMonitorVModel(this.moduleScope) }
    /**
     * One value shared by all projects: set to "init" on INIT and "upload" on STARTED, then
     * embedded in exception details by reportUploadResult, so it shows the last stage reached by
     * whichever upload reported most recently.
     */
    private var uploadStage = ""

    /**
     * The project id comes from the upload id via UploadHelper, and the data manager is looked up
     * by the mapped id. A missing manager makes every status write a no-op through the safe calls.
     * The cache only records the last status this observer wrote for a project id.
     */
    private fun onUploadResult(
        uploadStatusCache: MutableMap<String, Int>,
        projectUploadResult: ProjectUploadResult
    ) {
        val projectId = UploadHelper.extractProjectId(projectUploadResult.uploadProjectId)
        val state = projectUploadResult.state
        when (state) {
            // Writes 1030 to both the manager and the cache, so later PROGRESS ticks for this
            // project skip the write.
            State.INIT -> {
                ProjectDataManagerMap.getDataManager(ProjectDataManager.getMappedProjectId(projectId))
                    ?.updateProjectStatus(1030)
                uploadStatusCache[projectId] =
                    1030
                uploadStage = "init"
                reportUploadStart(projectUploadResult)
            }

            State.STARTED -> {
                uploadStage = "upload"
            }

            State.PROGRESS -> {
                RsLog.logUpload("上传进度 ${projectUploadResult.progress}")
                val status = uploadStatusCache[projectId]
                // A null entry also passes, so a resumed upload whose INIT went to an earlier
                // observer still gets 1030 written once on its first tick.
                if (status == null || status != 1030) {
                    val dataManager =
                        ProjectDataManagerMap.getDataManager(ProjectDataManager.getMappedProjectId(
                            projectId))
                    dataManager?.updateProjectStatus(1030)
                    uploadStatusCache[projectId] =
                        1030
                }
            }

            State.SERVER_PROGRESS -> {
                val process = projectUploadResult.progress
                val serverState = uploadStatusCache[projectId]
                RsLog.logUpload("server上传进度 process: $process， server process state: $serverState")
                val status = uploadStatusCache[projectId]
                // The cache is checked against 10, not 1030, so while the result stays 1030 every
                // server tick repeats the model lookup and the write; once 10 is cached, further
                // ticks do nothing.
                if (status == null || status != 10) {
                    val dataManager =
                        ProjectDataManagerMap.getDataManager(ProjectDataManager.getMappedProjectId(
                            projectId))
                    val projectModel: ProjectModel? = dataManager?.getProjectModel2()
                    // 默认都是true，除非包含暂不支持的dynamic type
                    var supportSetDynamic =
                        true
                    projectModel?.dynamicScanModels?.let { dynamicScanModels ->
                        for (dynamicScanModel in dynamicScanModels) {
                            if (!dynamicScanModel.isSupportProductRawData) {
                                supportSetDynamic = false
                            }
                        }
                    }

                    if (supportSetDynamic) {
                        dataManager?.updateProjectStatus(
                            1030)
                        uploadStatusCache[projectId] =
                            1030
                        // Leaves onUploadResult entirely, which skips the write of 10 below.
                        return
                    }

                    dataManager?.updateProjectStatus(10)
                    uploadStatusCache[projectId] =
                        10
                }
            }

            State.SUCCESS -> {
                val dataManager =
                    ProjectDataManagerMap.getDataManager(ProjectDataManager.getMappedProjectId(
                        projectId))
                val projectModel = dataManager?.getProjectModel2()
                // POINCARE projects end at 10 and all other device types at 1032. The cache is not
                // touched here.
                if (projectModel?.deviceType == DeviceType.POINCARE) {
                    dataManager?.updateProjectStatus(10)
                } else {
                    dataManager?.updateProjectStatus(1032)
                }
                reportUploadResult(projectUploadResult)
            }

            State.FAIL -> {
                val exception = projectUploadResult.rsException
                // Only exception code 93012 maps to status 3; any other code, or a null exception,
                // maps to 1031.
                if (exception?.code == 93012
                ) {
                    ProjectDataManagerMap.getDataManager(
                        ProjectDataManager.getMappedProjectId(
                            projectId
                        )
                    )
                        ?.updateProjectStatus(3)
                } else {
                    ProjectDataManagerMap.getDataManager(
                        ProjectDataManager.getMappedProjectId(
                            projectId
                        )
                    )
                        ?.updateProjectStatus(1031)
                }

                reportUploadResult(projectUploadResult)
            }

            // Cancellation leaves the stored status unchanged and only reports.
            State.CANCEL -> reportUploadResult(projectUploadResult)

            else -> {}
        }
    }

    /**
     * A null intent from the wifi monitor is dropped without sending anything.
     */
    private fun sendBroadcast(intent: Intent?) {
        intent?.apply {
            LocalBroadcastManager.getInstance(RsBase.getApplication()).sendBroadcast(this)
        }
    }

    internal fun initUpload(iTransfer: ITransfer, credentialProvider: CredentialProvider) {
        // Loaded before the observers start, so that reportCrashedUploads sees sessions left over
        // from an earlier run.
        ProjectUploadRecorder.loadUnfinishedRecords()
        client = TransferClient(
            RsBase.getApplication(),
            TransferConfig.Builder().setMaxConcurrency(1).build(),
            iTransfer,
            credentialProvider,
            { RsLog.logUpload("projectUpload $it") })
        // Captured by the observer lambda and held for the app's lifetime. Each call to initUpload
        // adds another forever-observer, and each one gets its own cache.
        val uploadStatusCache = mutableMapOf<String, Int>()
        ProjectUploadVModel.projectData
            .observeForever { onUploadResult(uploadStatusCache, it) }

        wifiMonitorVModel.startMonitor()
        wifiMonitorVModel.result
            .observeForever { sendBroadcast(it) }
    }

    fun setPageIn(name: String) {
        val wsRecord = WsRecorder.PAGE_IN.fillParams(name)
        wsModule.sendRecord(wsRecord)
    }

    fun setPageOut(name: String) {
        val wsRecord = WsRecorder.PAGE_OUT.fillParams(name)
        wsModule.sendRecord(wsRecord)
    }

    /**
     * Sends the ws record first, then one dig event per live session with action_type 0.
     */
    fun onAppInBackground() {
        wsModule.sendRecord(WsRecorder.APP_IN_BACKGROUND)
        reportBackgroundUploads()
    }

    fun onAppInForeground() {
        wsModule.sendRecord(WsRecorder.APP_IN_FOREGROUND)
        // Unfinished records are reported and removed before the live sessions are reported with
        // action_type 1.
        reportCrashedUploads()
        reportForegroundUploads()
    }

    private fun reportUploadResult(projectUploadResult: ProjectUploadResult) {
        val projectId = UploadHelper.extractProjectId(projectUploadResult.uploadProjectId)
        val sessionId = ProjectUploadRecorder.buildSessionId(projectId)
        // duration is measured from the recorded init time, so it includes queue time;
        // durationExQueue is measured from the start time.
        val duration = System.currentTimeMillis() - ProjectUploadRecorder.getInitTime(projectId)
        val durationExQueue = System.currentTimeMillis() - ProjectUploadRecorder.getStartTime(projectId)
        val reallyUploadScanId = ArrayList<String>()
        val totalUploadScanId = ArrayList<String>()
        val uploaded = ProjectDataManager.getUploadedScans(projectUploadResult.uploadProjectId)
            ?: UploadedInfo()
        val projectModel: ProjectModel = ProjectDataManager.getProjectModel(ProjectDataManager.getMappedProjectId(projectId))
            ?: return
        val deviceType: Int = projectModel.deviceType.value
        totalUploadScanId.addAll(projectModel.scanModels.map { it.scanId })

        // Example: scansInfoNew {a,b,c} minus alreadyUploadedScansBeforeUpload {a} gives b,c,
        // which are the scans actually sent in this session.
        reallyUploadScanId.addAll(uploaded.scansInfoNew.subtract(
                projectUploadResult.alreadyUploadedScansBeforeUpload.toSet()))

        // 0 marks a resumed upload and 1 a fresh one; only type 0 adds start_percent below.
        val type = if (projectUploadResult.isResumeFlag) 0 else 1
        val state = projectUploadResult.state
        var status = 1
        var detail = ""
        var errorGroup = ""
        var errorDetail = ""
        when (state) {
            State.CANCEL -> {
                status = 0
                errorGroup = "用户取消上传"
                detail = errorGroup
                errorDetail = errorGroup
            }

            else -> {}
        }
        val exception = projectUploadResult.rsException
        // Checked after the cancel branch, so a cancel that carries an exception reports the
        // exception's code and message instead of the cancel text.
        if (exception != null) {
            status = 0
            detail = "${exception.code}:$uploadStage:${exception.msg}"
            errorGroup = "exception:${exception.code}"
            errorDetail = "${exception.msg}"
        }
        val wifiName = NetWorkUtil.getConnectedWifiName(RsBase.getApplication())
        val isCameraWifi = NetWorkUtil.isCameraWifi(RsBase.getApplication())
        // Status 1 only. Example: detail "" with wifi "Lab" becomes
        // ":Lab:cameraWifi=false:deleted=false", and errorGroup becomes "status:1".
        if (status != 0) {
            detail = "$detail:$wifiName:cameraWifi=$isCameraWifi:" + "deleted=false"
            errorGroup = "status:$status"
            errorDetail = detail
        }
        // The sizes and start progress in this line are the constant literals 1, 1 and 0.0; only
        // the two id lists vary.
        RsLog.logUpload(
            "type${type}\t" +
                    "alreadyUploadScanSize${1}\t" +
                    "totalSize${1}\t" +
                    "startProgress${0.toFloat()}" +
                    "\treallyUploadScanId${reallyUploadScanId.joinToString()}" +
                    "\ttotalUploadScanId${totalUploadScanId.joinToString()}\t"
        )

        // The *_derived_cnt keys hold comma-joined scan ids, not counts.
        val json = JSONObject()
            .put("project_id", projectId)
            .put("offline_id", projectModel.projectId)
            .put("duration", duration)
            .put("duration_ex_queue", durationExQueue)
            .put("status", status)
            .put("device_type", deviceType)
            .put("error_group", errorGroup)
            .put("error_detail", errorDetail)
            .put("type", type)
            .put("total_derived_cnt", totalUploadScanId.joinToString())
            .put("upload_derived_cnt", reallyUploadScanId.joinToString())
            .put("session_id", sessionId)
        if (type == 0) {
            // Formats 0 as "0.0" under the default locale, which may use a comma as the decimal
            // separator.
            val startProgress = String.format("%.1f", 0.toFloat())
            json.put("start_percent", startProgress)
        }
        digModule.dig(DigRequest("projectUpload", json.toString(), "projectUpload"))

        // Failures add a second dig event and a ws record keyed "projectId:offlineId"; the success
        // record below joins the same two ids with "-".
        if (status == 0) {
            digModule.dig(DigRequest("projectUploadFail", "$projectId $detail", "100"))
            val tags = mapOf("project_id" to projectId,
                "offline_id" to projectModel.projectId,
                "device_type" to deviceType.toString(),
                "exception_code" to errorGroup,
                "exception_msg" to errorDetail)
            val wsRecord = WsRecorder.UPLOAD_START_FAIL.fillParams(tags, "$projectId:${projectModel.projectId}")
            wsModule.sendRecord(wsRecord)
        } else {
            val tags = mapOf("project_id" to projectId,
                "offline_id" to projectModel.projectId,
                "device_type" to deviceType.toString())
            val wsRecord = WsRecorder.UPLOAD_START_SUCCESS.fillParams(tags, "$projectId-${projectModel.projectId}")
            wsModule.sendRecord(wsRecord)
        }
    }

    /**
     * Mirrors the start of the session for the same project: it shares the session id built by
     * ProjectUploadRecorder and the device type, so start and result events can be matched.
     */
    private fun reportUploadStart(projectUploadResult: ProjectUploadResult) {
        val projectId = UploadHelper.extractProjectId(projectUploadResult.uploadProjectId)
        val sessionId = ProjectUploadRecorder.buildSessionId(projectId)
        val type = if (projectUploadResult.isResumeFlag) 0 else 1
        val projectModel: ProjectModel = ProjectDataManager.getProjectModel(ProjectDataManager.getMappedProjectId(projectId))
            ?: return
        val deviceType: Int = projectModel.deviceType.value
        val projectOfflineId = projectModel.projectId
        val scanIds = projectModel.scanModels.map { it.scanId }
        val totalUploadScanId = ArrayList<String>().apply {
            addAll(scanIds)
        }
        val reallyUploadScanId = ArrayList<String>().apply {
            // When alreadyUploadedMsg is null, nothing is subtracted and every regular scan counts
            // as really uploaded.
            addAll(scanIds.subtract((projectUploadResult.alreadyUploadedMsg?.scansInfoNew ?: emptyList()).toSet()))
        }
        // Dynamic scan ids go into the total only, never into the really-uploaded list.
        projectModel.dynamicScanModels
            .let { totalUploadScanId.addAll(it.map { scan -> scan.scanId }) }
        val json = JSONObject()
            .put("project_id", projectId)
            .put("offline_id", projectOfflineId)
            .put("device_type", deviceType)
            .put("type", type)
            .put("total_derived_cnt", totalUploadScanId.joinToString())
            .put("upload_derived_cnt", reallyUploadScanId.joinToString())
            .put("session_id", sessionId)
        digModule.dig(DigRequest("projectUploadStart", json.toString(), "projectUploadStart"))

        val tags = mapOf("project_id" to projectId,
            "offline_id" to projectOfflineId,
            "device_type" to deviceType.toString())
        val wsRecord = WsRecorder.UPLOAD_START.fillParams(tags, "$projectId:$projectOfflineId")
        wsModule.sendRecord(wsRecord)
    }

    private fun reportCrashedUploads() {
        var inBackTime = RsRecorder.inBackgroundTime
        val backgroundTime = RsRecorder.backgroundStartTime
        val foregroundTime = RsRecorder.foregroundStartTime

        // Runs only once both a background and a foreground start time have been recorded (above
        // 0); otherwise the unfinished records stay in place.
        if (backgroundTime > 0 && foregroundTime > 0) {
            ProjectUploadRecorder.unfinishedRecords.forEach {
                var crash = false
                RsRecorder.tombstones.forEach { t ->
                    // 留点容冗， 3s误差也算
                    if (t.time > it.value.startTime - 3000) crash = true
                }

                // The record is removed before its event is built, so each leftover session is
                // reported at most once.
                ProjectUploadRecorder.removeRecord(it.value.sessionId)
                // Example: 12000 ms in the background gives retryable true and detail "用户主动杀死APP",
                // and 45000 ms gives "正常启动". A crash overrides both as "崩溃".
                val retryable = inBackTime < 30000 // 小于 30s 就是用户手动杀 app 的，大于就是正常退出
                val detail = if (retryable) "用户主动杀死APP" else "正常启动"
                val errorGroup = if (crash) "崩溃" else detail
                val errorDetail = if (crash) "崩溃" else detail
                val record = it.value
                RsLog.logTrace("上传 ${record.sessionId} 失败原因 $errorGroup")

                val json = JSONObject()
                    .put("project_id", record.projectId)
                    .put("offline_id", record.offLineId)
                    .put("status", 2)
                    .put("device_type", record.deviceType)
                    .put("session_id", record.sessionId)
                    .put("upload_start", it.value.startTime)
                    .put("foreground_start", foregroundTime)
                    .put("background_start", backgroundTime)
                    .put("background_duration", inBackTime)
                    .put("crash", crash)
                    .put("error_group", errorGroup)
                    .put("error_detail", errorDetail)
                digModule.dig(DigRequest("projectUpload", json.toString(), "projectUpload"))
            }
        }
    }

    private fun reportBackgroundUploads() {
        // Covers the live session records, unlike reportCrashedUploads, which reads
        // unfinishedRecords.
        ProjectUploadRecorder.sessionRecords
            .forEach {
                val record = it.value
                RsLog.logTrace("dig ${record.sessionId} 后台上传")

                val json = JSONObject()
                    .put("project_id", record.projectId)
                    .put("offline_id", record.offLineId)
                    .put("device_type", record.deviceType)
                    .put("session_id", record.sessionId)
                    .put("action_type", 0)
                digModule.dig(DigRequest("projectUploadBackground", json.toString(), "projectUploadBackground"))
            }
    }

    /**
     * Sends the same event name as reportBackgroundUploads; only action_type 1 tells the two
     * apart, and the log text is identical in both.
     */
    private fun reportForegroundUploads() {
        ProjectUploadRecorder.sessionRecords
            .forEach {
                val record = it.value
                RsLog.logTrace("dig ${record.sessionId} 后台上传")

                val json = JSONObject()
                    .put("project_id", record.projectId)
                    .put("offline_id", record.offLineId)
                    .put("device_type", record.deviceType)
                    .put("session_id", record.sessionId)
                    .put("action_type", 1)
                digModule.dig(DigRequest("projectUploadBackground", json.toString(), "projectUploadBackground"))
            }
    }

    /**
     * Only stores the flag; nothing in this object reads it.
     */
    fun setUploadEnabled(enabled: Boolean) {
        uploadEnabled = enabled
    }
}
