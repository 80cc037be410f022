/*
 * Wraps a single ProjectManager behind observable holders for project listing, paging, search
 * suggestions, creation, modification and deletion. Asynchronous calls pass a callback to the
 * manager, and the callback pushes its result into a mutable source. UI code reads that same
 * object through a read-only getter, because every result lazy simply returns its source lazy's
 * value. Blocking calls marked for worker threads return the manager's result directly. A
 * ServerFactory must be supplied before the first call that builds the manager, either through the
 * companion's staticService before construction or through setService. The page key from the
 * latest refresh or load-more is kept for the next page request.
 */
package com.ellario.android.viewmodel

import androidx.annotation.WorkerThread
import androidx.lifecycle.ViewModel
import com.lansaren.android.base.RsBase
import com.lansaren.android.log.RsLog
import com.lansaren.android.manage.project.CreateCallback
import com.lansaren.android.manage.project.DeleteCallback
import com.lansaren.android.manage.project.LocalCreateModel
import com.lansaren.android.manage.project.ProjectCreateResult
import com.lansaren.android.manage.project.ProjectDeleteResult
import com.lansaren.android.manage.project.ProjectManager
import com.lansaren.android.manage.project.ProjectMixResult
import com.lansaren.android.manage.project.ProjectModifyResult
import com.lansaren.android.manage.project.ProjectUpdateResult
import com.lansaren.android.manage.project.ProjectsDataResult
import com.lansaren.android.manage.project.ProjectsSugResult
import com.lansaren.android.manage.project.ServerFactory
import com.lansaren.android.manage.project.SortOption
import com.lansaren.android.manage.project.SugCallback
import com.lansaren.android.model.DepthInfoModel
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.LocationType
import com.lansaren.android.model.OrderSugModel
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.RsException
import com.lansaren.android.model.VerifyModifyModel
import com.lansaren.android.postWrapped
import com.lansaren.android.project.ProjectDataManagerMap
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.project.UserCenter
import com.lansaren.android.structure.livedata.RsLiveData
import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.SPUtils

/**
 * you can get projectManger from this
 * 已弃用
 *
 */
@Deprecated("已弃用")
class ProjectManageVModel : ViewModel() {
    /**
     * Builds the manager on its first call. Building reads the lateinit service, so it throws if
     * neither staticService nor setService has provided one yet.
     */
    fun getProjectManager(): ProjectManager {
        return projectManager.value
    }

    /**
     * Each private source below and its paired result lazy resolve to one shared holder: the
     * source is written to, and the result is handed out as read-only.
     */
    private val refreshMixSource = lazy {
        RsMutableLiveData<List<ProjectMixResult>>()
    }

    internal val refreshResult = lazy {
        refreshMixSource.value
    }

    private val networkStatusSource = lazy {
        RsMutableLiveData<Boolean>()
    }

    private val networkStatus = lazy {
        networkStatusSource.value
    }
    private val loadMoreSource = lazy {
        RsMutableLiveData<ProjectsDataResult>()
    }
    private val loadMoreResult = lazy {
        loadMoreSource.value
    }

    private val loadMoreMixSource = lazy {
        RsMutableLiveData<List<ProjectMixResult>>()
    }
    internal val loadMoreMixResult = lazy {
        loadMoreMixSource.value
    }
    /**
     * Page cursor returned by the latest refresh or load-more callback; callers read it through
     * getPageKey to request the following page.
     */
    private var pageKey: String? = null

    /**
     * Only stored and read back through setUseCache and isUseCache; nothing in this class consults
     * it.
     */
    private var useCache: Boolean = true

    private val sugSource = lazy {
        RsMutableLiveData<ProjectsSugResult>()
    }

    internal val sugResult = lazy {
        sugSource.value
    }


    private val createLocalProjectSource = lazy {
        RsMutableLiveData<ProjectCreateResult>()
    }

    internal val createLocalProjectResult = lazy {
        createLocalProjectSource.value
    }

    private val deleteProjectSource = lazy {
        RsMutableLiveData<ProjectDeleteResult>()
    }

    internal val deleteProjectResult = lazy {
        deleteProjectSource.value
    }

    /**
     * Receives the results of deleteLocalProject, which removes capture data only. This holder is
     * reachable only through getDeleteCaptureDataSource, with no read-only getter.
     */
    private val deleteCaptureDataSource = lazy {
        RsMutableLiveData<ProjectDeleteResult>()
    }

    private val deleteCaptureDataResult = lazy {
        deleteCaptureDataSource.value
    }

