/*
 * Implements the project-download Dependency hooks for this app. It fetches project and point
 * metadata from the server through DataRepository and ApiService, and turns failures into
 * RsException. It also runs the on-device algorithm steps for each downloaded point. The
 * server-facing methods (downloadProject, getProjectDownloadInfo, getFloorMap,
 * getProjectDownloadPoint) check or map responses. The per-point hooks (downloadPoint,
 * pausePointDownload, deletePoint) send GALOIS scans to the Galois model and other device types to
 * the base model. Both models share one lazily created ModuleScope.
 */
package com.lansaren.dimensionplus

import com.lansaren.android.base.RsBase
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.lazyInstance
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.ModuleService
import com.lansaren.android.project.download.Dependency
import com.lansaren.android.project.download.model.FloorMap
import com.lansaren.android.project.download.model.NewFloor
import com.lansaren.android.project.download.model.PointDownloadParam
import com.lansaren.android.project.download.model.ProjectDownloadInfoModel
import com.lansaren.android.project.download.model.ProjectDownloadParam
import com.lansaren.android.project.download.model.ProjectDownloadPointModel
import com.lansaren.dimensionplus.model.PointDownloadModel
import com.lansaren.dimensionplus.model.ProjectDownloadVerifyModel
import com.lansaren.dimensionplus.net.ApiService
import com.lansaren.dimensionplus.net.DataRepository
import com.lansaren.dimensionplus.net.NetWorkAddressConfig
import com.lansaren.dimensionplus.net.RetrofitManager
import com.ellario.android.viewmodel.BaseAlgorithmModel
import com.ellario.android.viewmodel.GaloisAlgorithmModel

object ProjectDownloadDependency : Dependency() {

    fun getBaseAlgorithmModel() = baseAlgorithmModel.value
    fun getGaloisAlgorithmModel() = galoisAlgorithmModel.value
    fun getModuleScope() = moduleScope.value
    fun getApiService() = apiService.value

    /**
     * Created on first access and registered with ModuleService before it is returned. Kotlin's
     * default lazy is synchronized, so the Galois and base models always receive this same single
     * scope, and whichever model is touched first triggers its creation.
     */
    private val moduleScope = lazy {
        ModuleScope(RsBase.application).also {
            ModuleService.obtainServer(it)
        }
    }
    private val galoisAlgorithmModel = lazy {
        GaloisAlgorithmModel(moduleScope = getModuleScope())
    }
    private val baseAlgorithmModel = lazy {
        BaseAlgorithmModel(moduleScope = getModuleScope())
    }
    /**
     * The Retrofit service is built against NetWorkAddressConfig.activeGatewayHost as read at the
     * moment lazyInstance creates it.
     */
    private val apiService = lazyInstance {
        RetrofitManager.createDefaultRetrofit(NetWorkAddressConfig.activeGatewayHost)
            .create(ApiService::class.java)
    }

    /**
     * A server error becomes an RsException carrying the server's error code and message. Only the
     * first download_list entry supplies url and md5, and any further entries are ignored. An
     * empty list throws 80002.
     */
    override fun getProjectDownloadInfo(projectDownloadParam: ProjectDownloadParam): ProjectDownloadInfoModel {
        val resourceInfo = DataRepository.request(
            getApiService().projectDownloadInfo(projectDownloadParam.serverProjectId), "获取项目下载info")
        if (resourceInfo.error != null) {
            throw RsException(resourceInfo.error!!.code, resourceInfo.message)
        }
        // If the response has no error but also no data, the !! throws a NullPointerException
        // rather than an RsException.
        return resourceInfo.data!!.let {
            val download = it.download_list.getOrNull(0)
                ?: throw RsException(80002, "info downloadList empty")
            ProjectDownloadInfoModel(
                url = download.presigned_url,
                md5 = download.md5,
                dbVersion = it.db_version,
                machineId = it.machine_id,
                hardwareVersion = it.hardware_version,
                sensorHeight = it.sensor_height,
                sensorWidth = it.sensor_width,
            )
        }
    }

    override fun getProjectDownloadPoint(pointDownloadParam: PointDownloadParam): ProjectDownloadPointModel {
        // The second argument is a path built as "<serverProjectId>/derived/<scanId>". For
        // example, project 12 with scan "s3" gives "12/derived/s3".
        val resourceInfo = DataRepository.request(
            getApiService().projectDownloadPoint(pointDownloadParam.serverProjectId, "${pointDownloadParam.serverProjectId}/derived/${pointDownloadParam.scanId}"),
            "获取项目下载点位${pointDownloadParam.scanId}"
        )
        if (resourceInfo.error != null) {
            throw RsException(resourceInfo.error!!.code, resourceInfo.message)
        }
        return resourceInfo.data!!.let {
            // Empty lists are rejected here with 80002. The builders below still throw 400006 when
            // the list is non-empty but lacks a file they require.
            if (it.downloadList.isEmpty()) {
                throw RsException(80002, "point downloadList empty")
            }
            // PHONE and PAN share the pano-plus-mask builder. Any device type not listed throws
            // -10024.
            when (pointDownloadParam.deviceType) {
                DeviceType.GALOIS -> {
                    buildGaloisPointModel(it, pointDownloadParam)
                }

                DeviceType.PHONE, DeviceType.PAN -> {
                    buildPanPointModel(it, pointDownloadParam)
                }

                DeviceType.OSCCAMERA -> {
                    buildOscPointModel(it, pointDownloadParam)
                }

                else -> {
                    throw RsException(-10024, "下载类型不支持")
                }
            }
        }
    }

