/*
 * Holds one project's ProjectModel in memory, keeps it in step with the JSON copy stored in
 * SharedPreferences, and offers static helpers for the keyed flags and settings stored around a
 * project. Construction resolves a local project id, mapping it from the server id or creating a
 * new one. It then adopts the stored copy when one exists, normalizes floors, sections, scans,
 * snapshots and features, and saves the result. Each instance mutator edits projectModel and calls
 * saveCurrentProject, which runs saveProject to write the SharedPreferences entry and a
 * project_info.json mirror, then notifies callBack. The companion's static helpers read and write
 * separate preference keys for id mappings, download and upload state, mosaic uploads and shoot
 * settings.
 */
package com.lansaren.android.project

import android.util.Log
import com.lansaren.android.logMessageFirst
import com.lansaren.android.removeWhere
import com.lansaren.android.base.Float3
import com.lansaren.android.base.RsBase
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.device.ShootDeviceInfo
import com.lansaren.android.flutter.FeatureModelFlutter
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.CloseupModel
import com.lansaren.android.model.DeviceCloseupModel
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.DownloadStatus
import com.lansaren.android.model.DynamicLineModel
import com.lansaren.android.model.DynamicScanModel
import com.lansaren.android.model.FeatureModel
import com.lansaren.android.model.FloorModel
import com.lansaren.android.model.MosaicModel
import com.lansaren.android.model.MosaicUploadedInfo
import com.lansaren.android.model.OscShootSetting
import com.lansaren.android.model.PanShootSetting
import com.lansaren.android.model.PhoneShootSetting
import com.lansaren.android.model.PointControlModel
import com.lansaren.android.model.PointMedias
import com.lansaren.android.model.PointMosaicMask
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.ProjectSnapshot
import com.lansaren.android.model.RenderSnapshot
import com.lansaren.android.model.ResourceUploadedInfo
import com.lansaren.android.model.RsException
import com.lansaren.android.model.ScanModel
import com.lansaren.android.model.SectionModel
import com.lansaren.android.model.UploadedInfo
import com.lansaren.android.utils.FileUtils2
import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.MatrixUtil
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.utils.StringUtil
import com.lansaren.android.utils.UploadHelper
import com.lansaren.android.utils.toJson
import java.io.File
import org.json.JSONObject

/**
 * Owns one project's ProjectModel in memory. Every mutator edits that model and then persists the
 * whole model through saveCurrentProject. Other code reading the same project through getProjectModel
 * gets a separate parsed copy, and the next save here overwrites any change made to that copy.
 */
class ProjectDataManager(projectModel: ProjectModel) {

    private val logTag = "pdm"
    /**
     * The live model that every mutator edits in place. The init block may replace the constructor
     * argument with the copy parsed from storage, so callers should read it back from here rather
     * than keep their own reference.
     */
    var projectModel: ProjectModel

    init {
        this.projectModel = projectModel
        // Id resolution only runs when projectId is empty; a non-empty projectId is used as given.
        if (this.projectModel.projectId.isEmpty()) {
            RsLog.logDefault(
                "pdm init project " +
                        "projectName = ${this.projectModel.projectName} " +
                        "serverId = ${this.projectModel.serverProjectId} " +
                        "localId = ${this.projectModel.projectId}"
            )
            RsLog.logDefault(
                "pdm deviceType = ${this.projectModel.device_type} " +
                        "shootType = ${this.projectModel.device_type}"
            )
            // A known server id reuses the local id mapped from it in the default preferences
            // file. If no mapping exists, a new id of the form "project-<current millis>" is
            // created and recorded.
            if (this.projectModel.serverProjectId.isNotEmpty()) {
                var localId = getMappedProjectId(this.projectModel.serverProjectId)
                if (localId.isEmpty()) {
                    localId = "project-${System.currentTimeMillis()}"
                    this.projectModel.projectId = localId
                    //保存到本地
                    saveServerToLocalId(this.projectModel.serverProjectId, localId)
                    RsLog.logDefault("pdm createLocalId $localId for project:${this.projectModel.serverProjectId}")
                }
                // When a new id is created, saveServerToLocalId above has already written the
                // incoming model under it, so the stored-data lookup below finds that copy.
                this.projectModel.projectId = localId

            } else {
                // With both ids empty, construction fails with this exception, so no instance
                // exists for such a model.
                throw IllegalStateException("project ${this.projectModel.projectName} projectId and serverProjectId is all empty")
            }
        }
        //如果本地文件中有数据 以本地数据为准
        val localStr = SPUtils.get(this.projectModel.projectId, "", FILE_PROJECT).toString()
        if (!StringUtil.isEmpty(localStr)) {
            val localProjectModel = JsonUtil.fromJson(localStr, ProjectModel::class.java)
            RsLog.logDefault("pdm 本地有数据，serverId = ${localProjectModel.serverProjectId} localId = ${localProjectModel.projectId}")
            RsLog.logDefault("pdm deviceType = ${this.projectModel.device_type} shootType = ${this.projectModel.device_type}")
            // The stored copy is adopted only when its projectId matches. From the incoming model,
            // it takes serverProjectId (only when non-empty), status, isActive and resourceCode;
            // every other field comes from storage.
            if (localProjectModel.projectId == this.projectModel.projectId) {
                if (this.projectModel.serverProjectId.isNotEmpty()) {
                    localProjectModel.serverProjectId = this.projectModel.serverProjectId
                }
                localProjectModel.status = this.projectModel.status
                localProjectModel.isActive = this.projectModel.isActive
                localProjectModel.resourceCode = this.projectModel.resourceCode
                this.projectModel = localProjectModel
            }
        }
        //是否是退出后 异常退出
        this.projectModel.exitException = this.projectModel.exitTime < this.projectModel.enterTime
        //去除类型为0的特征模型
        this.projectModel.featureModels.removeAll { it.featureType == 0 }

        // 根据本地featureModel 设置featureModel的localIsInvertedUpDown
        if (this.projectModel.localInvertedUpDownFeatureIds.isNotEmpty()) {
            // Restores the localIsInvertedUpDown flag from the id list kept in the model.
            // updateFeature adds ids to that list and removes them, so the flag survives reloads.
            this.projectModel.featureModels.forEach {
                if (this.projectModel.localInvertedUpDownFeatureIds.contains(it.featureId)) {
                    RsLog.logDefault("feature localIsInvertedUpDown = true")
                    // 首先判断本地记录 有记录 就按照本地记录来
                    it.localIsInvertedUpDown = true
                }
            }
        }

        //没有全景楼层时添加一个
        if (this.projectModel.floors.firstOrNull { it.floor == 1000 } == null) {
            // Ensures floor 1000 exists, the floor the comment above marks as the panoramic one.
            // Later checks exclude it when looking for an ordinary floor.
            this.projectModel.floors.add(FloorModel.of(1000))
        }
        //没有1楼时添加1楼及其分区
        if (this.projectModel.floors.firstOrNull { it.floor == 1 } == null) {
            // Adds floor 1 together with its selected section 1 only when floor 1 itself is
            // missing. An existing floor 1 without a section gets no section here.
            this.projectModel.floors.add(FloorModel.of(1))
            this.projectModel.sections.add(SectionModel(1, 1).also {
                it.selected = true
            })
        }
        //将老数据的 sectionIndex 赋值为1
        var scanWithoutId: ScanModel? = null
        this.projectModel.scanModels.forEach {
            // Every scan's sectionIndex is overwritten with 1, whatever was stored.
            it.sectionIndex = 1
            if (it.scanId.isEmpty()) {
                scanWithoutId = it
            }
        }
        //兜底：scanId为空的点位删掉
        scanWithoutId?.run {
            RsLog.logDefault("发现scanId为空，移除它")
            // Removes every scan with an empty id, not only the one remembered above.
            this@ProjectDataManager.projectModel.scanModels.removeAll { it.scanId.isEmpty() }
        }
        //楼层自动计算scanSize
        this.projectModel.floors.forEach { floorModel ->
            floorModel.scanSize = this.projectModel.scanModels.filter { it.floorIndex == floorModel.floor }.size
            if (floorModel.floorHeight == null) {
                val firstScan =
                    this.projectModel.scanModels.filter { it.floorIndex == floorModel.floor }.firstOrNull()
                        ?: return@forEach
                // A missing floorHeight is filled from index 13 of the first scan's matrix on that
                // floor. getFloorHeight reads the same element. Floors with no scans keep a null
                // height.
                val height = firstScan.matrixArray[13]
                floorModel.floorHeight = height
                logMessageFirst("${floorModel.floor} 楼层高度没有记录，保存为第一个点高度 ${height}")
            }
        }

        if (this.projectModel.floors.firstOrNull { it.floor != 1000 } == null) {
            RsLog.logDefault("楼层数据为空，给一个1f")
            this.projectModel.floors.add(FloorModel.of(1))
        }

        // When no floor is selected, the last floor other than 1000 in list order is selected.
        // Floor 1 was guaranteed earlier, so this list is not empty.
        if (this.projectModel.floors.firstOrNull { it.selected } == null) {
            val lastFloor = this.projectModel.floors.filter { it.floor != 1000 }
                .last().apply { selected = true }
            RsLog.logDefault("选中的楼层为空，那就给一个选中的楼层 ${lastFloor.floor}")
        }

        val renderSnapShot = this.projectModel.renderSnapshot
        if (renderSnapShot != null) {
            // A render snapshot saved for a floor other than the selected one is dropped here. It
            // is then rebuilt for the selected floor below.
            val selectFloor = this.projectModel.floors.first { it.selected }
            if (selectFloor.floor != renderSnapShot.floor) {
                RsLog.logDefault("snapshot中的选中的楼层跟楼层数据中选中的楼层不一致，清理snapshot")
                this.projectModel.renderSnapshot = null
            }
        }

        //异常退出时清理掉所有snapshot
        if (this.projectModel.exitException) {
            // After an abnormal exit, both the render snapshot and every per-floor snapshot are
            // discarded, so the view restarts from the defaults computed below.
            RsLog.logAndWs("上次异常退出，清理掉所有 snapshot")
            this.projectModel.renderSnapshot = null
            this.projectModel.snapshots.clear()
        }
        // renderSnapshot 为空时使用当前选中楼层
        if (this.projectModel.renderSnapshot == null) {
            RsLog.logAndWs("snapshot 为空，初始视角为当前选中楼层，2d，当前楼层最大点在屏幕中间")
            val selectFloor = this.projectModel.floors.first { it.selected }
            // The default view uses the selected floor, dimension 2 (the normal view per the
            // comment below), the flag true and an identity matrix.
            this.projectModel.renderSnapshot = RenderSnapshot(
                selectFloor.floor,
                //普通视角
                2,
                true,
                MatrixUtil.identityMatrix()
            )
        }

        // Builds a snapshot for one floor from its last scan, using matrix elements 12 to 14 as
        // objectCenter. PAN and PHONE projects get dimension 3; all other device types get 2. The
        // snapshot is stored under the floor number as a string, for example "1". A floor with no
        // scans gets nothing and null is returned.
        fun computeSnapshot(floorModel: FloorModel): ProjectSnapshot? {
            val dimension =
                if (this.projectModel.deviceType == DeviceType.PAN || this.projectModel.deviceType == DeviceType.PHONE) {
                    3 //平面远景
                } else {
                    2 //普通视角
                }
            val scan = this.projectModel.scanModels.findLast { it.floorIndex == floorModel.floor }
            scan ?: return null
            return this.projectModel.snapshots.put(scan.floorIndex.toString(), ProjectSnapshot().apply {
                displayDimension = dimension
                objectCenter = Float3(
                    scan.matrixArray[12],
                    scan.matrixArray[13],
                    scan.matrixArray[14],
                )
            })
        }

        //每层设置第一次点 位置到画面中
        this.projectModel.floors.forEach { floorModel ->
            if (this.projectModel.snapshots[floorModel.floor.toString()] == null) {
                // Floors without a snapshot get one computed from their last scan.
                RsLog.logDefault("当前楼层没有 snapshot 默认移动当前楼层第一个点到屏幕中")
                computeSnapshot(floorModel)
            } else {
                // An existing snapshot is recomputed for every device type except GALOIS, so only
                // GALOIS projects keep their stored per-floor views.
                if (this.projectModel.deviceType != DeviceType.GALOIS) {
                    computeSnapshot(floorModel)
                }
            }
        }

        // Keeps only feature types 1 to 4; type 0 was already removed above.
        this.projectModel.featureModels.removeAll {
            !listOf(3, 1, 4, 2).contains(it.featureType)
        }

        // Persists the normalized model. callBack is declared after this block and cannot have
        // been set yet, so no listener hears this save.
        saveCurrentProject("项目进入时")

    }

