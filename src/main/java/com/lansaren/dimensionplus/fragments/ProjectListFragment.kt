package com.lansaren.dimensionplus.fragments

import android.annotation.SuppressLint
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.annotation.WorkerThread
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.lansaren.android.RsSettings
import com.lansaren.android.base.RsBase
import com.lansaren.android.capture.CaptureCallback
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.device.GaloisShotConfig
import com.lansaren.android.device.PanCollectIntervalTimeBase
import com.lansaren.android.device.PanShotConfig
import com.lansaren.android.lazyInstance
import com.lansaren.android.log.RsLog
import com.lansaren.android.logMessageSecond
import com.lansaren.android.manage.permission.PermissionManager
import com.lansaren.android.manage.project.ProjectMixResult
import com.lansaren.android.model.AppGaloisCollectParams
import com.lansaren.android.model.BindInfoModel
import com.lansaren.android.model.BindOrderModel
import com.lansaren.android.model.BindParam
import com.lansaren.android.model.CaptureRangeModel
import com.lansaren.android.model.CaptureRangeModelSetting
import com.lansaren.android.model.CloseupConfig
import com.lansaren.android.model.CloseupPullModel
import com.lansaren.android.model.DepthInfoModel
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.MatrixInfoModel
import com.lansaren.android.model.OrderSugModel
import com.lansaren.android.model.OrderSugResult
import com.lansaren.android.model.PanCollectParams
import com.lansaren.android.model.PanMotorSpeed
import com.lansaren.android.model.PanShootFocusType
import com.lansaren.android.model.PhoneCaptureGuide
import com.lansaren.android.model.PoincareCollectConfigModel
import com.lansaren.android.model.PoincareConnectionMessage
import com.lansaren.android.model.ProcessFailedInfo
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.ReportDeviceUploadProgressModel
import com.lansaren.android.model.RsException
import com.lansaren.android.model.ShowNotificationRequest
import com.lansaren.android.model.ValidateFileDataModel
import com.lansaren.android.model.ValidateInfoModel
import com.lansaren.android.model.VerifyModifyModel
import com.lansaren.android.project.ProjectDataManagerMap
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.viewmodel.rsActivityViewModels
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.NotificationUtil
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.utils.TrashConfig
import com.lansaren.android.utils.toJson
import com.lansaren.android.widget.CommonNoticeDialog
import com.lansaren.dimensionplus.Debug
import com.lansaren.dimensionplus.MainActivity
import com.lansaren.dimensionplus.PromotionTrack
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.activity.GenerateVRGuideActivity
import com.lansaren.dimensionplus.activity.WebViewActivity
import com.lansaren.dimensionplus.fragments.viewmodel.ProjectListViewModel
import com.lansaren.dimensionplus.mine.AccountVModel
import com.lansaren.dimensionplus.mine.storage.StorageManageActivity
import com.lansaren.dimensionplus.model.BannerResult
import com.lansaren.dimensionplus.model.CollectParams
import com.lansaren.dimensionplus.model.GatewayPermissionListModel
import com.lansaren.dimensionplus.net.ApiService
import com.lansaren.dimensionplus.net.DataRepository
import com.lansaren.dimensionplus.user.UserCenter
import com.lansaren.dimensionplus.utils.DigHelper
import com.lansaren.dimensionplus.utils.GPSUtils2
import com.lansaren.dimensionplus.utils.ShareLogUtils
import com.lansaren.dimensionplus.vmodel.NotificationServiceVModel
import com.lansaren.dimensionplus.widget.ConnectSpecificPoincarePopWindow
import com.lansaren.dimensionplus.widget.DialogController
import com.lansaren.dimensionplus.widget.NetworkChooseDialog
import com.lansaren.dimensionplus.widget.ProjectFuncDialog
import com.lansaren.module_device_manage.poincare.PoincareDeviceVModel
import com.ellario.android.viewmodel.ProjectManageVModel
import com.ellario.android.viewmodel.ProjectQueueVModel
import com.ellario.android.viewmodel.ProjectUploadRecorder
import com.ellario.android.viewmodel.ProjectUploadVModel
import com.ellario.android.viewmodel.ShootGuideVModel
import com.calroto.android.rsadapter.RsAdapter
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class ProjectListFragment : BaseFragment() {

    private var selectedProject: ProjectMixResult? = null
    private lateinit var adapter: RsAdapter
    private lateinit var layoutManager: LinearLayoutManager
    private var isLoading: Boolean = false
    private var funcDialog: ProjectFuncDialog? = null
    private var poincarePopWindow: ConnectSpecificPoincarePopWindow? = null
    private var isPaused = false
    private var isLoadingMore = false
    private var pageNumber: Int = 0
    private var loadJob: Job? = null
    private val viewCache: MutableMap<Int, View> = mutableMapOf()
    private val tag = "projectList"
    private var autoRefresh = true

    private var isFiltered = true

    private var currentKeyword = ""
    val dialogController by lazy {
        DialogController()
    }
    private var currentFilter = ""

    val projectManageVModel by activityViewModels<ProjectManageVModel>()
    /**
     * Bound to the main looper, so the delayed work in projectDelete runs on the UI thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    private val projectQueueVModel by activityViewModels<ProjectQueueVModel>()
    private val notificationServiceVModel by activityViewModels<NotificationServiceVModel>()
    private val poincareDeviceVModel by rsActivityViewModels<PoincareDeviceVModel>()
    private val projectListViewModel by rsActivityViewModels<ProjectListViewModel>()


    private var bannerResult = BannerResult()
    private val apiService: ApiService by lazyInstance { DataRepository.createApiService() }
    private val apiServiceNew: ApiService by lazyInstance { DataRepository.createNewApiService() }
    private val captureCallback =
        object : CaptureCallback() {
            override fun onCreateProject(projectModel: ProjectModel): RsException? {
                // A project that already has a server id needs no server call.
                if (projectModel.serverProjectId.isNotEmpty()) {
                    RsLog.logDefault("onCreateProject projectModel.serverProjectId.isNotEmpty(), projectModel.serverProjectId=${projectModel.serverProjectId}")
                    return null
                }
                // Here serverProjectId is known to be empty, so this only matches a project whose
                // local projectId is also empty. Such a project is skipped without creating
                // anything on the server.
                if (projectModel.projectId == projectModel.serverProjectId) {
                    RsLog.logDefault("onCreateProject projectModel.projectId == projectModel.serverProjectId, projectModel.projectId=${projectModel.projectId}")
                    return null
                }
                val result = projectManageVModel.createProject(projectModel)
                // The local-to-server id mapping and the list refresh happen only when creation
                // returned a model. The exception is returned whether or not creation succeeded.
                result.projectCreateModel?.let { projectCreateModel ->
                    RsLog.logDefault("pdm，映射 ${projectCreateModel.projectId} to ${projectModel.projectId}")
                    projectModel.serverProjectId = projectCreateModel.projectId
                    // The data manager stores the server-id-to-local-id mapping so later lookups
                    // by server id find the local project.
                    ProjectDataManagerMap.getDataManager(projectModel.projectId)
                        ?.saveServerToLocalId(projectCreateModel.projectId, projectModel.projectId)
                    projectManageVModel.refreshProjects("")
                }
                return result.rsException
            }

            override fun pollingServerUploadProgress(projectModel: ProjectModel): RsException? {
                // Only one polling job runs at a time. A call while a job is active returns null
                // without notifying a new upload start.
                val job = loadJob
                if (job != null && job.isActive) {
                    return null
                }
                //上传进度处理
                ProjectUploadVModel.notifyUploadStarted(projectModel.serverProjectId)
                // The job belongs to the fragment's lifecycleScope, so it is cancelled when that
                // lifecycle is destroyed.
                loadJob = lifecycleScope.launch {
                    ProjectUploadVModel.pollServerUploadProgress(projectModel)
                }
                return null
            }

            override fun getDeviceLevel(deviceType: DeviceType): Int? {
                // The level is stored as a string. An empty value means no level and returns null.
                return SPUtils.get("deviceStorageTipLevel", "").toString().let {
                    return if (it.isEmpty()) {
                        null
                    } else {
                        it.toInt()
                    }
                }
            }

            override fun getPoincareConfig(): PoincareCollectConfigModel? {
                // Each setting below applies only when its permission is both gained and
                // prompt-shown. A payload of another type leaves the default.
                var config = PoincareCollectConfigModel()
                PermissionManager.checkGatewayPermission("realse.premission.DEVICE_COLLECT_API").run {
                    if (gained && promptShown) {
                        (payload as? GatewayPermissionListModel.DeviceCollectAPI)?.let {
                            config.scanCosUrl = it.scanCosUrl
                            config.scanProgressReport = it.scanProgressReport
                        }
                    }
                }
                PermissionManager.checkGatewayPermission("realse.premission.POINCARE_COLLECTION_COLOR_MODE")
                    .run {
                        if (gained && promptShown) {
                            (payload as? Int)?.let {
                                config.colorMode = it
                            }
                        }
                    }
                PermissionManager.checkGatewayPermission("realse.premission.POINCARE_COLLECTION_CHECK_FLOOR_IS_VALID")
                    .run {
                        if (gained && promptShown) {
                            (payload as? Boolean)?.let {
                                config.isCheckFloorIsValid = it
                            }
                        }
                    }
                PermissionManager.checkGatewayPermission("realse.premission.POINCARE_PREVIEW_TOP_Y_OFFSET_VALUE")
                    .run {
                        if (gained && promptShown && payload != null) {
                            // A payload that is not a Float sets the offset to null rather than
                            // leaving the default.
                            config.pcPreviewTopYOffset = payload as? Float
                        }
                    }
                return config
            }

            override fun getPhoneCaptureGuides(): List<PhoneCaptureGuide>? {
                return PermissionManager.checkGatewayPermission("app_phone_capture_guiding")
                    .let {
                        // Only promptShown is required here. The cast checks only that the payload
                        // is a List, since element types are erased at runtime.
                        if (it.promptShown && it.payload != null && it.payload is List<*>) {
                            it.payload as List<PhoneCaptureGuide>
                        } else {
                            null
                        }
                    }
            }

            override fun getTrashConfig(): TrashConfig? {
                return PermissionManager.checkGatewayPermission("app_trash_config")
                    .let {
                        if (it.promptShown && it.payload != null && it.payload is TrashConfig) {
                            it.payload as TrashConfig
                        } else {
                            null
                        }
                    }
            }


            override fun isPoincareEntranceEnabled(): Boolean {
                return PermissionManager.checkGatewayPermission("root:lansaren_vr_root:ui:vr_app:create_project:poincare:entrance").promptShown
            }

            override fun projectModify(
                projectModel: ProjectModel,
                address: String?,
                bindOrderName: String?,
                bindOrderModel: OrderSugModel?
            ): RsException? {
                val result = projectManageVModel.modifyProject(projectModel, address, bindOrderName, bindOrderModel)
                // Cache use is switched on after a modify whether it succeeded or failed.
                projectManageVModel.setUseCache(true)
                return result.rsException
            }

            override fun onProjectRename(
                newName: String,
                projectModel: ProjectModel
            ): RsException? {
                return projectManageVModel.renameProject(newName, projectModel).rsException
            }

            override fun projectDelete(projectModel: ProjectModel, finishCallback: () -> Unit): Boolean {
                // The local project is deleted only when it has no scans. Either way the storage
                // page opens afterwards and true is returned.
                if (projectModel.scanModels.size <= 0) {
                    projectManageVModel.deleteLocalProject(projectModel)
                }
                // After 500 ms on the main looper, the storage page opens and then finishCallback
                // runs.
                handler.postDelayed({
                    startActivity(Intent(context, StorageManageActivity::class.java))
                    finishCallback.invoke()
                }, 500)
                return true
            }

            override fun deleteServerProject(
                serverProjectId: String,
                resourceCode: String
            ): Boolean {
                // The removal request runs asynchronously and its result is ignored, so true is
                // returned before the server responds.
                DataRepository.enqueue(apiServiceNew.removeProject(serverProjectId, resourceCode)) { }
                return true
            }

            override fun onProjectUpload(projectModel: ProjectModel): RsException? {
                ProjectUploadVModel.uploadProject(projectModel)
                return null
            }

            override fun getAutoDeleteCaptureData(): Boolean {
                // The key is per user, "<userId>-auto_delete_capture_data", with a default of
                // false. onGenerate reads and writes the same key.
                return (SPUtils.get(UserCenter.getInstance().userId + "-auto_delete_capture_data", false) as Boolean).let {
                    RsLog.logDefault("getAutoDeleteCaptureData return $it")
                    it
                }
            }

            override fun onGenerate(
                projectModel: ProjectModel
            ) {
                super.onGenerate(projectModel)
                val userId = UserCenter.getInstance().userId
                val autoDeleteKey = userId + "-auto_delete_capture_data"
                val isOpenAutoDelete =
                    SPUtils.get(autoDeleteKey, false) as Boolean
                val hasShown = ShootGuideVModel.getAutoDeleteCaptureDataGuideHasShowFlag(userId)

                // The auto-delete guide appears only for users who have not seen it and have not
                // turned auto-delete on. The flag below is set even when the dialog is not shown
                // or is dismissed, so it appears at most once per user.
                if (!hasShown && !isOpenAutoDelete) {
                    DigHelper.getInstance().trackAutoDeleteGuideShow()
                    CommonNoticeDialog(requireContext()).withTitle(getString(R.string.rs_text_auto_delete_capture_data_guide_title))
                        .withContent(getString(R.string.rs_text_auto_delete_capture_data_guide_desc))
                        .withConfirm(getString(R.string.rs_text_auto_delete_capture_data_guide_ok),
                            object : CommonNoticeDialog.ConfirmCallback {
                                override fun onConfirm(v: View?) {
                                    // Confirming writes both the per-user preference (the same key
                                    // read by getAutoDeleteCaptureData) and the PAN settings flag,
                                    // so the two stay in agreement.
                                    SPUtils.put(autoDeleteKey, true)
                                    RsSettings(
                                        DeviceType.PAN
                                    ).setAutoDeleteCaptureData(true)

                                }
                            }).withCancel(
                            true,
                            getString(R.string.rs_text_auto_delete_capture_data_guide_help),
                            object : CommonNoticeDialog.CancelCallback {
                                override fun onCancel(v: View?) {
                                    this@ProjectListFragment.startActivity(
                                        Intent(requireContext(), StorageManageActivity::class.java)
                                    )
                                }
                            }
                        ).showDialog()
                }
                ShootGuideVModel.setAutoDeleteCaptureDataGuideHasShowFlag(userId, true)

                // The first-VR guide is limited to phone projects. The flag is cleared right after
                // launching it, so it opens once per user.
                if (projectModel.deviceType == DeviceType.PHONE
                    && ShootGuideVModel.isFirstGenerateVR(userId)
                ) {
                    startActivity(
                        Intent(
                            requireActivity(), GenerateVRGuideActivity::class.java
                        )
                    )
                    ShootGuideVModel.setFirstGenerateVRFlag(userId, false)
                }

                // For Poincare projects the project is closed only when the phone is on an
                // ordinary network, or is on the device network while the device reports its own
                // wifi connection. Otherwise a dialog is shown and the method returns without
                // closing.
                if (projectModel.device_type == DeviceType.POINCARE.value) {
                    val context = RsBase.getApplication()
                    if (!NetWorkUtil.isNetworkConnected(context) || NetWorkUtil.isLansarenDevice(context)) {
                        // The connected wifi name is compared with the device name, to tell
                        // whether the phone is on this device's hotspot.
                        val equalWifi = NetWorkUtil.getConnectedWifiName(context) ==
                                projectModel.poincareDeviceName
                        // The phone is on the device's hotspot and the device reports its own wifi connection
                        val isPoincareWifiConnected = equalWifi &&
                                (poincareDeviceVModel.connectionMessageView.value as? PoincareConnectionMessage.Capacity)
                                    ?.deviceWifiInfo?.deviceConnectedWifiName?.isNotBlank() == true

                        if (!isPoincareWifiConnected) {
                            // Without a Connect or Capacity state the user is asked to check the
                            // phone network. With one of those states the network choose dialog is
                            // offered instead.
                            if (poincareDeviceVModel.connectionMessageView.value
                                !is PoincareConnectionMessage.Connect
                                && poincareDeviceVModel.connectionMessageView.value
                                !is PoincareConnectionMessage.Capacity
                            ) {
                                CommonNoticeDialog(requireContext())
                                    .withTitle(getString(R.string.rs_text_check_phone_network_title))
                                    .withContent(getString(R.string.rs_text_check_phone_network_content))
                                    .withConfirm(getString(R.string.rs_text_continue))
                                    .showDialog()
                                return
                            }
                            NetworkChooseDialog(requireContext()).showDialog()
                            return
                        }
                    }
                    CaptureGlobal.onProjectClosed(projectModel)
                }
            }

            @WorkerThread
            override fun getPanShotConfig(): PanShotConfig? {
                return try {
                    val config = PanShotConfig()
                    // This uses checkPermission rather than the gateway check and requires only
                    // gained. A payload of another type sets params to null.
                    PermissionManager.checkPermission("realse.premission.PAN_COLLECT_PARAMS").run {
                        if (gained && payload != null) {
                            config.params = payload as? PanCollectParams
                        }
                    }
                    // Each boolean flag below is written as false when the permission is missing,
                    // so the config never keeps a stale or default true.
                    PermissionManager.checkGatewayPermission("root:lansaren_vr_root:operation:capture:g1_installation")
                        .run {
                            if (gained && promptShown) {
                                config.forceRecord = true
                            } else {
                                config.forceRecord = false
                            }
                        }
                    PermissionManager.checkGatewayPermission("root:lansaren_vr_root:operation:capture:g1_installation:g1_skip")
                        .run {
                            if (gained && promptShown) {
                                config.autoSubmit = true
                            } else {
                                config.autoSubmit = false
                            }
                        }
                    PermissionManager.checkGatewayPermission("realse.premission.PAN_COLLECT_CHECK_INSTALLATION_CONFIG")
                        .run {
                            if (gained && promptShown) {
                                // scanId is the empty string whenever the permission is missing or
                                // the payload is not a String.
                                config.scanId = payload as? String ?: ""
                            } else {
                                config.scanId = ""
                            }
                        }
                    PermissionManager.checkGatewayPermission("root:lansaren_vr_root:operation:capture:g1_image")
                        .run {
                            if (gained && promptShown) {
                                config.isEnableQualityCheck = true
                            } else {
                                config.isEnableQualityCheck = false
                            }
                        }
                    PermissionManager.checkGatewayPermission("root:lansaren_vr_root:operation:capture:g1_image:skip")
                        .run {
                            if (gained && promptShown) {
                                config.isEnableAutoStop = true
                            } else {
                                config.isEnableAutoStop = false
                            }
                        }
                    PermissionManager.checkGatewayPermission("realse.premission.PAN_COLLECT_INTERVAL_TIME")
                        .run {
                            // When granted, a gateway list replaces the table. Entries whose
                            // start, end or value does not parse as a double keep the default
                            // field of PanCollectIntervalTimeBase. A payload of another type
                            // leaves intervalTimeBases unchanged.
                            if (gained && promptShown) {
                                if (payload != null) {
                                    (payload as? List<GatewayPermissionListModel.PanCollectIntervalTime>)?.let { list ->
                                        config.intervalTimeBases = list.map { time ->
                                            PanCollectIntervalTimeBase().apply {
                                                time.start.toDoubleOrNull()?.let { start = it }
                                                time.end.toDoubleOrNull()?.let { end = it }
                                                time.value.toDoubleOrNull()?.let { value = it }
                                            }
                                        }
                                    }
                                } else {
                                    // With no payload the built-in table is used. Its four ranges
                                    // join end to start with no gap from 0.0 to Double.MAX_VALUE:
                                    // 0–0.005, 0.005–0.01, 0.01–0.02 and 0.02 upward, carrying
                                    // 0.0, 0.1, 0.2 and 1.0.
                                    config.intervalTimeBases =
                                        listOf<PanCollectIntervalTimeBase>(
                                            PanCollectIntervalTimeBase(0.0, 0.005, 0.0),
                                            PanCollectIntervalTimeBase(0.005, 0.01, 0.1),
                                            PanCollectIntervalTimeBase(0.01, 0.02, 0.2),
                                            PanCollectIntervalTimeBase(0.02, Double.MAX_VALUE, 1.0)
                                        )
                                }
                            } else {
                                // Null here means the feature is off, which is distinct from the
                                // built-in table used when granted without payload.
                                config.intervalTimeBases = null
                            }
                        }
                    config
                } catch (e: Exception) {
                    // Any exception while building the config falls back to
                    // super.getPanShotConfig().
                    RsLog.logDefault("getPanCollectParams error = ${e.message}")
                    super.getPanShotConfig()
                }
            }

            override fun getPanMotorSpeed(): PanMotorSpeed? {
                return PermissionManager.checkGatewayPermission("pan_shoot_motor_speed")
                    .run {
                        (payload as? GatewayPermissionListModel.ConfigModel.PanMotor)?.let {
                            PanMotorSpeed(it.down_motor_speed, it.up_motor_speed)
                        }
                    }
            }

            override fun getPanShootFocusType(): PanShootFocusType? {
                return PermissionManager.checkGatewayPermission("pan_shoot_focus_type")
                    .run {
                        (payload as? GatewayPermissionListModel.ConfigModel.PanShootFocus)?.let {
                            PanShootFocusType(
                                it.focus_type,
                                try {
                                    // An mf_value that does not parse as a float falls back to 1f
                                    // and is logged.
                                    it.mf_value.toFloat()
                                } catch (e: Exception) {
                                    RsLog.logDefault("getPanShootFocusType mf_value = ${it.mf_value} to float fail ${e.message}")
                                    1f
                                }
                            )
                        }
                    }
            }

            override fun isCloseShotEnabled(): Boolean {
                return PermissionManager.checkGatewayPermission("root:lansaren_vr_root:operation:capture:g_close_shot")
                    .promptShown
            }

            override fun isCyclopsEnforceAlign(): Boolean {
                return PermissionManager.checkGatewayPermission("root:lansaren_vr_root:operation:capture:cyenforce_aline")
                    .promptShown
            }

            override fun isDeviceSupported(deviceType: DeviceType): Boolean {
                return PermissionManager.checkGatewayPermission(
                    "lansaren.permission.SHOOT_RTK_DEFAULT_VALUE"
                ).run {
                    // payload == 1 uses equals on the boxed value, so only an Int 1 matches. A
                    // Double 1.0 or a String "1" does not. The deviceType argument has no effect.
                    payload != null && payload == 1
                }
            }

            override fun getDeviceTag(deviceType: DeviceType): String {
                return PermissionManager.checkGatewayPermission("lansaren.permission.POINTCLOUD_COLORRIZATION")
                    .let {
                        val colorModel = it.payload as? GatewayPermissionListModel.PointcloudColorization
                        if (colorModel != null) {
                            // Galois takes the galois field. Phone, PAN and OSC camera share the
                            // cyclops field. Every other device, or a missing payload, defers to
                            // super.
                            when (deviceType) {
                                DeviceType.GALOIS -> {
                                    colorModel.galois
                                }
                                DeviceType.PHONE, DeviceType.PAN, DeviceType.OSCCAMERA -> {
                                    colorModel.cyclops
                                }
                                else -> {
                                    super.getDeviceTag(deviceType)
                                }
                            }
                        } else {
                            super.getDeviceTag(deviceType)
                        }
                    }
            }

            @WorkerThread
            override fun getCollectParams(): CollectParams? {
                try {
                    // This returns from the enclosing method. A non-null payload of another type
                    // yields null, not the super value. Super is used only for a null payload or
                    // an exception.
                    PermissionManager.checkPermission("lansaren.permission.COLLECT_PARAMS").run {
                        if (payload != null) {
                            return payload as? CollectParams
                        }
                    }
                } catch (e: Exception) {
                    RsLog.logDefault("getCollectParams error = ${e.message}")
                }
                return super.getCollectParams()
            }

            override fun isClassicalCaptureEnabled(): Boolean {
                return try {
                    // Each call also stores the result into the GALOIS settings, so reading this
                    // flag updates that setting.
                    PermissionManager.checkGatewayPermission("root:lansaren_vr_root:operation:capture:classical_type").run {
                            promptShown
                        }.let {
                            logMessageSecond("拍摄模式开关 $it")
                            RsSettings(DeviceType.GALOIS).setCaptureModeEnabled(it)
                            it
                        }
                } catch (e: Exception) {
                    RsLog.logDefault("GATEWAY_GALOIS_CERCLE error = ${e.message}")
                    super.isClassicalCaptureEnabled()
                }
            }

            @WorkerThread
            override fun getIsGaloisAlignUsePcr(): Boolean {
                return try {
                    PermissionManager.checkGatewayPermission("root:lansaren_vr_root:operation:capture:algorithmic:cloud_aline").run {
                        promptShown
                    }
                } catch (e: Exception) {
                    RsLog.logDefault("getIsGaloisAlignUsePcr error = ${e.message}")
                    super.getIsGaloisAlignUsePcr()
                }
            }

            override fun getAlignerAlgorithmParams(): String? {
                val params = PermissionManager.checkGatewayPermission("point_stitching_params").payload as? String
                RsLog.logDefault("getAlignerAlgorithmParams=$params")
                return params
            }

            @WorkerThread
            override fun getIsGaloisEnforceAlign(): Boolean {
                return try {
                    PermissionManager.checkGatewayPermission("root:lansaren_vr_root:operation:capture:algorithmic:enforce_aline").run {
                        promptShown
                    }
                } catch (e: Exception) {
                    RsLog.logDefault("getIsGaloisEnforceAlign error = ${e.message}")
                    super.getIsGaloisEnforceAlign()
                }
            }

            @WorkerThread
            override fun getIsGaloisAlignCircle(): Boolean {
                return try {
                    PermissionManager.checkGatewayPermission("root:lansaren_vr_root:operation:capture:algorithmic:galois_cercle").run {
                        promptShown
                    }
                } catch (e: Exception) {
                    RsLog.logDefault("getIsGaloisAlignCircle error = ${e.message}")
                    super.getIsGaloisAlignCircle()
                }
            }

            override fun showNotification(request: ShowNotificationRequest) {
                super.showNotification(request)
                NotificationUtil.showNotification(
                    RsBase.getApplication(),
                    R.mipmap.icon,
                    R.mipmap.icon,
                    request.msg,
                    request.title,
                    request.msg,
                    MainActivity::class.java
                )
            }

            override fun getLocation(): Location? {
                return try {
                    // Any failure, including the fragment not being attached for requireContext or
                    // requireActivity, yields null instead of throwing.
                    GPSUtils2.newInstance(requireContext()).getLastLocation(requireActivity())
                } catch (e: Exception) {
                    null
                }
            }

            // Every exit reports exactly one validation event with the elapsed milliseconds and a
            // success flag (1 or 0). It returns a pair of validity and a message.
            override fun validateFile(validateFileData: ValidateFileDataModel): Pair<Boolean, String?>? {
                val startTime = System.currentTimeMillis()
                val sessionId = ProjectUploadRecorder.buildSessionId(validateFileData.project_id)
                try {
                    val checksumStr = JSONObject().apply {
                        // Each content checksum becomes one key of a JSON object. The file
                        // checksum is sent with the algorithm name "crc64".
                        validateFileData.contentChecksums.forEach { (k, v) -> put(k, v) }
                    }
                    val response = DataRepository.fetchImmediate(
                        apiServiceNew.validateFile(
                            validateFileData.file_type,
                            validateFileData.project_id,
                            validateFileData.db_version,
                            validateFileData.scanID,
                            validateFileData.upload_start_time,
                            validateFileData.upload_end_time,
                            validateFileData.total_size,
                            validateFileData.path,
                            "crc64",
                            validateFileData.fileChecksum,
                            checksumStr
                        ),
                        "validateFile"
                    )
                    val endTime = System.currentTimeMillis()
                    val cost = endTime - startTime
                    if (response.data == null) {
                        DigHelper.getInstance().reportValidateFile(
                            validateFileData.project_id,
                            validateFileData.offline_id,
                            sessionId,
                            cost,
                            0,
                            response.errorMessage,
                            validateFileData.file_type,
                            validateFileData.scanID,
                            validateFileData.db_version,
                            validateFileData.device_type
                        )
                        return Pair(false, response.errorMessage)
                    }
                    // Flag 1 here means the server answered with data. The file itself can still
                    // be reported invalid through is_valid.
                    DigHelper.getInstance().reportValidateFile(
                        validateFileData.project_id,
                        validateFileData.offline_id,
                        sessionId,
                        cost,
                        1,
                        "",
                        validateFileData.file_type,
                        validateFileData.scanID,
                        validateFileData.db_version,
                        validateFileData.device_type
                    )
                    if (response.data == null) {
                        return Pair(false, "文件校验失败-api返回解析错误")
                    }
                    val data = response.data
                    if (data != null) {
                        // A null is_valid counts as invalid. The message joins reason and
                        // bad_file, so "size mismatch" and "a.jpg" give "size mismatch[a.jpg]". A
                        // null part shows as "null".
                        return Pair(data.is_valid ?: false, data.reason + "[" + data.bad_file + "]")
                    }
                } catch (e: Exception) {
                    val endTime = System.currentTimeMillis()
                    val cost = endTime - startTime
                    e.printStackTrace()
                    DigHelper.getInstance().reportValidateFile(
                        validateFileData.project_id,
                        validateFileData.offline_id,
                        sessionId,
                        cost,
                        0,
                        e.message,
                        validateFileData.file_type,
                        validateFileData.scanID,
                        validateFileData.db_version,
                        validateFileData.device_type
                    )
                    return Pair(false, e.message)
                }
                // This fallback report and result apply only when neither branch above returned.
                val endTime = System.currentTimeMillis()
                val cost = endTime - startTime
                DigHelper.getInstance().reportValidateFile(
                    validateFileData.project_id,
                    validateFileData.offline_id,
                    sessionId,
                    cost,
                    0,
                    "文件校验失败-未知原因",
                    validateFileData.file_type,
                    validateFileData.scanID,
                    validateFileData.db_version,
                    validateFileData.device_type
                )
                return Pair(false, "文件校验失败-未知原因")
            }

            override fun handleUploadProgress(reportDeviceUploadProgressModel: ReportDeviceUploadProgressModel): Pair<Boolean, String?>? {
                return try {
                    RsLog.logDefault("reportPoincareDeviceUploadProgress param=" + reportDeviceUploadProgressModel.toJson())
                    val response = DataRepository.fetchImmediate(
                        apiServiceNew.reportPoincareDeviceUploadProgress(
                            RequestBody.create(
                                MediaType.parse("application/json"),
                                reportDeviceUploadProgressModel.toJson()
                            )
                        ),
                        "reportPoincareDeviceUploadProgress"
                    )
                    // Success means the response carries no exception. A thrown exception is
                    // turned into a failure pair rather than propagated.
                    if (response.exception != null) {
                        Pair(false, response.exception?.message ?: "上报庞加莱产物上传进度失败-未知原因")
                    } else {
                        Pair(true, null)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Pair(false, "上报庞加莱产物上传进度失败-发生异常")
                }
            }

            @WorkerThread
            override fun onReportError(
                scene: String,
                type: String,
                subtype: String,
                otherInfo: String?,
                extraInfo: HashMap<String, Any>?,
            ) {
                // Report failures are only logged, so onReportError never throws to its caller.
                super.onReportError(scene, type, subtype, otherInfo, extraInfo)
                try {
                    DigHelper.getInstance().reportError(
                        "ljrs_app",
                        scene,
                        type,
                        subtype,
                        otherInfo,
                        extraInfo
                    )
                }catch (e : Exception){
                    RsLog.logDefault("onReportError e = ${e.message}")
                }

            }

            override fun getOrderSug(
                key: String
            ): OrderSugResult? {
                // A JSON syntax error is treated as "no suggestions" rather than a failure. Any
                // other exception becomes code -10000.
                val response = try {
                    apiService.orderBindSug(key, null, null, null, null).execute()
                } catch (e: JsonSyntaxException) {
                    return OrderSugResult(emptyList(), null)
                } catch (e: Exception) {
                    return OrderSugResult(
                        null,
                        RsException(
                            -10000,
                            e.message.toString(),
                            e
                        )
                    )
                }
                if (response.isSuccessful) {
                    val body = response.body()
                        ?: return OrderSugResult(
                            null,
                            RsException(
                                -10016,
                                "请求数据为空"
                            )
                        )
                    // Code 0 is success. Each item is copied into a new OrderSugModel tagged with
                    // the search key. The result has exactly as many entries as the server list.
                    if (body.code == 0) {
                        val dataList = body.data.list
                        if (dataList.isEmpty()) {
                            return OrderSugResult(emptyList(), null)
                        }
                        val result: MutableList<OrderSugModel> = ArrayList(dataList.size)
                        for (i in dataList.indices) {
                            result.add(OrderSugModel())
                        }
                        for (i in dataList.indices) {
                            result.get(i).setName(dataList[i].getName())
                            result.get(i).setOrderId(dataList[i].getOrderId())
                            result.get(i).setSugKey(key)
                            result.get(i).setEntity_extend(dataList[i].getEntity_extend())
                        }
                        return OrderSugResult(result, null)
                    }
                    // Business code "70001" with a non-zero code is treated as an empty result,
                    // not an error.
                    if (body.code != 0 && body.businessCode == "70001") {
                        return OrderSugResult(emptyList(), null)
                    }
                    // The error text is "status(code)": status "fail" with code 5 gives "fail(5)".
                    return OrderSugResult(
                        null,
                        RsException(
                            -10000,
                            body.status + "(" + body.code + ")"
                        )
                    )
                }
                // An unsuccessful HTTP response reports only the HTTP status code as text.
                return OrderSugResult(
                    null,
                    RsException(
                        -10000,
                        response.code().toString()
                    )
                )
            }

            override fun getBindOrder(localProjectId: String): BindOrderModel? {
                // Only rows already loaded into the adapter are searched. The first row whose
                // server project's offline id equals localProjectId wins, and null is returned
                // when none match.
                return adapter.data.let {
                    it.find { item ->
                        item is ProjectMixResult
                                && item.serverProject?.projectOfflineId == localProjectId
                    }?.let { res ->
                        (res as ProjectMixResult).serverProject?.bindOrder
                    }
                }
            }

            @WorkerThread
            override fun isDeviceConnected(deviceType: DeviceType): Boolean {
                // The debug 16K switch applies only in debug builds and wins over the permission
                // check.
                if (Debug.isDebugBuild() && Debug.is16kSwitchEnabled()) {
                    return true
                }
                if (PermissionManager.checkPermissionFor("lansaren.permission.16K", deviceType).gained) {
                    return true
                }
                return super.isDeviceConnected(deviceType)
            }

            @WorkerThread
            override fun isDeviceBusy(deviceType: DeviceType): Boolean {
                if (deviceType == DeviceType.PAN) {
                    if (PermissionManager.checkPermissionFor(
                            "lansaren.permission.PAN_16K_SHOOT_AVIF",
                            deviceType
                        ).gained
                    ) {
                        return true
                    }
                    return super.isDeviceConnected(deviceType)
                }
                return super.isDeviceConnected(deviceType)
            }

            @WorkerThread
            override fun shouldAutoConnect(deviceType: DeviceType): Boolean {
                // Each known device type needs its own shoot permission before auto-connecting.
                // Unlisted types get "" and skip the check.
                val key = when (deviceType) {
                    DeviceType.PHONE -> {
                        "lansaren.permission.PHONE_SHOOT"
                    }
                    DeviceType.PAN -> {
                        "lansaren.permission.PAN_SHOOT"
                    }
                    DeviceType.OSCCAMERA -> {
                        "lansaren.permission.PNA_CAMERA_SHOOT"
                    }
                    DeviceType.GALOIS -> {
                        "lansaren.permission.GALOIS_SHOOT"
                    }
                    DeviceType.POINCARE -> "lansaren.permission.POINCARE_SHOOT"
                    else -> ""
                }
                // A missing shoot permission always returns false, whatever super would return.
                if (key.isNotEmpty() && !PermissionManager.checkPermissionFor(key, deviceType).gained) {
                    return false
                }
                return super.shouldAutoConnect(deviceType)
            }

            override fun needsCalibration(): Boolean {
                return PermissionManager.checkGatewayPermission("root:lansaren_vr_root:operation:capture:tripod_head:g1_check")
                    .run{this.gained && this.promptShown}
            }

            /**
             * 绑定信息
             */
            override fun getBindInfo(deviceType: DeviceType): BindInfoModel {
                return PermissionManager.checkPermissionFor(
                    "lansaren.permission.BIND_PROJECT",
                    deviceType
                ).run {
                    if (this.gained) {
                        // A granted permission with a null payload yields the string "null", since
                        // toString on a null Any? returns "null".
                        BindInfoModel(true, this.payload.toString())
                    } else {
                        BindInfoModel(false, "", RsException(-10000, "no permission"))
                    }
                }
            }

            @WorkerThread
            override fun followJointEnableCyclops(deviceType: DeviceType): Boolean {
                return try {
                    PermissionManager.checkPermissionFor(
                        "lansaren.permission.FOLLOW_JOINT_ENABLE_CYCLOPS",
                        deviceType
                    ).gained
                } catch (e: Exception) {
                    RsLog.logDefault("followJointEnableCyclops error = ${e.message}")
                    super.followJointEnableCyclops(deviceType)
                }
            }

            @WorkerThread
            override fun isCaptureModeEnabled(deviceType: DeviceType): Boolean {
                return true
            }

            override fun getCaptureRange(deviceType: DeviceType): Pair<Boolean, CaptureRangeModelSetting?> {
                // Both when blocks are used as values without an else, so a new DeviceType value
                // requires a branch here. Poincare shares the phone scene and the phone setting.
                val scene = when (deviceType) {
                    DeviceType.PHONE, DeviceType.POINCARE -> "root:lansaren_vr_root:operation:capture:tel_range_check"
                    DeviceType.PAN -> "root:lansaren_vr_root:operation:capture:g1_range_check"
                    DeviceType.OSCCAMERA -> "root:lansaren_vr_root:operation:capture:cam_range_check"
                    DeviceType.GALOIS -> "root:lansaren_vr_root:operation:capture:range_check"
                }
                val result = PermissionManager.checkGatewayPermission(scene)
                val model = result.payload as? CaptureRangeModel
                val setting = when (deviceType) {
                    DeviceType.PHONE -> model?.phone
                    DeviceType.PAN -> model?.pantile
                    DeviceType.OSCCAMERA -> model?.pancam
                    DeviceType.GALOIS -> model?.galois
                    DeviceType.POINCARE -> model?.phone
                }
                // The setting is returned even when the check is off. Only the Boolean says
                // whether to apply it.
                return Pair(result.gained && result.promptShown, setting)
            }

            override fun isSoundEnabled(): Boolean {
                return Debug.isTarDeleteEnabled()
            }

            override fun isSilentMode(): Boolean {
                return Debug.isP4ShootInFlutter()
            }

            @WorkerThread
            override fun isPaused(): Boolean {
                // The debug switch, then the local "panShootFocus" preference, then the PAN
                // permission are checked in that order. The first true wins.
                if(Debug.isDebugBuild() && Debug.isPanShootFocusSwitchEnabled()){
                    return true
                }
                val panShootFocus = SPUtils.get("panShootFocus", false) as Boolean
                RsLog.logPan("isPanShootFocus panShootFocus = $panShootFocus")
                if (panShootFocus){
                    return true
                }
                if (PermissionManager.checkPermissionFor(
                        "lansaren.permission.PAN_SHOOT_FOCUS",
                        DeviceType.PAN
                    ).gained
                ) {
                    return true
                }
                return super.isPaused()
            }

            override fun isSyncing(): Boolean {
                return Debug.isPanRotateSwitchEnabled()
            }

            @WorkerThread
            override fun isDeviceOnline(deviceType: DeviceType): Boolean {
                return PermissionManager.checkPermissionFor(
                                            "lansaren.permission.PROJECT_BIND_ORDER",
                                            deviceType
                                        ).gained.let{
                    it
                }
            }

            override fun isRtkEnabled(deviceType: DeviceType): Boolean {
                return PermissionManager.checkGatewayPermission("root:lansaren_vr_root:operation:capture:rtk")
                    .run { gained && promptShown }
            }

            @WorkerThread
            override fun isTiltSupported(deviceType: DeviceType): Boolean {
                // The debug switch returns false before any permission is consulted.
                val isAvifShootDisableAlways = Debug.isShootAvifSwitchEnabled()
                RsLog.logDefault("isShootAvifEnabled isAvifShootDisableAlways = $isAvifShootDisableAlways")
                if (isAvifShootDisableAlways){
                    return false
                }
                // PAN, phone and OSC camera each need their own AVIF permission. When it is
                // missing, PAN and phone fall back to super.isDeviceConnected, while OSC camera
                // falls back to super.isTiltSupported.
                if (deviceType == DeviceType.PAN) {
                    if (PermissionManager.checkPermissionFor("lansaren.permission.PAN_SHOOT_AVIF", deviceType).gained) {
                        return true
                    }
                    return super.isDeviceConnected(deviceType)
                }
                if (deviceType == DeviceType.PHONE) {
                    if (PermissionManager.checkPermissionFor("lansaren.permission.PHONE_SHOOT_AVIF", deviceType).gained) {
                        return true
                    }
                    return super.isDeviceConnected(deviceType)
                }
                if (deviceType == DeviceType.OSCCAMERA) {
                    if (PermissionManager.checkPermissionFor("lansaren.permission.OSC_AVIF", deviceType).gained) {
                        return true
                    }
                    return super.isTiltSupported(deviceType)
                }
                return super.isDeviceConnected(deviceType)
            }

            override fun isDeviceFlipped(deviceType: DeviceType): Boolean {
                return when (deviceType) {
                    DeviceType.GALOIS -> {
                        PermissionManager.checkGatewayPermission("root:lansaren_vr_root:operation:capture:galois_mosaic")
                            .promptShown
                    }
                    else -> {
                        false
                    }
                }
            }

            override fun getDeviceStatus(deviceType: DeviceType): Int {
                if (Debug.isDebugBuild() && Debug.isSectionLimitSwitchEnabled()){
                    return 3
                }
                return super.getDeviceStatus(deviceType)
            }

            override fun isPreviewEnabled(): Boolean {
                return Debug.isPhoneShootAnimateGuideEnabled()
            }

            @WorkerThread
            override fun getDeviceIndex(deviceType: DeviceType): Int {
                try {
                    PermissionManager.checkPermissionFor(
                        "lansaren.permission.PANO_SCORE",
                        deviceType
                    ).run{
                        if (this.gained){
                            // The payload's text is parsed as an Int. A non-numeric payload
                            // throws, is logged, and falls back to super.
                            return this.payload.toString().toInt()
                        }
                    }
                } catch (e: java.lang.Exception) {
                    RsLog.logDefault("getPanoScore error = ${e.message}")
                }
                return super.getDeviceIndex(deviceType)
            }

            override fun getDefaultShootMode(): Int? {
                val payload = PermissionManager.checkGatewayPermission("shoot_def_professional_mode").payload
                // Only an Int payload equal to 1 selects mode 1. Anything else, including no
                // payload, selects 2.
                return if (payload is Int && payload == 1) 1 else 2
            }

            override fun getPerformanceCollectTips(deviceType: DeviceType): Pair<String?, String?>? {
                // Only PAN, OSC camera and Galois have a tips key. Other devices always get null.
                val result = when (deviceType) {
                    DeviceType.PAN -> PermissionManager.checkGatewayPermission("realse.premission.PERFORMANCE_COLLECT.PAN")
                    DeviceType.OSCCAMERA -> PermissionManager.checkGatewayPermission("realse.premission.PERFORMANCE_COLLECT.OSC_CAMERA")
                    DeviceType.GALOIS -> PermissionManager.checkGatewayPermission("realse.premission.PERFORMANCE_COLLECT.GALOIS")
                    else -> null
                }
                if (result != null && result.gained && result.promptShown && result.payload != null) {
                    val model = result.payload as? GatewayPermissionListModel.PerformanceCollectModel
                    // Tips are returned only when the default entry allows collecting. A missing
                    // title or content stays null in the pair.
                    if (model != null && model.default?.canCollect == true) {
                        return Pair(model.default?.tips?.title, model.default?.tips?.content)
                    }
                }
                return null
            }

            override fun submitPhoneOriginData(
                projectId: String,
                scanId: String,
                meta: JSONObject,
                successCallback: (String, String) -> Unit,
                failCallback: () -> Unit
            ) {
                RsLog.logDefault("服务端全景深度apiServiceNew.submitPhoneOriginData请求")
                DataRepository.enqueue(
                    apiServiceNew.submitPhoneOriginData(UserCenter.getInstance().userId, projectId, scanId, meta)
                ) { result ->
                    val data = result.data
                    // The depth and confidence callback runs only when there is no exception and
                    // data is non-null. Every other outcome calls failCallback.
                    if (result.exception == null && data != null) {
                        successCallback(data.depth, data.confidence)
                    } else {
                        failCallback()
                    }
                }
            }

            override fun getPointCloudDensity(deviceType: DeviceType): String? {
                return PermissionManager.checkGatewayPermissionFor("app_pointcloud_density", deviceType).payload as? String
            }

            @Throws(InterruptedException::class, ExecutionException::class)
            override fun onTrackSync(action: String, data: String): Boolean {
                super.onTrackSync(action, data)
                // Blocks the calling thread until the track future completes. Interruption and
                // execution failures propagate as declared.
                return PromotionTrack.trackSync(action, data).get()
            }

            @WorkerThread
            override fun getProcessFailedInfo(projectModel: ProjectModel): ProcessFailedInfo? {
                // A LinkedHashSet keeps the server's order first and drops ids that appear both in
                // the server error list and among the local unavailable scans.
                val scanIds = LinkedHashSet<String>()
                val matched = adapter.data.firstOrNull { item ->
                    val serverProjectId = (item as? ProjectMixResult)?.serverProjectId
                    // An empty server id never matches, so a project never synced to the server
                    // yields null.
                    !serverProjectId.isNullOrEmpty() && serverProjectId == projectModel.serverProjectId
                }
                if (matched != null) {
                    val result = matched as ProjectMixResult
                    RsLog.logDefault("getProcessFailedInfo ${result.serverProject?.errorInfo}")
                    // Error type 1 carries a comma-separated list of scan ids, e.g. "s1,s2" gives
                    // s1 and s2. Galois projects never take ids from it.
                    if (result.serverProject?.errorInfo?.type == 1) {
                        if (result.serverProject?.deviceType != DeviceType.GALOIS) {
                            val failedScanIds = result.serverProject?.errorInfo?.value?.split(",") ?: emptyList()
                            if (failedScanIds.isNotEmpty()) {
                                scanIds.addAll(failedScanIds)
                            }
                        }
                    }
                    // Local unavailable scans are added only when a matching server row was found.
                    for (scanModel in projectModel.scanModels) {
                        if (scanModel.scanId.isNotEmpty() && scanModel.isUnavailableScan) {
                            scanIds.add(scanModel.scanId)
                        }
                    }
                }
                if (scanIds.isNotEmpty()) {
                    return ProcessFailedInfo.DeleteScanInfo(
                        getString(R.string.rs_text_project_need_delete_scan_content_1),
                        scanIds.toList()
                    )
                }
                return null
            }

            override fun getValidateInfo(projectId: String, code: String): ValidateInfoModel {
                return try {
                    val response = DataRepository.apiServiceKt.getValidateInfo(projectId, code).execute()
                    if (response.isSuccessful) {
                        // A null body throws here and is caught below as code -10000.
                        val body = response.body()!!
                        if (body.isOk) {
                            ValidateInfoModel(body.data.isValidateRes, body.data.entityCode, body.data.entityName)
                        } else {
                            ValidateInfoModel(rsException = RsException(body.code, body.status))
                        }
                    } else {
                        ValidateInfoModel(rsException = RsException(response.code(), ""))
                    }
                } catch (e: Exception) {
                    ValidateInfoModel(rsException = RsException(-10000, e.message.toString()))
                }
            }

            fun downloadMatrixInfo(projectId: String): MatrixInfoModel {
                try {
                    val response = DataRepository.apiServiceKt.downloadProjectInfoModel(
                        projectId,
                        UserCenter.getInstance().userModel?.user_id
                    ).execute()
                    if (response.isSuccessful) {
                        val body = response.body()!!
                        if (body.isOk) {
                            if (body.data.fileList == null) {
                                return MatrixInfoModel(rsException = RsException(message = "file list is empty"))
                            }
                            val fileList = body.data.fileList!!
                            var aligned = ""
                            var extrinsics = ""
                            // A key containing "aligned" is never also read as extrinsics. When
                            // several keys match, the last one in iteration order wins, and a
                            // missing entry stays "".
                            for ((key, value) in fileList) {
                                if (key.contains("aligned")) {
                                    aligned = value
                                    continue
                                }
                                if (key.contains("extrinsics")) {
                                    extrinsics = value
                                }
                            }
                            return MatrixInfoModel(aligned, extrinsics)
                        }
                        return MatrixInfoModel(rsException = RsException(body.code, body.status))
                    }
                    // An HTTP failure returns empty strings together with the HTTP code and
                    // message.
                    return MatrixInfoModel("", "", RsException(response.code(), response.message()))
                } catch (e: Exception) {
                    return MatrixInfoModel(rsException = RsException(message = e.message.toString()))
                }
            }

            override fun getHelpUrl(key: String): String? {
                return PermissionManager.checkGatewayPermission(key).run{
                    // A help URL needs both gained and promptShown and a HelpUrlModel payload.
                    // Otherwise null is returned.
                    if (this.gained && this.promptShown && payload != null){
                        (payload as? GatewayPermissionListModel.HelpUrlModel)?.url
                    }else{null}
                }
            }

            override fun getCloseupConfig(deviceType: DeviceType): CloseupConfig {
                return PermissionManager.checkGatewayPermissionFor(
                                            "realse.premission.DEVICE_CLOSEUP_CONFIG",
                                            deviceType
                                        ).run{
                    // Any missing grant or a payload of another type yields a default
                    // CloseupConfig, so the result is never null.
                    if (this.promptShown && this.gained){
                        if(payload is CloseupConfig){
                            payload as CloseupConfig
                        }else{CloseupConfig()}
                    }else{CloseupConfig()}
                }
            }

            override fun IsUserClosePreview(): Boolean {
                return Debug.isCloseROPreviewEnabled()
            }

            @WorkerThread
            override fun getGimbalFov(deviceType: DeviceType): Float {
                try {
                    PermissionManager.checkPermissionFor(
                        "lansaren.permission.GIMBAL_FOV",
                        deviceType
                    ).run{
                        if (this.payload != null){
                            // Only the payload is checked, not gained. Text that does not parse as
                            // a float is logged and falls back to super.
                            return this.payload.toString().toFloat()
                        }
                    }
                } catch (e: java.lang.Exception) {
                    RsLog.logDefault("getGimbalFov error = ${e.message}")
                }
                return super.getGimbalFov(deviceType)
            }

            override fun getScanCountLimit(deviceType: DeviceType): Int? {
                try {
                    PermissionManager.checkGatewayPermissionFor(
                                            "realse.premission.GATEWAY_SCAN_COUNT_LIMIT",
                                            deviceType
                                        ) ?.run{
                        if(this.gained && this.payload != null){
                            // A payload that is not an Int returns null rather than falling
                            // through. The value is logged either way.
                            return (this.payload as? Int).apply {
                                RsLog.logDefault("getScanCountLimit deviceType=${deviceType} limit=$this")
                            }
                        }
                    }
                } catch (e: java.lang.Exception) {
                    RsLog.logDefault("getScanCountLimit error = ${e.message}")
                }
                return null
            }

            override fun getUserDeviceConfig(
                type: Int,
                deviceId: String,
                callback: CaptureGlobal.GetUserDeviceConfigCallback?
            ): Boolean {
                val configKey = "device_config_data"
                // Returns true at once and delivers the result later through the callback, if one
                // was given. The "device_config_data" entry is passed as a string, or null when
                // absent.
                DataRepository.enqueue(apiService.userDeviceConfig(type, deviceId)) { result ->
                    callback?.onResult(type, deviceId, result.data?.get(configKey)?.toString())
                }
                return true
            }

            @SuppressLint("WrongThread")
            @WorkerThread
            override fun openUrl(
                context: FragmentActivity,
                contentLayoutId: Int,
                url: String
            ): Exception? {
                try {
                    // A container id of 0 opens the URL in a separate WebViewActivity. Any other
                    // id places a WebViewFragment into that container of the given activity.
                    if (contentLayoutId == 0) {
                        WebViewActivity.startWebViewActivity(requireContext(), url, "", false)
                    } else {
                        val transaction = context.supportFragmentManager.beginTransaction()
                        val fragment = WebViewFragment().apply {
                            arguments = Bundle().apply {
                                putString("key_url", url)
                                putBoolean("full_screen", false)
                            }
                        }
                        transaction.c(contentLayoutId, fragment, WebViewFragment.fragmentTag).i()
                        // A new callback is added on every openUrl call with a non-zero container.
                        // It is bound to the activity's lifecycle, and its first back press
                        // removes the fragment tagged WebViewFragment.fragmentTag.
                        context.onBackPressedDispatcher.addCallback(
                            context,
                            object : OnBackPressedCallback(true) {
                                override fun handleOnBackPressed() {
                                    context.supportFragmentManager.findFragmentByTag(
                                        WebViewFragment.fragmentTag
                                    )?.let {
                                        context.supportFragmentManager.beginTransaction()
                                            .remove(it)
                                            .commit()
                                    }
                                    // The callback disables itself before re-dispatching back.
                                    // Otherwise onBackPressed would route straight back into this
                                    // handler. The next back press then reaches the next enabled
                                    // callback or the activity default.
                                    isEnabled = false
                                    context.onBackPressedDispatcher.onBackPressed()
                                }
                            })
                    }
                } catch (e: java.lang.Exception) {
                    // Failures are returned rather than thrown. On success the result of
                    // super.openUrl is returned.
                    return e
                }
                return super.openUrl(context, contentLayoutId, url)
            }

            override fun onCheckDeviceBindStatus(
                deviceSN: String,
                quickCheck: Boolean
            ): Boolean? {
                RsLog.logDefault("onCheckDeviceBindStatus start, deviceSN=" + deviceSN + ", quickCheck=" + quickCheck)
                // The server is asked only when the phone is online and not on a device network.
                // In every other case the device counts as allowed and true is returned without
                // any lookup or cache read.
                return if(NetWorkUtil.isNetworkConnected(requireContext())
                    && !NetWorkUtil.isLansarenDevice(requireContext())
                    && !NetWorkUtil.isPoincareWifiConnected(requireContext())){
                    // The cache key is "<source>-<deviceSN>": source "abc" with SN "X1" gives
                    // "abc-X1". A null source makes the key "null-X1", but the cache is never
                    // written or read under a null source.
                    var source = when {
                        AccountVModel.currentIdentity.value?.source.isNullOrEmpty().not() -> {
                            AccountVModel.currentIdentity.value?.source
                        }
                        else -> {
                            null
                        }
                    }
                    var checkKey = "$source-$deviceSN"
                    try {
                        // Network state is checked a second time here. If it changed after the
                        // outer check, the cached answer for this source is used instead of a
                        // request.
                        if (NetWorkUtil.isNetworkConnected(requireContext()) && !NetWorkUtil.isLansarenDevice(requireContext()) && !NetWorkUtil.isPoincareWifiConnected(requireContext())){
                            RsLog.logDefault("onCheckDeviceBindStatus request to check, deviceSN=" + deviceSN)
                            val response = apiServiceNew.checkDeviceBindStatus(deviceSN)?.execute()
                            if (response != null && response.isSuccessful) {
                                val checkResult = response.body()?.data?.res?.get(deviceSN)
                                if (checkResult != null) {
                                    if (checkResult.allow != null) {
                                        if (!checkResult.source.isNullOrEmpty()) {
                                            // A non-empty source from the server replaces the
                                            // identity's source, and the key is rebuilt from it.
                                            // The result is cached in the
                                            // "sourceDeviceSNCheckResult" store only when allow
                                            // and source are both non-null.
                                            source = checkResult.source
                                        }
                                        checkKey = "$source-$deviceSN"
                                        if (source != null) {
                                            SPUtils.put(checkKey, checkResult.allow, "sourceDeviceSNCheckResult")
                                        }
                                    }
                                    RsLog.logDefault("onCheckDeviceBindStatus response success, checkKey=" + checkKey + ", bindStatus=" + checkResult.allow + ", requestId=" + response.body()?.requestId + ", traceId=" + response.body()?.traceId)
                                    // allow is returned as is and may be null even when the server
                                    // answered.
                                    return checkResult.allow
                                }
                            }
                        } else if(source != null){
                            // A missing cache entry reads as true, so a device never checked
                            // before is allowed.
                            val cacheAllow = SPUtils.get(checkKey, true, "sourceDeviceSNCheckResult") as? Boolean
                            RsLog.logDefault("onCheckDeviceBindStatus no network, checkKey=" + checkKey + ", cacheAllow=" + cacheAllow)
                            return cacheAllow
                        }
                        RsLog.logDefault("onCheckDeviceBindStatus return null, checkKey=" + checkKey)
                        null
                    } catch (e: Exception) {
                        e.printStackTrace()
                        RsLog.logDefault("onCheckDeviceBindStatus error = " + e.message)
                        // Any failure during the request falls back to the cached answer, which
                        // defaults to true, when a source is known. Without a source it returns
                        // null.
                        if (source != null) {
                            val cacheAllow = SPUtils.get(
                                checkKey,
                                true,
                                "sourceDeviceSNCheckResult"
                            ) as? Boolean
                            RsLog.logDefault("onCheckDeviceBindStatus return cache, checkKey=" + checkKey + ", cacheAllow=" + cacheAllow)
                            cacheAllow
                        } else {
                            RsLog.logDefault("onCheckDeviceBindStatus error return null, checkKey=" + checkKey)
                            null
                        }
                    }
                }else{
                    true
                }
            }

            override fun isCapturing(): Boolean {
                return try {
                    PermissionManager.checkGatewayPermission("root:lansaren_vr_root:operation:capture:pano_camera:clean_space")
                        .promptShown
                } catch (e: java.lang.Exception) {
                    RsLog.logDefault("getShowCleanCamera error = ${e.message}")
                    super.isCapturing()
                }
            }

            override fun isLandscapeLocked(): Boolean {
                return PermissionManager.checkGatewayPermission("pan_frame_shoot_enable").promptShown
            }

            @WorkerThread
            override fun downloadFile(destPah: String, url: String): RsException? {
                return projectManageVModel.downloadFile(destPah, url)
            }

            @WorkerThread
            override fun onFetchCloseupFile(projectId: String, nameList: List<String>): CloseupPullModel? {
                // The file names are sent to the server as a JSON array.
                val array = JSONArray(nameList.toTypedArray())
                val response = DataRepository.fetchImmediate(apiService.fetchCloseup(projectId, array))
                if (response.exception == null && response.data != null) {
                    return response.data as CloseupPullModel
                }
                RsLog.logDefault("onFetchCloseupFile error = " + response.exception + " data = " + response.data)
                return null
            }

            override fun getBindParam(deviceType: DeviceType): BindParam? {
                val result = PermissionManager.checkPermissionFor("lansaren.permission.PROJECT_BIND_ORDER", deviceType)
                // A non-null payload of another type returns null. Super is used only when there
                // is no payload.
                if (result.payload != null) {
                    return result.payload as? BindParam
                }
                return super.getBindParam(deviceType)
            }

            @WorkerThread
            override fun getDepthInfo(projectId: String, scanId: String, deviceType: DeviceType): DepthInfoModel {
                return projectManageVModel.getDepthInfo(projectId, scanId, deviceType)
            }

            override fun getMatrixInfo(projectId: String, deviceType: DeviceType): MatrixInfoModel {
                return downloadMatrixInfo(projectId)
            }

            @WorkerThread
            override fun fetchProject(projectId: String): Pair<ProjectModel?, RsException?> {
                return projectManageVModel.fetchProject(projectId)
            }

            @WorkerThread
            override fun getGaloisShotConfig(): GaloisShotConfig? {
                return try {
                    val config = GaloisShotConfig()
                    PermissionManager.checkGatewayPermission("app_galois_collect_params").run {
                        if (gained && payload != null) {
                            RsLog.logDefault("deviceKey:app_galois_collect_params:$payload")
                            config.appCollectParams = payload as? AppGaloisCollectParams
                        }
                    }
                    PermissionManager.checkGatewayPermission("app_galois_collect_params_default").run {
                        if (gained && payload != null) {
                            RsLog.logDefault("deviceKey:app_galois_collect_params_default:$payload")
                            config.defaultCollectParams = payload as? Map<String, Any>
                        }
                    }
                    PermissionManager.checkGatewayPermission("realse.premission.GATEWAY_GALOIS_SHOOT_CONFIG").run {
                        if (payload != null) {
                            // Each non-null Double value is converted with toInt, which truncates
                            // toward zero (2.9 becomes 2). The converted value is also written
                            // back into the gateway payload object. Null values are left out of
                            // the map.
                            val map = LinkedHashMap<String, Any>()
                            val gatewayConfig = payload as? com.alibaba.fastjson.JSONObject
                            if (gatewayConfig != null) {
                                for (key in gatewayConfig.keys) {
                                    if (gatewayConfig[key] != null) {
                                        // Integer values arrive as Double from the gateway
                                        if (gatewayConfig[key] is Double) {
                                            gatewayConfig[key] = (gatewayConfig[key] as Double).toInt()
                                        }
                                        map[key] = gatewayConfig[key]!!
                                    }
                                }
                                // preview_width falls back to 1280 only when the gateway config
                                // lacks the key. An explicit value always wins.
                                if (!map.containsKey("preview_width")) {
                                    map["preview_width"] = 1280
                                }
                                config.shootConfig = map
                            }
                        }
                    }
                    PermissionManager.checkGatewayPermission("root:lansaren_vr_root:operation:capture:algorithmic:get_ply").run {
                        // Unlike the pan config, these flags stay at their GaloisShotConfig
                        // defaults when the permission is not gained. They are written only when
                        // it is gained.
                        if (gained) {
                            if (promptShown) {
                                config.isGetPly = true
                            } else {
                                config.isGetPly = false
                            }
                        }
                    }
                    PermissionManager.checkGatewayPermission("root:lansaren_vr_root:operation:capture:algorithmic:trans_ply").run {
                        if (gained) {
                            if (promptShown) {
                                config.isTransPly = true
                            } else {
                                config.isTransPly = false
                            }
                        }
                    }
                    PermissionManager.checkGatewayPermission("root:lansaren_vr_root:operation:capture:algorithmic:use_ply").run {
                        if (gained) {
                            if (promptShown) {
                                config.isUsePly = true
                            } else {
                                config.isUsePly = false
                            }
                        }
                    }
                    PermissionManager.checkGatewayPermission("lansaren.permission.GALOIS_CAPTURE_SPEED").run {
                        if (gained && promptShown && payload != null) {
                            (payload as? GatewayPermissionListModel.GaloisCaptureSpeed)?.let { speed ->
                                config.captureSpeed.ordinaryPrecision = speed.ordinaryPrecision
                                config.captureSpeed.highPrecision = speed.highPrecision
                                config.captureSpeed.superPrecision = speed.superPrecision
                            }
                        }
                    }
                    PermissionManager.checkGatewayPermission("root:lansaren_vr_root:operation:capture:ultra_capture").run {
                        if (gained && promptShown) {
                            // isUltraCapture is only ever set to true here. Without the permission
                            // it keeps its default.
                            config.isUltraCapture = promptShown
                        }
                    }
                    config
                } catch (e: Exception) {
                    RsLog.logDefault("getGaloisShotConfig error = ${e.message}")
                    super.getGaloisShotConfig()
                }
            }

            @WorkerThread
            override fun verifyModify(projectId: String): Pair<VerifyModifyModel?, RsException?> {
                return projectManageVModel.verifyModify(projectId)
            }

            override fun getFromPage(): String {
                return tag
            }

            override fun onShareLog(projectModel: ProjectModel): Boolean {
                ShareLogUtils.shareLog(requireContext(), offlineId = projectModel.projectOfflineId)
                return true
            }

            override fun pollingAlignResource(
                runId: String,
                timeoutSeconds: Int,
                successCallback: (JsonObject) -> Unit,
                failCallback: (String) -> Unit
            ) {
                // This call creates its own single-thread scheduler, polls once per second
                // starting immediately, and stops after the first error or the first non-null
                // data. If neither arrives before timeoutSeconds, polling is cancelled and neither
                // successCallback nor failCallback runs.
                val service = Executors.newSingleThreadScheduledExecutor()
                val isFinished = AtomicBoolean(false)
                var scheduledFuture: ScheduledFuture<*>? = null
                val task = Runnable {
                    // Runs already queued when the future is cancelled still enter here. This
                    // guard keeps them from fetching again or invoking a callback a second time.
                    if (isFinished.get()) {
                        return@Runnable
                    }
                    val response = DataRepository.fetchImmediate(apiService.getAlignResource(runId))
                    val data = response.data
                    if (response.exception != null) {
                        isFinished.set(true)
                        failCallback(response.exception?.message.toString())
                        // cancel(false) does not interrupt a run in progress, so the current
                        // callback always completes.
                        scheduledFuture?.cancel(false)
                    } else if (data != null) {
                        isFinished.set(true)
                        successCallback(data)
                        scheduledFuture?.cancel(false)
                    }
                }
                // The future is assigned only after the first run has already been scheduled with
                // zero delay, so that run may see a null future and skip the cancel. The
                // isFinished flag then makes every later run return early, so neither callback can
                // fire twice.
                scheduledFuture = service.scheduleAtFixedRate(task, 0L, 1L, TimeUnit.SECONDS)
                // Stop polling once the timeout has passed
                service.schedule(Runnable {
                    scheduledFuture?.cancel(false)
                }, timeoutSeconds.toLong(), TimeUnit.SECONDS)
            }

            override fun onSwitchChanged(enabled: Boolean) {}

            override fun onCaptureFinish() {}
        }
}
