/*
 * Keeps projects in a local key-value store, with each ProjectModel saved as JSON under its
 * projectId in the "project_file_data" store. createProject and modifyProject write entries,
 * getProject and the listing methods read and deserialize them, and deleteProject removes them.
 * The listings keep only projects that belong to the current UserCenter identity and still have
 * files according to ProjectFileManager. Each listed project is flagged when one of its dynamic
 * scans is unfinished. Paging, depth info and batch updates return empty results.
 */
package com.lansaren.android.manage.project.servers

import com.lansaren.android.base.RsBase
import com.lansaren.android.log.RsLog
import com.lansaren.android.manage.project.IServer
import com.lansaren.android.manage.project.ProjectCreateResult
import com.lansaren.android.manage.project.ProjectDeleteResult
import com.lansaren.android.manage.project.ProjectModifyResult
import com.lansaren.android.manage.project.ProjectUpdateResult
import com.lansaren.android.manage.project.ProjectsDataResult
import com.lansaren.android.manage.project.ProjectsSugResult
import com.lansaren.android.manage.project.SortOption
import com.lansaren.android.model.DepthInfoModel
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.LocationType
import com.lansaren.android.model.OrderSugModel
import com.lansaren.android.model.ProjectCreateModel
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.RsException
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.project.UserCenter
import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.MD5Util
import com.lansaren.android.utils.SPUtils
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 基于本地缓存的项目服务
 */
internal class LocalProjectServer : IServer {

    /**
     * The formatter is built on first use and then reused; it writes the creation day as
     * year/month/day with slashes into projectCreateTime.
     */
    private val dataFormatLazy = lazy { SimpleDateFormat("yyyy/MM/dd") }
    private val dataFormat get() = dataFormatLazy.value

    override fun getProject(projectId: String): Pair<ProjectModel?, RsException?> {
        // The caller's id is first mapped to a storage key; an empty mapping returns error -10021
        // without reading storage.
        val local = ProjectDataManager.getMappedProjectId(projectId)
        if (local.isEmpty()) {
            return Pair(null, RsException(-10021, "未找到项目"))
        }
        // A missing entry falls back to the empty-string default; anything JsonUtil cannot turn
        // into a model ends in the same -10021 error.
        val projectStr = SPUtils.get(local, "", "project_file_data").toString()
        val project = JsonUtil.fromJson(projectStr, ProjectModel::class.java)
        return if (project != null) Pair(project, null) else Pair(null, RsException(-10021, "未找到对应项目"))
    }

    override fun searchProjects(key: String): ProjectsSugResult {
        TODO("Not yet implemented")
    }

    override fun createProject(
        name: String,
        deviceType: DeviceType,
        locationType: LocationType,
        localProjectId: String,
        serverId: String,
    ): ProjectCreateResult {
        // One timestamp feeds the generated id, the formatted day and every create and modify
        // field, so they all agree for a new project.
        val curTime = System.currentTimeMillis()
        val projectModel = ProjectModel().apply {
            // An empty localProjectId gets a new id: "RSCapture-" plus the lowercase MD5 of uid,
            // identity and curTime joined together. Any other value is kept as given.
            projectId = if (localProjectId.isEmpty()) {
                // 由用户信息与创建时间生成本地项目 id
                "RSCapture-" + MD5Util.getStringMD5("${UserCenter.getUid()}${UserCenter.getIdentity()}$curTime").toLowerCase()
            } else {
                localProjectId
            }
            this.serverProjectId = serverId
            identity = UserCenter.getIdentity() ?: ""
            uid = UserCenter.getUid() ?: ""
            this.projectName = name
            projectCreateTime = dataFormat.format(Date(curTime))
            // createTime and modifyTime hold the millisecond count as text, while createTimeStr
            // and modifyTimeStr receive curTime itself.
            createTime = "$curTime"
            createTimeStr = curTime
            modifyTime = "$curTime"
            modifyTimeStr = curTime
            this.device_type = deviceType.value
            this.shootType = locationType.value
            // A new project starts as auto-named and new; modifyProject later sets isManualNamed.
            isManualNamed = false
            isNew = true
        }

        // saveProject silently skips empty or "{}" JSON, so the result below is returned even when
        // nothing was written.
        saveProject(projectModel)

        // The result copies the saved model; offlineId carries the local projectId, and createTime
        // carries the formatted day rather than milliseconds.
        val projectCreateModel = ProjectCreateModel().apply {
            this.name = projectModel.projectName
            offlineId = projectModel.projectId
            createTime = projectModel.projectCreateTime
            this.deviceType = projectModel.device_type
            this.shootType = projectModel.shootType
            createTimeStamp = curTime
        }
        return ProjectCreateResult(projectCreateModel, null)
    }

    override fun listProjects(sortOption: SortOption, searchKey: String): ProjectsDataResult {
        // Ignores sortOption and searchKey and returns all of getAllProjects as one result
        // labelled page "1" with size 10.
        return ProjectsDataResult("1", 10, getAllProjects())
    }

