/*
 * Acts as the static entry point for capture: init wires the base library, global config, logging,
 * module registration, user and directory proxies, an upload observer and one built-in capture
 * callback. openShoot resolves server and local project ids, may check local download state,
 * stores the request in projectShootResultTmp and then opens through one of three paths, all
 * ending in doOpenProject. doOpenProject picks a shooting module by device type and calls it
 * through moduleServer. The lateinit moduleScope and moduleServer exist only after init, so every
 * open, log or capture call must come after it. Upload states flow from ProjectUploadVModel
 * through dispatchUploadResult to the registered listeners.
 */
package com.lansaren.android.capture

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.text.TextUtils
import androidx.annotation.Keep
import com.lansaren.android.postWrapped
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.base.RsBase
import com.lansaren.android.capture.callbacks.ProjectCreateCallback
import com.lansaren.android.capture.callbacks.ProjectDeleteCallback
import com.lansaren.android.capture.callbacks.ProjectRenameCallback
import com.lansaren.android.capture.callbacks.ProjectShootResult
import com.lansaren.android.capture.callbacks.ProjectStatusCallback
import com.lansaren.android.capture.callbacks.ProjectUploadListener
import com.lansaren.android.capture.model.ProjectCreateResult
import com.lansaren.android.capture.model.ProjectDeleteResult
import com.lansaren.android.capture.model.ProjectRenameResult
import com.lansaren.android.capture.model.ProjectStatusResult
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.DownloadStatus
import com.lansaren.android.model.PageConfig
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.ProjectUploadResult
import com.lansaren.android.model.RsBuildConfig
import com.lansaren.android.model.UserInfo
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.ModuleServer
import com.lansaren.android.module.ModuleService
import com.lansaren.android.module.Param1
import com.lansaren.android.module.Param3
import com.lansaren.android.module.Response
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.project.UserCenter
import com.lansaren.android.project.download.ProjectDownloadHelper
import com.lansaren.android.utils.DebugHelper
import com.lansaren.android.utils.FileManager2
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.UploadHelper
import com.lansaren.android.utils.VersionUtil
import com.ellario.android.viewmodel.ProjectUploadVModel
import java.io.File

/**
 * As a Kotlin object, every field here is one process-wide value shared by all callers, including
 * the pending shoot request.
 */
@Keep
object RsCapture {
    /**
     * [moduleScope] 使用 applicationContext 构建，用于获取模块 Service
     */
    @SuppressLint("StaticFieldLeak")
    private lateinit var moduleScope: ModuleScope
    /**
     * Set in init from ModuleService for moduleScope; every invokeAsync below goes through it, and
     * reading it before init throws UninitializedPropertyAccessException.
     */
    private lateinit var moduleServer: ModuleServer

    /**
     * Holds the project id given to openShoot and its result callback; only one request is
     * tracked, so a later openShoot replaces an earlier one. It is cleared by onOpenFailed, by the
     * built-in onVisibilityChanged handler and by closeWatchShootResult when the id matches.
     */
    internal var projectShootResultTmp: Pair<String, ProjectShootResult>? = null