    companion object {

        /**
         * Preferences file name that holds each project's JSON, keyed by local projectId.
         */
        private const val FILE_PROJECT = "project_file_data"

        private const val SP_KEY_OSC_SHOOT_SETTING = "osc_shoot_setting"

        private const val SP_KEY_PAN_SHOOT_SETTING = "pan_shoot_setting"

        private const val SP_KEY_PHONE_SHOOT_SETTING = "phone_shoot_setting"

        //handler -> ProjectModel
        private val projectDataMap: MutableMap<String, ProjectModel> = mutableMapOf()

        /**
         * 已上传资源记录的 key 前缀
         */
        private const val PREF_UPLOAD_RESOURCE = "uploadedResource"

        /**
         * 已上传扫描记录的 key 前缀
         */
        private const val PREF_UPLOAD_SCANS = "uploadedScans"

        private const val PREF_POINCARE_COMPLETE = "PoincareDeviceFileIsUploaded"

        /**
         * Clears download state, the stored project JSON and the server-to-local mapping. It does
         * not touch project folders on disk or the upload records.
         */
        fun deleteProject(projectId: String, serverProjectId: String) {
            RsLog.logDefault("deleteProject !!!!!!!! $projectId $serverProjectId")
            clearProjectDownloadStatus(serverProjectId)
            clearScanDownloadStatus(serverProjectId)
            SPUtils.remove(projectId, FILE_PROJECT)
            //serverId 到本地项目的映射
            if (serverProjectId.isNotEmpty()) {
                // The mapping lives in the default preferences file under the server id itself.
                SPUtils.remove(serverProjectId)
            }
            // Leaves the mapping key holding an empty string, so getMappedProjectId returns empty
            // for this server id afterwards.
            projectIdMapToLocal(serverProjectId, "")
        }

        /**
         * 获取映射 serverId to localId
         */
        fun getMappedProjectId(serverProjectId: String) =
            SPUtils.get(RsBase.getApplication(), serverProjectId, "").toString()

        /**
         * Returns an empty string when the stored project cannot be read.
         */
        fun getProjectDbVersion(localProjectId: String): String {
            val project = getProjectModel(localProjectId) ?: return ""
            return project.dbVersion
        }

        /**
         * Returns 0 when the stored project cannot be read.
         */
        fun getProjectDbVersionIndex(projectId: String): Long {
            val project = getProjectModel(projectId) ?: return 0
            return project.dbVersionIndex
        }

        /**
         * Edits and saves a freshly parsed copy. A ProjectDataManager already open on this project
         * keeps its old value and writes it back on its next save.
         */
        fun updateProjectDbVersionIndex(localProjectId: String, index: Long) {
            val project = getProjectModel(localProjectId) ?: return
            project.dbVersionIndex = index
            saveProject("更新dbversion index", project)
        }

        /**
         * Reads only the "name" JSON field without mapping the whole model. optString gives an
         * empty string when the field is absent, while a missing project gives null.
         */
        fun getProjectModelName(localProjectId: String): String? {
            if (localProjectId.isEmpty()) {
                return null
            }
            val str = SPUtils.get(localProjectId, "", FILE_PROJECT).toString()
            return if (!StringUtil.isEmpty(str)) {
                JSONObject(str).optString("name")
            } else {
                null
            }
        }

        /**
         * Each call parses a new, independent instance. An empty id, missing data and parse
         * failures all report an error through CaptureGlobal and return null.
         */
        fun getProjectModel(localProjectId: String): ProjectModel? {
            if (localProjectId.isEmpty()) {
                CaptureGlobal.reportError(
                    "获取ProjectModel",
                    "获取ProjectModel失败",
                    "",
                    "localProjectId 为空",
                    null
                )
                return null
            }
            val str = SPUtils.get(localProjectId, "", FILE_PROJECT).toString()
            if (!StringUtil.isEmpty(str)) {
                try {
                    // Any Throwable from parsing is caught, so corrupt stored JSON yields null
                    // plus an error report carrying the raw string.
                    return JsonUtil.fromJsonOrThrow(str, ProjectModel::class.java)
                } catch (e: Throwable) {
                    val map = HashMap<String, Any?>()
                    map["localProjectId"] = localProjectId
                    map["projectStr"] = str
                    map["error"] = e.message.toString()
                    CaptureGlobal.reportError(
                        "获取ProjectModel",
                        "获取ProjectModel失败",
                        "",
                        "localProjectId:${localProjectId},projectStr:${str}",
                        map
                    )
                    return null
                }
            }
            CaptureGlobal.reportError(
                "获取ProjectModel",
                "获取ProjectModel失败",
                "",
                "localProjectId:${localProjectId},projectStr:${str}",
                null
            )
            return null
        }

        /**
         * The handle is the current millis plus a random 0 to 999, for example 1000 + 437 =
         * "1437". It is regenerated while that key is already taken, so live handles stay unique.
         */
        fun putProjectData(projectModel: ProjectModel): String {
            var key = (System.currentTimeMillis() + (Math.random() * 1000).toLong()).toString()
            while (projectDataMap.containsKey(key)) {
                key = (System.currentTimeMillis() + (Math.random() * 1000).toLong()).toString()
            }
            projectDataMap[key] = projectModel
            return key
        }

        fun getProjectData(handler: String): ProjectModel? {
            return projectDataMap[handler]
        }

        fun clearProjectData(handler: String) {
            projectDataMap.remove(handler)
        }

        /**
         * Looks up the local id through the server-id mapping and returns the stored status. It
         * returns null when there is no mapping or no readable project.
         */
        fun getProjectStatus(serverProjectId: String): Int? {
            val localProjectId = SPUtils.get(serverProjectId, "")
            if (localProjectId != null && (localProjectId as String).isNotEmpty()) {
                val project = getProjectModel(localProjectId)
                if (project?.status != null) {
                    return project.status
                }
            }
            return null
        }


        @JvmStatic
        fun createFrom(projectModel: ProjectModel) =
            ProjectDataManager(projectModel)

        /**
         * 获取此项目已上传资源的标记
         */
        fun getUploadedResource(uploadProjectId: String): ResourceUploadedInfo? {
            // Upload records live in the default preferences file under
            // "uploadedResource-<uploadProjectId>".
            val str = SPUtils.get("$PREF_UPLOAD_RESOURCE-${uploadProjectId}", "").toString()
            RsLog.logUpload("getUploadedScans uploadProjectId = $uploadProjectId $str")
            return if (str.isEmpty()) {
                return null
            } else {
                JsonUtil.fromJson(str, ResourceUploadedInfo::class.java)
            }
        }

        fun saveUploadedResource(uploadProjectId: String, resourceUploadedInfo: ResourceUploadedInfo) {
            val json = JsonUtil.toJson(resourceUploadedInfo)
            // A serializer result of "{}" is treated as a failed serialization, and nothing is
            // written.
            if (json == "{}") {
                return
            }
            RsLog.logUpload("setUploadedInfo uploadProjectId = $uploadProjectId $json")
            SPUtils.put("$PREF_UPLOAD_RESOURCE-${uploadProjectId}", json)
        }

        /**
         * 获取此项目已上传扫描的标记
         */
        fun getUploadedScans(uploadProjectId: String): UploadedInfo? {
            // In debug mode no upload record is returned, so callers see every scan as not
            // uploaded.
            if (CaptureGlobal.isDebugMode()) {
                return null
            }
            val str = SPUtils.get("$PREF_UPLOAD_SCANS-${uploadProjectId}", "").toString()
            RsLog.logUpload("getUploadedScans uploadProjectId = $uploadProjectId $str")
            return if (str.isEmpty()) {
                return null
            } else {
                JsonUtil.fromJson(str, UploadedInfo::class.java)
            }
        }

        fun setUploadedInfo(uploadProjectId: String, uploadedInfo: UploadedInfo) {
            val json = JsonUtil.toJson(uploadedInfo)
            if (json == "{}") {
                return
            }
            RsLog.logUpload("setUploadedInfo uploadProjectId = $uploadProjectId $json")
            SPUtils.put("$PREF_UPLOAD_SCANS-${uploadProjectId}", json)
        }

        /**
         * Synchronized on the companion, so concurrent saves from different instances do not
         * interleave their writes.
         */
        @Synchronized
        fun saveProject(who: String, projectModel: ProjectModel, force: Boolean = false): Boolean {
            val json = JsonUtil.toJson(projectModel)
            // A "{}" result means serialization produced nothing useful. The stored copy is left
            // untouched and false is returned.
            if (json == "{}") {
                RsLog.logDefault("$who 保存项目数据失败，projectModel = $projectModel")
                return false
            }

            SPUtils.put(projectModel.projectId, json, FILE_PROJECT)

            // force only adds a read-back log of what was stored; the write itself is the same
            // either way.
            if (force) {
                RsLog.logDefault("$who saveProject result = ${SPUtils.get(projectModel.projectId, "", FILE_PROJECT)}")
            }

            try {
                // Mirrors the JSON into project_info.json only when the project folder already
                // exists. Any failure there is only logged and does not change the true result.
                ProjectFileManager.getExistingProjectDir(projectModel.projectId)?.let { projectDir ->
                    val projectJson = File(projectDir, "project_info.json")
                    if (projectJson.exists()) {
                        projectJson.delete()
                    }
                    FileUtils2.writeTextToFile(json, projectDir.absolutePath, "project_info.json")
                }
            } catch (e: Exception) {
                RsLog.logDefault("尝试将项目数据放入一份到项目文件夹时遇到异常：${e.message}")
            }

            return true
        }

        /**
         * Parses the whole stored model just to count its scans; it returns 0 when nothing is
         * stored.
         */
        fun projectScanSize(projectId: String): Int {
            val projectStr = SPUtils.get(projectId, "", FILE_PROJECT)
            return if (!StringUtil.isEmpty(projectStr.toString())) {
                JsonUtil.fromJson(projectStr.toString(), ProjectModel::class.java).scanModels.size
            } else {
                0
            }
        }

        /**
         * Preferences file that records which scans came from a download, keyed
         * "<serverProjectId>-<scanId>".
         */
        private const val shootDeviceFileSP = "scanIsDownload"

        fun setScanIsFromDownload(serverProjectId: String, scanId: String) {
            if (scanId.isEmpty()) {
                return
            }
            // Only true is ever written here; false is just the read default in
            // isScanFromDownload.
            SPUtils.put("$serverProjectId-$scanId", true, shootDeviceFileSP)
        }

        fun isScanFromDownload(serverProjectId: String, scanId: String): Boolean {
            return SPUtils.get("$serverProjectId-$scanId", false, shootDeviceFileSP) as Boolean
        }

        fun clearScanDownloadStatus(serverProjectId: String) {
            if (serverProjectId.isEmpty()) {
                return
            }
            RsLog.logDefault("clearScanDownloadStatus !!!!!!!! $serverProjectId")
            // Clears the whole per-project file "scanDownloadInfo-<serverProjectId>", where each
            // key is a scanId.
            SPUtils.clear(RsBase.getApplication(), "scanDownloadInfo-${serverProjectId}")
        }

        fun getAllScanDownloadStatus(serverProjectId: String): Map<String, DownloadStatus> {
            val statusMap = mutableMapOf<String, DownloadStatus>()
            SPUtils.getAll(RsBase.getApplication(), "scanDownloadInfo-${serverProjectId}")
                .let {
                    for (key in it.keys) {
                        // A null value is read as -1. A value whose int does not map to a
                        // DownloadStatus is left out of the result.
                        val status = it[key]?.toString() ?: "-1"
                        val downloadStatus = DownloadStatus.from(status.toInt()) ?: continue
                        statusMap[key] = downloadStatus
                    }
                }
            return statusMap
        }

        fun setScanDownloadStatus(serverProjectId: String, scanId: String, downloadStatus: DownloadStatus) {
            // Logs before validating, so calls rejected below for empty ids still appear in the
            // log.
            RsLog.logDefault("setScanDownloadStatus $serverProjectId $scanId $downloadStatus")
            if (serverProjectId.isEmpty()) {
                return
            }
            if (scanId.isEmpty()) {
                return
            }
            SPUtils.put(scanId, downloadStatus.value, "scanDownloadInfo-${serverProjectId}")
        }

        fun getScanDownloadStatus(serverProjectId: String, scanId: String): DownloadStatus? {
            if (serverProjectId.isEmpty()) {
                return null
            }
            if (scanId.isEmpty()) {
                return null
            }
            // A missing entry reads as -1. What from(-1) returns is up to DownloadStatus.
            val status = SPUtils.get(scanId, -1, "scanDownloadInfo-${serverProjectId}").toString()
            return DownloadStatus.from(status.toInt())
        }

        fun clearProjectDownloadStatus(serverProjectId: String) {
            if (serverProjectId.isEmpty()) {
                return
            }
            RsLog.logDefault("clearProjectDownloadStatus !!!!!!!! $serverProjectId")
            // Project download state sits in one shared "projectDownloadInfo" file, keyed by
            // server project id.
            SPUtils.remove(serverProjectId, "projectDownloadInfo")
        }

        fun setProjectDownloadStatus(serverProjectId: String, downloadStatus: DownloadStatus) {
            RsLog.logDefault("setProjectDownloadStatus $serverProjectId $downloadStatus")
            if (serverProjectId.isEmpty()) {
                return
            }
            SPUtils.put(serverProjectId, downloadStatus.value, "projectDownloadInfo")
        }

        fun getProjectDownloadStatus(serverProjectId: String): DownloadStatus? {
            if (serverProjectId.isEmpty()) {
                return null
            }
            val status =
                SPUtils.get(serverProjectId, -1, "projectDownloadInfo").toString()
            return DownloadStatus.from(status.toInt())
        }

        fun getAllProjectDownloadStatus(): Map<String, DownloadStatus> {
            val statusMap = mutableMapOf<String, DownloadStatus>()
            SPUtils.getAll(RsBase.getApplication(), "projectDownloadInfo").let {
                for (key in it.keys) {
                    val status = it[key]?.toString() ?: "-1"
                    val downloadStatus = DownloadStatus.from(status.toInt()) ?: continue
                    statusMap[key] = downloadStatus
                }
            }
            return statusMap
        }

        fun setPoincareDeviceFileIsUploaded(projectId: String, scanId: String, filename: String) {
            // Each project gets its own preferences file. Inside it, a file is marked uploaded
            // under "<prefix>-<scanId>-<filename>".
            SPUtils.put("${PREF_POINCARE_COMPLETE}-${scanId}-${filename}", true, "${PREF_POINCARE_COMPLETE}-${projectId}")
        }

        fun getPoincareDeviceFileIsUploaded(projectId: String, scanId: String, filename: String): Boolean {
            return SPUtils.get("${PREF_POINCARE_COMPLETE}-${scanId}-${filename}", false, "${PREF_POINCARE_COMPLETE}-${projectId}") as Boolean
        }

        fun getMosaicUploadedInfo(uploadProjectId: String?): MosaicUploadedInfo? {
            // A null uploadProjectId is still interpolated into the key, as
            // "mosaicUploadedInfo-null".
            val str = SPUtils.get("mosaicUploadedInfo-${uploadProjectId}", "", "mosaicUploadInfo").toString()
            RsLog.logUpload("mosaic getMosaicUploadedInfo $uploadProjectId $str")
            return if (str.isEmpty()) {
                return null
            } else {
                JsonUtil.fromJson(str, MosaicUploadedInfo::class.java)
            }
        }

        fun saveLocalUploadedMosaic(uploadProjectId: String, mosaic: List<PointMosaicMask>) {
            RsLog.logUpload("mosaic saveLocalUploadedMosaic $uploadProjectId")
            // Merges into the existing record. Each point's whole cube_mask map replaces that
            // scan's entry, and scans not in the list keep their entries.
            val mosaicUploadedInfo = getMosaicUploadedInfo(uploadProjectId) ?: MosaicUploadedInfo()
            for (point in mosaic) {
                mosaicUploadedInfo.mosaicList[point.scanId] = MosaicModel(point.cube_mask)
            }
            SPUtils.put("mosaicUploadedInfo-${uploadProjectId}", JsonUtil.toJson(mosaicUploadedInfo), "mosaicUploadInfo")
        }

        /**
         * Synchronized because this is a read-modify-write of one JSON value. Two concurrent calls
         * for different faces could otherwise both miss each other's entry.
         */
        @Synchronized
        fun saveLocalUploadedMosaicCubeMask(
            uploadProjectId: String,
            scanId: String,
            cubeMaskEntry: Map.Entry<String, String>
        ) {
            RsLog.logUpload(
                "mosaic saveLocalUploadedMosaicCubeMask $uploadProjectId" +
                        " $scanId ${cubeMaskEntry.key} ${cubeMaskEntry.value}"
            )
            val mosaicUploadedInfo = getMosaicUploadedInfo(uploadProjectId) ?: MosaicUploadedInfo()
            var pointMosaicMask = MosaicModel()
            if (mosaicUploadedInfo.mosaicList.containsKey(scanId)) {
                pointMosaicMask = mosaicUploadedInfo.mosaicList[scanId]!!
            }
            // Adds or replaces one face entry. For example, {"f":"a"} plus ("b","x") becomes
            // {"f":"a","b":"x"}, while ("f","y") would replace "a".
            pointMosaicMask.cube_mask = pointMosaicMask.cube_mask + (cubeMaskEntry.key to cubeMaskEntry.value)
            mosaicUploadedInfo.mosaicList[scanId] = pointMosaicMask
            SPUtils.put("mosaicUploadedInfo-${uploadProjectId}", JsonUtil.toJson(mosaicUploadedInfo), "mosaicUploadInfo")
        }

        fun isMosaicCubeMaskUploaded(
            uploadProjectId: String,
            scanId: String,
            cubeMaskEntry: Map.Entry<String, String>
        ): Boolean {
            val mosaicUploadedInfo = getMosaicUploadedInfo(uploadProjectId) ?: MosaicUploadedInfo()
            val pointMosaicMask = mosaicUploadedInfo.mosaicList[scanId] ?: MosaicModel()
            // A face counts as uploaded only when its stored value equals the given value exactly.
            // A changed mask for the same face reads as not uploaded.
            return pointMosaicMask.cube_mask[cubeMaskEntry.key] == cubeMaskEntry.value
        }

        /**
         * Sets isActive on the passed model in memory. It sets isActive and isFromNewProject on a
         * freshly read stored copy and saves that copy. Without a stored copy, only the in-memory
         * flag changes.
         */
        fun updateLocalProjectStatus(model: ProjectModel, active: Boolean, fromNewProject: Boolean) {
            model.isActive = active
            val localProject = getProjectModel(model.projectId) ?: return
            localProject.isActive = active
            localProject.isFromNewProject = fromNewProject
            saveProject("更新当前项目的激活态", localProject)
        }

        fun projectIdMapToLocal(serverProjectId: String, localProjectId: String) {
            if (serverProjectId.isEmpty()) {
                return
            }
            // Writes the mapping first, then stamps the server id into the stored model if one
            // exists under the local id.
            SPUtils.put(serverProjectId, localProjectId)
            //更新serverId
            getProjectModel(localProjectId)?.run {
                this.serverProjectId = serverProjectId
                saveProject("映射服务端id", this)
            }
        }

        /**
         * 是否需要下载Matrix
         */
        fun isNeedDownloadMatrix(projectId: String): Boolean {
            // Defaults to true, so a project needs the matrix download until
            // updateDownloadMatrixFlag stores false.
            return SPUtils.get("isNeedDownloadMatrix-$projectId", true) as Boolean
        }

        /**
         * 设置是否需要下载Matrix
         */
        fun updateDownloadMatrixFlag(projectId: String, needDownload: Boolean) {
            RsLog.logShoot("updateDownloadMatrixFlag needDownload $needDownload")
            SPUtils.put("isNeedDownloadMatrix-$projectId", needDownload)
        }

        fun isManualAligned(projectId: String): Boolean {
            // Defaults to false until updateManualAlignFlag stores true.
            return SPUtils.get("isManualAligned-$projectId", false) as Boolean
        }

        fun updateManualAlignFlag(projectId: String, isManualAlign: Boolean) {
            RsLog.logShoot("updateManualAlignFlag $projectId isManualAlign = $isManualAlign")
            SPUtils.put("isManualAligned-$projectId", isManualAlign)
        }

        fun isProjectExist(projectId: String): Boolean {
            return ProjectFileManager.hasProject(projectId)
        }

        fun isTarExist(
            serverProjectId: String,
            projectId: String,
            scanId: String,
            deviceType: DeviceType,
        ): Boolean {
            // Only GALOIS projects check for the encrypted data file; every other device type
            // counts as present.
            return if (deviceType == DeviceType.GALOIS) {
                val tarFile = ProjectFileManager.getCryptedDataFile(
                    projectId,
                    scanId,
                    deviceType,
                ) ?: return false
                // The data counts as present if the file is on disk, was uploaded or came from a
                // download. It is false when ProjectFileManager gives no file path at all.
                return if (tarFile.exists() || //tar存在
                    UploadHelper.isFileUploaded(tarFile.absolutePath) || //tar已上传服务器
                    isScanFromDownload(serverProjectId, scanId) //tar从服务器下载
                ) {
                    true
                } else {
                    false
                }
            } else {
                true
            }
        }

        /*** ------------------------------------------------osc shoot setting---------------------------------------------- */

        /**
         * sp 中获取osc扫描设置 如果没有则为默认参数
         */
        fun getOscShootSetting(): OscShootSetting {
            // An absent setting yields a default-constructed object, which is not written back.
            val settingStr = SPUtils.get(RsBase.getApplication(), SP_KEY_OSC_SHOOT_SETTING, "").toString()
            return if (!StringUtil.isEmpty(settingStr)) {
                JsonUtil.fromJson(settingStr, OscShootSetting::class.java)
            } else {
                OscShootSetting()
            }
        }

        /**
         * 保存osc扫描设置
         */
        fun saveOscShootSetting(oscShootSetting: OscShootSetting) {
            val settingStr = JsonUtil.toJson(oscShootSetting)
            SPUtils.put(RsBase.getApplication(), SP_KEY_OSC_SHOOT_SETTING, settingStr)
        }

        /*** ------------------------------------------------pan shoot setting---------------------------------------------- */

        /**
         * sp 中获取Pan扫描设置 如果没有则为默认参数
         */
        fun getPanShootSetting(): PanShootSetting {
            val settingStr = SPUtils.get(RsBase.getApplication(), SP_KEY_PAN_SHOOT_SETTING, "").toString()
            return if (!StringUtil.isEmpty(settingStr)) {
                // Settings read from storage always come back with wideCameraEnable false and
                // completeScanEnable true, whatever was saved. The default object is returned as
                // constructed.
                JsonUtil.fromJson(settingStr, PanShootSetting::class.java)
                    .apply {
                        wideCameraEnable = false
                        completeScanEnable = true
                    }
            } else {
                PanShootSetting()
            }
        }

        /**
         * 保存Pan扫描设置
         */
        fun savePanShootSetting(panShootSetting: PanShootSetting) {
            val settingStr = JsonUtil.toJson(panShootSetting)
            SPUtils.put(RsBase.getApplication(), SP_KEY_PAN_SHOOT_SETTING, settingStr)
        }

        /*** ------------------------------------------------pan shoot setting end---------------------------------------------- */

        fun getPhoneShootSetting(): PhoneShootSetting {
            val settingStr = SPUtils.get(RsBase.getApplication(), SP_KEY_PHONE_SHOOT_SETTING, "").toString()
            return if (!StringUtil.isEmpty(settingStr)) {
                JsonUtil.fromJson(settingStr, PhoneShootSetting::class.java)
            } else {
                PhoneShootSetting()
            }
        }

        /**
         * The getter would otherwise compile to getPhoneShootSetting() and clash with the function
         * above on the JVM, so it is renamed for Java callers.
         */
        @get:JvmName("phoneShootSettingValue")
        val phoneShootSetting get() = getPhoneShootSetting()

        /**
         * 保存Phone扫描设置
         */
        fun savePhoneShootSetting(phoneShootSetting: PhoneShootSetting) {
            val settingStr = JsonUtil.toJson(phoneShootSetting)
            SPUtils.put(RsBase.getApplication(), SP_KEY_PHONE_SHOOT_SETTING, settingStr)
        }

        fun saveServiceResourceId(uploadProjectId: String, serviceResourceName: String) {
            // Adds the name only once; a name already recorded returns without writing.
            val uploadResourceList = getUploadedResource(uploadProjectId) ?: ResourceUploadedInfo()
            if (uploadResourceList.serviceResource.contains(serviceResourceName)) {
                return
            }
            uploadResourceList.serviceResource.add(serviceResourceName)
            saveUploadedResource(uploadProjectId, uploadResourceList)
        }

        fun saveServiceResourceIds(uploadProjectId: String, serviceResourceIds: List<String>) {
            // The existing record is read before the empty check, but an empty list returns
            // without writing.
            val uploadResourceList = getUploadedResource(uploadProjectId) ?: ResourceUploadedInfo()
            if (serviceResourceIds.isEmpty()) {
                return
            }
            if (uploadResourceList.serviceResource.isEmpty()) {
                // When nothing is recorded yet, the list is copied as given, including any
                // duplicates inside it. Otherwise each id is added only if it is absent.
                uploadResourceList.serviceResource.addAll(serviceResourceIds)
            } else {
                serviceResourceIds.forEach {
                    if (!uploadResourceList.serviceResource.contains(it)) {
                        uploadResourceList.serviceResource.add(it)
                    }
                }
            }
            saveUploadedResource(uploadProjectId, uploadResourceList)
        }

        /**
         * 保存本地文件名
         */
        fun saveLocalUploadedResourceId(uploadProjectId: String, localResourceName: String) {
            // Records a local file name once; later calls with the same name do nothing.
            val uploadResourceList = getUploadedResource(uploadProjectId) ?: ResourceUploadedInfo()
            if (uploadResourceList.uploadedResource.contains(localResourceName)) {
                return
            }
            uploadResourceList.uploadedResource.add(localResourceName)
            saveUploadedResource(uploadProjectId, uploadResourceList)
        }
    }