    override fun loadProjectsPage(sortOption: SortOption, pageKey: String, pageSize: Int, searchKey: String): ProjectsDataResult {
        // Echoes the requested key and size with no projects, so later pages are always empty.
        return ProjectsDataResult(pageKey, pageSize, emptyList())
    }

    override fun getDepthInfo(projectId: String, scanId: String, deviceType: DeviceType): DepthInfoModel {
        return DepthInfoModel()
    }

    override fun deleteProject(projectModel: ProjectModel): ProjectDeleteResult {
        // Only the stored JSON under the model's projectId is removed; ProjectFileManager files
        // are not touched here.
        SPUtils.remove(projectModel.projectId, "project_file_data")
        return ProjectDeleteResult(projectModel, null)
    }

    override fun updateProjects(projectModels: List<String>): ProjectUpdateResult {
        return ProjectUpdateResult(ArrayList(), null)
    }

    override fun modifyProject(projectId: String, newName: String?, address: String?, orderList: OrderSugModel?): ProjectModifyResult {
        // Unlike getProject, the argument is used directly as the storage key, with no
        // ProjectDataManager mapping.
        val projectStr = SPUtils.get(projectId, "", "project_file_data").toString()
        val projectModel = JsonUtil.fromJson(projectStr, ProjectModel::class.java)
        if (projectModel == null) {
            // A missing or unreadable project still returns the requested name and no error.
            return ProjectModifyResult(newName, null)
        }
        if (!newName.isNullOrEmpty()) {
            projectModel.projectName = newName
        }
        // Set even when newName is null or empty and the name stays the same; address and
        // orderList are not applied.
        projectModel.isManualNamed = true
        // Written back under the id stored in the model, without saveProject's empty-JSON checks.
        SPUtils.put(projectModel.projectId, JsonUtil.toJson(projectModel), "project_file_data")
        return ProjectModifyResult(newName, null)
    }

    fun getAllProjects(): List<ProjectModel> {
        RsLog.logDefault( "getAllProjects")
        val list = ArrayList<ProjectModel>()
        // Every entry in the store is deserialized on its own; null or unparsable values are
        // skipped.
        val projectMap = SPUtils.getAll(RsBase.getApplication(), "project_file_data")
        for (value in projectMap.values) {
            if (value == null) continue
            val projectModel = JsonUtil.fromJson(value.toString(), ProjectModel::class.java) ?: continue
            // Only these status values are listed; getAllNewProjects applies the same checks
            // without this status filter.
            if (projectModel.status == 1020 || projectModel.status == 1030 || projectModel.status == 1031 || projectModel.status == 10) {
                val hasOriginal = ProjectFileManager.hasProject(projectModel.projectId)
                if (projectModel.identity == UserCenter.getIdentity() && hasOriginal) {
                    var isNeedShootContinue = false
                    // Any scan with status 0 sets the flag, so scan statuses 1, 0, 1 give true.
                    for (dynamicModel in projectModel.dynamicScanModels) {
                        if (dynamicModel.status == 0) {
                            isNeedShootContinue = true
                        }
                    }
                    RsLog.logDefault( "getAllProjects ${projectModel.projectId} isNeedShootContinue = $isNeedShootContinue")
                    projectModel.isNeedShootContinue = isNeedShootContinue
                    list.add(projectModel)
                }
            }
        }

        // Returned in the reverse of the store's iteration order.
        list.reverse()
        return list
    }

    fun getAllNewProjects(): List<ProjectModel> {
        RsLog.logDefault( "getAllProjectNew")
        val list = ArrayList<ProjectModel>()
        val projectMap = SPUtils.getAll(RsBase.getApplication(), "project_file_data")
        for (value in projectMap.values) {
            if (value == null) continue
            val projectModel = JsonUtil.fromJson(value.toString(), ProjectModel::class.java) ?: continue
            // Same identity and file checks as getAllProjects, applied to every stored project
            // whatever its status.
            val hasOriginal = ProjectFileManager.hasProject(projectModel.projectId)
            if (projectModel.identity == UserCenter.getIdentity() && hasOriginal) {
                var isNeedShootContinue = false
                for (dynamicModel in projectModel.dynamicScanModels) {
                    if (dynamicModel.status == 0) {
                        isNeedShootContinue = true
                    }
                }
                RsLog.logDefault( "getAllProjects ${projectModel.projectId} isNeedShootContinue = $isNeedShootContinue")
                projectModel.isNeedShootContinue = isNeedShootContinue
                list.add(projectModel)
            }
        }
        list.reverse()
        return list
    }

    fun saveProject(projectModel: ProjectModel) {
        val projectStr = JsonUtil.toJson(projectModel)
        RsLog.logDefault( "local save project str = $projectStr")
        // Empty, "{}" and blank JSON are dropped with no error, so callers are not told that
        // nothing was saved.
        if (projectStr.isEmpty()) {
            return
        }
        if (projectStr == "{}") {
            return
        }
        if (projectStr.isBlank()) {
            return
        }
        SPUtils.put(projectModel.projectId, projectStr, "project_file_data")
    }
}