    /**
     * 初始化参数
     */
    @JvmStatic
    fun init(context: Context, captureConfig: CaptureConfig) {
        // 1. 基础库的初始化
        RsBase.init(context,
            { captureConfig.https() },
            { captureConfig.sandbox() },
            { captureConfig.debug() },
            { captureConfig.test() })
        // 2. 全局变量的初始化
        CaptureGlobal.instance.setup(
            { captureConfig.appId() },
            { captureConfig.appSecret() },
            { projectId, action ->
                captureConfig.ticketProvider().getTicket(Action(action, projectId)).key
            },
            RsBuildConfig(),
        )

        // The debug hook opens the latest log through the log viewer module, just as openLog does;
        // it reads moduleServer when it fires, so it fails if triggered before init has assigned
        // that field further down.
        DebugHelper.setCallback(object : DebugHelper.Callback {
            override fun onOpenLog() {
                // The module's param is cast to a one-argument call that takes the absolute log
                // file path.
                val openLog =
                    logViewerModule.param as Param1<String>
                // The reply callback has an empty body, so a failure to open the log viewer is not
                // reported anywhere.
                moduleServer.invokeAsync(
                    openLog.call(getLatestLogFilePath()),
                    (logViewerModule.reply as Response).toCallback { }
                )
            }
        })
        // 3. 日志的初始化
        initLog(context, captureConfig)
        // Combines app version code, device model, SDK level and the configured channel into one
        // startup log line; IS_OVERSEA is the fixed text false, not read from config.
        val tips =
                "versionCode:${VersionUtil.versionCode(context)}" +
                " Model:${Build.MODEL} SDK:${Build.VERSION.SDK_INT} IS_OVERSEA:false appChannel:${captureConfig.appChannel()}"
        RsLog.logDefault("-----RsCapture init-----\n" + tips)

        // Registers every known module class before the scope and server are built; a class that
        // cannot be loaded is logged and skipped, and init goes on.
        registerModules()
        // 4. 模块的初始化
        val application = context.applicationContext
        // Uses the application context so the static scope does not hold an Activity.
        moduleScope = ModuleScope(application)
        // Must come after moduleScope is assigned, because onCreate calls moduleScope.onCreate().
        onCreate()
        // Needs the scope from the lines above; it is the server all later module calls use.
        moduleServer = ModuleService.instance.obtainServer(moduleScope)
        // The root directory is read once here and reused by the directory proxy below.
        val rootDir = FileManager2.rootDir()
        // User info is rebuilt from captureConfig on every getUserInfo call, so later config
        // changes show up; TextUtils.isEmpty treats both null and empty ids as no user and returns
        // null.
        UserCenter.instance.setProxy(object : UserCenter.Proxy {
            override fun getUserInfo(): UserInfo? {
                val uid = captureConfig.userId()
                val taobaoToken = captureConfig.identity()
                val appId = captureConfig.userSource()
                return if (TextUtils.isEmpty(uid)) {
                    null
                } else UserInfo(uid, captureConfig.token(), taobaoToken, appId)
            }
        })
        // Project files go under rootDir/<appId hash>/<uid hash>, or rootDir/<appId
        // hash>/commonuser when there is no user; for example appId "abc" with no user gives
        // rootDir/96354/commonuser, since "abc".hashCode() is 96354. Hash codes can be negative,
        // so a folder name may start with a minus sign.
        ProjectFileManager.setProxy(object : ProjectFileManager.Proxy {
            override fun getDirectory(): File {
                val uid = UserCenter.instance.uid
                return if (uid == null) {
                    val lastDir = "${captureConfig.appId().hashCode()}/commonuser"
                    File(rootDir, lastDir)
                } else {
                    val lastDir = "${captureConfig.appId().hashCode()}/${uid.hashCode()}"
                    File(rootDir, lastDir)
                }
            }
        })
        // observeForever has no lifecycle owner, so this observer stays for the whole process and
        // init must run on the main thread, as LiveData requires; each new upload state is passed
        // to dispatchUploadResult.
        ProjectUploadVModel.instance.projectData.observeForever { result ->
            dispatchUploadResult(result)
        }

        // Bridges capture lifecycle events to the ProjectShootResult stored by openShoot; with
        // nothing pending, every handler returns at once.
        addCaptureCallback(object : CaptureCallback() {
            override fun onVisibilityChanged(isVisible: Boolean) {
                super.onVisibilityChanged(isVisible)
                with(projectShootResultTmp) {
                    // The elvis return leaves the override early, which also skips the null
                    // assignment below; there is nothing to clear in that case.
                    this ?: return
                    // Reports exit with the stored id and visibility, then drops the pair, so no
                    // further events reach this result.
                    second.onExit(first, isVisible, null)
                }
                projectShootResultTmp = null
            }

            override fun onProjectChanged(projectModel: ProjectModel) {
                super.onProjectChanged(projectModel)
                with(projectShootResultTmp) {
                    this ?: return
                    // Reports generation with the stored id, not the changed model's id, and keeps
                    // the pair for later events.
                    second.onGenerate(first)
                }
            }

            override fun onCaptureFinished() {
                super.onCaptureFinished()
                with(projectShootResultTmp) {
                    this ?: return
                    // Reports entry into capture; the pair stays until visibility changes or a
                    // failure clears it.
                    second.onEntered(first)
                }
            }
        })

    }