    /**
     * Called after every saveCurrentProject with the live model instance, not a copy.
     */
    var callBack: DataCallBack? = null


    /**
     * Uses the scanId of the last dynamic line. It returns false when there are no lines or when
     * an entry with the same key already exists.
     */
    @Deprecated("已废弃特写")
    fun addDeviceCloseupPoint(deviceCloseupModel: DeviceCloseupModel): Boolean {
        val id = projectModel.dynamicLineModels.lastOrNull()?.scanId ?: return false
        deviceCloseupModel.scanId = id
        val isRepeat = projectModel.deviceCloseupPoints.firstOrNull {
            it.key == deviceCloseupModel.key
        } != null
        if (!isRepeat) {
            projectModel.deviceCloseupPoints.add(deviceCloseupModel)
            saveCurrentProject("添加特写照片")
            return true
        }
        return false
    }

    /**
     * Removes matching entries from deviceCloseupPoints. In allHandleCloseupPoints, the first
     * match is kept, marked isDelete and moved to the end, while other entries with the same url
     * are dropped. The model is saved either way.
     */
    fun deleteDeviceCloseup(url: String) {
        projectModel.deviceCloseupPoints.removeIf { it.url == url }
        val deviceCloseupModel = projectModel.allHandleCloseupPoints.firstOrNull { it.url == url }
        if (deviceCloseupModel != null) {
            projectModel.allHandleCloseupPoints.removeIf { it.url == url }
            deviceCloseupModel.isDelete = true
            projectModel.allHandleCloseupPoints.add(deviceCloseupModel)
        }
        saveCurrentProject("删除特写照片$url")
    }