    private val sortOptionSource = lazy {
        RsMutableLiveData<SortOption>()
    }
    internal val sortOptionResult = lazy {
        sortOptionSource.value
    }

    private val modifyProjectSource = lazy {
        RsMutableLiveData<ProjectModel>()
    }
    internal val modifyProjectResult = lazy {
        modifyProjectSource.value
    }

    private val createLocalModelSource = lazy {
        RsMutableLiveData<LocalCreateModel>()
    }
    private val createLocalModelResult = lazy {
        createLocalModelSource.value
    }

    fun getLoadMoreMixResult(): RsLiveData<List<ProjectMixResult>> {
        return loadMoreMixResult.value
    }

    fun isUseCache(): Boolean {
        return useCache
    }

    fun getCreateLocalProjectResult(): RsLiveData<ProjectCreateResult> {
        return createLocalProjectResult.value
    }

    fun getDeleteProjectResult(): RsLiveData<ProjectDeleteResult> {
        return deleteProjectResult.value
    }

    fun getSortOptionResult(): RsLiveData<SortOption> {
        return sortOptionResult.value
    }

    fun getRefreshResult(): RsLiveData<List<ProjectMixResult>> {
        return refreshResult.value
    }

    fun getNetworkStatus(): RsLiveData<Boolean> {
        return networkStatus.value
    }

    /**
     * The factory is handed over once, when the manager is first built. A later setService
     * replaces the field but not the factory already given to an existing manager.
     */
    private val projectManager: Lazy<ProjectManager> = lazy {
        ProjectManager().apply {
            //you should create this service before use it
            setServerFactory(service)
        }
    }

    fun getCurrentSortOption(): SortOption {
        return getProjectManager().sortOption
    }

    private lateinit var service: ServerFactory

    /**
     * With no static factory, service stays unset and the sort option holder stays empty until
     * setService runs.
     */
    init {
        // a service set on the companion beforehand is picked up right away
        val factory = staticService
        if (factory != null) {
            service = factory
            // Seeds observers with the manager's current sort order, using setValue here where
            // setService uses postValue.
            getSortOptionSource().setValue(getProjectManager().sortOption)
        }
    }

    fun getSugResult(): RsLiveData<ProjectsSugResult> {
        return sugResult.value
    }

    internal fun getCreateLocalModelResult(): RsMutableLiveData<LocalCreateModel> {
        return createLocalModelResult.value
    }

    fun getModifyProjectResult(): RsLiveData<ProjectModel> {
        return modifyProjectResult.value
    }

    fun getLoadMoreSource(): RsMutableLiveData<ProjectsDataResult> {
        return loadMoreSource.value
    }

    fun getLoadMoreMixSource(): RsMutableLiveData<List<ProjectMixResult>> {
        return loadMoreMixSource.value
    }

    fun getCreateLocalProjectSource(): RsMutableLiveData<ProjectCreateResult> {
        return createLocalProjectSource.value
    }

    fun getDeleteCaptureDataSource(): RsMutableLiveData<ProjectDeleteResult> {
        return deleteCaptureDataSource.value
    }

    fun getDeleteProjectSource(): RsMutableLiveData<ProjectDeleteResult> {
        return deleteProjectSource.value
    }

    fun getSortOptionSource(): RsMutableLiveData<SortOption> {
        return sortOptionSource.value
    }

    fun getRefreshMixSource(): RsMutableLiveData<List<ProjectMixResult>> {
        return refreshMixSource.value
    }

    fun getNetworkStatusSource(): RsMutableLiveData<Boolean> {
        return networkStatusSource.value
    }

    fun getSugSource(): RsMutableLiveData<ProjectsSugResult> {
        return sugSource.value
    }


    internal fun getCreateLocalModelSource(): RsMutableLiveData<LocalCreateModel> {
        return createLocalModelSource.value
    }

    fun getModifyProjectSource(): RsMutableLiveData<ProjectModel> {
        return modifyProjectSource.value
    }

    /**
     * Also builds the manager if it does not exist yet, so this can be the first call after
     * construction when no static factory was set.
     */
    fun setService(service: ServerFactory) {
        this.service = service
        getSortOptionSource().postValue(getProjectManager().sortOption)
    }

    /**
     * The callback's pageKey shadows the parameter, so the stored cursor is the one the manager
     * returns, not the one passed in; passing "p1" and receiving "p2" leaves getPageKey returning
     * "p2".
     */
    fun loadMore(searchKey: String, pageKey: String, pageSize: Int) {
        getProjectManager().loadMore(searchKey,
            pageKey, pageSize) { mixDataList: List<ProjectMixResult>, pageKey: String, isCacheData: Boolean ->
            postWrapped {
                // The network status holder carries the isCacheData flag, where true means the
                // list came from cache.
                getNetworkStatusSource().postValue(isCacheData)
                setPageKey(pageKey)
                getLoadMoreMixSource().postValue(mixDataList)
            }
        }
    }