    @JvmStatic
    fun openShoot(shootConfig: ShootConfig, projectShootResult: ProjectShootResult) {
        val projectId = shootConfig.projectId //服务器项目id，也可能是本地项目的id
        var localProjectId = shootConfig.localProjectId //本地id
        val checkStatus = shootConfig.checkStatus
        val serverModelData = shootConfig.serverModelData
        // Mapped local id for projectId, or an empty string when no mapping exists; it fills in
        // the local id when the caller passed none.
        val dataProjectId = ProjectDataManager.getMappedProjectId(projectId)
        if (localProjectId.isEmpty()) {
            localProjectId = dataProjectId
        }
        // A mapping is written only when none exists yet and a local id is known, so an existing
        // mapping is never replaced. For example projectId "s1" with localProjectId "L1" and no
        // mapping stores s1 to L1, and a later call without a local id picks up L1.
        if (dataProjectId.isBlank() && !localProjectId.isBlank()) {
            ProjectDataManager.projectIdMapToLocal(projectId, localProjectId)
        }
        RsLog.logDefault(
            "openShoot projectId =  $projectId localProjectId = $localProjectId checkStatus = $checkStatus checkLocal = ${shootConfig.checkLocal}"
        )

        // Null when no local data exists; isFromNewProject is then not recorded anywhere.
        val projectModel = ProjectDataManager.getProjectModel(localProjectId)
        projectModel?.isFromNewProject = shootConfig.isFromNewProject
        // Server data overrides the local activity flag and resource code only when both are
        // present.
        if (serverModelData != null && projectModel != null) {
            projectModel.isActive = serverModelData.isActive
            projectModel.resourceCode = serverModelData.resourceCode
        }
        // checkLocal demands local data: a missing model or empty local id fails before any server
        // call.
        if (shootConfig.checkLocal) {
            if (projectModel == null || localProjectId.isEmpty()) {
                val failedMsg = RsBase.application.getString(R.string.capture_project_empty)
                onOpenFailed(
                    projectShootResult,
                    projectId,
                    CaptureException(failedMsg, 400000)
                )
                return
            }
            //获取实体项目 是否在下载 或者下载完成
            if (projectModel.isDownloadProject) {
                RsLog.logDefault("openShoot isDownloadProject = ${projectModel.isDownloadProject}")
                // A project still downloading is let through without waiting; only one not
                // downloading must already have DOWNLOADSUCCESS. Both checks use projectId, not
                // the local id.
                if (ProjectDownloadHelper.instance.isProjectDownloading(projectId)) {
                    RsLog.logDefault("openShoot 项目在下载中")
                } else {
                    RsLog.logDefault("openShoot 项目没有在下载中")
                    val downloadStatus = ProjectDataManager.getProjectDownloadStatus(projectId)
                    RsLog.logDefault("openShoot 项目下载状态 $downloadStatus")
                    if (downloadStatus != DownloadStatus.DOWNLOADSUCCESS) {
                        RsLog.logDefault("项目还未下载完成")
                        val failedMsg =
                            RsBase.application.getString(R.string.capture_project_empty)
                        onOpenFailed(
                            projectShootResult,
                            projectId,
                            CaptureException(failedMsg, 400000)
                        )
                        return
                    }
                }
            }
        }
        // The pair is stored before any branch that can run later, so failures and capture events
        // see it. The early failures above run before this line, and their onOpenFailed clears
        // whatever pair an earlier openShoot left.
        projectShootResultTmp = projectId to projectShootResult
        // checkStatus takes the upload and server-status path; otherwise a missing local model is
        // fetched from the server, and a present one is opened, after a server edit check if
        // isServerVerify is set.
        if (checkStatus) {
            openShootWithCheckStatus(shootConfig, projectShootResult)
        } else {
            // Logs the mapped id, not a local id supplied by the caller.
            RsLog.logShoot("open shoot projectId = $projectId localProjectId = $dataProjectId")
            if (projectModel == null) {
                runLoggedSafely {
                    // getProject returns a model and an error; the error wins, and a null model
                    // with no error fails with the generic open message and code -10000.
                    val (projectModel, captureException) = CaptureGlobal.instance.getProject(
                        projectId
                    )
                    val exception = captureException
                    if (exception != null) {
                        onOpenFailed(projectShootResult, projectId, CaptureException(exception.msg, exception.code))
                    } else {
                        if (projectModel != null) {
                            // Opens directly from inside runLoggedSafely, unlike the verify path
                            // below, which posts doOpenProject through postWrapped.
                            doOpenProject(projectModel, projectShootResult, shootConfig)
                        } else {
                            val failedMsg =
                                RsBase.application.getString(R.string.capture_open_shoot_failed)
                            onOpenFailed(
                                projectShootResult,
                                projectId,
                                CaptureException(failedMsg, -10000)
                            )
                        }
                    }

                }
            } else {
                if (shootConfig.isServerVerify) {
                    runLoggedSafely {
                        // Asks whether the project may be edited; canEdit false fails with the
                        // server's own message, and a null answer fails with the generic message.
                        val (verifyModifyModel, captureException) = CaptureGlobal.instance.checkProjectModify(
                            projectId
                        )
                        val exception = captureException
                        if (exception != null) {
                            onOpenFailed(projectShootResult, projectId, CaptureException(exception.msg, exception.code))
                        } else {
                            if (verifyModifyModel != null) {
                                if (verifyModifyModel.canEdit) {
                                    postWrapped {
                                        doOpenProject(projectModel, projectShootResult, shootConfig)
                                    }
                                } else {
                                    onOpenFailed(
                                        projectShootResult,
                                        projectId,
                                        CaptureException(verifyModifyModel.message, -10000)
                                    )
                                }
                            } else {
                                val failedMsg =
                                    RsBase.application.getString(R.string.capture_open_shoot_failed)
                                onOpenFailed(
                                    projectShootResult,
                                    projectId,
                                    CaptureException(failedMsg, -10000)
                                )
                            }
                        }
                    }
                } else {
                    // With no server check, the local model opens right away on the calling
                    // thread.
                    doOpenProject(projectModel, projectShootResult, shootConfig)
                }
            }
        }
    }