    override fun getFloorMap(projectDownloadParam: ProjectDownloadParam): FloorMap? {
        val resourceInfo = DataRepository.request(
            getApiService().getVRProjectDetail(projectDownloadParam.serverProjectId, projectDownloadParam.model.resourceCode),
            "获取项目详情下载info"
        )
        // Only missing data is checked here, not the error field. A missing customInfo list of new
        // floors then yields null instead of an exception.
        if (resourceInfo.data == null) {
            throw RsException(400029, "获取项目详情下载info 失败")
        }
        val newFloors = resourceInfo.data!!.customInfo.newFloors
        // Both a null and an empty newFloors list return null. Otherwise floors is passed through
        // as is, and each new floor keeps only its key and name.
        if (newFloors.isNullOrEmpty()) {
            return null
        }
        return FloorMap(resourceInfo.data!!.customInfo.floors, newFloors.map { NewFloor(it.key, it.name) })
    }

    override fun downloadProject(projectDownloadParam: ProjectDownloadParam) {
        val resourceInfo = DataRepository.request(
            getApiService().projectDownloadVerify(projectDownloadParam.serverProjectId),
            "downloadVerify"
        )
        if (resourceInfo.error != null) {
            throw RsException(resourceInfo.error!!.code, resourceInfo.message)
        }
        // Download is allowed only when data is present, is a ProjectDownloadVerifyModel and has
        // can_download exactly true. A null data, a false or null flag, or another data type all
        // throw 80001 with the server message, or an empty string if there is none.
        if (resourceInfo.data == null || (resourceInfo.data as? ProjectDownloadVerifyModel)?.can_download != true) {
            throw RsException(80001, resourceInfo.data?.message ?: "")
        }
    }

    override fun downloadPoint(pointDownloadParam: PointDownloadParam) {
        // GALOIS points skip this step. Every other type runs depth estimation synchronously on
        // the offline project id, so the caller blocks until it finishes.
        if (pointDownloadParam.deviceType == DeviceType.GALOIS) {
            return
        }
        val depthEstimationResult =
            getBaseAlgorithmModel().depthEstimationSync(
                deviceType = pointDownloadParam.deviceType,
                projectId = pointDownloadParam.offlineId,
                scanId = pointDownloadParam.scanId)
        // The result is logged before the exception check, so failed runs are logged too.
        RsLog.logDefault("depthEstimationSync $depthEstimationResult")
        if (depthEstimationResult.rsException != null) {
            throw depthEstimationResult.rsException!!
        }
    }

    override fun pausePointDownload(pointDownloadParam: PointDownloadParam) {
        val deviceType = CaptureGlobal.getDeviceName(pointDownloadParam.deviceType)
        // GALOIS scans generate the point cloud with the Galois model, passing empty colour and
        // voxel parameters. Other types use the base model's generate10MPlySync. In both paths an
        // exception held in the result is rethrown.
        if (pointDownloadParam.deviceType == DeviceType.GALOIS) {
            val deviceNameVersion = CaptureGlobal.getDeviceVersion(pointDownloadParam.deviceType) ?: "0.05"
            val generatePlySync = getGaloisAlgorithmModel().generatePlySync(
                deviceType = pointDownloadParam.deviceType,
                projectId = pointDownloadParam.offlineId,
                scanId = pointDownloadParam.scanId,
                colorProcParam = "",
                voxelSize = ""
            )
            RsLog.logDefault("生成点云结果 $generatePlySync")
            if (generatePlySync.exception != null) {
                throw generatePlySync.exception!!
            }
            return
        }
        val generatePlySync = getBaseAlgorithmModel().generate10MPlySync(
            projectId = pointDownloadParam.offlineId,
            scanId = pointDownloadParam.scanId,
            deviceType = pointDownloadParam.deviceType,
            colorProcParam = ""
        )
        RsLog.logDefault("生成点云结果 $generatePlySync")
        if (generatePlySync.exception != null) {
            throw generatePlySync.exception!!
        }
    }