    /**
     * Blocking call; runs the manager's modification on the calling thread and returns its result
     * unchanged.
     */
    @WorkerThread
    fun modifyProject(
        projectModel: ProjectModel,
        newName: String?,
        titlePictureUrl: String?,
        model: OrderSugModel?
    ): ProjectModifyResult {
        return getProjectManager().modifyProject(projectModel, newName, titlePictureUrl, model)
    }

    @WorkerThread
    fun updateProjects(projectModels: MutableList<String>): ProjectUpdateResult {
        return getProjectManager().updateProjects(projectModels)
    }

    /**
     * Same flow as loadMore, but without a page key or page size, and the list goes to the refresh
     * holder, kept apart from load-more pages.
     */
    fun refreshProjects(searchKey: String) {
        getProjectManager().run {
            refresh(searchKey) { mixDataList, newPageKey, isCacheData ->
                postWrapped {
                    getNetworkStatusSource().postValue(isCacheData)
                    setPageKey(newPageKey)
                    getRefreshMixSource().postValue(mixDataList)
                }

            }
        }
    }

    @WorkerThread
    fun renameProject(
        newName: String,
        projectModel: ProjectModel
    ): ProjectModifyResult {
        return getProjectManager().renameProject(newName, projectModel)
    }

    fun setPageKey(pageKey: String?) {
        this.pageKey = pageKey
    }

    fun setUseCache(useCache: Boolean) {
        this.useCache = useCache
    }

    fun getPageKey(): String? {
        return pageKey
    }

    /**
     * Suggestions are written with setValue straight from the manager's callback, unlike the
     * posted results elsewhere.
     */
    fun fetchSuggestions(key: String) {
        getProjectManager().searchSuggestions(key, object : SugCallback {
            override fun onSugResult(sug: ProjectsSugResult) {
                getSugSource().setValue(sug)
            }
        })
    }

    /**
     * Stores the order on the manager before posting it, so getCurrentSortOption already reflects
     * it when observers are notified.
     */
    fun updateSortOption(sortOption: SortOption) {
        getProjectManager().sortOption = sortOption
        getSortOptionSource().postValue(sortOption)
    }

    @WorkerThread
    fun verifyProject(projectId: String): Pair<VerifyModifyModel?, RsException?> {
        return getProjectManager().verifyModify(projectId)
    }


    /**
     * Posts a one-off creation event built from the arguments, then null, so null is the last
     * value posted to the holder.
     */
    fun postLocalCreateModel(
        name: String,
        deviceType: DeviceType,
        offLineId: String,
        serverId: String
    ) {
        getCreateLocalModelSource().postValue(
            LocalCreateModel(
                name,
                deviceType,
                offLineId,
                serverId
            )
        )
        getCreateLocalModelSource().postValue(null)
    }

    /**
     * Same value-then-null posting as postLocalCreateModel, applied to a modified project.
     */
    fun postProjectModify(projectModel: ProjectModel) {
        getModifyProjectSource().postValue(projectModel)
        getModifyProjectSource().postValue(null)
    }

    /**
     * Blocking call returning the manager's integer diagnosis of the project's capture flow as is.
     */
    @WorkerThread
    fun fetchProjectStatus(projectId: String): Int {
        return getProjectManager().diagnoseCaptureFlow(projectId)
    }

    /**
     * Asks the manager to create the project; once the manager reports back, the callback links
     * the ids and publishes the result.
     */
    fun createLocalProject(
        name: String,
        deviceType: DeviceType,
        locationType: LocationType,
        localProjectId: String,
        serverId: String,
    ) {
        getProjectManager().createLocalProject(
            name,
            deviceType,
            locationType,
            localProjectId,
            serverId,
            object : CreateCallback {
                override fun onProjectCreated(projectCreateResult: ProjectCreateResult) {
                    // The success branch runs only when there is no exception and both ids are
                    // non-blank. Otherwise no id mapping is saved, but the result is still posted.
                    if (projectCreateResult.rsException != null || serverId.isBlank() || localProjectId.isBlank()) {
                    } else {
                        RsLog.logDefault("create server project success $serverId")
                        // Records the server id against the local id in that project's data
                        // manager. If no data manager exists for localProjectId, the save is
                        // skipped.
                        ProjectDataManagerMap.instance.getDataManager(localProjectId)
                            ?.saveServerToLocalId(serverId, localProjectId)
                    }
                    // Posted on both success and failure, followed by null.
                    getCreateLocalProjectSource().postValue(projectCreateResult)
                    getCreateLocalProjectSource().postValue(null)
                }
            })
    }

