/*
 * Bridges a Flutter engine to one project's floor, scan and feature data. Creating an instance
 * registers it as the handler on two method channels, "project_data_model" and "rs_capture_scan",
 * and both are served by the same onMethodCall. Each call must carry an "offlineId". The handler
 * uses the injected projectDataManager when it is set, or else gets one from
 * ProjectDataManagerMap, then dispatches on the method name. Most mutating branches change the
 * manager's model, persist it with saveProjectData, answer with a JSON string and then notify the
 * optional listener so native views can refresh. queryTarStatus and the replaceable
 * tarDownloadResult lookup supply the tar status that "scanData" reports.
 */
package com.lansaren.android.flutter

import com.lansaren.android.device.DownloadResult
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.FeatureModel
import com.lansaren.android.model.FloorModel
import com.lansaren.android.model.ScanModel
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.project.ProjectDataManagerMap
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.utils.FileManager2
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.FileUtils2
import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.toJson
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * The listener is nullable and every notification goes through a safe call, so passing null only
 * drops the callbacks.
 */
class RsProjectModelFlutter(
    engine: FlutterEngine,
    val listener: RsProjectModelDataChangeListener?
) :
    MethodChannel.MethodCallHandler {

    companion object {
        /**
         * Only wraps the constructor, so it also registers handlers. A second instance built on
         * the same engine replaces the first instance's handlers on both channels.
         */
        fun fromEngine(
            engine: FlutterEngine,
            listener: RsProjectModelDataChangeListener?
        ): RsProjectModelFlutter {
            return RsProjectModelFlutter(engine, listener)
        }

        /**
         * Looks the engine up in FlutterEngineCache by id and returns null when the cache has no
         * entry for it, so callers must handle a missing engine.
         */
        fun fromEngineId(
            engineId: String,
            listener: RsProjectModelDataChangeListener?
        ): RsProjectModelFlutter? {
            val engine =
                FlutterEngineCache.getInstance().get(engineId) ?: // 引擎不存在或已被清理
                return null
            return RsProjectModelFlutter(engine, listener)
        }
    }

    /**
     * When set, this manager serves every call whatever offlineId is passed. When it is null, each
     * call resolves its own manager from ProjectDataManagerMap by offlineId.
     */
    var projectDataManager: ProjectDataManager? = null

    private val projectDataChannel: MethodChannel
    /**
     * Subfolder under the project root that holds the per-floor stitching caches; "deleteFloor"
     * removes the floor's folder inside it.
     */
    private val alignFolderName: String = "ALIGN"
    private val captureScanChannel: MethodChannel

    /**
     * Both channels share this instance as their handler, so a method name is answered the same
     * way whichever channel it arrives on.
     */
    init {
        projectDataChannel = MethodChannel(
            engine.dartExecutor.binaryMessenger,
            "project_data_model"
        )
        projectDataChannel.setMethodCallHandler(this)
        captureScanChannel = MethodChannel(
            engine.dartExecutor.binaryMessenger,
            "rs_capture_scan"
        )
        captureScanChannel.setMethodCallHandler(this)
    }


    /**
     * Returns a numeric tar status for a scan. Any device type other than GALOIS gives 10, and a
     * tar already present locally gives 30. Otherwise the status comes from the tarDownloadResult
     * entry: 21 or 20 for a download still in progress, and 40 for the rest.
     */
    fun queryTarStatus(projectDataManager: ProjectDataManager, scanId: String): Int {
        if (projectDataManager.projectModel.deviceType != DeviceType.GALOIS) {
            return 10
        }
        if (ProjectDataManager.Companion.isTarExist(
                projectDataManager.projectModel.serverProjectId,
                projectDataManager.projectModel.projectId,
                scanId,
                projectDataManager.projectModel.deviceType
            )
        ) {
            return 30
        }
        val downloadResult = tarDownloadResult.invoke(scanId)
        // States are compared by ordinal, so any DownloadResult.State declared at or before
        // Progress counts as in progress. A null result or null state is given Success's ordinal,
        // so it takes whichever branch Success takes.
        val isDownloading = downloadResult?.state?.ordinal ?: DownloadResult.State.Success.ordinal
        // An in-progress download that was started as a manual redownload gives 21. An in-progress
        // download without that flag gives 20.
        val isDownloadingCondition =
            isDownloading <= DownloadResult.State.Progress.ordinal && downloadResult?.isManualRedownload == true
        if (isDownloadingCondition) {
            return 21
        }
        if (isDownloading <= DownloadResult.State.Progress.ordinal) {
            return 20
        }

        return 40
    }

    /**
     * Lookup of a scan's download result, which the owner of this object replaces. The default
     * always returns null, so until it is replaced, a GALOIS scan without a local tar gets the
     * status that Success's ordinal leads to.
     */
    var tarDownloadResult: (String) -> DownloadResult? = { null }

    override fun onMethodCall(method: MethodCall, result: MethodChannel.Result) {
        // The offlineId is checked first because the manager lookup and the project file paths
        // used by several branches are keyed by it.
        val offlineId = method.argument<String>("offlineId")
        if (offlineId.isNullOrEmpty()) {
            result.error("offlineId is not set", null, null)
            return
        }
        // An exception thrown while creating the manager becomes a channel error that carries the
        // exception message.
        val projectDataManager = this.projectDataManager ?: try {
            ProjectDataManagerMap.getOrCreateDataManager(offlineId)
        } catch (e: Exception) {
            result.error(e.message.toString(), null, null)
            return
        } ?: return
        when (method.method) {
            "addFloor" -> {
                val params = try {
                    parseParam(method.arguments, AddFloorParam::class.java)
                } catch (e: Exception) {
                    result.error(e.message.toString(), null, null)
                    return
                }
                var floorModel = projectDataManager.getFloors().firstOrNull {
                    it.floor == params.floorIndex
                }

                if (floorModel == null) {
                    floorModel = FloorModel()
                    floorModel.floor = params.floorIndex
                    floorModel.floorName = params.floorName
                    // For POINCARE, the new floor's bottom height is set 3 above the last floor in
                    // getFloors order. If that floor has no height, the base is minTrajectoryH
                    // minus 1, or 0 when that is null too. Example: a last floor at 2.5 gives 5.5;
                    // no height and minTrajectoryH 0.4 give -0.6 + 3 = 2.4. The result is then
                    // clamped to maxPointCloudH when that is known and smaller.
                    if (projectDataManager.projectModel.deviceType == DeviceType.POINCARE) {
                        val lastFloor = projectDataManager.getFloors().lastOrNull()
                        if (lastFloor != null) {
                            floorModel.floorBottomYHeight =
                                (lastFloor.floorBottomYHeight
                                    ?: (projectDataManager.projectModel.minTrajectoryH?.minus(1f)
                                            ?: 0f)) + 3f
                            if (projectDataManager.projectModel.maxPointCloudH != null && floorModel.floorBottomYHeight!! > projectDataManager.projectModel.maxPointCloudH!!) {
                                floorModel.floorBottomYHeight =
                                    projectDataManager.projectModel.maxPointCloudH
                            }
                        }
                    }
                    projectDataManager.addFloor(floorModel)
                }
                projectDataManager.saveProjectData("addFloor")
                val result1 =
                    AddFloorResult(
                        offlineId,
                        FloorModelFlutter(params.floorIndex, params.floorName)
                    )
                result.success(result1.toJson())

                // The listener is told the model was cleared only after the reply has been sent.
                listener?.onModelCleared()
            }

            "deleteFloor" -> {
                // deleteFloor reuses AddFloorParam. Besides the index and name, it reads isTop and
                // isisBottom, which are only passed on to the listener.
                val params = try {
                    parseParam(method.arguments, AddFloorParam::class.java)
                } catch (e: Exception) {
                    result.error(e.message.toString(), null, null)
                    return
                }
                var floorModel = projectDataManager.getFloors().firstOrNull {
                    it.floor == params.floorIndex
                }
                if (floorModel == null) {
                    result.error(params.floorIndex.toString() + " " + params.floorName + " not found", null, null)
                    return
                }
                // The listener hears about the deletion before any data is removed, with a flag
                // saying whether the floor still had scans.
                listener?.onScanChanged(params.floorName, floorModel.scanSize > 0, params.isTop, params.isisBottom)

                // Each scan on the floor is deleted and its entry is dropped from
                // manual_align_info.txt, whose "key value" lines are parsed with newline and space
                // separators. The file is rewritten once per scan, and the listener gets a
                // "derived" update and then a "stitch" update for each scan.
                if (floorModel.scanSize > 0) {
                    val scans = projectDataManager.getScansOnFloor(floorModel.floor)
                    scans.forEach {
                        projectDataManager.deleteScan(it.scanId)
                        val scanId = it.scanId
                        listener?.onScanUpdated(floorModel.floorName, scanId, "derived", 1)
                        //手动修改高度、点位删除本地缓存
                        val dir = ProjectFileManager.getProjectDir(offlineId)!!
                        val fileName = dir.absolutePath + "/manual_align_info.txt"
                        val map = FileUtils2.loadKeyValueMap(fileName, "\n", " ")
                        map.remove(scanId)
                        val build = StringBuffer()
                        // Lines are rebuilt as "key value\n", in the order of the map that
                        // loadKeyValueMap returned.
                        for ((key, value) in map) {
                            build.append(key + " " + value+"\n")
                        }
                        FileUtils.writeStringToFile(build.toString(), fileName)
                        listener?.onScanUpdated(floorModel.floorName, scanId, "stitch", 1)
                    }

                    //手动修改拼接缓存
                    val dir = FileManager2.getProjectRootFile(offlineId)!!
                    val floorDir =
                        dir.absolutePath + File.separator + alignFolderName + File.separator + floorModel.floor
                    FileUtils2.deleteDirectory(floorDir)
                }

                listener?.onScanUpdated(floorModel.floorName, "", "floor", 1)

                // For POINCARE, features on a deleted floor above 1, other than floor 1000, move
                // to the floor one below; deleting floor 3 moves its features to floor 2. The
                // ArrayList copies only the list, so the new index is set on the same FeatureModel
                // objects the project model holds.
                if (projectDataManager.projectModel.deviceType == DeviceType.POINCARE) {
                    if (floorModel.floor > 1 && floorModel.floor != 1000) {
                        val lastFloor = floorModel.floor - 1
                        val list = ArrayList<FeatureModel>(projectDataManager.projectModel.featureModels.filter {
                            it.floorIndex == floorModel.floor
                        })
                        list.forEach {
                            it.floorIndex = lastFloor
                        }
                    }
                }

                // The floor is removed and the project saved only after its scans, cache and
                // features have been handled. The listener is told the model is ready after the
                // reply.
                projectDataManager.deleteFloor(floorModel)
                projectDataManager.saveProjectData("删除楼层&点位")
                val result1 = FlutterResult.successJson()
                result.success(result1)

                listener?.onModelReady()
            }

            "updateFloor" -> {
                val params = try {
                    parseParam(method.arguments, AddFloorParam::class.java)
                } catch (e: Exception) {
                    result.error(e.message.toString(), null, null)
                    return
                }

                // updateFloor only renames the floor. The reply also reports whether the floor has
                // scans, and the listener receives the new name.
                var floorModel = projectDataManager.getFloors().firstOrNull {
                    it.floor == params.floorIndex
                }
                if (floorModel == null) {
                    result.error(params.floorIndex.toString() + " " + params.floorName + " not found", null, null)
                    return
                }
                floorModel.floorName = params.floorName
                //更新标签名称
                projectDataManager.saveProjectData("updateFloor")
                val result1 =
                    AddFloorResult(
                        offlineId,
                        FloorModelFlutter(floorModel.floor, floorModel.floorName, floorModel.scanSize > 0)
                    )
                result.success(result1.toJson())

                listener?.onFloorNameChanged(floorModel.floorName)
            }

            "selectFloor" -> {
                val params = try {
                    parseParam(method.arguments, SelectFloorParam::class.java)
                } catch (e: Exception) {
                    result.error(e.message.toString(), null, null)
                    return
                }
                // This branch passes the index to the manager without checking that the floor
                // exists, replies with an empty JSON object and then notifies the listener.
                projectDataManager.selectFloor(params.floorIndex)
                val result1 = "{}"
                result.success(result1)

                listener?.onFloorSelected(params.floorIndex)
            }

            "getFloorModels" -> {
                val floors = ArrayList<FloorModelFlutter>()
                var selectedFloor = 1
                // Floor 1000 is left out of the returned list but can still be reported as the
                // selected floor. selectedFloor stays 1 when no listed floor is flagged selected,
                // and if several are flagged, the last one in order wins.
                val flowerCloudFloors = projectDataManager.getFloors().filterNot { it.floor == 1000 }
                flowerCloudFloors.forEach {
                    if (it.selected) {
                        selectedFloor = it.floor
                    }

                    floors.add(FloorModelFlutter(it.floor, it.floorName, it.scanSize != 0))
                }

                var selectedFloorModel = projectDataManager.getFloors().firstOrNull {
                    it.selected
                }
                // 选中的是 1000 楼层时直接返回 1000
                if (selectedFloorModel?.floor == 1000){
                    selectedFloor = 1000
                }
                val result1 = GetFloorsResult(offlineId, selectedFloor, floors)
                result.success(result1.toJson())
            }

            "getFeatureModels" -> {
                val params = try {
                    parseParam(method.arguments, GetFeatureModelsParam::class.java)
                } catch (e: Exception) {
                    result.error(e.message.toString(), null, null)
                    return
                }
                // Features are fetched by the floor index in the params and serialised with
                // JsonUtil.
                val features = projectDataManager.getFeatureFlutterListByFloor(params.floorIndex)
                val result1 = JsonUtil.toJson(features)
                result.success(result1)
            }

            "addScan" -> {
                val params = try {
                    parseParam(method.arguments, AddScanParam::class.java)
                } catch (e: Exception) {
                    result.error(e.message.toString(), null, null)
                    return
                }
                // addScan builds a new ScanModel for the requested id and floor. This branch does
                // not call saveProjectData.
                val scanModel = ScanModel()
                scanModel.scanId = params.scanId
                scanModel.floorIndex = params.floor

                val file =
                    ProjectFileManager.getExistingInfoFile(offlineId, params.scanId)
                if (file != null) {
                    try {
                        val content = file.readText()
                        val infoJsos = JSONObject(content)
                        RsLog.logDefault("getInfoJsonFile infoJsos=$infoJsos")
                        var score: Double = infoJsos.getDouble("pano_score")
                        // A pano_score at or below 1 is read as a fraction and scaled to a
                        // percent, so 0.87 becomes 87 while 92 stays 92. Any read or parse failure
                        // only prints a stack trace, and the scan is then added without a score.
                        if (score <= 1) {
                            score = score * 100
                        }
                        scanModel.score = score.toFloat()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                projectDataManager.addScan(scanModel)
                result.success("{}")
                listener?.onScanLoaded(scanModel.scanId)
            }

            "initProject" -> {
                var result1 = ""
                try {
                    // The params are parsed and then discarded, and a parse failure is ignored.
                    // The reply is always ProjectInitResult for offlineId.
                    val params = parseParam(method.arguments, ProjectInitParam::class.java)
                } catch (e: Exception) {

                }
                result1 = ProjectInitResult(offlineId).toJson()


                result.success(result1)
            }

            "addFeatureModel" -> {
                val params = try {
                    parseParam(method.arguments, FeatureModelFlutter::class.java)
                } catch (e: Exception) {
                    result.error(e.message.toString(), null, null)
                    return
                }
                // The feature add, update and delete branches each persist right away and reply
                // with "{}".
                projectDataManager.addFeatureModel(params)
                projectDataManager.saveProjectData("Add feature model")
                val result1 = "{}"
                result.success(result1)
            }

            "updateFeatureModel" -> {
                val params = try {
                    parseParam(method.arguments, FeatureModelFlutter::class.java)
                } catch (e: Exception) {
                    result.error(e.message.toString(), null, null)
                    return
                }
                // An update is applied through updateFeatureMatrix, using the whole
                // FeatureModelFlutter parsed from the arguments.
                projectDataManager.updateFeatureMatrix(params)
                projectDataManager.saveProjectData("Update feature model")
                val result1 = "{}"
                result.success(result1)
            }

            "deleteFeatureModel" -> {
                val params = try {
                    parseParam(method.arguments, DeleteFeatureParam::class.java)
                } catch (e: Exception) {
                    result.error(e.message.toString(), null, null)
                    return
                }
                projectDataManager.deleteFeatureModel(params.featureId)
                projectDataManager.saveProjectData("Delete feature model")
                val result1 = "{}"
                result.success(result1)
            }

            "getFeatureModel" -> {
                val params = try {
                    parseParam(method.arguments, GetFeatureParam::class.java)
                } catch (e: Exception) {
                    result.error(e.message.toString(), null, null)
                    return
                }
                val model = projectDataManager.getFeatureFlutter(params.featureId)

                // When the id matches no feature, the reply is the error "Feature not found"
                // instead of an empty object.
                if (model == null) {
                    result.error("Feature not found", null, null)
                    return
                }

                val result1 = JsonUtil.toJson(model)
                result.success(result1)
            }

            "deviceType" -> {
                // Reads the model's device_type property, not the deviceType used by the other
                // branches, and wraps it in Result.
                val deviceType = projectDataManager.projectModel.device_type.toString()
                val result1 = Result(deviceType).toJson()
                result.success(result1)
            }

            "updateScanMatrix" -> {
                val params = try {
                    parseParam(method.arguments, UpdateScanMatrixParam::class.java)
                } catch (e: Exception) {
                    result.error(e.message.toString(), null, null)
                    return
                }
                // A null matrix leaves the scan untouched but still replies with success. This
                // branch does not save the project.
                if (params.matrix != null) {
                    projectDataManager.updateScanMatrix(params.scanId, params.matrix!!)
                }
                result.success("{}")
            }

            "updateScanMosaic" -> {
                val params = try {
                    parseParam(method.arguments, UpdateScanMosaicParam::class.java)
                } catch (e: Exception) {
                    result.error(e.message.toString(), null, null)
                    return
                }

                // The lookup, the mosaic update and the save all run inside the try, so a failure
                // in any of them becomes one error prefixed "Failed to update mosaic data". The
                // project is saved only when a mosaic is supplied, but the listener is notified in
                // both cases.
                try {
                    val foundScan = projectDataManager.findScanById(params.scanId)
                    if (foundScan == null) {
                        result.error("Scan not found", null, null)
                        return
                    }

                    if (params.mosaic != null) {
                        foundScan.updateMosaic(params.mosaic!!)
                        projectDataManager.saveProjectData("Update mosaic data")
                    }
                    result.success("{}")

                    listener?.onUpdateMosaic(foundScan.scanId)
                } catch (e: Exception) {
                    result.error("Failed to update mosaic data: ${e.message}", null, null)
                }
            }

            "updateScanPly" -> {
                // Ignores its arguments and always replies "{}".
                val result1 = "{}"
                result.success(result1)
            }

            "deleteScan" -> {
                val params = try {
                    parseParam(method.arguments, DeleteScanParam::class.java)
                } catch (e: Exception) {
                    result.error(e.message.toString(), null, null)
                    return
                }
                // Deletes the scan through the manager and notifies the listener. Unlike
                // deleteFloor, it does not touch manual_align_info.txt or the ALIGN folder.
                projectDataManager.deleteScan(params.scanId)
                val result1 = "{}"
                result.success(result1)

                listener?.onScanDeleted(params.scanId)
            }


            "scanIds" -> {
                // Replies with a plain list of ids in project-model order rather than a JSON
                // string.
                val scanIds = projectDataManager.projectModel.scanModels.map {
                    it.scanId
                }
                RsLog.logDefault("flutter scanIds, count=${scanIds.size} last=${scanIds.lastOrNull()}")
                result.success(scanIds)
            }

            "scanData" -> {
                val scanId = method.argument<String?>("scanId")
                if (scanId.isNullOrEmpty()) {
                    result.error("scanId is empty", "", "")
                    return
                }
                val scanModle = projectDataManager.findScanById(scanId)
                if (scanModle == null) {
                    result.error("scanModle is empty", "", "")
                    return
                }
                // Ply paths are resolved with the GALOIS device type whatever the project's device
                // type is. An error is returned only when the unfiltered ply file is null.
                val deviceType = DeviceType.GALOIS
                val outputFilterPlyFile =
                    ProjectFileManager.getOutputFilterPlyFile(offlineId, scanId, deviceType)
                val outputPlyFile =
                    ProjectFileManager.getOutputPlyFile(offlineId, scanId, deviceType)
                if (outputPlyFile == null) {
                    result.error("plyFile is null", "", "")
                    return
                }
                val workSaceJson = JSONObject()
                workSaceJson.put("floor", scanModle.floorIndex)
                val plyPathsJsonArray = JSONArray()
                plyPathsJsonArray.put(outputPlyFile.absolutePath)
                // completePly is an empty string unless the filtered ply file exists on disk.
                workSaceJson.put(
                    "completePly",
                    if (outputFilterPlyFile?.exists() == true) outputFilterPlyFile.absolutePath else ""
                )
                workSaceJson.put("plyPaths", plyPathsJsonArray)
                workSaceJson.put("matrix", JSONArray(JsonUtil.toJson(scanModle.matrixArray)))
                // hasCloseUp is true only when the first binding entry for this scan has a
                // non-empty closeupPoints list.
                workSaceJson.put(
                    "hasCloseUp",
                    !projectDataManager.projectModel.bindCloseupPoints.firstOrNull {
                        it.scanId == scanModle.scanId
                    }?.closeupPoints.isNullOrEmpty()
                )

                // Prefers pano_gaussian.jpg in the scan directory and otherwise falls back to the
                // pano image for the project's device type.
                var panoramaJpg = File(
                    ProjectFileManager.getExistingScanDir(
                        offlineId,
                        scanId
                    ),
                    "pano_gaussian.jpg"
                )
                if (!panoramaJpg.exists()) {
                    panoramaJpg = ProjectFileManager.getPanoImage(
                        offlineId,
                        scanId,
                        projectDataManager.projectModel.deviceType
                    )!!
                }
                // Unlike the ply lookup, tarStatus uses the project's actual device type, so
                // projects that are not GALOIS report 10.
                workSaceJson.put("tarStatus", queryTarStatus(projectDataManager, scanId))
                workSaceJson.put("panoPath", panoramaJpg.absolutePath ?: "")
                workSaceJson.put(
                    "scanDir",
                    ProjectFileManager.getExistingScanDir(offlineId, scanId)?.absolutePath ?: ""
                )
                // The "mosaic" key is present only when the scan has mosaic data.
                scanModle.mosaic?.let {
                    workSaceJson.put("mosaic", JSONObject(JsonUtil.toJson(it)))
                }
                result.success(workSaceJson.toString())
            }

            "coverPath" -> {
                // Replies with the display file's absolute path as {"path": ...}.
                val coverPath = ProjectFileManager.getDisplayFile(offlineId)!!
                val resultMap = mapOf("path" to coverPath.absolutePath)
                val result1 = resultMap.toJson()
                result.success(result1)
            }

            "onlineId" -> {
                // The reply JSON is built by string concatenation around serverProjectId.
                val result1 = "{\"onlineId\":\"" + projectDataManager.projectModel.serverProjectId + "\"}"
                result.success(result1)
            }

            "getReferScanId" -> {
                val params = try {
                    parseParam(method.arguments, ReferScanParam::class.java)
                } catch (e: Exception) {
                    result.error(e.message.toString(), null, null)
                    return
                }
                val scanId = params.scanId
                val floor = params.floor
                // Both values arrive as strings, and floor is converted with toInt inside the try,
                // so a non-numeric floor is reported as "Failed to get refer scan ID".
                if (scanId.isEmpty() || floor.isEmpty()) {
                    result.error("scanId or floor is empty", null, null)
                    return
                }
                try {
                    // 参考点位：最后一个与当前点位不同的点位，先查本楼层，再查整个项目
                    val scans = projectDataManager.getScansOnFloor(floor.toInt())
                    // Example: on a floor holding scans A, B and C with C as the current scan, B
                    // is returned. If the floor holds only C, the search moves to the whole
                    // project, and success(null) is sent when no other scan exists.
                    val scan = scans.lastOrNull { it.scanId != scanId }
                    if (scan != null) {
                        result.success(scan.scanId)
                    } else {
                        val allScanOnProjectRoot = projectDataManager.projectModel.scanModels
                        val scanOnProjectRoot = allScanOnProjectRoot.lastOrNull { it.scanId != scanId }
                        if (scanOnProjectRoot != null) {
                            result.success(scanOnProjectRoot.scanId)
                        } else with(result) { success(null) }
                    }
                } catch (e: Exception) {
                    result.error("Failed to get refer scan ID: ${e.message}", null, null)
                }
            }

            else -> {
                // Unknown method names get notImplemented, so the Dart side receives a
                // MissingPluginException.
                result.notImplemented()
            }
        }
    }


}