    /**
     * Chooses the shooting module by device_type and calls it asynchronously; the reply only
     * reports errors, while success arrives through the capture callbacks set up in init. A
     * device_type matching no branch does nothing, so the caller gets no callback and the pair
     * stays pending.
     */
    internal fun doOpenProject(
        model: ProjectModel?,
        result: ProjectShootResult,
        config: ShootConfig
    ) {
        val projectId = config.projectId
        // Orientation is read here but used only by the GALOIS branch.
        val orientation = config.orientation
        if (model == null) {
            onOpenFailed(result, projectId, CaptureException("本地数据获取失败", 400000))
            return
        }
        // 按设备类型打开对应的拍摄模块
        when (model.device_type) {
            // GALOIS copies ten display and capture options from ShootConfig; the other branches
            // pass only toNamePage, and PHONE also hasProjectOuter.
            DeviceType.GALOIS.value -> {
                val param =
                    galoisShootModule.param as Param3<Context, ProjectModel, PageConfig>
                val pageConfig = PageConfig().apply {
                    this.orientation = orientation
                    walking = config.walking
                    sectionEnable = config.sectionEnable
                    isNeedTar = config.isNeedTar
                    isLocalize = config.isLocalize
                    isShowShootControl = config.isShowShootControl
                    isShowNegativeFloor = config.isShowNegativeFloor
                    isAli = config.isAli
                    canCaptureByDifferentGalois = config.canCaptureByDifferentGalois
                    toNamePage = config.toNamePage
                }
                moduleServer.invokeAsync(
                    param.call(moduleScope.context, model, pageConfig),
                    (galoisShootModule.reply as Response).toCallback { e ->
                        RsLog.logDefault("openGaloisCapture reply e = $e")
                        // GALOIS forwards the module's own message and code; the other device
                        // branches replace the message with a fixed text and keep only the code.
                        if (e != null) {
                            onOpenFailed(result, projectId, CaptureException(e.msg, e.code))
                        }
                    }
                )
            }

            // PAN gets a PageConfig that carries only toNamePage.
            DeviceType.PAN.value -> {
                val param =
                    panShootModule.param as Param3<Context, ProjectModel, PageConfig>
                val pageConfig = PageConfig().apply {
                    toNamePage = config.toNamePage
                }
                moduleServer.invokeAsync(
                    param.call(moduleScope.context, model, pageConfig),
                    (panShootModule.reply as Response).toCallback { e ->
                        RsLog.logDefault("openPanCapture reply e = $e")
                        if (e != null) {
                            onOpenFailed(result, projectId, CaptureException("进入项目失败", e.code))
                        }
                    }
                )
            }

            // OSCCAMERA takes the same shape as PAN, with its own module and log tag.
            DeviceType.OSCCAMERA.value -> {
                val param =
                    oscCameraShootModule.param as Param3<Context, ProjectModel, PageConfig>
                val pageConfig = PageConfig().apply {
                    toNamePage = config.toNamePage
                }
                moduleServer.invokeAsync(
                    param.call(moduleScope.context, model, pageConfig),
                    (oscCameraShootModule.reply as Response).toCallback { e ->
                        RsLog.logDefault("openOscCapture reply e = $e")
                        if (e != null) {
                            onOpenFailed(result, projectId, CaptureException("进入项目失败", e.code))
                        }
                    }
                )
            }

            // POINCARE takes the same shape again, through poincareShootModule.
            DeviceType.POINCARE.value -> {
                val param =
                    poincareShootModule.param as Param3<Context, ProjectModel, PageConfig>
                val pageConfig = PageConfig().apply {
                    toNamePage = config.toNamePage
                }
                moduleServer.invokeAsync(
                    param.call(moduleScope.context, model, pageConfig),
                    (poincareShootModule.reply as Response).toCallback { e ->
                        RsLog.logDefault("openPoincareCapture reply e = $e")
                        if (e != null) {
                            onOpenFailed(result, projectId, CaptureException("进入项目失败", e.code))
                        }
                    }
                )
            }

            // PHONE also passes hasProjectOuter in its PageConfig.
            DeviceType.PHONE.value -> {
                val param =
                    phoneShootModule.param as Param3<Context, ProjectModel, PageConfig>
                val pageConfig = PageConfig().apply {
                    hasProjectOuter = config.hasProjectOuter
                    toNamePage = config.toNamePage
                }
                moduleServer.invokeAsync(
                    param.call(moduleScope.context, model, pageConfig),
                    (phoneShootModule.reply as Response).toCallback { e ->
                        RsLog.logDefault("openPhoneCapture reply e = $e")
                        if (e != null) {
                            onOpenFailed(result, projectId, CaptureException("进入项目失败", e.code))
                        }
                    }
                )
            }
        }
    }