    /**
     * 手柄新增特写相关方法
     */

    fun getAllHandleCloseupKeys(): List<String> {
        // Includes entries marked isDelete, since deleteDeviceCloseup keeps them in the list.
        return projectModel.allHandleCloseupPoints.map { it.key }
    }

    fun indexOfDeviceCloseup(url: String): Int {
        return projectModel.deviceCloseupPoints.indexOfFirst {
            it.url == url
        }
    }

    /**
     * Silently does nothing when no dynamic line exists, because the scanId comes from the last
     * line.
     */
    fun addHandleCloseupPoint(deviceCloseupModel: DeviceCloseupModel) {
        val id = projectModel.dynamicLineModels.lastOrNull()?.scanId ?: return
        deviceCloseupModel.scanId = id
        projectModel.allHandleCloseupPoints.add(deviceCloseupModel)
        saveCurrentProject("添加手柄特写照片")
    }

    fun addPointControl(pointControlModel: PointControlModel) {
        // No check for an existing name. indexOfPointControl and renamePointControl act on the
        // first match only.
        projectModel.pointControls.add(pointControlModel)
        saveCurrentProject("添加控制点")
    }

    fun indexOfPointControl(name: String): Int {
        return projectModel.pointControls.indexOfFirst {
            it.name == name
        }
    }

