/*
 * Coordinates project work between a server-backed IServer, built by a ServerFactory, and a lazily
 * created LocalProjectServer that holds projects kept on the device. setServerFactory must run
 * before any method that uses server, because both server and serverFactory are lateinit. refresh
 * and loadMore pair server list results with the local store's new projects by serverProjectId
 * into ProjectMixResult entries, align their timestamps and re-sort them by sortOption. mixResults
 * carries the entries already handed out: refresh resets it and loadMore only adds to it. The
 * delete methods remove records first and the on-disk project directory second, then report
 * through postWrapped callbacks; the @WorkerThread methods call the server synchronously.
 */
package com.lansaren.android.manage.project

import androidx.annotation.WorkerThread
import com.lansaren.android.Material
import com.lansaren.android.base.RsBase
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.log.RsLog
import com.lansaren.android.manage.project.servers.LocalProjectServer
import com.lansaren.android.model.DepthInfoModel
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.LocationType
import com.lansaren.android.model.OrderSugModel
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.RsException
import com.lansaren.android.model.SugProjectModel
import com.lansaren.android.model.VerifyModifyModel
import com.lansaren.android.postWrapped
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.runOnExecutor
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.NetWorkUtil

/**
 * 工程管理类
 * @suppress internal
 */
class ProjectManager {

    /**
     * Assigned only in initServer, so any use before setServerFactory throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var server: IServer
    internal val tag: String = "ProjectManager"

    /**
     * Read only by initServer; calling initServer before setServerFactory throws because this is
     * still unset.
     */
    private lateinit var serverFactory: ServerFactory

    /**
     * Kotlin's default lazy is synchronized, so executor tasks that reach getLocalServer at the
     * same time share one LocalProjectServer built on first access.
     */
    internal val localServer: Lazy<LocalProjectServer> = lazy {
        LocalProjectServer()
    }

    /**
     * Read on every refresh and loadMore call, both for the server query and for the local
     * re-sort. The re-sort looks only at sortBy and always orders descending.
     */
    var sortOption: SortOption = SortOption(SortOption.SortBy.CREATE_TIME, SortOption.SortMethod.DESC)

    /**
     * 所有工程的集合
     */
    internal val projects: MutableSet<ProjectModel> = mutableSetOf()

    /**
     * Entries handed out since the last refresh. loadMore uses it to drop entries a page repeats;
     * whether two entries match depends on ProjectMixResult's equals.
     */
    private val mixResults: MutableSet<ProjectMixResult> = mutableSetOf()

    internal fun serverOf(): IServer = server

    /**
     * Calling this builds the local server if it does not exist yet.
     */
    internal fun localServerOf(): LocalProjectServer = getLocalServer()

    /**
     * Returns the live set itself, so callers' changes affect this manager.
     */
    internal fun projectsOf(): MutableSet<ProjectModel> = projects

    /**
     * 验证工程是否可以修改
     */
    @WorkerThread
    fun verifyModify(projectId: String): Pair<VerifyModifyModel?, RsException?> {
        return server.verifyModify(projectId)
    }

    /**
     * 诊断采拍流程的状态
     * @param projectId 项目id
     * @return 采拍流程的状态
     * 1 : 本地无项目, 无网络
     * 2 : 本地无项目, 有网络
     * 3 : 本地有项目, 但没有上传过
     * 4 : 本地有项目, 上传过, 且无网络
     * 5 : 本地有项目, 上传过, 且有网络
     */
    @WorkerThread
    fun diagnoseCaptureFlow(projectId: String): Int {
        // Only the project half of the pair is used; a lookup that fails with an exception is
        // handled the same as a missing project.
        val localProjectModel = getLocalServer().getProject(projectId).first

        // A device for which isLansarenDevice is true counts as offline even when connected, so it
        // gets 1 instead of 2 here and 4 instead of 5 below.
        if (localProjectModel == null) {
            //项目不存在
            if (!NetWorkUtil.isLansarenDevice(RsBase.instance.application) && NetWorkUtil.isNetworkConnected(RsBase.instance.application)) {
                RsLog.logDefault("采集流程优化", "本地无项目, 有网络")
                return 2
            } else {
                RsLog.logDefault("采集流程优化", "本地无项目, 无网络")
                return 1
            }
        }
        //项目存在
        if (isPendingUpload(localProjectModel)) {
            //未上传过
            RsLog.logDefault("采集流程优化", "本地有项目，但没有上传过项目")
            // A project still pending upload returns 3 without any network check.
            return 3
        } else {
            //已上传过
            if (!NetWorkUtil.isLansarenDevice(RsBase.instance.application) && NetWorkUtil.isNetworkConnected(RsBase.instance.application)) {
                //有网络
                RsLog.logDefault("采集流程优化", "本地有项目，但上传过项目，且有网络")
                return 5
            } else {
                RsLog.logDefault("采集流程优化", "本地有项目，但上传过项目，且没有网络")
                return 4


            }
        }
    }