    /**
     * Delivery is deferred through postWrapped; at that point the pending pair is cleared,
     * whichever request it belongs to, and onError gets the project id, false as its second
     * argument and the exception.
     */
    internal fun onOpenFailed(
        result: ProjectShootResult,
        projectId: String,
        captureException: CaptureException
    ) {
        postWrapped {
            projectShootResultTmp = null
            result.onError(projectId, false, captureException)
        }
    }

    /**
     * Checks run in order: a project still uploading fails with 400011; the NetWorkUtil device
     * check returning true fails with 400012; then the server copy is fetched, and statuses 1 and
     * 3 are refused with 400011 before opening.
     */
    private fun openShootWithCheckStatus(
        config: ShootConfig,
        result: ProjectShootResult
    ) {
        val projectId = config.projectId
        // requestProjectState calls back before it returns, so these checks run on the calling
        // thread inside this call.
        requestProjectState(projectId, object : ProjectStatusCallback {
            override fun onResult(projectStatusResult: ProjectStatusResult) {
                if (projectStatusResult.projectStatus == ProjectStatus.UPLOADING) {
                    onOpenFailed(result, projectId, CaptureException("can not open shoot when project uploading", 400011))
                    return
                }
                // This check fails the open before any server request is made.
                if (NetWorkUtil.isLansarenDevice(RsBase.application)) {
                    onOpenFailed(result, projectId, CaptureException("请检查网络状况", 400012))
                    return
                }
                runLoggedSafely {
                    val (projectModel, captureException) = CaptureGlobal.instance.getProject(
                        projectId
                    )
                    val exception = captureException
                    if (exception != null) {
                        onOpenFailed(result, projectId, CaptureException(exception.msg, exception.code))

                    } else {
                        // Even when a local model exists, this path opens the model fetched from
                        // the server.
                        if (projectModel != null) {
                            postWrapped {
                                // Status is read inside the posted block, so both the refusal and
                                // the open happen in postWrapped's context.
                                if (projectModel.status == 1 || projectModel.status == 3) {
                                    onOpenFailed(
                                        result,
                                        projectId,
                                        CaptureException(
                                            "can not open shoot when project processing",
                                            400011
                                        )
                                    )
                                } else {
                                    doOpenProject(
                                        projectModel,
                                        result,
                                        config
                                    )
                                }
                            }
                        } else {
                            val failedMsg =
                                RsBase.application.getString(R.string.capture_open_shoot_failed)
                            onOpenFailed(
                                result,
                                projectId,
                                CaptureException(failedMsg, -10000)
                            )
                        }

                    }
                }
            }
        })

    }

