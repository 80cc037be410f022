/*
 * Builds and sends the server-side submission for a finished project upload, and reports when an
 * upload has completed. submitUploadPlan loads the local ProjectModel for the upload id, derives
 * the device, sensor and floor details, and nests them with the uploaded file list into one JSON
 * body for the submitPlan call. reportUploadComplete sends a success status for project-type
 * uploads and then records a tracking event. Both share a single lazily built ApiService. Both
 * also report failure by returning an UploadException rather than throwing, and return null on
 * success.
 */
package com.lansaren.dimensionplus.upload

import com.lansaren.android.createLazy
import com.lansaren.android.UploadException
import com.lansaren.android.device.CmosResult
import com.lansaren.android.filetransfer.base.FileEntity
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.FloorModel
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.utils.UploadHelper
import com.lansaren.dimensionplus.model.FloorData
import com.lansaren.dimensionplus.model.FloorMapModel
import com.lansaren.dimensionplus.net.ApiService
import com.lansaren.dimensionplus.net.NetWorkAddressConfig
import com.lansaren.dimensionplus.net.RetrofitManager
import com.lansaren.dimensionplus.net.RsNetWorkUtil
import com.lansaren.dimensionplus.utils.DigHelper
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

 object CommonUploadPlan {

    /**
     * Built on first use, so the base URL is read only then. Every later call reuses the same
     * Retrofit service.
     */
    private val apiServiceLazy: Lazy<ApiService> = createLazy {
        RetrofitManager.createRetrofit(NetWorkAddressConfig.getBaseUrl(), 0, 20)
            .create(ApiService::class.java)
    }

    fun getApiService(): ApiService {
        return apiServiceLazy.value
    }

    /**
     * Returns null when the server accepts the plan. Returns an UploadException when the local
     * project is missing, when a GALOIS project has no usable device id, or when the request
     * throws.
     */
    fun submitUploadPlan(uploadProjectId: String, dbVersion: String, uploadedFiles: List<FileEntity>): UploadException? {
        // The upload id is not the project id itself. It is parsed here, and the mapped id is then
        // used to look up the locally stored model.
        val projectId = UploadHelper.parseProjectId(uploadProjectId)
        var projectModel: ProjectModel? =
            ProjectDataManager.getProjectModel(ProjectDataManager.getMappedProjectId(projectId))
        if (projectModel == null) {
            return UploadException("上传计划", "projectId=" + projectId +"\t"+"local projectId=" + ProjectDataManager.getMappedProjectId(projectId)+"\t"+SPUtils.get(ProjectDataManager.getMappedProjectId(projectId), "", "project_file_data") + "local projectModel is null")
        }
        // A missing or blank device id falls back to the literal "cyclops". The GALOIS check below
        // relies on that literal to detect the case where no id was found.
        var machineId: String = projectModel.deviceInfo?.deviceId ?: "cyclops"

        if (machineId.isBlank()) {
            machineId = "cyclops"
        }
        RsLog.write("machineId = $machineId")

        if (projectModel.deviceType == DeviceType.GALOIS && "cyclops" == machineId) {
            return UploadException("上传计划", "伽罗华项目没有deviceId,需要进入项目连接一下伽罗华")
        }
        // This is never null: a missing device info or version becomes an empty string.
        val hardwareVersion: String? = projectModel.deviceInfo?.hardWareVersion ?: ""
        // 点位数目
        val observerNum = projectModel.scanModels.size
        // This is sent to the server as the integer 1 or 0, not as a boolean.
        val isManualAlign = if (ProjectDataManager.isManualAligned(projectId)) 1 else 0
        val entityCode = projectModel.entityCode
        val cmosInfo = projectModel.cmosInfo

        // Only TEN_MILLION selects 3712x2778. Every other cmosInfo value, including an
        // unrecognised one, gets 5280x3956.
        val sensorWidth: Int = when (cmosInfo) {
            CmosResult.TEN_MILLION -> {
                3712
            } else -> {
                5280
            }
        }
        val sensorHeight: Int = when(cmosInfo) {
            CmosResult.TEN_MILLION -> {
                2778
            } else -> {
                3956
            }
        }
        /* 获取所有楼层对应的字段*/
        val floorList = ArrayList<Int>()
        // 静态点楼层的值
        val scanIds = projectModel.scanModels
        // Only the distinct floor indexes of the static scans are appended here. For POINCARE
        // projects the dynamic-scan floors not already listed are appended as well, so a floor
        // used by both lists appears once.
        floorList.addAll(scanIds.groupBy { it.floorIndex }.mapValues { it.value.toMutableList() }.keys)
        // 动态点楼层的值
        if (projectModel.deviceType == DeviceType.POINCARE) {
            val mDynamicInScreenId = projectModel.dynamicScanModels
            floorList.addAll(mDynamicInScreenId.groupBy { it.floorIndex }.mapValues { it.value.toMutableList() }.keys.filter { it !in floorList })
        }
        // 排除楼层 1000
        floorList.removeAll { it == 1000 }
        // After sorting ascending, the order is fixed: it decides both the new_floor order and the
        // index keys of floor_map.
        if (floorList.size > 1) {
            floorList.sortBy {
                it
            }
        }
        val floorDataList = ArrayList<FloorData>()
        RsLog.log("楼层解析 " + projectModel.serverProjectId)
        // Every floor yields exactly one FloorData. When projectModel.floors has no matching
        // entry, a fresh FloorModel with only the floor index set supplies the name.
        for (floor in floorList) {
            var floorModel: FloorModel? = null
            for (temp in projectModel.floors) {
                if (temp.floor == floor) {
                    floorModel = temp
                    break
                }
            }
            if (floorModel == null) {
                RsLog.log("楼层" +floor+" 没有找到对应的floorModel")
                floorModel = FloorModel()
                floorModel.floor = floor
                floorDataList.add(FloorData(floor, floorModel.floorName))
            } else {
                RsLog.log("楼层" +floor+" 找到对应model，floorName = " + floorModel.floorName)
                floorDataList.add(FloorData(floor, floorModel.floorName))
            }
        }
        val floorMapModel = FloorMapModel()
        val floorSet = HashSet<Int>()
        for (model in projectModel.scanModels) {
            val floor = model.floorIndex
            if (floor != 1000) {
                floorSet.add(floor)
            }
        }
        val floors = ArrayList(floorSet)
        floors.reverse()
        // Keys are list positions as strings. For example, scan floors {2, 1, 1000} become [1, 2],
        // which gives floor_map {"0": 1, "1": 2}.
        for (i in 0 until floorList.size) {
            floorMapModel.add(i.toString(), floorList[i])
        }

        RsLog.record("uploadSubmit dbVersion = $dbVersion\nmachineId = $machineId\nhardwareVersion = $hardwareVersion\nprojectId = $projectId\nisManualAlign = $isManualAlign\nentityCode = $entityCode" +
                "sensorWidth = $sensorWidth" +
                "sensorHeight = $sensorHeight" +
                "floorDataList = " + floorDataList.joinToString()
        )

        // The forced-splicing flag goes in its own nested object under ext_info.
        val ext_info = JSONObject().apply {
            put("is_forced_splicing", projectModel.isEnforceAlign)
        }
        // Static scan ids are sent as derived_ids, and dynamic scan ids as scan_ids.
        val scanNodes = projectModel.scanModels.map { it.scanId }.toTypedArray()
        val dynamicScanNodes = projectModel.dynamicScanModels.map { it.scanId }.toTypedArray()

        // Without a last-connected device this is false, so the P4 child version is added below.
        var isM1M2P2Device = projectModel.lastConnectDeviceInfo?.let { !it.isP4 } ?: false
        val jsonObject1 = JSONObject()
        jsonObject1.put("project_id", projectId)
        jsonObject1.put("is_need_push", false)
        jsonObject1.put("device_id", "")
        val jsonObject2 = JSONObject()
        jsonObject2.put("db_version", dbVersion)
        jsonObject2.put("machine_id", machineId)
        jsonObject2.put("app_version", "3.61.0")
        jsonObject2.put("description", "")
        jsonObject2.put("hardware_version", hardwareVersion)
        jsonObject2.put("run_benchmark", "0")
        jsonObject2.put("movie_enable", 0)
        jsonObject2.put("is_nomodel_shoot", 1)
        jsonObject2.put("is_manual_align", isManualAlign)
        jsonObject2.put("observer_num", observerNum)
        jsonObject2.put("floor_num", floorDataList.size)
        jsonObject2.put("entity_code", entityCode)
        jsonObject2.put("sensor_width", sensorWidth)
        jsonObject2.put("sensor_height", sensorHeight)
        // Gson-style serialization of the list is parsed back into a JSONArray. This lets it nest
        // as real JSON, not as a quoted string.
        jsonObject2.put("new_floor", JSONArray(JsonUtil.toJson(floorDataList)))
        jsonObject2.put("floor_map", floorMapModel)
        jsonObject2.put("ext_info", ext_info)
        jsonObject2.put("derived_ids", JSONArray(scanNodes))
        jsonObject2.put("scan_ids", JSONArray(dynamicScanNodes))
        jsonObject2.put("poincare_direct_submit", true)
        // 最后连接的设备不是 M1/M2/P2 时标记为 P4
        if (!isM1M2P2Device) {
            jsonObject2.put("device_child_version", "P4")
        }
        // The cooperation-mode flag is placed at the top level, next to submit_params, and not
        // inside it.
        jsonObject1.put("is_manual_submit", projectModel.isCooperationMode)
        jsonObject1.put("submit_params", jsonObject2)
        val jsonArray = JSONArray()
        // Each uploaded file contributes its path and scan id. An empty list sends an empty
        // file_list.
        for (fileEntity in uploadedFiles) {
            val jsonObject = JSONObject()
            jsonObject.put("path", fileEntity.path)
            jsonObject.put("point_id", fileEntity.scanId)
            jsonArray.put(jsonObject)
        }
        jsonObject1.put("file_list", jsonArray)
        // The call is synchronous, so this method blocks the calling thread until the server
        // responds or the call fails. The response body is not read; only a thrown exception
        // counts as failure.
        try {
            (RsNetWorkUtil.syncWithThrowable(getApiService().submitPlan(RequestBody.create(MediaType.parse("application/json"), jsonObject1.toString())), "rsUpload 项目提交计划"))
        } catch (e: Exception) {
            return UploadException("上传计划", "submitPlan 接口： ${e.message}")
        }
        return null
    }

    /**
     * Other upload types skip the report entirely and return null.
     */
    fun reportUploadComplete(uploadProjectId: String,  dbVersion: String): UploadException? {
        try {
            val uploadType = UploadHelper.parseUploadType(uploadProjectId)
            // Parsing and lookups sit inside the outer try. Any exception there becomes a "submit
            // failed" UploadException instead of propagating.
            if (uploadType == UploadHelper.UploadType.PROJECT ||
                uploadType == UploadHelper.UploadType.POINCARE_NATIVE_INFO) {
                val projectId = UploadHelper.parseProjectId(uploadProjectId)
                var projectModel: ProjectModel? =
                    ProjectDataManager.getProjectModel(ProjectDataManager.getMappedProjectId(projectId))

                if (projectModel == null) {
                    return UploadException("上传完成", "projectId=" + projectId +"\t"+"local projectId=" + ProjectDataManager.getMappedProjectId(projectId)+"\t"+SPUtils.get(ProjectDataManager.getMappedProjectId(projectId), "", "project_file_data") + "local projectModel is null")
                }

                RsLog.log("rsUpload", "上传成功上报 从上传 uploadProjectId 中获取真正的ProjectId :" + projectId + "  ")
                RsLog.log("rsUpload", "上传成功上报 从上传 projectId 中获取真正的projectModel projectId:" + projectModel?.projectId + " serverProjectId:" + projectModel?.serverProjectId + "  ")

                // The inner catch gives report failures their own message and returns before
                // tracking. This way completion is tracked only after the server accepted the
                // status.
                try {
                    RsNetWorkUtil.syncWithThrowable(getApiService().uploadStatusReport(projectId, dbVersion, "success"), "rsUpload 上传成功上报")
                } catch (e: Exception) {
                    return UploadException("上传完成", "uploadStatusReport failed " + e.message)
                }
                // The projectModel null check above guarantees the offline id is available here.
                DigHelper.getInstance().trackUploadComplete(projectId, projectModel.offLineId)
            }
        } catch (e: Exception) {
            return UploadException("上传完成", "submit failed " + e.message)
        }
        return null
    }
}