    /**
     * True when the server never assigned an id, or when status is 1030 or 1031. Example:
     * serverProjectId "abc" with status 1030 gives true; "abc" with any other status gives false.
     */
    fun isPendingUpload(projectModel: ProjectModel): Boolean {
        //是否还需要上传
        return projectModel.serverProjectId.isEmpty() || projectModel.status == 1030 || projectModel.status == 1031
    }

    /**
     * Storing the factory before initServer runs is required, because initServer reads it. Calling
     * this again replaces server with a new instance.
     */
    fun setServerFactory(serverFactory: ServerFactory) {
        this.serverFactory = serverFactory
        initServer()
    }

    fun createLocalProject(name: String, deviceType: DeviceType, locationType: LocationType, localProjectId: String, serverId: String, createCallback: CreateCallback) {
        // The local create runs on the executor, and its result, success or failure, reaches the
        // callback through postWrapped.
        runOnExecutor {
            val localProjectServer = getLocalServer()
            val createLocalProjectResult = localProjectServer.createProject(name, deviceType, locationType, localProjectId, serverId)
            postWrapped {
                createCallback.onProjectCreated(createLocalProjectResult)
            }
        }
    }


    @WorkerThread
    fun createProject(
        name: String,
        deviceType: DeviceType,
        offlineId: String
    ): ProjectCreateResult {
        // Always creates with LocationType.LOCAL, whatever the caller's context.
        return server.createProject(name, deviceType, LocationType.LOCAL, offlineId)
    }


    /**
     * Removes only the project's files on disk; project records are left untouched. The result
     * always carries a null exception, including when getProjectDir returns null and nothing is
     * deleted.
     */
    fun deleteCaptureData(projectModel: ProjectModel, deleteCallback: DeleteCallback) {
        runLoggedSafely {
            //删除数据
            val projectDir = ProjectFileManager.getProjectDir(projectModel.projectId)
            projectDir?.let { dir ->
                FileUtils.deleteDirectory(dir.absolutePath)
            }
            postWrapped {
                deleteCallback.onProjectDeleted(ProjectDeleteResult(projectModel, null))
            }
        }
    }

    fun deleteLocalProject(projectModel: ProjectModel, deleteCallback: DeleteCallback) {
        runLoggedSafely {
            //删除项目
            val deleteResult = getLocalServer().deleteProject(projectModel)

            // Files are deleted only after the record deletion succeeds, so a failed delete leaves
            // the capture data in place.
            if(deleteResult.rsException == null){
                val projectDir = ProjectFileManager.getProjectDir(projectModel.projectId)
                projectDir?.let { dir ->
                    FileUtils.deleteDirectory(dir.absolutePath)
                }
            }

            postWrapped {
                deleteCallback.onProjectDeleted(deleteResult)
            }
        }
    }

    @WorkerThread
    fun getDepthInfo(projectId: String, scanId: String, deviceType: DeviceType): DepthInfoModel {
        return server.getDepthInfo(projectId, scanId, deviceType)
    }