    @JvmStatic
    fun deleteProject(projectId: String, projectDeleteCallback: ProjectDeleteCallback) {
        runLoggedSafely {
            // The server copy is removed through the host; the local copy and its id mapping follow.
            val localProjectId = ProjectDataManager.getMappedProjectId(projectId)
            val projectModel = ProjectDataManager.getProjectModel(localProjectId.ifEmpty { projectId })
            // The result of this call is not used.
            CaptureGlobal.instance.hasResource(projectId, projectModel?.resourceCode ?: "")
            if (projectModel != null) {
                // Local data is removed with both the local project id and the server id.
                ProjectDataManager.deleteProject(projectModel.projectId, projectId)
            }
            postWrapped {
                projectDeleteCallback.onResult(ProjectDeleteResult(projectId))
            }
        }
    }

    @JvmStatic
    fun renameProject(
        newName: String,
        projectId: String,
        projectRenameCallback: ProjectRenameCallback
    ) {
        runLoggedSafely {
            // Unlike deleteProject there is no fallback to the raw id; a missing local model is
            // fetched from the server.
            val localProjectId = ProjectDataManager.getMappedProjectId(projectId)
            val projectModel = ProjectDataManager.getProjectModel(localProjectId)
                ?: CaptureGlobal.instance.getProject(projectId).first
            // No model gives the empty-project error; otherwise a null from renameProject means
            // success, so the callback's exception is null.
            val exception = if (projectModel == null) {
                CaptureException(RsBase.application.getString(R.string.capture_project_empty), 400000)
            } else {
                CaptureGlobal.instance.renameProject(newName, projectModel)?.let {
                    CaptureException(it.msg, it.code)
                }
            }
            postWrapped {
                projectRenameCallback.onResult(ProjectRenameResult(projectId, exception))
            }
        }
    }

    @JvmStatic
    fun createProject(name: String, projectCreateCallback: ProjectCreateCallback) {
        runLoggedSafely {
            // A new model is marked isNew before the host creates it.
            val projectModel = ProjectModel().apply {
                projectName = name
                isNew = true
            }
            // The host creates the server project and writes back serverProjectId.
            val exception = CaptureGlobal.instance.createProject(projectModel)?.let {
                CaptureException(it.msg, it.code)
            }
            postWrapped {
                // The id read after creation is the model's serverProjectId, whatever value it
                // holds if creation failed.
                projectCreateCallback.onResult(ProjectCreateResult(projectModel.serverProjectId, exception))
            }
        }
    }

    /**
     * backCode is only logged; finish is the only value passed to stop.
     */
    fun closeShoot(finish: Boolean, backCode: Payload?) {
        RsLog.logDefault("closeShoot finish = $finish backCode = $backCode")
        // The host callbacks hear the shoot page closing; the watched open gets onExit.
        CaptureGlobal.instance.stop(finish)
    }

    /**
     * Clears the pending pair only when its id matches, so a newer open for another project stays
     * tracked; once cleared, capture events no longer reach that result.
     */
    fun closeWatchShootResult(projectId: String) {
        with(projectShootResultTmp) {
            if (this!=null&&first==projectId){
                projectShootResultTmp=null
            }
        }
    }