    /**
     * Saves only when a control with originName exists; otherwise the call only logs.
     */
    fun renamePointControl(originName: String, name: String) {
        RsLog.logDefault("更改控制点名称 $originName to $name")
        projectModel.pointControls.find { it.name == originName }?.let {
            it.name = name
            saveCurrentProject("更改控制点名称")
        }
    }

    fun deletePointControlByName(name: String) {
        // Saves even when nothing matched the name.
        removeWhere(projectModel.pointControls) { it.name == name }
        saveCurrentProject("删除控制点" + name)
    }


    /**
     * Returns the live instance, so edits through it are not persisted until some later save.
     */
    fun getProjectModel2(): ProjectModel = projectModel

    fun setAllowTrafficUpload(allow: Boolean) {
        projectModel.allowTrafficUpload = allow
        saveCurrentProject("更新是否允许数据上传设置")
    }

    fun updateScanReferredId(scanId: String, referredScanId: String) {
        RsLog.logDefault("updateScanReferredId scan id = $scanId referredScanId = $referredScanId")
        // Saves only when the scan exists.
        projectModel.scanModels.firstOrNull { it.scanId == scanId }?.apply {
            this.referredScanId = referredScanId
            saveCurrentProject("更新参考点")
        }
    }

    /**
     * Moves one from the old floor's scanSize to the new floor's. Section counts and the scan's
     * sectionIndex are left unchanged. Moving to the same floor leaves the count as it was.
     */
    fun moveScanToFloor(scanId: String, floor: Int) {
        projectModel.scanModels.firstOrNull { it.scanId == scanId }?.apply {
            projectModel.floors.find { it.floor == floorIndex }?.run {
                scanSize--
            }
            this.floorIndex = floor
            projectModel.floors.find { it.floor == floorIndex }?.run {
                scanSize++
            }
            saveCurrentProject("改变点位楼层")
        }

    }