    fun deleteProject(projectModel: ProjectModel, deleteCallback: DeleteCallback) {
        runLoggedSafely {
            //删除项目
            val deleteResult = server.deleteProject(projectModel)

            if(deleteResult.rsException == null){
                // The server deletes by serverProjectId, so the directory is found by mapping that
                // id back to a local project id. deleteLocalProject uses projectModel.projectId
                // directly instead.
                val projectId = ProjectDataManager.getMappedProjectId(projectModel.serverProjectId)
                val projectDir = ProjectFileManager.getProjectDir(projectId)
                projectDir?.let { dir ->
                    FileUtils.deleteDirectory(dir.absolutePath)
                }
            }

            postWrapped {
                deleteCallback.onProjectDeleted(deleteResult)
            }
        }
    }

    fun downloadFile(destPah: String, url: String): RsException? {
        // An empty url returns code -10000 before the server is contacted; any other url returns
        // whatever server.downloadFile reports.
        if (url.isEmpty()) {
            return RsException(-10000, "url is empty")
        }
        return server.downloadFile(destPah, url)
    }

    private fun getLocalServer() = localServer.value

    @WorkerThread
    fun getProject(projectId: String): Pair<ProjectModel?, RsException?> {
        return server.getProject(projectId)
    }

    /**
     * 获取下个分页
     * @param pagekey 下个分页的key
     * @param size 分页大小
     * @param searchKey 搜索关键字
     */
    fun loadMore(searchKey: String, pagekey: String, size: Int, callBack: (projects: List<ProjectMixResult>, key: String, hasNet: Boolean) -> Unit) {
        // The callback is invoked directly on the executor thread, not through postWrapped, so
        // callers must switch threads themselves before touching UI.
        runOnExecutor {
            val result = server.loadProjectsPage(sortOption, pagekey, size, searchKey)
            // A null page counts as an empty page. Later steps then produce no entries.
            val projects: MutableList<ProjectModel> = result.data?.toMutableList() ?: mutableListOf()
            // Name matching is a plain, case-sensitive contains check; an empty searchKey keeps
            // every new project.
            val newProjects = getLocalServer().getAllNewProjects().filter {
                it.projectName.contains(searchKey)
            }.toMutableList()

            val mixResultList = mutableListOf<ProjectMixResult>()
            // Ids are copied first because the loop removes matched models from projects while it
            // iterates.
            val serverProjectIds = projects.map { it.serverProjectId }

            for (serverProjectId in serverProjectIds) {
                val newProject = newProjects.find { it.serverProjectId == serverProjectId }
                val localProject = projects.find { it.serverProjectId == serverProjectId }

                val newProjectId = newProject?.projectId ?: ""
                val localServerProjectId = localProject?.serverProjectId ?: ""
                // Local timestamps are divided by 1000 before being compared with the server's,
                // and the larger value wins; unparsable or missing strings count as 0. Example:
                // local "5000" becomes 5 and server "3" stays 3, so 5 is stored.
                val createTime = kotlin.math.max((newProject?.createTime?.toLongOrNull() ?: 0) / 1000, localProject?.createTime?.toLongOrNull() ?: 0)
                val modifyTime = kotlin.math.max((newProject?.modifyTime?.toLongOrNull() ?: 0) / 1000, localProject?.modifyTime?.toLongOrNull() ?: 0)
                // The resource code is taken only from the server model, so an entry with no
                // server match gets "".
                val resourceCode = localProject?.resourceCode ?: ""

                mixResultList.add(
                    ProjectMixResult(
                        localId = newProjectId,
                        serverId = localServerProjectId,
                        createTime = createTime,
                        modifyTime = modifyTime,
                        localProject = newProject,
                        serverProject = localProject,
                        resourceCode = resourceCode
                    )
                )

                // Removing matched models keeps one local project from pairing twice. Local
                // projects left over are not added to the page here, unlike refresh.
                newProject?.let { newProjects.remove(it) }
                localProject?.let { projects.remove(it) }
            }

            // Entries already handed out by refresh or an earlier page are dropped, and the rest
            // are recorded so the next page can be checked against them.
            mixResultList.removeAll(mixResults)
            mixResults.addAll(mixResultList)

            // Only this page is sorted, so the order across pages still comes from the server. Any
            // other sortBy keeps the order in which entries were built.
            when (sortOption.sortBy) {
                SortOption.SortBy.MODIFY_TIME -> {
                    if (mixResultList.size > 1) {
                        mixResultList.sortWith(compareByDescending<ProjectMixResult> { it.modifyTime })
                    }
                }

                SortOption.SortBy.CREATE_TIME -> {
                    if (mixResultList.size > 1) {
                        mixResultList.sortWith(compareByDescending<ProjectMixResult> { it.createTime })
                    }
                }

                else -> {}
            }
            callBack(mixResultList, result.key, result.hasNet)
        }
    }