    /**
     * 查询某个项目的状态
     */
    @JvmStatic
    fun requestProjectState(projectId: String, projectStatusCallback: ProjectStatusCallback) {
        // Answers synchronously. A current upload LiveData value for the mapped id takes priority;
        // otherwise a missing local model or one with zero scanModels is EMPTY, and any other is
        // SHOOTING.
        val mappedProjectId = ProjectDataManager.getMappedProjectId(projectId)
        val uploadResultCallback =
            ProjectUploadVModel.instance.getProjectLiveData(mappedProjectId).value
        val uploadResult = uploadResultCallback
        if (uploadResult == null) {
            val projectModel = ProjectDataManager.getProjectModel(mappedProjectId)
            if (projectModel == null) {
                projectStatusCallback.onResult(
                    ProjectStatusResult(
                        projectId,
                        ProjectStatus.EMPTY
                    )
                )

            } else {
                if (projectModel.scanModels.size == 0) {
                    projectStatusCallback.onResult(
                        ProjectStatusResult(
                            projectId,
                            ProjectStatus.EMPTY
                        )
                    )

                } else {
                    projectStatusCallback.onResult(
                        ProjectStatusResult(
                            projectId,
                            ProjectStatus.SHOOTING
                        )
                    )
                }
            }
        } else {
            // INIT, STARTED and PROGRESS all map to UPLOADING with the upload's progress; for
            // example PROGRESS at 40 gives UPLOADING with 40. SUCCESS reports progress 0, and any
            // other state sends no callback.
            val state = uploadResult.state
            when (state) {
                ProjectUploadResult.State.INIT,
                ProjectUploadResult.State.STARTED,
                ProjectUploadResult.State.PROGRESS -> {
                    projectStatusCallback.onResult(
                        ProjectStatusResult(
                            projectId,
                            ProjectStatus.UPLOADING,
                            uploadResult.progress
                        )
                    )
                }

                ProjectUploadResult.State.SUCCESS -> {
                    projectStatusCallback.onResult(
                        ProjectStatusResult(
                            projectId,
                            ProjectStatus.UPLOAD_SUCCESS,
                            0
                        )
                    )
                }

                ProjectUploadResult.State.FAIL -> {
                    // A FAIL result must carry rsException; the non-null assertions throw if it is
                    // missing.
                    projectStatusCallback.onResult(
                        ProjectStatusResult(
                            projectId,
                            ProjectStatus.UPLOAD_FAILED,
                            uploadResult.progress,
                            CaptureException(
                                uploadResult.rsException!!.msg,
                                uploadResult.rsException!!.code
                            )
                        )
                    )
                }
                else -> {

                }
            }
        }
    }


    @JvmStatic
    fun addProjectUploadListener(uploadListener: ProjectUploadListener) {
        // Backed by a set, so adding the same listener twice keeps one entry, and removing an
        // absent one does nothing.
        uploadListeners.add(uploadListener)
    }

    @JvmStatic
    fun removeProjectUploadListener(uploadListener: ProjectUploadListener) {
        uploadListeners.remove(uploadListener)
    }

    /**
     * The set is created on first use; listeners should not be added or removed from inside
     * onResult, because dispatch iterates this set.
     */
    private val uploadListeners: MutableSet<ProjectUploadListener> by lazy {
        mutableSetOf()
    }

    /**
     * Maps each internal upload state to the public model: STARTED becomes START and FAIL becomes
     * FAILED with progress 0, and only PROGRESS carries a progress value. The project id is
     * extracted from uploadProjectId again for each listener, and any other state is dropped.
     */
    private fun dispatchUploadResult(result: ProjectUploadResult) {
        when (result.state) {
            ProjectUploadResult.State.INIT -> {
                uploadListeners.forEach { listener ->
                    val projectId = UploadHelper.instance.extractProjectId(result.uploadProjectId)
                    listener.onResult(
                        com.lansaren.android.capture.model.ProjectUploadResult(
                            projectId,
                            com.lansaren.android.capture.model.ProjectUploadResult.State.INIT
                        )
                    )
                }
            }
            ProjectUploadResult.State.STARTED -> {
                uploadListeners.forEach { listener ->
                    val projectId = UploadHelper.instance.extractProjectId(result.uploadProjectId)
                    listener.onResult(
                        com.lansaren.android.capture.model.ProjectUploadResult(
                            projectId,
                            com.lansaren.android.capture.model.ProjectUploadResult.State.START
                        )
                    )
                }
            }
            ProjectUploadResult.State.PROGRESS -> {
                uploadListeners.forEach { listener ->
                    val projectId = UploadHelper.instance.extractProjectId(result.uploadProjectId)
                    listener.onResult(
                        com.lansaren.android.capture.model.ProjectUploadResult(
                            projectId,
                            com.lansaren.android.capture.model.ProjectUploadResult.State.PROGRESS,
                            result.progress
                        )
                    )
                }
            }
            ProjectUploadResult.State.SUCCESS -> {
                uploadListeners.forEach { listener ->
                    val projectId = UploadHelper.instance.extractProjectId(result.uploadProjectId)
                    listener.onResult(
                        com.lansaren.android.capture.model.ProjectUploadResult(
                            projectId,
                            com.lansaren.android.capture.model.ProjectUploadResult.State.SUCCESS
                        )
                    )
                }
            }
            ProjectUploadResult.State.FAIL -> {
                uploadListeners.forEach { listener ->
                    val projectId = UploadHelper.instance.extractProjectId(result.uploadProjectId)
                    listener.onResult(
                        com.lansaren.android.capture.model.ProjectUploadResult(
                            projectId,
                            com.lansaren.android.capture.model.ProjectUploadResult.State.FAILED,
                            0,
                            CaptureException(result.rsException!!.msg, result.rsException!!.code)
                        )
                    )
                }
            }
            else -> {}
        }
    }