    fun deleteScan(scanId: String): RsException? {
        RsLog.logDefault("delete scan id = $scanId")
        // An empty id is reported with a stack trace and otherwise ignored. Like every path here,
        // it returns null.
        if (scanId.isEmpty()) {
            CaptureGlobal.reportError(
                "点位id为空",
                "删除操作",
                "需要解决",
                Log.getStackTraceString(Throwable("")),
                null
            )
            return null
        }
        // Decrements the floor and section counts and removes the scan. When the trash option is
        // on, it writes the scan's JSON into its folder. It then saves, and only after that
        // deletes the scan folder. An unknown id changes nothing and is not saved.
        projectModel.scanModels.firstOrNull { it.scanId == scanId }?.let { scan ->
            projectModel.floors.find { it.floor == scan.floorIndex }?.run {
                scanSize--
            }
            projectModel.sections.find { it.floor == scan.floorIndex && it.section == scan.sectionIndex }?.run {
                scanSize--
            }
            projectModel.scanModels.remove(scan)
            try {
                if (CaptureGlobal.getTrashConfig().enalbe_trash == true) {
                    val projectFileDir = ProjectFileManager.getScanDir(projectModel.projectId, scanId)
                    if (projectFileDir != null) {
                        val scanJson = JsonUtil.toJson(scan)
                        val file = File(projectFileDir, "scan_info.json")
                        if (file.exists()) file.delete()
                        FileUtils2.writeTextToFile(scanJson, projectFileDir.absolutePath, "scan_info.json")
                    }
                }
            } catch (e: Exception) {
                RsLog.logDefault("尝试将点位信息放入回收站时遇到异常：${e.message}")
            }
            saveCurrentProject("删除点位")
            ProjectFileManager.getScanDir(projectModel.projectId, scanId)?.let {
                FileUtils2.deleteDirectory(it)
            }
        }
        return null
    }

    fun addScan(scanModel: ScanModel): RsException? {
        RsLog.logDefault("add scan=${scanModel.scanId}")
        val isExist = projectModel.scanModels.firstOrNull { it.scanId == scanModel.scanId } != null
        if (!isExist) {
            // Takes the device name recorded by saveScanDeviceName for this scan, so that call
            // must come first. Without it, the name is empty.
            scanModel.deviceName = deviceNameMap[scanModel.scanId] ?: ""
            projectModel.scanModels.add(scanModel)
            //设置楼层有一个
            projectModel.floors.find { it.floor == scanModel.floorIndex }?.run {
                scanSize++
            }
            projectModel.sections.find { it.floor == scanModel.floorIndex && it.section == scanModel.sectionIndex }?.run {
                scanSize++
            }
            saveCurrentProject("添加点位")
        } else {
            // A duplicate scanId is returned as error -10008 and the model is not saved.
            return RsException(
                -10008, "scanId = ${scanModel.scanId} already exist"
            )
        }
        return null
    }

    fun findScanById(id: String): ScanModel? {
        return projectModel.scanModels.firstOrNull { it.scanId == id }
    }

    /**
     * 更新scan位姿矩阵
     */
    fun updateScanMatrix(scanId: String, matrixArray: FloatArray) {
        RsLog.logDefault("updateScanMatrix scan id = ${scanId} matrix = ${matrixArray.joinToString(",")}")
        projectModel.scanModels.firstOrNull { it.scanId == scanId }?.let {
            it.updateMatrix(matrixArray)
            // false reaches saveProject as force, which only skips the read-back log. callBack is
            // still called.
            saveCurrentProject("更新点位位姿", false)
        }
    }

    /**
     * 更新scan位姿矩阵 并且不保存
     */
    fun updateScanMatrixWithoutSave(scanId: String, matrixArray: FloatArray) {
        RsLog.logDefault("updateScanMatrixWithoutSave scan id = ${scanId} matrix = ${matrixArray.joinToString(",")}")
        // The change exists only in memory until some later saveCurrentProject or saveProject call
        // persists the whole model.
        projectModel.scanModels.firstOrNull { it.scanId == scanId }?.updateMatrix(matrixArray)
    }

    fun addFloor(floorModel: FloorModel) {
        RsLog.logDefault("add floor floor = ${floorModel.floor}")
        // An existing floor number is ignored silently. A new floor gets section 1, selected, and
        // its sectionSize is raised on the passed object before it is stored.
        val isExist = projectModel.floors.firstOrNull { it.floor == floorModel.floor } != null
        if (!isExist) {
            projectModel.sections.add(SectionModel(floorModel.floor, 1).also {
                it.selected = true
            })
            floorModel.apply {
                sectionSize++
            }
            projectModel.floors.add(floorModel)
            saveCurrentProject("添加楼层")
        }
    }

    fun addFloors(floors: List<FloorModel>) {
        // Unlike addFloor, this performs no duplicate check, so a floor number already present is
        // added again with another section 1. All floors are saved in one write.
        floors.forEach { floorModel ->
            projectModel.sections.add(SectionModel(floorModel.floor, 1).also {
                it.selected = true
            })
            floorModel.apply {
                sectionSize++
            }
        }
        projectModel.floors.addAll(floors)
        saveCurrentProject("添加楼层(list)")
    }

    fun getSections(): List<SectionModel> {
        // Returns a copy, so callers cannot change the section list through it.
        return projectModel.sections.toList()
    }

    fun getFloors(): List<FloorModel> {
        // Returns the live list, so changes through it reach the model but are not saved.
        return projectModel.floors
    }

    /**
     * 该楼层第一个点位的高度
     */
    fun getFloorHeight(floorIndex: Int): Float? {
        // Derived from the first scan on the floor at matrix index 13, not from the stored
        // FloorModel.floorHeight. It returns null for a floor without scans.
        return projectModel.scanModels.firstOrNull { it.floorIndex == floorIndex }?.matrixArray?.get(13)
    }

    fun savePointCloudHeight(maxH: Float, minH: Float) {
        projectModel.maxPointCloudH = maxH
        projectModel.minPointCloudH = minH
        saveCurrentProject("保存点云高度 $maxH $minH")
    }

    fun getScansOnFloor(floorIndex: Int): List<ScanModel> {
        return projectModel.scanModels.filter { it.floorIndex == floorIndex }
    }