    @WorkerThread
    fun modifyProject(projectModel: ProjectModel, name: String?, extInfo: String?, orderSugModel: OrderSugModel?): ProjectModifyResult {
        // The server change is keyed by serverProjectId, and the local ProjectModel is not updated
        // here, unlike renameProject.
        return server.modifyProject(projectModel.serverProjectId, name, extInfo, orderSugModel)
    }

    /**
     * 修改工程
     */
    fun renameProject(name: String, projectModel: ProjectModel): ProjectModifyResult {
        // The in-memory model is changed only after the local store accepts the new name, so the
        // two stay in step; a failure is logged and returned unchanged.
        val modifyProject = getLocalServer().modifyProject(projectModel.projectId, name)
        if (modifyProject.rsException == null) {
            projectModel.projectName = name
            projectModel.isManualNamed = true
        } else {
            RsLog.logDefault("$tag ${modifyProject.rsException.msg} ")
        }
        return modifyProject
    }

    /**
     * 查询记录列表
     * @param searchKey 搜索关键字
     */
    fun refresh(searchKey: String, callBack: (List<ProjectMixResult>, String, Boolean) -> Unit) {
        // Like loadMore, this runs on the executor and invokes the callback there directly.
        runOnExecutor {
            val listResult = server.listProjects(sortOption, searchKey)

            val key = listResult.key
            val hasNet = listResult.hasNet

            val projects: MutableList<ProjectModel> = listResult.data?.toMutableList() ?: mutableListOf()
            val newProjects = getLocalServer().getAllNewProjects().filter {
                it.projectName.contains(searchKey)
            }.toMutableList()

            val mixResultList = mutableListOf<ProjectMixResult>()

            val needDeleteProjectModels = mutableListOf<ProjectModel>()
            newProjects.forEach {
                // Listing also cleans up: a new project with no scans, no dynamic scans and no
                // files is deleted from the local store. Its removal from the list does not depend
                // on the deletion's result.
                if (it.scanModels.size <= 0 && it.isNew && it.dynamicScanModels.size <= 0 && Material.listProjectFiles(it.projectId).size == 0) {
                    //当前是新建项目, 但是没有数据
                    RsLog.logDefault("$tag ${it.projectId} scanSize = 0 remove it")
                    getLocalServer().deleteProject(it)
                    needDeleteProjectModels.add(it)
                }
            }

            //从列表中移除已删除的项目
            newProjects.removeAll(needDeleteProjectModels)

            // Same pairing as loadMore, except that each entry also carries the page key.
            val serverProjectIds = projects.map { it.serverProjectId }

            for (serverProjectId in serverProjectIds) {
                val newProject = newProjects.find { it.serverProjectId == serverProjectId }
                val localProject = projects.find { it.serverProjectId == serverProjectId }

                val newProjectId = newProject?.projectId ?: ""
                val localServerProjectId = localProject?.serverProjectId ?: ""
                val createTime = kotlin.math.max((newProject?.createTime?.toLongOrNull() ?: 0) / 1000, localProject?.createTime?.toLongOrNull() ?: 0)
                val modifyTime = kotlin.math.max((newProject?.modifyTime?.toLongOrNull() ?: 0) / 1000, localProject?.modifyTime?.toLongOrNull() ?: 0)
                val resourceCode = localProject?.resourceCode ?: ""

                mixResultList.add(
                    ProjectMixResult(
                        localId = newProjectId,
                        serverId = localServerProjectId,
                        createTime = createTime,
                        modifyTime = modifyTime,
                        localProject = newProject,
                        serverProject = localProject,
                        resourceCode = resourceCode,
                        pagekey = key
                    )
                )

                newProject?.let { newProjects.remove(it) }
                localProject?.let { projects.remove(it) }
            }

            // Local projects that matched no server entry are shown only when status is not 1 and
            // either no server id was assigned or debug mode is on.
            val newProjects2 = newProjects.filter { it.status != 1 && (it.serverProjectId.isEmpty() || CaptureGlobal.instance.isDebugMode()) }

            // Local-only entries get an empty serverId and timestamps divided by 1000, so they
            // sort on the same scale as merged entries.
            val mixProjects = newProjects2.map {
                ProjectMixResult(
                    localId = it.projectId,
                    serverId = "",
                    createTime = (it.createTime.toLongOrNull() ?: 0) / 1000,
                    modifyTime = (it.modifyTime.toLongOrNull() ?: 0) / 1000,
                    localProject = it,
                    serverProject = null,
                    resourceCode = it.resourceCode,
                    pagekey = key
                )
            }

            // Local-only entries are added before sorting, so they are ordered together with the
            // server entries.
            mixResultList.addAll(mixProjects)

            // Clearing resets the de-duplication baseline, so a later loadMore compares against
            // this list only.
            mixResults.clear()
            mixResults.addAll(mixResultList)

            when (sortOption.sortBy) {
                SortOption.SortBy.MODIFY_TIME -> {
                    if (mixResultList.size > 1) {
                        mixResultList.sortWith(compareByDescending<ProjectMixResult> { it.modifyTime })
                    }
                }

                SortOption.SortBy.CREATE_TIME -> {
                    if (mixResultList.size > 1) {
                        mixResultList.sortWith(compareByDescending<ProjectMixResult> { it.createTime })
                    }
                }

                else -> {}
            }
            // The key is what the caller passes to loadMore as pagekey for the next page.
            callBack(mixResultList, key, hasNet)
        }
    }

