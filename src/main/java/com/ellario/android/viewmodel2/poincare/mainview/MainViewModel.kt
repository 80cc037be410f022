/*
 * Runs the main screen of a Poincare project: it turns each MainViewIntent into a set of
 * visibility flags on currentState, passes project, floor and feature changes between child view
 * models, and sends usage and error events through digVModel. Five child view models each live in
 * their own lazily created ViewModelStore. ModuleScopeViewModelFactory builds each one by
 * reflection and binds it to that same store. Most handlers and log methods read
 * projectDataModel.projectModel, so they depend on a project having been set, as InitProject does.
 * OpenRenameView can check floors and build a zipped straight-out package on a background thread
 * before it shows the shoot view.
 */
package com.ellario.android.viewmodel2.poincare.mainview

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore

import com.lansaren.android.Material
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.execute.Executor2
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.DigRequest
import com.lansaren.android.model.FeatureModel
import com.lansaren.android.model.FloorModel
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.poincarecloseup.PoincareCloseup
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.render.FeatureVModel
import com.lansaren.android.render.RenderViewModel
import com.lansaren.android.render.feature.BaseFeature
import com.lansaren.android.render.feature.imp.Mirror3dFeature
import com.lansaren.android.render.feature.imp.MirrorFeature
import com.lansaren.android.render.feature.imp.Scissors3dFeature
import com.lansaren.android.render.feature.imp.ScissorsFeature
import com.lansaren.android.render.feature.imp.WindowFeature
import com.lansaren.android.structure.viewmodel.BaseViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.ZipUtils
import com.lansaren.module_device_manage.poincare.PoincareDeviceVModel
import com.ellario.android.viewmodel.DigVModel
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.R
import com.ellario.android.viewmodel.helper.derived.FileListPrepare

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