    fun getDeviceInfo(): ShootDeviceInfo? {
        return projectModel.deviceInfo
    }

    fun bindDevice(deviceInfo: ShootDeviceInfo?) {
        // Passing null clears the bound device and is saved like any other value.
        projectModel.deviceInfo = deviceInfo
        saveCurrentProject("绑定设备")
    }

    fun setPoincareDeviceName(deviceName: String) {
        RsLog.logDefault("setPoincareDeviceName $deviceName")
        // An empty name is ignored and does not overwrite the stored one.
        if (deviceName.isNotEmpty()) {
            projectModel.poincareDeviceName = deviceName
            saveCurrentProject("保存庞加莱设备名 $deviceName")
        }
    }

    fun updateLastConnectDevice(deviceInfo: ShootDeviceInfo) {
        projectModel.lastConnectDeviceInfo = deviceInfo
        saveCurrentProject("更新最后连接的设备信息")
    }

    fun findCloseupByName(resourceName: String): CloseupModel? {
        // Returns the last entry with the given name when names repeat.
        return projectModel.closeupList.findLast {
            it.name == resourceName
        }
    }

    fun removeLocalCloseupById(resourceId: String) {
        // Matches on name, so the argument must be the closeup's name.
        projectModel.closeupList.removeIf {
            it.name == resourceId
        }
        saveCurrentProject("移除本地特写数据")
    }

    fun removeLocalCloseups(closeupList: List<CloseupModel>?) {
        if (closeupList.isNullOrEmpty()) {
            return
        }
        // Removes every local closeup whose name appears in the given list; an empty or null list
        // returns without saving.
        projectModel.closeupList.removeIf { closeupNeedToRemove ->
            closeupList.any {
                it.name == closeupNeedToRemove.name
            }
        }
        saveCurrentProject("移除本地特写数据")
    }

    fun removeLocalCloseup(closeupModel: CloseupModel) {
        projectModel.closeupList.removeIf {
            it.name == closeupModel.name
        }
        saveCurrentProject("移除本地特写数据")
    }

    fun addLocalCloseup(closeupModel: CloseupModel) {
        projectModel.closeupList.add(closeupModel)
        saveCurrentProject("添加本地特写")
    }

    fun bindCloseupToScan(scanModel: ScanModel, closeupModel: CloseupModel) {
        RsLog.logDefault("closeup bind Points begin: ${projectModel.bindCloseupPoints.toJson()}")
        // A scan without an entry gets a new PointMedias positioned at matrix elements 12 to 14 of
        // the scan. The closeup is also added to closeupList through addLocalCloseup, which saves
        // once before the save at the end. For a scan that already has an entry, the closeup is
        // only added to that entry's set.
        projectModel.bindCloseupPoints.find { it.scanId == scanModel.scanId }.run {
            if (this == null) {
                projectModel.bindCloseupPoints.add(
                    PointMedias(
                        scanModel.scanId,
                        scanModel.matrixArray.run {
                            Float3(this[12], this[13], this[14])
                        },
                        linkedSetOf(closeupModel),
                    ).apply {
                        closeupPoints.add(closeupModel)
                    })
                addLocalCloseup(closeupModel)
            } else {
                closeupPoints.add(closeupModel)
            }
        }
        RsLog.logDefault("closeup bind Points after: ${projectModel.bindCloseupPoints.toJson()}")
        saveCurrentProject("绑定点位")

    }

    @Throws(RsException::class)
    fun addDynamicLine(lineModel: DynamicLineModel) {
        RsLog.logDefault("add LineModel=${lineModel.scanId}")
        // An empty scanId throws 90002, and a duplicate throws -10008. Neither case is saved.
        if (lineModel.scanId.isEmpty()) {
            throw RsException(90002, "id is empty")
        }
        val isExist = projectModel.dynamicLineModels.firstOrNull { it.scanId == lineModel.scanId } != null
        if (!isExist) {
            projectModel.dynamicLineModels.add(lineModel)
            saveCurrentProject("添加路径")
        } else {
            throw RsException(
                -10008, "id = ${lineModel.scanId} already exist"
            )
        }
    }

    @Throws(RsException::class)
    fun addDynamicScan(scanModel: DynamicScanModel) {
        RsLog.logDefault("add dynamicScan=${scanModel.scanId}")
        // Same rules as addDynamicLine. In addition, the matching floor's scanSize is raised by
        // one.
        if (scanModel.scanId.isEmpty()) {
            throw RsException(90002, "scanId is empty")
        }
        val isExist = projectModel.dynamicScanModels.firstOrNull { it.scanId == scanModel.scanId } != null
        if (!isExist) {
            projectModel.dynamicScanModels.add(scanModel)
            //设置楼层有一个
            projectModel.floors.find { it.floor == scanModel.floorIndex }?.run {
                scanSize++
            }
            saveCurrentProject("添加动态点位")
        } else {
            throw RsException(
                -10008, "scanId = ${scanModel.scanId} already exist"
            )
        }
    }

    fun unbindCloseupByName(scanId: String, name: String) {
        // Saves only when the scan has a binding entry.
        projectModel.bindCloseupPoints.find { it.scanId == scanId }?.run {
            this.closeupPoints.removeIf { it.name == name }
            saveCurrentProject("通过名称解除绑定")
        }
    }

    fun unbindCloseupsByScan(scanId: String) {
        // Drops the scan's whole binding entry and saves even if there was none.
        projectModel.bindCloseupPoints.removeIf { it.scanId == scanId }
        saveCurrentProject("解除${scanId}绑定")
    }

    fun deleteFloor(floorModel: FloorModel) {
        RsLog.logDefault("delete floor floor = ${floorModel.floor}")
        // Removes the floor with its sections and features; scans and snapshots for that floor are
        // left in the model. An unknown floor is not saved.
        projectModel.floors.firstOrNull { it.floor == floorModel.floor }?.let {
            projectModel.floors.remove(it)
            projectModel.sections.removeAll {
                it.floor == floorModel.floor
            }
            projectModel.featureModels.removeAll {
                it.floorIndex == floorModel.floor
            }
            saveCurrentProject("删除楼层")
        }
    }

    fun deleteFloors(floors: List<Int>) {
        // Floor numbers not present are skipped. All removals share one save at the end.
        floors.forEach { floorIndex ->
            val floor = projectModel.floors.firstOrNull {
                it.floor == floorIndex
            } ?: return@forEach
            projectModel.floors.remove(floor)
            projectModel.sections.removeAll {
                it.floor == floor.floor
            }
            projectModel.featureModels.removeAll {
                it.floorIndex == floor.floor
            }
        }
        saveCurrentProject("删除楼层(list)")
    }

    fun renameProject(name: String) {
        projectModel.projectName = name
        saveCurrentProject("修改项目名称")
    }

    fun updateProjectStatus(status: Int) {
        projectModel.status = status
        saveCurrentProject("更新项目状态")
    }

    /**
     * Writes through saveProject directly, so callBack is not notified of this change.
     */
    fun updateDbVersion(projectId: String, version: String) {
        projectModel.dbVersion = version
        saveProject("更新dbversion", projectModel)
    }

    fun updateDbVersionIndex(projectId: String, index: Long) {
        projectModel.dbVersionIndex = index
        saveProject("更新dbversion index", projectModel)
    }

    /**
     * Also runs from the init block, where it writes the model under its newly created local id.
     * It saves through saveProject, so no callback fires.
     */
    fun saveServerToLocalId(serverProjectId: String, localProjectId: String) {
        if (serverProjectId.isEmpty()) {
            return
        }
        SPUtils.put(serverProjectId, localProjectId)
        projectModel.serverProjectId = serverProjectId
        saveProject("映射服务端id", projectModel)
    }

    fun selectFloor(floor: Int) {
        // Selects exactly the matching floor. An unknown number leaves none selected, and the next
        // construction then selects the last ordinary floor.
        projectModel.floors.forEach {
            it.selected = it.floor == floor
        }
        saveCurrentProject("改变楼层")
    }

    fun addFeature(featureModel: FeatureModel): RsException? {
        RsLog.logDefault("add feature id = ${featureModel.featureId}")
        val isExist = projectModel.featureModels.firstOrNull { it.featureId == featureModel.featureId } != null
        // A duplicate featureId still triggers a save, then returns error -10008 while leaving the
        // list unchanged.
        if (!isExist) {
            projectModel.featureModels.add(featureModel)
            saveCurrentProject("添加特征")
        } else {
            saveCurrentProject("添加特征1")
            return RsException(
                -10008, "scanId = ${featureModel.featureId} already exist"
            )
        }
        return null
    }