    override fun deletePoint(pointDownloadParam: PointDownloadParam) {
        if (pointDownloadParam.deviceType == DeviceType.GALOIS) {
            // GALOIS scans are force-aligned one at a time. The floor number is sent as a string
            // together with the scan's matrix.
            val foreAlign = getGaloisAlgorithmModel().forceAlignSync(projectId = pointDownloadParam.offlineId,
                scanId = pointDownloadParam.scanId,
                floorLevel = pointDownloadParam.floor.toString(),
                matrix = pointDownloadParam.matrix)
            RsLog.logDefault("foreAlign结果 $foreAlign")
            if (foreAlign.exception != null) {
                throw foreAlign.exception!!
            }
            return
        }
        // The base model takes a map of scanId to matrix. Here it holds a single entry for this
        // scan, and the update is marked as coming from remote and saved.
        val pointResultHashMap = LinkedHashMap<String, FloatArray>().apply {
            put(pointDownloadParam.scanId, pointDownloadParam.matrix)
        }
        val updateMatrixResult = getBaseAlgorithmModel().forceUpdateMatrixSync(
            deviceType = pointDownloadParam.deviceType,
            projectId = pointDownloadParam.offlineId,
            floor = pointDownloadParam.floor.toString(),
            updateMatrix = pointResultHashMap,
            isFromRemote = true,
            save = true
        )
        RsLog.logDefault("foreAlign结果 $updateMatrixResult")
        if (updateMatrixResult.rsException != null) {
            throw updateMatrixResult.rsException!!
        }
    }

    /**
     * Every download entry is scanned, and later matches overwrite earlier ones. A remote_path
     * containing "pano." is checked before "mask.", so a path holding both counts only as pano.
     * For example, "a/pano.jpg" and "a/mask.png" fill both slots. Missing either file throws
     * 400006.
     */
    @Throws(RsException::class)
    fun buildPanPointModel(
        pointDownloadModel: PointDownloadModel,
        pointDownloadParam: PointDownloadParam
    ): ProjectDownloadPointModel.PanProjectDownloadPointModel {
        var pano: ProjectDownloadPointModel.PointFile? = null
        var pano_mask: ProjectDownloadPointModel.PointFile? = null
        pointDownloadModel.downloadList.forEach {
            if (it.remote_path.contains("pano.")) {
                pano = ProjectDownloadPointModel.PointFile(
                    url = it.presigned_url, md5 = it.md5, scanId = pointDownloadParam.scanId, fileSize = it.file_size)
            } else if (it.remote_path.contains("mask.")) {
                pano_mask = ProjectDownloadPointModel.PointFile(
                    url = it.presigned_url, md5 = it.md5, scanId = pointDownloadParam.scanId, fileSize = it.file_size)
            }
        }
        if (pano == null || pano_mask == null) {
            throw RsException(400006, "point file null $pano $pano_mask")
        }
        return ProjectDownloadPointModel.PanProjectDownloadPointModel(panoFile = pano!!, panoMaskFile = pano_mask!!)
    }


    /**
     * Matches "pano" without the dot used by the pan builder, and the last matching entry wins. A
     * missing pano throws 400006.
     */
    @Throws(RsException::class)
    fun buildOscPointModel(
        pointDownloadModel: PointDownloadModel,
        pointDownloadParam: PointDownloadParam
    ): ProjectDownloadPointModel.OscProjectDownloadPointModel {
        var pano: ProjectDownloadPointModel.PointFile? = null
        pointDownloadModel.downloadList.forEach {
            if (it.remote_path.contains("pano")) {
                pano = ProjectDownloadPointModel.PointFile(
                    url = it.presigned_url, md5 = it.md5, scanId = pointDownloadParam.scanId, fileSize = it.file_size)
            }
        }
        if (pano == null) {
            throw RsException(400006, "point file null $pano")
        }
        return ProjectDownloadPointModel.OscProjectDownloadPointModel(pano!!)
    }

    /**
     * "pano" is tested before "depth", so a path such as "x/pano_depth.bin" fills only the pano
     * slot. The depth slot then stays empty unless another entry matches it. Both files are
     * required, otherwise 400006 is thrown.
     */
    @Throws(RsException::class)
    fun buildGaloisPointModel(
        pointDownloadModel: PointDownloadModel,
        pointDownloadParam: PointDownloadParam
    ): ProjectDownloadPointModel.GaloisProjectDownloadPointModel {
        var pano: ProjectDownloadPointModel.PointFile? = null
        var pano_depth: ProjectDownloadPointModel.PointFile? = null
        pointDownloadModel.downloadList.forEach {
            if (it.remote_path.contains("pano")) {
                pano = ProjectDownloadPointModel.PointFile(
                    url = it.presigned_url, md5 = it.md5, scanId = pointDownloadParam.scanId, fileSize = it.file_size
                )
            } else if (it.remote_path.contains("depth")) {
                pano_depth = ProjectDownloadPointModel.PointFile(
                    url = it.presigned_url, md5 = it.md5, scanId = pointDownloadParam.scanId, fileSize = it.file_size
                )
            }
        }
        if (pano == null || pano_depth == null) {
            throw RsException(400006, "point file null $pano $pano_depth")
        }
        return ProjectDownloadPointModel.GaloisProjectDownloadPointModel(panoFile = pano!!, depthFile = pano_depth!!)
    }
}