    /**
     * 搜索建议
     */
    fun searchSuggestions(key: String, sugCallback: SugCallback) {
        // An empty key is answered without querying the server. Every result is posted.
        if (key.isEmpty()) {
            postWrapped { sugCallback.onSugResult(ProjectsSugResult(emptyList(), null)) }
            return
        }
        // The server query and the local filtering run inside runLoggedSafely.
        runLoggedSafely {
            val sugServerResult = server.searchProjects(key)
            val localSugResult = sugServerResult.let { sugCallback }
            // Suggestions are built from every local project, not only new ones, matched by a
            // case-sensitive name contains check.
            val localProjects = getLocalServer().getAllProjects().filter {
                it.projectName.contains(key)
            }

            val mapTo = localProjects.map {
                val sugProjectModel = SugProjectModel().apply {
                    name = it.projectName
                    projectId = it.projectId
                    sugKey = key
                    workCode = it.workCode
                }
                sugProjectModel
            }

            // When the server call fails, only local matches are posted. On success a null list is
            // replaced by an empty one, and a result with no local matches is posted as the server
            // sent it.
            if (sugServerResult.exception == null) {
                if (sugServerResult.data == null) {
                    sugServerResult.data = ArrayList()
                }
                if (mapTo.isEmpty()) {
                    postWrapped { localSugResult.onSugResult(sugServerResult) }
                    return@runLoggedSafely
                }
                // Here data is non-null, so this asks whether the server returned any items; when
                // both sides have matches, local ones are listed before server ones.
                if (sugServerResult.data?.isEmpty() != true) {
                    val allSugResult = arrayListOf<SugProjectModel>().apply {
                        addAll(mapTo)
                        addAll(sugServerResult.data!!)
                    }
                    postWrapped { localSugResult.onSugResult(ProjectsSugResult(allSugResult, null)) }
                } else {
                    postWrapped { localSugResult.onSugResult(ProjectsSugResult(mapTo, null)) }
                }
            } else {
                postWrapped { localSugResult.onSugResult(ProjectsSugResult(mapTo, null)) }
            }

        }
    }

    @WorkerThread
    fun updateProjects(projectModels: List<String>): ProjectUpdateResult {
        // Passes the id strings to the server unchanged and returns its result.
        return server.updateProjects(projectModels)
    }

    fun initServer() {
        // Builds a fresh server from the stored factory, so serverFactory must already be set.
        server = serverFactory.createServer()
    }
}