    /**
     * Blocking creation that uses only the model's name, device type and projectId.
     */
    @WorkerThread
    fun createProject(projectModel: ProjectModel): ProjectCreateResult {
        return getProjectManager().createProject(
            projectModel.projectName,
            projectModel.deviceType,
            projectModel.projectId
        )
    }

    /**
     * Despite the name, this calls deleteCaptureData and posts to the capture-data holder, not the
     * delete-project holder.
     */
    fun deleteLocalProject(projectModel: ProjectModel) {
        getProjectManager().deleteCaptureData(projectModel, object : DeleteCallback {
            override fun onProjectDeleted(projectDeleteResult: ProjectDeleteResult) {
                getDeleteCaptureDataSource().postValue(projectDeleteResult)
            }
        })
    }

    /**
     * Projects with a server id are deleted on the server first, and local data is removed only
     * after that succeeds.
     */
    fun deleteProject(projectModel: ProjectModel) {
        if (projectModel.serverProjectId.isBlank().not()) {
            getProjectManager().deleteProject(projectModel, object : DeleteCallback {
                override fun onProjectDeleted(serverProjectDeleteResult: ProjectDeleteResult) {
                    if (serverProjectDeleteResult.rsException == null) {
                        // The local deletion's own result is ignored. Observers receive the server
                        // result, posted right after the local deletion is requested.
                        getProjectManager().deleteLocalProject(
                            projectModel,
                            object : DeleteCallback {
                                override fun onProjectDeleted(localProjectDeleteResult: ProjectDeleteResult) {
                                }
                            })
                        getDeleteProjectSource().postValue(serverProjectDeleteResult)
                    } else {
                        // A server failure leaves local data in place and posts the failed result.
                        getDeleteProjectSource().postValue(serverProjectDeleteResult)
                    }
                }
            })
        } else {
            // With a blank server id, only the local deletion runs, and its result is posted to
            // the same holder.
            getProjectManager().deleteLocalProject(projectModel, object : DeleteCallback {
                override fun onProjectDeleted(projectDeleteResult: ProjectDeleteResult) {
                    getDeleteProjectSource().postValue(projectDeleteResult)
                }

            })
        }
    }

    /**
     * Blocking download of url to destPah, returning whatever exception the manager reports,
     * possibly null.
     */
    @WorkerThread
    fun downloadProject(destPah: String, url: String): RsException? {
        return getProjectManager().downloadFile(destPah, url)
    }

    @WorkerThread
    fun fetchDepthInfo(
        projectId: String,
        scanId: String,
        deviceType: DeviceType
    ): DepthInfoModel {
        return getProjectManager().getDepthInfo(projectId, scanId, deviceType)
    }


    @WorkerThread
    fun fetchProject(projectId: String): Pair<ProjectModel?, RsException?> {
        return getProjectManager().getProject(projectId)
    }

    /**
     * Builds the local project list from stored JSON rather than through the manager.
     */
    @WorkerThread
    fun loadLocalProjects(): MutableList<ProjectModel> {
        val projectModels = mutableListOf<ProjectModel>()
        // Every value stored under the project_file_data preferences is treated as a candidate
        // project serialized as JSON.
        val data = SPUtils.getAll(RsBase.instance.getApplication(), "project_file_data")
        val iterator = data.values.iterator()
        while (iterator.hasNext()) {
            // Null values are skipped here, and entries that fail to parse are skipped on the next
            // line, so one bad entry does not fail the whole load.
            val next = iterator.next() ?: continue
            val fromJson: ProjectModel = JsonUtil.fromJson(next.toString(), ProjectModel::class.java) ?: continue
            val projectExist = ProjectFileManager.hasProject(fromJson.projectId)
            // Keeps a project only when its identity and uid both match the current user and
            // ProjectFileManager still has it. An entry for another account is left out even if
            // its files are present.
            if (
                fromJson.identity == UserCenter.instance.getIdentity()
                && projectExist
                && fromJson.uid == UserCenter.instance.getUid()
            ) {
                projectModels.add(fromJson)
            }
        }
        // Reverses the order in which entries were collected from the stored map before returning.
        projectModels.reverse()

        return projectModels
    }

    companion object {

        /**
         * Read once in init; setting it after a view model is constructed has no effect on that
         * instance, which then needs setService.
         */
        var staticService: ServerFactory? = null
    }


}