class MainViewModel constructor(moduleScope: ModuleScope) :
    BaseViewModel<MainViewState, MainViewData, MainViewEvent, MainViewIntent>(moduleScope) {
    /**
     * Each child view model has its own Lazy store. The same Lazy goes to both the ViewModelLazy
     * store lambda and the factory, so the store the factory binds is the one the model is kept
     * in. Nothing is created until renderViewModel is first read.
     */
    private val renderStore: Lazy<ViewModelStore> = storeByLazy()
    private val renderViewModel: RenderViewModel by ViewModelLazy(
        RenderViewModel::class,
        { renderStore.value },
        { ModuleScopeViewModelFactory(moduleScope, renderStore) })

    /**
     * Same pattern as the render model: a separate store that is shared by the lookup and the
     * factory.
     */
    private val projectStore: Lazy<ViewModelStore> = storeByLazy()
    private val projectDataModel: ProjectDataModel by ViewModelLazy(
        ProjectDataModel::class,
        { projectStore.value },
        { ModuleScopeViewModelFactory(moduleScope, projectStore) })

    /**
     * Feature model store, wired the same way as the others.
     */
    private val featureStore: Lazy<ViewModelStore> = storeByLazy()
    private val featureVModel: FeatureVModel by ViewModelLazy(
        FeatureVModel::class,
        { featureStore.value },
        { ModuleScopeViewModelFactory(moduleScope, featureStore) })

    /**
     * Analytics model store, wired the same way. Every log method in this class ends in
     * digVModel.dig.
     */
    private val digStore: Lazy<ViewModelStore> = storeByLazy()
    private val digVModel: DigVModel by ViewModelLazy(
        DigVModel::class,
        { digStore.value },
        { ModuleScopeViewModelFactory(moduleScope, digStore) })

    /**
     * Device model store. It supplies the scan id and Wi-Fi device name used in the error and
     * analytics payloads.
     */
    private val poincareStore: Lazy<ViewModelStore> = storeByLazy()
    private val poincareDeviceVModel: PoincareDeviceVModel by ViewModelLazy(
        PoincareDeviceVModel::class,
        { poincareStore.value },
        { ModuleScopeViewModelFactory(moduleScope, poincareStore) })

    /**
     * Uses the server project id as project_id and the local projectId2 as offline_id. When
     * errorDetail is null (for example an exception with no message), Android's JSONObject.put
     * drops the error_detail key instead of storing null.
     */
    private fun reportVrError(errorGroup: String, errorDetail: String? = "") {
        val jsonObject = JSONObject()
            .put("project_id", projectDataModel.serverProjectId2)
            .put("offline_id", projectDataModel.projectId2)
            .put("scanID", poincareDeviceVModel.getCurrentScanId())
            .put("device_id", poincareDeviceVModel.getWifiInfo().deviceName)
            .put("error_group", errorGroup)
            .put("error_detail", errorDetail)
        // The keys here override the common fields in sendDigAction. device_id therefore ends up
        // as the Wi-Fi device name, not projectModel's deviceInfo id.
        sendDigAction("onGenerateVrError", jsonObject)
    }

    /**
     * Sent straight to digVModel without the common fields of sendDigAction. project_id here is
     * projectId2 and offline_id is projectOfflineId.
     */
    fun logAddFeature(featureType: Int) {
        val jsonObject = JSONObject()
            .put("project_id", projectDataModel.projectId2)
            .put("offline_id", projectDataModel.projectModel.projectOfflineId)
            .put("feature_type", featureType)
        digVModel.dig(DigRequest("onAddFeature", jsonObject.toString(), "onAddFeature"))
    }

    /**
     * 功能工具使用反馈
     */
    fun logModifyFeature(featureType: Int, actionType: Int) {
        // action_type follows the caller's convention. The feature handlers below pass 1 for open
        // or select and 2 for remove.
        val json = JSONObject()
            .put("project_id", projectDataModel.projectId2)
            .put("offline_id", projectDataModel.projectModel.projectOfflineId)
            .put("feature_type", featureType)
            .put("action_type", actionType)
        digVModel.dig(DigRequest("onModifyFeature", json.toString(), "onModifyFeature"))
    }

    fun logUseFeatureDuration(featureType: Int, actionType: Int) {
        val json = JSONObject()
            .put("project_id", projectDataModel.projectId2)
            .put("offline_id", projectDataModel.projectModel.projectOfflineId)
            .put("feature_type", featureType)
            .put("action_type", actionType) // 1为开启，2为关闭
        digVModel.dig(DigRequest("onUseFeatureDuration", json.toString(), "onUseFeatureDuration"))
    }

    /**
     * Builds the common fields (ids, device type, device id, scan id) and then merges in the
     * caller's fields under the same event name.
     */
    private fun sendDigAction(action: String, actions: JSONObject) {
        val jsonObject = JSONObject()
            .put("project_id", projectDataModel.serverProjectId2)
            .put("offline_id", projectDataModel.projectId2)
            .put("device_type", projectDataModel.deviceType.value)
            .put("device_id", projectDataModel.projectModel.deviceInfo?.deviceId)
            .put("scanID", poincareDeviceVModel.getCurrentScanId())

        // Copies every key from actions. A key that matches a base field replaces it, because put
        // overwrites.
        actions.keys().forEach {
            jsonObject.put(it, actions.get(it))
        }
        digVModel.dig(DigRequest(action, jsonObject.toString(), action))
    }

    /**
     * 生成直出产物
     */
    private fun generateStraightOut(callback: (Boolean, Exception?) -> Unit) {
        // The message is set before the background work starts. Every exit path below, including
        // the catch, clears it to null before invoking the callback.
        currentState.message = "正在生成直出产物..."
        // 1、更新项目都信息文件 --> project.json
        // 2、调用 C++ so库 --> 生成特写，包含 特写数据、tileset.json、work.json、depth_of_closeup
        Executor2.execute {
            // The callback runs on the Executor2 thread, not the main thread. That is why
            // handleIntent posts to main inside it.
            try {
                // Only the first dynamic scan is used for point cloud conversion and closeup
                // generation. An empty list ends the run with a failure before any files are
                // touched.
                val dynamicScanModel =
                    projectDataModel.dynamicScanModels.firstOrNull() ?: let {
                        currentState.message = null
                        callback.invoke(false, Exception("未找到拍摄点位"))
                        return@execute
                    }

                // 特写深度图文件夹
                val depthDirFile =
                    ProjectFileManager.getStraightOutProjectDir(projectDataModel.projectModel.projectOfflineId)!!
                // The output directory is wiped and recreated so files from an earlier run do not
                // end up in the new zip. A null from ProjectFileManager fails the !! and lands in
                // the catch as a failure.
                if (depthDirFile.exists()) {
                    depthDirFile.deleteRecursively()
                }
                depthDirFile.mkdirs()
                // 特写深度图zip
                val depthZipFile =
                    ProjectFileManager.getStraightOutZipFile(projectDataModel.projectModel.projectOfflineId)!!
                // The old archive is removed first, so a run that fails later leaves no zip
                // behind.
                if (depthZipFile.exists()) {
                    depthZipFile.delete()
                }
                // 特写深度图log
                val depthLogFile =
                    ProjectFileManager.getStraightOutLogFile(projectDataModel.projectModel.projectOfflineId)!!
                // An earlier run's log file is removed before the native call writes a new one.
                if (depthLogFile.exists()) {
                    depthLogFile.delete()
                }

                // poincareInfo.txt
                val projectDir =
                    ProjectFileManager.getProjectDir(projectDataModel.projectId2)!!
                // Prepared in the project directory before it is copied. The copy on the next
                // lines reads projectDir/poincareInfo.txt, so this call must come first.
                FileListPrepare.preparePoincareInfoFile(projectDataModel.projectModel)
                val sourceFile = File(projectDir, "poincareInfo.txt")
                val targetFile =
                    File(depthDirFile, "poincareInfo.txt")
                // 复制 poincareInfo.txt
                FileUtils.copyFile(sourceFile, targetFile)


                // 点云缓冲文件
                val pointcloudBufFile =
                    ProjectFileManager.getPointCloudBufferFile(
                        projectDataModel.projectId2,
                        dynamicScanModel.scanId,
                    )!!
                // 点云Ply文件
                val pointcloudPlyFile =
                    ProjectFileManager.getPointCloudPlyFile(
                        projectDataModel.projectId2,
                        dynamicScanModel.scanId,
                    )!!
                // A nonzero return code means failure. The code is put into the message, so -2
                // becomes "点云转换失败(-2)".
                val ret1 = poincareDeviceVModel.convertPointCloudBufferToPly(
                    pointcloudBufFile.absolutePath,
                    pointcloudPlyFile.absolutePath
                )
                if (ret1 != 0) {
                    currentState.message = null
                    callback.invoke(false, Exception("点云转换失败($ret1)"))
                    return@execute
                }

                RsLog.logDefault("begin generate_depth_of_closeup")
                // generate_depth_of_closeup
                val inputRootPath: String = Material.getMaterialDir(projectDataModel.projectId2)
                // plyFile
                val plyFile = pointcloudPlyFile
                // Local aliases that match the parameter names of the native call and the log line
                // below.
                val outputRootPath = depthDirFile
                val infoTxtFile = targetFile
                // json文件
                val jsonFile = ProjectFileManager.getStructureJsonFile(
                    projectDataModel.projectId2,
                    dynamicScanModel.scanId
                )!!

                // Logs every path handed to the native generator, so a failed run can be matched
                // against its inputs.
                RsLog.logDefault(
                    "generate_depth_of_closeup params, "
                            + "input_root_path=" + inputRootPath + ", "
                            + "ply_file=" + plyFile.absolutePath + ", "
                            + "output_root_path=" + outputRootPath.absolutePath + ", "
                            + "info_txt_file=" + infoTxtFile.absolutePath + ", "
                            + "struct_json_file=" + jsonFile.absolutePath
                            + "log_file=" + depthLogFile.absolutePath
                )
                // A false result aborts the run before tileset.json, work.json and project.json
                // are written, so no zip is produced.
                val result: Boolean = PoincareCloseup().generate_depth_of_closeup(
                    inputRootPath,
                    plyFile.absolutePath,
                    outputRootPath.absolutePath,
                    infoTxtFile.absolutePath,
                    jsonFile.absolutePath,
                    1,
                    depthLogFile.absolutePath
                )
                RsLog.logDefault("end generate_depth_of_closeup, result=" + result)
                if (!result) {
                    currentState.message = null
                    callback.invoke(false, Exception("特写深度生成失败"))
                    return@execute
                }
                // A 3D Tiles style tileset whose single root content is a relative path,
                // scanId/pointcloud.ply. The transform is the 4×4 identity matrix, so the cloud
                // keeps its own coordinates.
                val tilesetJson = """{"asset":{"version": "1.0"},"root":{"content":{"uri": "${dynamicScanModel.scanId}/pointcloud.ply"},"refine": "ADD","transform": [1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0]}}"""

                File(depthDirFile, "tileset.json").writeText(tilesetJson)
                // work.json points to tileset.json by relative name with base_url "./". Both files
                // must therefore sit together in depthDirFile.
                val workJson =
                    """{"code": "${projectDataModel.projectModel.projectOfflineId}","base_url": "./","model": {"layers": [{"type": "point_cloud","name": "poincare","up_axis": "Z","tileset_url": "tileset.json"}]}}"""
                File(depthDirFile, "work.json").writeText(workJson)
                // project.json ties the package together by relative file names and carries the
                // project's identity and timestamps.
                val projectJson = JSONObject()
                projectJson.put("version", "1.0")
                projectJson.put("info_url", "poincareInfo.txt")
                projectJson.put("work_url", "work.json")
                projectJson.put("renderings_description_url", "renderings_description.json")
                projectJson.put("offline_id", projectDataModel.projectModel.projectOfflineId)
                projectJson.put("name", projectDataModel.projectModel.projectName)
                projectJson.put("create_timestamp", projectDataModel.projectModel.createTimeStr)
                projectJson.put("modify_timestamp", projectDataModel.projectModel.modifyTimeStr)

                // 填充dynamic_scans
                val dynamicScanJsonArr = JSONArray()
                // The loop variable shadows the outer dynamicScanModel. Here every scan is listed,
                // not only the first one used above.
                for (dynamicScanModel in projectDataModel.dynamicScanModels) {
                    val dynamicScanJsonObj = JSONObject()
                    dynamicScanJsonObj.put("scan_id", dynamicScanModel.scanId)
                    dynamicScanJsonObj.put("shoot_time", dynamicScanModel.shootTime)
                    dynamicScanJsonObj.put("scan_byte_size", dynamicScanModel.scanByteSize)
                    dynamicScanJsonArr.put(dynamicScanJsonObj)
                }
                projectJson.put("dynamic_scans", dynamicScanJsonArr)

                // Written last, after the native output, poincareInfo.txt, tileset.json and
                // work.json, so the zip that follows contains all of them.
                File(depthDirFile, "project.json").writeText(projectJson.toString())
                // zip
                ZipUtils.zipFileByPath(depthDirFile.absolutePath, depthZipFile.absolutePath)

                currentState.message = null
                callback.invoke(true, null)
            } catch (e: Exception) {
                currentState.message = null
                callback.invoke(false, e)
            }
        }
    }

    /**
     * Dispatches on the intent type. Each view-switching branch sets the same six flags, with one
     * combination per screen.
     */
    override fun handleIntent(intent: MainViewIntent) {
        if (intent is MainViewIntent.InitProject) {
            // The project must be set first. The floor lookup just below reads
            // projectDataModel.currentFloor.
            projectDataModel.initProject(intent.projectModel)
            featureVModel.featuresData.setValue(intent.projectModel.featureModels)
            val fhFromDb =
                projectDataModel.getFloorHeightFromDb(projectDataModel.currentFloor)
            // A floor with no stored height falls back to 0f. Only the current floor is passed, as
            // a one-element array.
            renderViewModel.changeFloor(fhFromDb ?: 0.0f, intArrayOf(projectDataModel.currentFloor))
        } else if (intent is MainViewIntent.OpenPreview) {
            currentState.isShowShare = false
            currentState.isVisible = false
            currentState.isShowBack = true
            currentState.isShowPreview = false
            currentState.isShowHelp = false
            currentState.isShowRename = false
        } else if (intent is MainViewIntent.OpenShoot) {
            currentState.isShowShare = false
            currentState.isShowBack = false
            currentState.isVisible = true
            currentState.isShowPreview = false
            currentState.isShowHelp = false
            currentState.isShowRename = false
        } else if (intent is MainViewIntent.OpenRenameView) {
            // The floor check runs only when a collect config exists and has checkFloorIsValid
            // set.
            val poincareCollectConfig = CaptureGlobal.poincareCollectConfig
            if (poincareCollectConfig != null && poincareCollectConfig.checkFloorIsValid) {
                // 获取最大值
                val maxTrajectoryH: Float? = projectDataModel.projectModel.maxTrajectoryH
                // 获取最小值
                val minTrajectoryH: Float? = projectDataModel.projectModel.minTrajectoryH
                // If either trajectory height is missing, the check is skipped and the flow
                // continues to straight-out generation.
                if (maxTrajectoryH != null && minTrajectoryH != null) {
                    // 计算差值
                    val diff = maxTrajectoryH - minTrajectoryH
                    // 如果差值大于3 && 当前楼层没有被设置,弹出dialog
                    if (diff > 3 && projectDataModel.getFloors().size <= 2) {
                        // The dialog cannot be dismissed by touching outside it. Its action
                        // reopens floor management through floorManagerStore.
                        self.showCommonDialog {
                            title = getString2(R.string.rs_text_floor_not_set_valid_title)
                            message = getString2(R.string.rs_text_floor_not_set_valid_desc)
                            negativeAction = {
                                it.text = getString2(R.string.rs_text_floor_not_set_valid_goto_set)
                                it.onClick = {
                                    Executor2.postToMain {
                                        // LiveData.setValue must run on the main thread, hence
                                        // postToMain. Observers of floorManagerLive get false and
                                        // then true.
                                        this@MainViewModel.floorManagerStore.setValue(false)
                                        this@MainViewModel.floorManagerStore.setValue(true)
                                    }
                                }
                            }
                            negativeVisible = MutableLiveData(false)
                            touchOutside = false
                        }
                        // Reported with only an error group, so error_detail takes the default
                        // empty string.
                        reportVrError(getString2(R.string.rs_text_floor_not_set_valid_desc))
                        // Returning here skips straight-out generation and the shoot view until
                        // the floors are set.
                        return
                    }
                }
            }
            // 生成直出产物
            if (poincareCollectConfig != null && poincareCollectConfig.shouldGenStraightOut) {
                generateStraightOut { isSuccess, exception ->
                    Executor2.postToMain {
                        if (isSuccess) {
                            showShootView()
                        } else {
                            // The fallback text is used when the exception is null or has no
                            // message. The same text becomes the error group.
                            self.showToast(exception?.message ?: "生成直出产物失败")
                            reportVrError(
                                exception?.message ?: "生成直出产物失败",
                                exception?.message
                            )
                        }
                    }
                }
            } else {
                showShootView()
            }
        } else if (intent is MainViewIntent.OpenCloseUp) {
            currentState.isShowPreview = true
            currentState.isShowBack = false
            currentState.isVisible = false
            currentState.isShowShare = false
            currentState.isShowHelp = false
            currentState.isShowRename = false
        } else if (intent is MainViewIntent.OpenFeature) {
            // The feature list is refreshed from the current project model before the feature
            // screen is shown.
            featureVModel.featuresData.setValue(projectDataModel.projectModel.featureModels)
            currentState.isShowShare = false
            currentState.isVisible = false
            currentState.isShowBack = false
            currentState.isShowPreview = false
            currentState.isShowHelp = true
            currentState.isShowRename = false
        } else if (intent is MainViewIntent.OpenFloorYHeight) {
            showFloorYHeightView()
        } else if (intent is MainViewIntent.OpenHelp) {
            // Only posts an event. No visibility flag changes.
            postEvent(MainViewEvent.OpenHelperUrl)
        }
    }

    /**
     * Private mutable holder, exposed read-only as floorManagerLive. Both refer to the same
     * instance.
     */
    private val floorManagerStore by lazy {
        MutableLiveData<Boolean>()
    }
    val floorManagerLive by lazy {
        floorManagerStore as LiveData<Boolean>
    }

    override fun createData(): MainViewData {
        return MainViewData()
    }

    override fun createState(): MainViewState {
        return MainViewState()
    }

    /**
     * Public entry to the floor height screen. It sets the same flags as the OpenFloorYHeight
     * intent.
     */
    fun showFloorYHeightView() {
        currentState.isShowShare = false
        currentState.isVisible = false
        currentState.isShowBack = false
        currentState.isShowPreview = false
        currentState.isShowHelp = false
        currentState.isShowRename = true
    }

    /**
     * Unlike OpenShoot, this shows the share button. It is reached only through OpenRenameView.
     */
    private fun showShootView() {
        currentState.isShowBack = false
        currentState.isVisible = true
        currentState.isShowShare = true
        currentState.isShowPreview = false
        currentState.isShowHelp = false
        currentState.isShowRename = false
    }

    /**
     * Registers all observers once the view model is available. removedFeature is observed twice:
     * here to update project data, and in observeFeatureChanges for analytics, so each removal
     * triggers both.
     */
    override fun onViewModelAvailable() {
        super.onViewModelAvailable()
        projectDataModel.projectModelLive.observe {
            onProjectLoaded(it)
        }
        projectDataModel.currentFloorLive.observe {
            onFloorChanged(it)
        }
        featureVModel.newFeature.observe {
            onFeatureAdded(it)
        }
        featureVModel.removedFeature.observe {
            onFeatureRemoved(it)
        }
        featureVModel.updateFeature.observe {
            onFeatureUpdated(it)
        }
        observeFeatureChanges()
    }

    private fun observeFeatureChanges() {
        // 功能模块使用反馈
        featureVModel.addFeatureAction.observe {
            onFeatureActionChanged(it)
        }

        featureVModel.removedFeature.observe {
            onFeatureTypeActionChanged(it)
        }

        featureVModel.invertFeature.observe {
            onFeatureTypeSelected(it)
        }

        featureVModel.clickedFeature.observe {
            onFeatureEnabledChanged(it)
        }
    }

    /**
     * Loading visibility is kept in isShowFloorY and its text in title. The default empty text
     * clears the title.
     */
    fun showLoading(visible: Boolean, text: String = "") {
        currentData.title = text
        currentState.isShowFloorY = visible
    }

    /**
     * The display type is always POINCARE, whatever the project's deviceType. The deviceType value
     * is only stored as index.
     */
    private fun onProjectLoaded(project: ProjectModel) {
        renderViewModel.setDisplayType(DeviceType.POINCARE, project)
        currentData.index = project.deviceType.value
    }

    /**
     * Uses the same 0f fallback for a missing floor height as InitProject.
     */
    private fun onFloorChanged(floorModel: FloorModel) {
        val floorHeight = projectDataModel.getFloorHeightFromDb(floorModel.floor)
        renderViewModel.changeFloor(floorHeight ?: 0.0f, intArrayOf(floorModel.floor))
    }

    /**
     * 新增一个特征
     */
    private fun onFeatureAdded(featureModel: FeatureModel?) {
        // A null feature is ignored, so a cleared LiveData value does not change project data.
        featureModel?.also {
            projectDataModel.addFeature(it)
        }
    }

    private fun onFeatureRemoved(featureModel: FeatureModel?) {
        featureModel?.also {
            projectDataModel.removeFeature(it.featureId)
        }
    }

    /**
     * 更新一个特征
     */
    private fun onFeatureUpdated(featureModel: FeatureModel?) {
        featureModel?.also {
            projectDataModel.updateFeature(it)
        }
    }

    /**
     * 功能使用反馈
     * 移除特征时按关闭（type=2）打点
     */
    private fun onFeatureTypeActionChanged(item: FeatureModel?) {
        // The feature type numbers differ from the analytics feature codes: 1→1, 2→5, 3→4, 4→2,
        // 5→3. For example, featureType 2 logs code 5 with action 2. Unknown or null types log
        // nothing.
        when (item?.featureType) {
            // MirrorFeature
            1 -> {
                logModifyFeature(1, 2)
                logUseFeatureDuration(1, 2)
            }
            // Mirror3dFeature
            2 -> {
                logModifyFeature(5, 2)
                logUseFeatureDuration(5, 2)
            }
            // WindowFeature
            3 -> {
                logModifyFeature(4, 2)
                logUseFeatureDuration(4, 2)
            }
            // ScissorsFeature
            4 -> {
                logModifyFeature(2, 2)
                logUseFeatureDuration(2, 2)
            }
            // Scissors3dFeature
            5 -> {
                logModifyFeature(3, 2)
                logUseFeatureDuration(3, 2)
            }
            else -> {
            }
        }
    }

    /**
     * Maps by runtime class, not by featureType, to the same analytics codes. A true flag logs
     * action 1 and false logs 2. A feature of any other class logs nothing.
     */
    private fun onFeatureEnabledChanged(event: Pair<BaseFeature, Boolean>) {
        val baseFeature = event.first
        when (baseFeature) {
            // 镜子
            is MirrorFeature -> {
                logUseFeatureDuration(1, if (event.second) 1 else 2)
            }
             // 垂直、水平切割
            is ScissorsFeature -> {
                logUseFeatureDuration(2, if (event.second) 1 else 2)
            }
            // 3d切割
            is Scissors3dFeature -> {
                logUseFeatureDuration(3, if (event.second) 1 else 2)
            }
            // 窗户
            is WindowFeature -> {
                logUseFeatureDuration(4, if (event.second) 1 else 2)
            }
            // 3d镜子
            is Mirror3dFeature -> {
               logUseFeatureDuration(5, if (event.second) 1 else 2)
            }
        }


    }

    /**
     * 功能使用反馈
     */
    private fun onFeatureActionChanged(event: Pair<Int, BaseFeature?>) {
        // Only the Int part is read, and the BaseFeature part is ignored. It uses the same
        // type-to-code mapping as removal, but logs an add plus an open duration.
        when (event.first.toInt()) {
            // MirrorFeature
            1 -> {
                logAddFeature(1)
                logUseFeatureDuration(1, 1)
            }
            // Mirror3dFeature
            2 -> {
                logAddFeature(5)
                logUseFeatureDuration(5, 1)
            }
            // WindowFeature
            3 -> {
                logAddFeature(4)
                logUseFeatureDuration(4, 1)
            }
            // ScissorsFeature
            4 -> {
                logAddFeature(2)
                logUseFeatureDuration(2, 1)
            }
            // Scissors3dFeature
            5 -> {
                logAddFeature(3)
                logUseFeatureDuration(3, 1)
            }
            else -> {
            }
        }

    }

    /**
     * 功能使用反馈
     */
    private fun onFeatureTypeSelected(item: FeatureModel?) {
        // A selection logs only a modify event with action 1 and no duration event, using the same
        // type-to-code mapping.
        when(item?.featureType) {
            // MirrorFeature
            1 -> {
                logModifyFeature(1, 1)
            }
            // Mirror3dFeature
            2 -> {
                logModifyFeature(5, 1)
            }
            // WindowFeature
            3 -> {
                logModifyFeature(4, 1)
            }
            // ScissorsFeature
            4 -> {
               logModifyFeature(2, 1)
            }
            // Scissors3dFeature
            5 -> {
                logModifyFeature(3, 1)
            }
            else -> {

            }
        }
    }
}

/**
 * 通过 ModuleScope 构造 ViewModel，并绑定到给定的 ViewModelStore
 */
private class ModuleScopeViewModelFactory(
    private val moduleScope: ModuleScope,
    private val storeLazy: Lazy<ViewModelStore>
) : ViewModelProvider.Factory {
    /**
     * The model class needs a public constructor that takes ModuleScope and a public
     * bindStore(ViewModelStore) method. Only InstantiationException and IllegalAccessException are
     * wrapped in RuntimeException; other reflection exceptions pass through unchanged.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            val viewModel = modelClass.getConstructor(ModuleScope::class.java).newInstance(moduleScope)
            // Reading storeLazy.value creates the store if needed. The model is bound to the same
            // store that ViewModelLazy keeps it in.
            modelClass.getMethod("bindStore", ViewModelStore::class.java).invoke(viewModel, storeLazy.value)
            return viewModel
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }
}