    /**
     * Adds to the callbacks kept by CaptureGlobal, alongside the one init registers for shoot
     * results.
     */
    @JvmStatic
    fun addCaptureCallback(captureCallback: CaptureCallback) {
        CaptureGlobal.instance.addCallback(captureCallback)
    }

    @JvmStatic
    fun removeCaptureCallback(captureCallback: CaptureCallback) {
        CaptureGlobal.instance.removeCallback(captureCallback)
    }


    /**
     * Absolute path of the newest log file, which both log viewer entry points pass to the module.
     */
    @JvmStatic
    fun getLatestLogFilePath(): String {
        return RsLog.getLatestLogFile().absolutePath
    }

    /**
     * Logs go under the app's files directory with older ones cleaned, logging is switched on
     * whatever the config says, and entries are prefixed with the package name.
     */
    private fun initLog(context: Context, captureConfig: CaptureConfig) {
        // 日志
        RsLog.setLogDirAndCleanOld(context.filesDir)
        RsLog.setEnabled(true)
        RsLog.setPrefix(context.packageName)
    }

    /**
     * Requires moduleScope to be assigned; init calls it right after building the scope.
     */
    private fun onCreate() {
        RsLog.logDefault("onCreate")

        moduleScope.onCreate()
    }

    /**
     * Same log viewer call as the debug hook in init; it needs init to have run, and errors are
     * ignored.
     */
    fun openLog() {
        val openLog =
            logViewerModule.param as Param1<String>
        moduleServer.invokeAsync(
            openLog.call(getLatestLogFilePath()),
            (logViewerModule.reply as Response).toCallback { }
        )
    }

    /**
     * Always uses the GALOIS module and passes shootConfig1 where a PageConfig is expected; module
     * errors are only logged, and no result callback is involved.
     */
    fun openCapture(shootConfig1: ShootConfig1, projectModel: ProjectModel) {
        val param =
            galoisShootModule.param as Param3<Context, ProjectModel?, PageConfig>

        moduleServer.invokeAsync(
            param.call(
                moduleScope.context,
                projectModel,
                shootConfig1
            ),
            (galoisShootModule.reply as Response).toCallback { e ->
                RsLog.logDefault("openCapture reply e = $e")
            }
        )
    }

    /**
     * Loads the module class by name and registers it; any exception, such as a missing class, is
     * printed and logged, so only that module is left out.
     */
    private fun register(s: String) {
        try {
            val c = Class.forName(s)
            ModuleService.instance.registerModules(c)
        } catch (e: Exception) {
            e.printStackTrace()
            RsLog.logDefault("${e.message} 不存在，功能不启用")
        }
    }

    /**
     * Lets callers register an extra module class by name, with the same skip-on-failure handling.
     */
    fun registerModule(module: String) {
        register(module)
    }

    /**
     * Fixed list of module class names, registered in this order inside one log section; each
     * missing one is logged and the rest still load.
     */
    private fun registerModules() {
        RsLog.logSection("registerModules")

        register("com.lansaren.android.module.galois.GaloisModule")
        register("com.lansaren.android.module.pan.PanModule")
        register("com.lansaren.android.log.LogViewerModule")


        register("com.lansaren.android.device.galois.DeviceModule")
        register("com.lansaren.android.device.galois2.DeviceModule2")
        register("com.lansaren.android.device.galois4.DeviceModuleP4")
        register("com.lansaren.android.device.pan.DeviceModule")

        register("com.lansaren.android.module.algorithm.base.AlgorithmBaseModule")
        register("com.lansaren.android.module.algorithm.galois.GaloisAlgorithmModule")

        register("com.lansaren.android.module.device.osc.CameraModule")
        register("com.lansaren.android.module.pan.OscCameraModule")

        register("com.lansaren.android.module.pan.PhoneModule")
        register("com.lansaren.android.module.algorithm.phone.PhoneAlgorithmModule")
        register("com.lansaren.android.module.algorithm.server.AlgorithmServerModule")
        register("com.lansaren.android.module.wifimonitor.WifiMonitorModule")
        register("com.lansaren.android.module.qrcode.QrcodeModule")

        register("com.lansaren.android.module.poincare.PoincareModule")
        register("com.lansaren.android.device.poincare.DeviceModule")
        RsLog.logEmpty()
    }


}