    fun updateFeature(featureModel: FeatureModel) {
        RsLog.logDefault(
            "update feature id = ${featureModel.featureId} matrix = ${featureModel.matrix1},${featureModel.matrix2},${featureModel.matrix3},${featureModel.matrix4}" +
                    " localIsInvertedUpDown = ${featureModel.localIsInvertedUpDown}"
        )
        // indexOf matches by equality first. Failing that, the entry with the same featureId is
        // replaced at the same position, so order is kept.
        var index = projectModel.featureModels.indexOf(featureModel)
        if (index < 0) {
            // 按 featureId 查找并替换
            index = projectModel.featureModels.indexOfFirst { it.featureId == featureModel.featureId }
            if (index >= 0) {
                projectModel.featureModels.removeAt(index)
                projectModel.featureModels.add(index, featureModel)
            }
        }
        // An unknown feature changes nothing and is not saved. A known one also updates the id
        // list that the init block reads to restore localIsInvertedUpDown.
        if (index >= 0) {
            if (featureModel.localIsInvertedUpDown) {
                projectModel.localInvertedUpDownFeatureIds.add(featureModel.featureId)
            } else {
                projectModel.localInvertedUpDownFeatureIds.remove(featureModel.featureId)
            }
            saveCurrentProject("更新特征")
        }
    }

    fun deleteFeature(featureId: String): RsException? {
        RsLog.logDefault("delete feature id = $featureId")
        // Saves and returns null even when no feature had the given id.
        projectModel.featureModels.firstOrNull { it.featureId == featureId }?.let {
            projectModel.featureModels.remove(it)
        }
        saveCurrentProject("删除特征")
        return null
    }

    fun getFeatureFlutter(featureId: String): FeatureModelFlutter? {
        return projectModel.featureModels.firstOrNull { it.featureId == featureId }?.let { model ->
            with(model) {
                FeatureModelFlutter(
                    featureId,
                    type = when (this.featureType) {
                        // Internal types 1 and 2 map to 2, type 3 to 1, and anything else to 0.
                        // addFeatureModel maps them back.
                        1, 2 -> {
                            2
                        }
                        3 -> {
                            1
                        }
                        else -> {
                            0
                        }
                    },
                    floorIndex,
                    listOf(
                        matrixArray1?.map { it.toDouble() }.orEmpty(),
                        matrixArray2?.map { it.toDouble() }.orEmpty(),
                        matrixArray3?.map { it.toDouble() }.orEmpty(),
                        matrixArray4?.map { it.toDouble() }.orEmpty(),
                    ),
                )
            }
        }
    }

    fun getFeatureFlutterListByFloor(floor: Int): List<FeatureModelFlutter> {
        // floorIndex is set from the argument, which equals each model's own floorIndex after the
        // filter.
        return projectModel.featureModels.filter {
            it.floorIndex == floor
        }.map { model ->
            with(model) {
                FeatureModelFlutter(
                    featureId,
                    type = when (this.featureType) {
                        1, 2 -> {
                            2
                        }
                        3 -> {
                            1
                        }
                        else -> {
                            0
                        }
                    },
                    floorIndex = floor,
                    listOf(
                        matrixArray1?.map { it.toDouble() }.orEmpty(),
                        matrixArray2?.map { it.toDouble() }.orEmpty(),
                        matrixArray3?.map { it.toDouble() }.orEmpty(),
                        matrixArray4?.map { it.toDouble() }.orEmpty(),
                    ),
                )
            }
        }
    }

    fun addFeatureModel(featureModel: FeatureModelFlutter) {
        val model = FeatureModel()
        model.featureId = featureModel.id
        // The reverse of getFeatureFlutter. Type 1 becomes 3, and anything not 1 or 2 becomes 4.
        // Type 2 becomes 2 with four matrices and 1 otherwise; for example, type 2 with three
        // matrices is stored as 1.
        model.featureType = when (featureModel.type) {
            1 -> 3
            2 -> {
                if (featureModel.matrixs.size == 4) {
                    2
                } else {
                    1
                }
            }
            else -> {
                4
            }
        }
        model.floorIndex = featureModel.floorIndex
        // Only the first four matrices are used; any extra lists are ignored.
        featureModel.matrixs.forEachIndexed { index, list ->
            when (index) {
                0 -> model.updateMatrix1(list.map { it.toFloat() }.toFloatArray())
                1 -> model.updateMatrix2(list.map { it.toFloat() }.toFloatArray())
                2 -> model.updateMatrix3(list.map { it.toFloat() }.toFloatArray())
                3 -> model.updateMatrix4(list.map { it.toFloat() }.toFloatArray())
            }
        }
        // Appended without a featureId duplicate check, unlike addFeature.
        projectModel.featureModels.add(model)
        saveCurrentProject("添加特征模型")
    }

    fun updateFeatureMatrix(featureModel: FeatureModelFlutter) {
        // Applies the same type mapping as addFeatureModel to an existing feature. A featureId not
        // in the list is ignored and not saved.
        projectModel.featureModels.firstOrNull { it.featureId == featureModel.id }?.apply {
            featureType = when (featureModel.type) {
                1 -> 3
                2 -> {
                    if (featureModel.matrixs.size == 4) {
                        2
                    } else {
                        1
                    }
                }
                else -> {
                    4
                }
            }
            floorIndex = featureModel.floorIndex
            featureModel.matrixs.forEachIndexed { index, list ->
                when (index) {
                    0 -> updateMatrix1(list.map { it.toFloat() }.toFloatArray())
                    1 -> updateMatrix2(list.map { it.toFloat() }.toFloatArray())
                    2 -> updateMatrix3(list.map { it.toFloat() }.toFloatArray())
                    3 -> updateMatrix4(list.map { it.toFloat() }.toFloatArray())
                }
            }
            saveCurrentProject("更新特征模型")
        }


    }

    fun deleteFeatureModel(featureId: String) {
        // Removes every feature with that id and saves even when none matched.
        projectModel.featureModels.removeIf { it.featureId == featureId }
        saveCurrentProject("删除特征模型")
    }

    fun getReferredScanId(scanId: String): String {
        // An unknown scan or a null reference both give an empty string.
        return projectModel.scanModels.firstOrNull { it.scanId == scanId }?.referredScanId.orEmpty()
    }

    /**
     * Device names exist only in this instance's memory and are never persisted. A scan added
     * after a new instance is created gets an empty name unless saveScanDeviceName runs again.
     */
    private val deviceNameMap = mutableMapOf<String, String>()

    fun saveScanDeviceName(scanId: String, deviceName: String) {
        RsLog.logDefault("保存点位拍摄设备信息 $scanId $deviceName")
        deviceNameMap[scanId] = deviceName
    }

    fun saveEnterTime() {
        // Paired with saveExitTime; the init block compares the two times to detect an abnormal
        // exit.
        projectModel.enterTime = System.currentTimeMillis()
        saveCurrentProject("保存进入时间")
    }

    fun saveExitTime() {
        projectModel.exitTime = System.currentTimeMillis()
        // true adds the read-back log, confirming the exit time reached storage.
        saveCurrentProject("保存退出时间", true)
    }

    fun saveEntityCode(id: String) {
        projectModel.entityCode = id
        saveCurrentProject("保存项目绑定id")
    }

    fun saveRenderSnapshot(renderSnapshot: RenderSnapshot) {
        projectModel.renderSnapshot = renderSnapshot
        saveCurrentProject("saveRenderSnapshot")
    }

    /**
     * Public entry point for callers that edited the live model directly and need it persisted and
     * announced.
     */
    fun saveProjectData(op: String) = saveCurrentProject(op)

    private fun saveCurrentProject(op: String, shouldNotify: Boolean = true) {
        // The second argument is passed on as saveProject's force flag, which only controls the
        // read-back log. callBack runs after every call, even when saveProject returned false.
        saveProject(op, projectModel, shouldNotify)
        callBack?.onProjectChanged(projectModel)
    }

    interface DataCallBack {

        /**
         * Receives the live projectModel instance, not a copy, so changes made by a listener
         * affect this manager's state.
         */
        fun onProjectChanged(projectModel: ProjectModel)
    }
}
