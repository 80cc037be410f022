/*
 * Runs the project list screen and also serves as the capture module's host callback. In onCreate
 * the fragment registers captureCallback with RsCapture, and in onDestroy it removes it. The
 * capture side calls that callback for server work, such as creating, modifying, validating and
 * polling upload progress, and for feature switches read from PermissionManager gateway results.
 * The list is fed by ProjectManageVModel LiveData that onViewModelAvailable observes: a refresh
 * replaces the adapter models, a load-more page appends rows, and upload, queue, download and
 * account events patch single rows through notifyItem and notifyLocalItem. Rows are
 * ProjectMixResult pairs of a local and a server copy, found by serverId through indexOfProject,
 * and shared fields such as mixResult, pageNumber and loadJob tie the resume, upload and pause
 * paths together.
 */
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
import androidx.lifecycle.Observer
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
import com.lansaren.android.model.LocationType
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
import com.lansaren.dimensionplus.utils.GPSLocationUtils
import com.lansaren.dimensionplus.utils.ShareLogUtils
import com.lansaren.dimensionplus.vmodel.NotificationServiceVModel
import com.lansaren.dimensionplus.widget.ConnectSpecificPoincarePopWindow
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
import android.net.Uri
import android.text.TextUtils
import android.view.ViewGroup
import com.lansaren.android.manage.project.SortOption
import com.lansaren.android.setViewGone
import com.lansaren.android.showView
import com.lansaren.android.ui.dialog.RsUiCommonBottomLightDialog
import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.cards.ProjectListBannerCard
import com.lansaren.dimensionplus.cards.ProjectListCardNew
import com.lansaren.dimensionplus.share.ShareHelper
import com.calroto.android.rsadapter.IRsAdapterModel
import com.calroto.android.rsadapter.RsHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import android.view.WindowManager
import com.lansaren.android.launchAsync
import com.lansaren.android.manage.project.ProjectCreateResult
import com.lansaren.android.manage.project.ProjectDeleteResult
import com.lansaren.android.manage.project.checker.ProjectCheckerManager
import com.lansaren.android.model.DownloadStatus
import com.lansaren.android.model.PoincareDeviceWifiToWlanState
import com.lansaren.android.model.ProjectUploadResult
import com.lansaren.android.model.ShootBZipResult
import com.lansaren.android.post
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.project.download.model.ProjectDownloadResult
import com.lansaren.android.utils.UploadHelper
import com.lansaren.android.widget.CommonLoadingDialog
import com.lansaren.android.widget.CommonLoadingDialog1
import com.lansaren.dimensionplus.model.ActiveResourceModel
import com.lansaren.dimensionplus.model.IdentityModel
import com.lansaren.dimensionplus.model.UserModel
import android.os.Build
import com.lansaren.android.model.PermissionModel
import com.lansaren.android.widget.PermissionDialog
import com.lansaren.dimensionplus.widget.PhoneNotUseDialog
import com.lansaren.module_device_manage.DeviceVModel
import com.calroto.android.permission.RsPermission
import com.lansaren.android.launch
import com.lansaren.android.utils.fromJson
import com.lansaren.dimensionplus.activity.VRProjectInfoActivity
import com.lansaren.dimensionplus.net.NetWorkAddressConfig
import com.lansaren.dimensionplus.net.RetrofitManager
import kotlinx.android.synthetic.main.fragment_project_list.*
import com.lansaren.android.postWrapped
import com.lansaren.android.runDelayed
import com.lansaren.android.runLoggedSafely
import com.lansaren.dimensionplus.model.ActiveFrom
import com.lansaren.dimensionplus.offline.OfflineManager
import org.koin.android.ext.android.inject
import org.koin.core.qualifier.named
import com.lansaren.android.capture.RsCapture
import com.lansaren.android.utils.FileUtils2
import com.lansaren.android.widget.ConfirmDialog
import com.lansaren.dimensionplus.gyroscope.GyroscopeManager
import com.lansaren.dimensionplus.model.ProjectCreateVRLogParam
import com.lansaren.dimensionplus.ui.LoadingDialog
import org.greenrobot.eventbus.EventBus
import android.graphics.Rect
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.android.model.LocationXY
import com.lansaren.android.model.ProjectStatus
import com.lansaren.android.project.download.ProjectDownloadManager
import com.lansaren.android.utils.GPSUtils
import com.lansaren.android.utils.dp
import com.lansaren.dimensionplus.event.OnDeleteProjectEvent
import com.lansaren.dimensionplus.event.OnPushClickedEvent
import com.lansaren.dimensionplus.event.OnPushShowEvent
import com.lansaren.dimensionplus.init.PushInit
import com.lansaren.dimensionplus.push.PushManager
import com.lansaren.dimensionplus.search.SearchProjectResultActivity
import com.lansaren.dimensionplus.utils.Gps2LocationUtil
import com.lansaren.dimensionplus.view.DialogController
import kotlinx.android.synthetic.main.layout_fragment_project_list.refreshLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The view comes from layoutRes. The adapter and layoutManager fields are lateinit and are set
 * only in onViewModelAvailable, so every path that reads adapter needs the view to exist first.
 * That includes several captureCallback methods such as getBindOrder and getProcessFailedInfo.
 */
class ProjectListFragment : BaseFragment() {
    private var isSortChanged = false
    /**
     * Holds the row last opened from the list, set by openShotPage, a contentView tap or
     * updateSelectedProject. onRefresh clears it. When no full refresh is pending, onPageResume
     * hands the fragment to ApplyMixResultOnResume one second after resume.
     */
    internal var mixResult: ProjectMixResult? = null
    private val logTag: String = "ProjectListFragment"
    private var projectMixResult: ProjectMixResult? = null
    private var bannerLoading = false
    private var job: Job? = null
    private var isFilterUploaded = false
    /**
     * Set by checkPhoneShootForbid from the PHONE_SHOOT_FORBID permission for DeviceType.PHONE.
     * While it is true, openShotPage stops every phone-type project with the blacklist dialog
     * before any permission is asked.
     */
    private var isPhoneShootForbidden = false
    /**
     * Holds the page that the blacklist dialog's right button opens. It stays empty until
     * checkPhoneShootForbid finds a BUY_H5_URL payload, and then it takes the first value of that
     * Pair.
     */
    internal var buyUrl: String = ""
    private val mTag = javaClass.simpleName + "." + this.hashCode()
    /**
     * Resolved through Koin by the qualifier named service2. inject is lazy, so the lookup happens
     * on first access rather than when the fragment is constructed.
     */
    private val apiService2 by inject<ApiService>(named("service2"))

    private var selectedProject: ProjectMixResult? = null
    internal lateinit var adapter: RsAdapter
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * When this is true, the next onProjectListLoaded shows the current sort order as a toast and
     * then resets it to false.
     */
    private var isLoading: Boolean = false
    /**
     * Holds the function dialog built most recently by createProjectFuncDialog. It is kept so that
     * onActiveResult and onActiveSpaceCallback can move its active switch after it was shown, and
     * handleOnCheckProject dismisses it. Each new dialog replaces the reference.
     */
    internal var funcDialog: ProjectFuncDialog? = null
    /**
     * onPageResume reads this once. When it is true it is reset, and the list scrolls to the top
     * and refreshes in full instead of running the delayed single-row update.
     */
    internal var needRefreshWhenResume = false
    /**
     * Set when a created project or a new identity should take scan sources again; nothing reads it
     * in this version.
     */
    private var receiveScanSource = false
    private var poincarePopWindow: ConnectSpecificPoincarePopWindow? = null
    /**
     * Holds the last value passed to setRefreshEnabled, which also switches pull-to-refresh on or
     * off.
     */
    private var isPaused = false
    /**
     * While this is true, onPushClicked returns at once and ignores the push. onPageResume sets it
     * back to false on every resume.
     */
    private var isLoadingMore = false
    /**
     * Counts uploads in progress, not pages. onUploadResult adds one on INIT and removes one on
     * CANCEL, SUCCESS or FAIL, and clearKeepScreenOn clears the keep-screen-on flag only at zero
     * or below. For example, two INIT events and then one SUCCESS leave 1, so the screen stays on
     * until the second upload ends.
     */
    private var pageNumber: Int = 0
    /**
     * The single coroutine that polls the server for upload progress, started by
     * pollingServerUploadProgress. A new one starts only when this one is missing or no longer
     * active. A FAIL upload result and clearUploadState both cancel it.
     */
    private var loadJob: Job? = null
    private val viewCache: MutableMap<Int, View> = mutableMapOf()
    private val tag = "projectList"
    private var autoRefresh = true
    /**
     * Both observers are held in fields because onViewModelAvailable attaches them with
     * observeForever, which ignores lifecycles. onDestroyView must remove these same instances.
     * Otherwise upload events keep reaching a fragment whose view is gone, and every new view adds
     * another observer.
     */
    private val uploadResultObserver = Observer<ProjectUploadResult> { onUploadResult(it) }
    private val shootBZipResultObserver = Observer<ShootBZipResult> { reportShootBZipResult(it) }

    /**
     * Allows the unfinished-project prompt in onProjectListLoaded. It becomes false once that
     * prompt is shown or openShotPage runs, and nothing sets it true again, so the prompt appears
     * at most once per fragment instance.
     */
    private var isFiltered = true

    /**
     * The search text passed to every refresh and load-more request. A blank value makes
     * searchType report "project", and any other value reports "search".
     */
    var currentKeyword = ""
    val dialogController by lazy {
        DialogController()
    }
    private var currentFilter = ""

    val projectManageVModel by activityViewModels<ProjectManageVModel>()
    /**
     * A main-looper handler for the delayed work here, namely the storage page opened 500 ms after
     * projectDelete and the resume update one second after onPageResume. onDestroy removes all of
     * its callbacks first, so neither runs against a destroyed fragment.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    private val projectQueueVModel by activityViewModels<ProjectQueueVModel>()
    private val notificationServiceVModel by activityViewModels<NotificationServiceVModel>()
    internal val poincareDeviceVModel by rsActivityViewModels<PoincareDeviceVModel>()
    private val projectListViewModel by rsActivityViewModels<ProjectListViewModel>()


    /**
     * The banner row model. BannerListResponseHandler fills it after getBannerList, and
     * onProjectListLoaded puts it first in the list only inside MainActivity and only when its
     * imageList is not empty.
     */
    internal var bannerResult = BannerResult()
    /**
     * Built by DataRepository on first use. apiServiceNew serves the other group of calls, such as
     * removeProject, validateFile, reportPoincareDeviceUploadProgress, checkDeviceBindStatus and
     * getBannerList.
     */
    internal val apiService: ApiService by lazyInstance { DataRepository.createApiService() }
    private val apiServiceNew: ApiService by lazyInstance { DataRepository.createNewApiService() }
    /**
     * The capture module's hooks into the app. onCreate registers this object with
     * RsCapture.addCaptureCallback and onDestroy removes it. Methods marked WorkerThread make
     * blocking calls such as execute, fetchImmediate or Future.get. Several methods read adapter,
     * requireContext or requireActivity, so they depend on this fragment being attached and its
     * view created. Methods returning RsException carry the failure, or null when there is none.
     */
    private val captureCallback =
        object : CaptureCallback() {
            override fun onCreateProject(projectModel: ProjectModel): RsException? {
                // A model that already has a server id needs no server project, so nothing is
                // created and null is returned.
                if (projectModel.serverProjectId.isNotEmpty()) {
                    RsLog.logDefault("onCreateProject projectModel.serverProjectId.isNotEmpty(), projectModel.serverProjectId=${projectModel.serverProjectId}")
                    return null
                }
                // This is reached only with an empty serverProjectId, so it matches a model whose
                // projectId is empty as well. Such a model is not sent to the server either.
                if (projectModel.projectId == projectModel.serverProjectId) {
                    RsLog.logDefault("onCreateProject projectModel.projectId == projectModel.serverProjectId, projectModel.projectId=${projectModel.projectId}")
                    return null
                }
                // When the server answers with a create model, its id becomes serverProjectId and
                // the local data manager records the server-to-local pair through
                // saveServerToLocalId. Then the whole list reloads with an empty keyword, whatever
                // currentKeyword holds. The RsException of the result is returned in every case.
                val result = projectManageVModel.createProject(projectModel)
                result.projectCreateModel?.let { projectCreateModel ->
                    RsLog.logDefault("pdm，映射 ${projectCreateModel.projectId} to ${projectModel.projectId}")
                    projectModel.serverProjectId = projectCreateModel.projectId
                    ProjectDataManagerMap.getDataManager(projectModel.projectId)
                        ?.saveServerToLocalId(projectCreateModel.projectId, projectModel.projectId)
                    projectManageVModel.refreshProjects("")
                }
                return result.rsException
            }

            override fun pollingServerUploadProgress(projectModel: ProjectModel): RsException? {
                // The job is copied into a local so that the isActive check reads one value. While
                // a poll is still running, this call does nothing and returns null, so a project
                // never has two polls at once.
                val job = loadJob
                if (job != null && job.isActive) {
                    return null
                }
                //上传进度处理
                ProjectUploadVModel.notifyUploadStarted(projectModel.serverProjectId)
                // The coroutine belongs to lifecycleScope, so it ends with the fragment's
                // lifecycle as well as through the cancels in onUploadResult FAIL and
                // clearUploadState.
                loadJob = lifecycleScope.launch {
                    pollServerUploadProgress(projectModel)
                }
                return null
            }

            override fun getDeviceLevel(deviceType: DeviceType): Int? {
                // The level is stored as text under deviceStorageTipLevel. An empty or missing
                // value gives null, "3" gives 3, and text that is not a number makes toInt throw.
                // The deviceType argument is not used, so every device reads the same level.
                return SPUtils.get("deviceStorageTipLevel", "").toString().let {
                    return if (it.isEmpty()) {
                        null
                    } else {
                        it.toInt()
                    }
                }
            }

            override fun getPoincareConfig(): PoincareCollectConfigModel? {
                // Starts from a default config. Each of the four gateway switches below overwrites
                // its field only when the permission is both gained and promptShown and its
                // payload has the expected type. A payload of another type keeps the default for
                // the first three fields.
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
                                config.checkFloorIsValid = it
                            }
                        }
                    }
                PermissionManager.checkGatewayPermission("realse.premission.POINCARE_PREVIEW_TOP_Y_OFFSET_VALUE")
                    .run {
                        if (gained && promptShown && payload != null) {
                            // For this field a non-null payload that is not a Float sets
                            // pcPreviewTopYOffset to null instead of keeping the default, because
                            // the as? cast result is assigned directly.
                            config.pcPreviewTopYOffset = payload as? Float
                        }
                    }
                return config
            }

            override fun getPhoneCaptureGuides(): List<PhoneCaptureGuide>? {
                return PermissionManager.checkGatewayPermission("app_phone_capture_guiding")
                    .let {
                        // Unlike the config getters above, this checks only promptShown and not
                        // gained. A payload that is not a List gives null.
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
                // The entrance depends on promptShown alone. A gained flag without promptShown
                // still reports false.
                return PermissionManager.checkGatewayPermission("root:lansaren_vr_root:ui:vr_app:create_project:poincare:entrance").promptShown
            }

            override fun projectModify(
                projectModel: ProjectModel,
                address: String?,
                bindOrderName: String?,
                bindOrderModel: OrderSugModel?
            ): RsException? {
                // setUseCache(true) runs after every modify call, whether or not the result
                // carries an exception.
                val result = projectManageVModel.modifyProject(projectModel, address, bindOrderName, bindOrderModel)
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
                // The local project is deleted here only when it has no scans. Either way, the
                // storage management page opens 500 ms later on the main handler, finishCallback
                // runs after it, and the method returns true at once.
                if (projectModel.scanModels.size <= 0) {
                    projectManageVModel.deleteLocalProject(projectModel)
                }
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
                // The call is fire and forget. The empty callback ignores the outcome, and true is
                // returned before the request has finished.
                DataRepository.enqueue(apiServiceNew.removeProject(serverProjectId, resourceCode)) { }
                return true
            }

            override fun onProjectUpload(projectModel: ProjectModel): RsException? {
                ProjectUploadVModel.uploadProject(projectModel)
                return null
            }

            override fun getAutoDeleteCaptureData(): Boolean {
                // The preference key is per user. For example, user u1 reads
                // u1-auto_delete_capture_data, with false as the default. onGenerate reads and
                // writes the same key, and its guide dialog turns it on.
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
                // The guide appears only when it was never shown to this user and auto delete is
                // still off. The flag is written right after, whether or not the dialog appeared,
                // so the guide is offered at most once per user.
                val hasShown = ShootGuideVModel.getAutoDeleteCaptureDataGuideHasShowFlag(userId)

                if (!hasShown && !isOpenAutoDelete) {
                    DigHelper.getInstance().trackAutoDeleteGuideShow()
                    CommonNoticeDialog(requireContext()).withTitle(getString(R.string.rs_text_auto_delete_capture_data_guide_title))
                        .withContent(getString(R.string.rs_text_auto_delete_capture_data_guide_desc))
                        .withConfirm(getString(R.string.rs_text_auto_delete_capture_data_guide_ok),
                            object : CommonNoticeDialog.ConfirmCallback {
                                override fun onConfirm(v: View?) {
                                    // Confirm turns auto delete on in two places: the per-user
                                    // preference read by getAutoDeleteCaptureData and the PAN
                                    // RsSettings.
                                    SPUtils.put(autoDeleteKey, true)
                                    RsSettings(
                                        DeviceType.PAN
                                    ).setAutoDeleteCaptureData(true)

                                }
                            }).withCancel(
                            true,
                            getString(R.string.rs_text_auto_delete_capture_data_guide_help),
                            object : CommonNoticeDialog.CancelCallback {
                                // The cancel button does not only close the dialog. It opens the
                                // storage management page.
                                override fun onCancel(v: View?) {
                                    this@ProjectListFragment.startActivity(
                                        Intent(requireContext(), StorageManageActivity::class.java)
                                    )
                                }
                            }
                        ).showDialog()
                }
                ShootGuideVModel.setAutoDeleteCaptureDataGuideHasShowFlag(userId, true)

                // A phone project opens the generate guide page the first time this user
                // generates. The flag is then cleared, so later phone projects skip the guide.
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

                // Poincare projects reach CaptureGlobal.onProjectClosed only after the checks
                // below. When the phone has a network and isLansarenDevice is false, the checks
                // are skipped. Otherwise the phone must be on the wifi named poincareDeviceName,
                // and the device's Capacity message must report a non-blank connected wifi name.
                if (projectModel.device_type == DeviceType.POINCARE.value) {
                    val context = RsBase.getApplication()
                    if (!NetWorkUtil.isNetworkConnected(context) || NetWorkUtil.isLansarenDevice(context)) {
                        val equalWifi = NetWorkUtil.getConnectedWifiName(context) ==
                                projectModel.poincareDeviceName
                        // The phone is on the device's hotspot and the device reports its own wifi connection
                        val isPoincareWifiConnected = equalWifi &&
                                (poincareDeviceVModel.getConnectionMessageView().value as? PoincareConnectionMessage.Capacity)
                                    ?.deviceWifiInfo?.deviceConnectedWifiName?.isNotBlank() == true

                        if (!isPoincareWifiConnected) {
                            // When the check fails and the device has sent neither a Connect nor a
                            // Capacity message, the user is told to check the phone network. When
                            // one of them arrived, the network choose dialog opens instead. Both
                            // paths return before onProjectClosed.
                            if (poincareDeviceVModel.getConnectionMessageView().value
                                !is PoincareConnectionMessage.Connect
                                && poincareDeviceVModel.getConnectionMessageView().value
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
                // Any exception while the gateway is read falls back to super.getPanShotConfig(),
                // which drops every value already set on the local config.
                return try {
                    val config = PanShotConfig()
                    // This uses checkPermission rather than checkGatewayPermission and needs only
                    // gained with a non-null payload. A payload of another type sets params to
                    // null.
                    PermissionManager.checkPermission("realse.premission.PAN_COLLECT_PARAMS").run {
                        if (gained && payload != null) {
                            config.params = payload as? PanCollectParams
                        }
                    }
                    // Each of the five booleans from here down is true only when its permission is
                    // both gained and promptShown. Otherwise it is written false, so no default
                    // value survives.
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
                                // When the permission is gained and promptShown but the payload is
                                // not a String, scanId is set to an empty string.
                                config.scanId = payload as? String ?: ""
                            } else {
                                config.scanId = ""
                            }
                        }
                    PermissionManager.checkGatewayPermission("root:lansaren_vr_root:operation:capture:g1_image")
                        .run {
                            if (gained && promptShown) {
                                config.enableQualityCheck = true
                            } else {
                                config.enableQualityCheck = false
                            }
                        }
                    PermissionManager.checkGatewayPermission("root:lansaren_vr_root:operation:capture:g1_image:skip")
                        .run {
                            if (gained && promptShown) {
                                config.enableAutoStop = true
                            } else {
                                config.enableAutoStop = false
                            }
                        }
                    PermissionManager.checkGatewayPermission("realse.premission.PAN_COLLECT_INTERVAL_TIME")
                        .run {
                            if (gained && promptShown) {
                                // There are four outcomes. A list payload is mapped entry by
                                // entry. A null payload gets the four built-in entries. A
                                // permission that is not both gained and promptShown sets
                                // intervalTimeBases to null. A non-null payload that is not a list
                                // leaves the field unchanged.
                                if (payload != null) {
                                    (payload as? List<GatewayPermissionListModel.PanCollectIntervalTime>)?.let { list ->
                                        config.intervalTimeBases = list.map { time ->
                                            PanCollectIntervalTimeBase().apply {
                                                // Each string is parsed separately. A value that is
                                                // not a number, such as "abc", keeps that field's
                                                // default while the other two fields still apply.
                                                time.start.toDoubleOrNull()?.let { intervalTime = it }
                                                time.end.toDoubleOrNull()?.let { maxIntervalTime = it }
                                                time.value.toDoubleOrNull()?.let { minIntervalTime = it }
                                            }
                                        }
                                    }
                                } else {
                                    // The four built-in entries have first two values that chain
                                    // 0.0, 0.005, 0.01 and 0.02 end to end, and the last entry
                                    // stays open up to Double.MAX_VALUE.
                                    config.intervalTimeBases =
                                        listOf<PanCollectIntervalTimeBase>(
                                            PanCollectIntervalTimeBase(0.0, 0.005, 0.0),
                                            PanCollectIntervalTimeBase(0.005, 0.01, 0.1),
                                            PanCollectIntervalTimeBase(0.01, 0.02, 0.2),
                                            PanCollectIntervalTimeBase(0.02, Double.MAX_VALUE, 1.0)
                                        )
                                }
                            } else {
                                config.intervalTimeBases = null
                            }
                        }
                    config
                } catch (e: Exception) {
                    RsLog.logDefault("getPanCollectParams error = ${e.message}")
                    super.getPanShotConfig()
                }
            }

            override fun getPanMotorSpeed(): PanMotorSpeed? {
                // This does not check gained or promptShown. Any PanMotor payload is used, and any
                // other payload gives null.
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
                                    // An mf_value that does not parse, such as "auto", is logged
                                    // and 1f is used in its place. The focus type from the payload
                                    // is kept.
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
                // A device counts as supported only when the RTK payload equals 1. The deviceType
                // argument is not consulted, so the answer is the same for every type.
                return PermissionManager.checkGatewayPermission(
                    "lansaren.permission.SHOOT_RTK_DEFAULT_VALUE"
                ).run {
                    payload != null && payload == 1
                }
            }

            override fun getDeviceTag(deviceType: DeviceType): String {
                return PermissionManager.checkGatewayPermission("lansaren.permission.POINTCLOUD_COLORRIZATION")
                    .let {
                        // GALOIS takes the galois tag, and PHONE, PAN and OSCCAMERA take the
                        // cyclops tag. Any other type, or a payload that is not
                        // PointcloudColorization, falls back to the super default.
                        val colorModel = it.payload as? GatewayPermissionListModel.PointcloudColorization
                        if (colorModel != null) {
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
                    // A non-null payload of another type returns null at once instead of the super
                    // default. Only a null payload, or an exception, reaches
                    // super.getCollectParams().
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
                    // This has a side effect. Every call stores the result as the GALOIS
                    // capture-mode setting before returning it. An exception skips that store and
                    // returns the super value.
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
                // The value is returned as it is. It is null when the payload is missing or not a
                // String, and gained and promptShown are not checked.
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

            // Any failure gives null, including a detached fragment, where requireContext or
            // requireActivity throws IllegalStateException.
            override fun getLocation(): Location? {
                return try {
                    GPSLocationUtils.newInstance(requireContext()).getLastLocation(requireActivity())
                } catch (e: Exception) {
                    null
                }
            }

            override fun validateFile(validateFileData: ValidateFileDataModel): Pair<Boolean, String?>? {
                // Every outcome below is reported to DigHelper with the elapsed milliseconds and a
                // result flag, which is 1 only when data came back. The session id for those
                // reports is built from project_id.
                val startTime = System.currentTimeMillis()
                val sessionId = ProjectUploadRecorder.buildSessionId(validateFileData.project_id)
                try {
                    // The per-part checksums are sent as one JSON object, for example
                    // {"a.bin":"123"}. It goes together with "crc64" as the checksum type and the
                    // whole-file checksum.
                    val checksumStr = JSONObject().apply {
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
                    // A response without data counts as a failed request. It is reported with flag
                    // 0, and its errorMessage goes back with false.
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
                        // An is_valid of null counts as invalid. The reason text is the reason
                        // followed by the bad file in brackets, so reason "size" and bad_file
                        // "a.bin" give "size[a.bin]".
                        return Pair(data.is_valid ?: false, data.reason + "[" + data.bad_file + "]")
                    }
                } catch (e: Exception) {
                    // An exception is reported with flag 0 and its message, and (false, message)
                    // is returned to the capture module.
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
                // The model is sent as a JSON request body. A response exception gives false with
                // its message or a fixed text. Success gives (true, null), and a thrown exception
                // gives false with a second fixed text.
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
                // Errors are reported under the fixed app name ljrs_app. An Exception from
                // DigHelper is only logged, so reporting does not throw back into the capture
                // code.
                super.onReportError(scene, type, subtype, otherInfo, extraInfo)
                try {
                    DigHelper.getInstance().uploadCustomizedErrorNew(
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
                // A JSON parse failure counts as no matches and returns an empty list with no
                // error. Any other exception becomes RsException -10000 with its message.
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
                // An HTTP success with a null body gives -10016. Code 0 maps every entry to a new
                // OrderSugModel that carries the query key. A non-zero code with businessCode
                // 70001 also means no matches. Any other code gives -10000 with "status(code)". An
                // HTTP failure gives -10000 with the HTTP code as text, for example "500".
                if (response.isSuccessful) {
                    val body = response.body()
                        ?: return OrderSugResult(
                            null,
                            RsException(
                                -10016,
                                "请求数据为空"
                            )
                        )
                    if (body.code == 0) {
                        val dataList = body.data.list
                        if (dataList.isEmpty()) {
                            return OrderSugResult(emptyList(), null)
                        }
                        // The first loop fills the list with empty models so that the second loop
                        // can index them with result.get(i). Both loops walk dataList.indices, so
                        // the sizes always match.
                        val result: MutableList<OrderSugModel> = ArrayList(dataList.size)
                        for (i in dataList.indices) {
                            result.add(OrderSugModel())
                        }
                        for (i in dataList.indices) {
                            result.get(i).name = dataList[i].name
                            result.get(i).orderId = dataList[i].orderId
                            result.get(i).sugKey = key
                            result.get(i).entity_extend = dataList[i].entity_extend
                        }
                        return OrderSugResult(result, null)
                    }
                    if (body.code != 0 && body.businessCode == "70001") {
                        return OrderSugResult(emptyList(), null)
                    }
                    return OrderSugResult(
                        null,
                        RsException(
                            -10000,
                            body.status + "(" + body.code + ")"
                        )
                    )
                }
                return OrderSugResult(
                    null,
                    RsException(
                        -10000,
                        response.code().toString()
                    )
                )
            }

            override fun getBindOrder(localProjectId: String): BindOrderModel? {
                // This needs adapter, which onViewModelAvailable sets. It finds the row whose
                // server copy's projectOfflineId equals the local id and returns that copy's
                // bindOrder. It returns null when no row matches or the row has no server copy.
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
                // In debug builds the 16K switch reports a connected device. A gained 16K
                // permission does the same, and otherwise super decides.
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
                // For PAN, a gained PAN_16K_SHOOT_AVIF returns true. Every other outcome, for PAN
                // and for other types, returns super.isDeviceConnected.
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
                // Each listed device type needs its own shoot permission, and a type that lacks it
                // never auto-connects. A type mapped to an empty key by the else branch skips the
                // check and goes straight to super.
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
                if (key.isNotEmpty() && !PermissionManager.checkPermissionFor(key, deviceType).gained) {
                    return false
                }
                return super.shouldAutoConnect(deviceType)
            }

            override fun needsCalibration(): Boolean {
                // Calibration is needed only when the permission is both gained and promptShown.
                return PermissionManager.checkGatewayPermission("root:lansaren_vr_root:operation:capture:tripod_head:g1_check")
                    .run{this.gained && this.promptShown}
            }

            /**
             * 绑定信息
             */
            override fun getBindInfo(deviceType: DeviceType): BindInfoModel {
                // When the permission is gained, the payload is passed on as text. Otherwise the
                // bind is off, with an empty value and RsException -10000.
                return PermissionManager.checkPermissionFor(
                    "lansaren.permission.BIND_PROJECT",
                    deviceType
                ).run {
                    if (this.gained) {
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
                // This when lists every DeviceType without an else, so a new type does not compile
                // until it has a scene here and a setting below. PHONE and POINCARE share the tel
                // scene, and both read model.phone.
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
                // The flag needs gained and promptShown. The setting is returned even when the
                // flag is false, and it is null when the payload is not a CaptureRangeModel.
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
                // The checks run in order: the debug switch, then the panShootFocus preference
                // with false as the default, then the PAN_SHOOT_FOCUS permission for PAN. The
                // first one that is true wins, and otherwise super decides.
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
                // Returns whether PROJECT_BIND_ORDER is gained for the given device. The trailing
                // let returns its input unchanged.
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
                // The debug switch is checked before any permission. When it is on, every device
                // type gets false.
                val isAvifShootDisableAlways = Debug.isShootAvifSwitchEnabled()
                RsLog.logDefault("isShootAvifEnabled isAvifShootDisableAlways = $isAvifShootDisableAlways")
                if (isAvifShootDisableAlways){
                    return false
                }
                // PAN, PHONE and OSCCAMERA each return true when their own AVIF permission is
                // gained. Otherwise OSCCAMERA asks super.isTiltSupported, while PAN, PHONE and
                // every other type return super.isDeviceConnected.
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
                    // Only GALOIS reads a switch here, the galois_mosaic promptShown flag. Every
                    // other type gives false.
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
                // In debug builds the section-limit switch forces status 3 for every device type.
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
                // A gained PANO_SCORE payload is parsed as an Int, so payload 80 returns 80. A
                // value that does not parse is logged and super is used, and so is a permission
                // that is not gained.
                try {
                    PermissionManager.checkPermissionFor(
                        "lansaren.permission.PANO_SCORE",
                        deviceType
                    ).run{
                        if (this.gained){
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
                // Only an Int payload equal to 1 gives 1. A missing payload, 0 or a payload of
                // another type gives 2.
                return if (payload is Int && payload == 1) 1 else 2
            }

            override fun getPerformanceCollectTips(deviceType: DeviceType): Pair<String?, String?>? {
                // Only PAN, OSCCAMERA and GALOIS have tips. The title and content pair is returned
                // only when the permission is gained and promptShown and default.canCollect is
                // true, and otherwise the result is null.
                val result = when (deviceType) {
                    DeviceType.PAN -> PermissionManager.checkGatewayPermission("realse.premission.PERFORMANCE_COLLECT.PAN")
                    DeviceType.OSCCAMERA -> PermissionManager.checkGatewayPermission("realse.premission.PERFORMANCE_COLLECT.OSC_CAMERA")
                    DeviceType.GALOIS -> PermissionManager.checkGatewayPermission("realse.premission.PERFORMANCE_COLLECT.GALOIS")
                    else -> null
                }
                if (result != null && result.gained && result.promptShown && result.payload != null) {
                    val model = result.payload as? GatewayPermissionListModel.PerformanceCollectModel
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
                // The request is queued and the method returns at once.
                // SubmitPhoneOriginDataCallback later calls success or fail.
                DataRepository.enqueue(
                    apiServiceNew.submitPhoneOriginData(UserCenter.getInstance().userId, projectId, scanId, meta),
                    SubmitPhoneOriginDataCallback(failCallback, successCallback)
                )
            }

            override fun getPointCloudDensity(deviceType: DeviceType): String? {
                // The density is taken as a String payload whether or not the permission is
                // gained. Any other type gives null.
                return PermissionManager.checkGatewayPermissionFor("app_pointcloud_density", deviceType).payload as? String
            }

            @Throws(InterruptedException::class, ExecutionException::class)
            override fun onTrackSync(action: String, data: String): Boolean {
                super.onTrackSync(action, data)
                // This blocks the calling thread on the future until tracking finishes, then
                // returns its result. An interrupt or a failed future is thrown to the caller, as
                // the Throws annotation declares.
                return PromotionTrack.trackAsync(action, data).get()
            }

            @WorkerThread
            override fun getProcessFailedInfo(projectModel: ProjectModel): ProcessFailedInfo? {
                // A LinkedHashSet keeps first-seen order and drops repeats. For example, a server
                // error value "s1,s2" plus local unavailable scans s2 and s3 give [s1, s2, s3].
                val scanIds = LinkedHashSet<String>()
                // This needs adapter. A row matches by a non-empty serverId equal to the model's
                // serverProjectId. Without a matching row nothing is collected and null is
                // returned.
                val matched = adapter.data.firstOrNull { item ->
                    val serverProjectId = (item as? ProjectMixResult)?.serverId
                    !serverProjectId.isNullOrEmpty() && serverProjectId == projectModel.serverProjectId
                }
                if (matched != null) {
                    val result = matched as ProjectMixResult
                    RsLog.logDefault("getProcessFailedInfo ${result.serverProject?.errorInfo}")
                    // Server-listed failed scans count only for errorInfo type 1 on projects whose
                    // server copy is not GALOIS. The value is split on commas.
                    if (result.serverProject?.errorInfo?.type == 1) {
                        if (result.serverProject?.deviceType != DeviceType.GALOIS) {
                            val failedScanIds = result.serverProject?.errorInfo?.value?.split(",") ?: emptyList()
                            if (failedScanIds.isNotEmpty()) {
                                scanIds.addAll(failedScanIds)
                            }
                        }
                    }
                    for (scanModel in projectModel.scanModels) {
                        if (scanModel.scanId.isNotEmpty() && scanModel.isUnavailableScan) {
                            scanIds.add(scanModel.scanId)
                        }
                    }
                }
                if (scanIds.isNotEmpty()) {
                    // Any collected id becomes a request to delete those scans, together with the
                    // fixed explanatory message.
                    return ProcessFailedInfo.DeleteScanInfo(
                        getString(R.string.rs_text_project_need_delete_scan_content_1),
                        scanIds.toList()
                    )
                }
                return null
            }

            override fun getValidateInfo(projectId: String, code: String): ValidateInfoModel {
                return try {
                    // A successful HTTP response without a body throws at !!. It ends in the catch
                    // like any other exception, as RsException -10000.
                    val response = DataRepository.apiServiceKt.getValidateInfo(projectId, code).execute()
                    if (response.isSuccessful) {
                        val body = response.body()!!
                        if (body.isOk()) {
                            ValidateInfoModel(body.data.isValidateRes, body.data.entityCode, body.data.entityName)
                        } else {
                            ValidateInfoModel(exception = RsException(body.code, body.status))
                        }
                    } else {
                        ValidateInfoModel(exception = RsException(response.code(), ""))
                    }
                } catch (e: Exception) {
                    ValidateInfoModel(exception = RsException(-10000, e.message.toString()))
                }
            }

            // getMatrixInfo calls this without passing the device type, so every device uses the
            // same download.
            fun downloadMatrixInfo(projectId: String): MatrixInfoModel {
                try {
                    val response = DataRepository.apiServiceKt.downloadProjectInfoModel(
                        projectId,
                        UserCenter.getInstance().userModel?.user_id
                    ).execute()
                    if (response.isSuccessful) {
                        val body = response.body()!!
                        if (body.isOk()) {
                            if (body.data.fileList == null) {
                                return MatrixInfoModel(rsException = RsException(msg = "file list is empty"))
                            }
                            val fileList = body.data.fileList!!
                            var aligned = ""
                            var extrinsics = ""
                            // Each file key that contains "aligned" sets aligned. Otherwise a key
                            // that contains "extrinsics" sets extrinsics. A later match overwrites
                            // an earlier one, and a key that never appears leaves "". For example,
                            // keys "a_aligned" and "b_extrinsics" fill both values.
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
                    // On an HTTP failure both paths stay empty, and the RsException carries the
                    // HTTP code and message.
                    return MatrixInfoModel("", "", RsException(response.code(), response.message()))
                } catch (e: Exception) {
                    return MatrixInfoModel(rsException = RsException(msg = e.message.toString()))
                }
            }

            override fun getHelpUrl(key: String): String? {
                // Gained, promptShown and a HelpUrlModel payload give that payload's url. Anything
                // else gives null.
                return PermissionManager.checkGatewayPermission(key).run{
                    if (this.gained && this.promptShown && payload != null){
                        (payload as? GatewayPermissionListModel.HelpUrlModel)?.url
                    }else{null}
                }
            }

            override fun getCloseupConfig(deviceType: DeviceType): CloseupConfig {
                // A default CloseupConfig is returned unless the permission is promptShown and
                // gained with a CloseupConfig payload, so the result is never null.
                return PermissionManager.checkGatewayPermissionFor(
                                            "realse.premission.DEVICE_CLOSEUP_CONFIG",
                                            deviceType
                                        ).run{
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
                    // The payload is used whenever it is present, gained or not. A value that is
                    // not a float, such as "wide", is logged and super is used.
                    PermissionManager.checkPermissionFor(
                        "lansaren.permission.GIMBAL_FOV",
                        deviceType
                    ).run{
                        if (this.payload != null){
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
                    // Only a gained, non-null payload is returned. A payload that is not an Int
                    // returns null, as does every other case.
                    PermissionManager.checkGatewayPermissionFor(
                                            "realse.premission.GATEWAY_SCAN_COUNT_LIMIT",
                                            deviceType
                                        ) ?.run{
                        if(this.gained && this.payload != null){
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
                // The request is queued and true is returned at once. UserDeviceConfigHandler
                // receives the type, device id and the device_config_data key, and reports to the
                // callback when the response arrives.
                DataRepository.enqueue(apiService.userDeviceConfig(type, deviceId), UserDeviceConfigHandler(type, deviceId, configKey, callback))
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
                    // Layout id 0 opens a separate web activity. Any other id adds WebViewFragment
                    // to that container in the given activity.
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
                        transaction.add(contentLayoutId, fragment, WebViewFragment.fragmentTag).commit()
                        // The back callback removes the fragment, then disables itself before
                        // calling onBackPressed again. That second dispatch goes to the next
                        // handler or the activity instead of back into this callback.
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
                                    isEnabled = false
                                    context.onBackPressedDispatcher.onBackPressed()
                                }
                            })
                    }
                } catch (e: java.lang.Exception) {
                    // A thrown exception is returned instead of thrown. When nothing throws, the
                    // super result is returned.
                    return e
                }
                return super.openUrl(context, contentLayoutId, url)
            }

            override fun onCheckDeviceBindStatus(
                deviceSN: String,
                quickCheck: Boolean
            ): Boolean? {
                RsLog.logDefault("onCheckDeviceBindStatus start, deviceSN=" + deviceSN + ", quickCheck=" + quickCheck)
                // The server is asked only when the phone has a network, isLansarenDevice is false
                // and the phone is not on Poincare wifi. In every other case the device counts as
                // allowed, and true is returned without a request.
                return if(NetWorkUtil.isNetworkConnected(requireContext())
                    && !NetWorkUtil.isLansarenDevice(requireContext())
                    && !NetWorkUtil.isPoincareWifiConnected(requireContext())){
                    // The current identity's source, or null when it is blank. The cache key joins
                    // it with the serial, so source s1 and serial SN9 give "s1-SN9", and a null
                    // source gives "null-SN9".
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
                        if (NetWorkUtil.isNetworkConnected(requireContext()) && !NetWorkUtil.isLansarenDevice(requireContext()) && !NetWorkUtil.isPoincareWifiConnected(requireContext())){
                            RsLog.logDefault("onCheckDeviceBindStatus request to check, deviceSN=" + deviceSN)
                            // A reply that carries allow is stored under a key built from the
                            // reply's source, or the identity's source, in the
                            // sourceDeviceSNCheckResult store. A reply without an entry for this
                            // serial, or an unsuccessful response, falls through to null.
                            val response = apiServiceNew.checkDeviceBindStatus(deviceSN)?.execute()
                            if (response != null && response.isSuccessful) {
                                val checkResult = response.body()?.data?.res?.get(deviceSN)
                                if (checkResult != null) {
                                    if (checkResult.allow != null) {
                                        if (!checkResult.source.isNullOrEmpty()) {
                                            source = checkResult.source
                                        }
                                        checkKey = "$source-$deviceSN"
                                        if (source != null) {
                                            SPUtils.put(checkKey, checkResult.allow, "sourceDeviceSNCheckResult")
                                        }
                                    }
                                    RsLog.logDefault("onCheckDeviceBindStatus response success, checkKey=" + checkKey + ", bindStatus=" + checkResult.allow + ", requestId=" + response.body()?.requestId + ", traceId=" + response.body()?.traceId)
                                    return checkResult.allow
                                }
                            }
                        } else if(source != null){
                            // Reads the cached allow for this key, with true as the default when
                            // nothing was stored.
                            val cacheAllow = SPUtils.get(checkKey, true, "sourceDeviceSNCheckResult") as? Boolean
                            RsLog.logDefault("onCheckDeviceBindStatus no network, checkKey=" + checkKey + ", cacheAllow=" + cacheAllow)
                            return cacheAllow
                        }
                        RsLog.logDefault("onCheckDeviceBindStatus return null, checkKey=" + checkKey)
                        null
                    } catch (e: Exception) {
                        e.printStackTrace()
                        RsLog.logDefault("onCheckDeviceBindStatus error = " + e.message)
                        // On an exception, a known source returns the cached value with true as
                        // the default. Without a source the result is null.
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
                    // Reads the clean_space promptShown flag. An exception falls back to super.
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
                return projectManageVModel.downloadProject(destPah, url)
            }

            @WorkerThread
            override fun onFetchCloseupFile(projectId: String, nameList: List<String>): CloseupPullModel? {
                // The names are sent as one JSON array. The data is returned only when there was
                // no exception, and otherwise null is returned after logging.
                val array = JSONArray(nameList.toTypedArray())
                val response = DataRepository.fetchImmediate(apiService.fetchCloseup(projectId, array))
                if (response.exception == null && response.data != null) {
                    return response.data
                }
                RsLog.logDefault("onFetchCloseupFile error = " + response.exception + " data = " + response.data)
                return null
            }

            override fun getBindParam(deviceType: DeviceType): BindParam? {
                // A non-null payload is returned whether or not the permission is gained. A
                // payload of another type gives null.
                val result = PermissionManager.checkPermissionFor("lansaren.permission.PROJECT_BIND_ORDER", deviceType)
                if (result.payload != null) {
                    return result.payload as? BindParam
                }
                return super.getBindParam(deviceType)
            }

            @WorkerThread
            override fun getDepthInfo(projectId: String, scanId: String, deviceType: DeviceType): DepthInfoModel {
                return projectManageVModel.fetchDepthInfo(projectId, scanId, deviceType)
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
                    // The first two keys need gained and a non-null payload. A payload of another
                    // type sets the field to null.
                    PermissionManager.checkGatewayPermission("app_galois_collect_params").run {
                        if (gained && payload != null) {
                            RsLog.logDefault("deviceKey:app_galois_collect_params:$payload")
                            config.collectParams = payload as? AppGaloisCollectParams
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
                            // This uses the payload without a gained check. The values are copied
                            // into a LinkedHashMap, so params keep the gateway key order. Null
                            // values are skipped, and preview_width is set to 1280 only when the
                            // gateway leaves it out.
                            val map = LinkedHashMap<String, Any>()
                            val gatewayConfig = payload as? com.alibaba.fastjson.JSONObject
                            if (gatewayConfig != null) {
                                for (key in gatewayConfig.keys) {
                                    if (gatewayConfig[key] != null) {
                                        // Integer values arrive as Double from the gateway
                                        if (gatewayConfig[key] is Double) {
                                            // The Double is replaced in the gateway object itself
                                            // before it is copied. toInt truncates, so 30.0
                                            // becomes 30 and 30.7 also becomes 30.
                                            gatewayConfig[key] = (gatewayConfig[key] as Double).toInt()
                                        }
                                        map[key] = gatewayConfig[key]!!
                                    }
                                }
                                if (!map.containsKey("preview_width")) {
                                    map["preview_width"] = 1280
                                }
                                config.params = map
                            }
                        }
                    }
                    // Each of the three ply flags changes only when its permission is gained,
                    // following promptShown. A permission that is not gained keeps the
                    // GaloisShotConfig default.
                    PermissionManager.checkGatewayPermission("root:lansaren_vr_root:operation:capture:algorithmic:get_ply").run {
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
                        // The three precision speeds are copied only from a GaloisCaptureSpeed
                        // payload under gained and promptShown.
                        if (gained && promptShown && payload != null) {
                            (payload as? GatewayPermissionListModel.GaloisCaptureSpeed)?.let { speed ->
                                config.captureSpeed.ordinaryPrecision = speed.ordinaryPrecision
                                config.captureSpeed.highPrecision = speed.highPrecision
                                config.captureSpeed.superPrecision = speed.superPrecision
                            }
                        }
                    }
                    PermissionManager.checkGatewayPermission("root:lansaren_vr_root:operation:capture:ultra_capture").run {
                        // isUltraCapture is set to true only when the permission is gained and
                        // promptShown. Otherwise it keeps its default.
                        if (gained && promptShown) {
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
                return projectManageVModel.verifyProject(projectId)
            }

            override fun getFromPage(): String {
                // Every capture started through this callback is tagged with the fragment's tag
                // value, "projectList".
                return tag
            }

            override fun onShareLog(projectModel: ProjectModel): Boolean {
                ShareLogUtils.shareLog(requireContext())
                return true
            }

            override fun pollingAlignResource(
                runId: String,
                timeoutSeconds: Int,
                successCallback: (JsonObject) -> Unit,
                failCallback: (String) -> Unit
            ) {
                // Polls getAlignResource once a second from a single-thread scheduler, starting at
                // once. It stops when a response carries an exception, which calls failCallback,
                // or data, which calls successCallback. Only the timeout task shuts the scheduler
                // down, so its thread lives until timeoutSeconds even after an early result.
                val service = Executors.newSingleThreadScheduledExecutor()
                val isFinished = AtomicBoolean(false)
                var scheduledFuture: ScheduledFuture<*>? = null
                val task = Runnable {
                    // scheduledFuture is assigned only after scheduleAtFixedRate returns, so a
                    // first run that finishes before that cannot cancel itself. The AtomicBoolean
                    // then turns every later run into a no-op, and each callback fires at most
                    // once.
                    if (isFinished.get()) {
                        return@Runnable
                    }
                    val response = DataRepository.fetchImmediate(apiService.getAlignResource(runId))
                    // Null while the run is still running (a nullable type, so the check below is made).
                    val data: JsonObject? = response.data
                    if (response.exception != null) {
                        isFinished.set(true)
                        failCallback(response.exception?.message.toString())
                        scheduledFuture?.cancel(false)
                    } else if (data != null) {
                        isFinished.set(true)
                        successCallback(data)
                        scheduledFuture?.cancel(false)
                    }
                }
                scheduledFuture = service.scheduleAtFixedRate(task, 0L, 1L, TimeUnit.SECONDS)
                // Stop polling once the timeout has passed
                service.schedule(Runnable {
                    scheduledFuture?.cancel(false)
                    service.shutdown()
                }, timeoutSeconds.toLong(), TimeUnit.SECONDS)
            }

            override fun onSwitchChanged(enabled: Boolean) {}

            override fun onCaptureFinish() {}
        }

    /**
     * The click dispatcher that onViewModelAvailable installs on the adapter. Only
     * ProjectMixResult rows with a resolvedProject react, and the clicked view id picks the
     * action.
     */
    private fun handleItemAction(
        view: View,
        rsAdapterModel: IRsAdapterModel,
        position: Int,
        holder: RsHolder<*>
    ) {
        if (rsAdapterModel is ProjectMixResult) {
            val mixResult = rsAdapterModel
            val project = mixResult.resolvedProject ?: return
            when (view.id) {
                R.id.tv_add_shot -> {
                    DigHelper.getInstance().reportAddShotClick(project.serverProjectId, project.projectId)
                    // The row's server status goes in as the position argument, or -1 when there
                    // is no server copy.
                    onActiveSpaceCallback(true, project, mixResult.serverProject?.status ?: -1)
                }

                R.id.contentView -> {
                    when (project.status) {
                        // Default, shooting, failed and waiting projects reopen their shooting
                        // page.
                        ProjectStatus.DEFAULT_STATUS, ProjectStatus.UPLOADING_FAIL_SERVER, ProjectStatus.SHOOTING, ProjectStatus.PROCESSING_FAILED_STATUS, ProjectStatus.WAIT_FOR_PROCESS -> openShotPage(project)

                        // Finished projects open their VR page
                        ProjectStatus.COMPLETED_STATUS, ProjectStatus.PROCESSING_SUCCESS_REMOTE -> {
                            DigHelper.getInstance().reportProjectShortcutClick(
                                project.offLineId,
                                project.projectId,
                                project.resourceCode,
                                searchType
                            )
                            val userModel = UserCenter.getInstance().userModel
                            // Users whose vr_template is "prirevio" open the preview URL, and
                            // others open the detail URL. A missing URL ignores the tap.
                            if (TextUtils.equals(userModel?.vr_template, "prirevio")) {
                                if (project.projectPreviewUrl.isNullOrEmpty()) {
                                    return
                                }
                                WebViewActivity.startWebViewActivity(
                                    requireContext(),
                                    project.projectPreviewUrl,
                                    false
                                )
                            } else {
                                if (project.projectDetailUrl.isNullOrEmpty()) {
                                    return
                                }
                                // loadingType=0 in the detail URL opens it plainly. Any other
                                // value, or none, opens it with a transition from the row's cover
                                // image.
                                if (Uri.parse(project.projectDetailUrl).getQueryParameter("loadingType") == "0") {
                                    WebViewActivity.startWebViewActivity(
                                        requireActivity(),
                                        project.projectDetailUrl,
                                        true
                                    )
                                } else {
                                    val transitionImageView =
                                        view.findViewById<View>(R.id.ivCover)
                                    WebViewActivity.startWebviewActivityWithAnimator(
                                        requireActivity(),
                                        project.projectDetailUrl,
                                        project.titlePictureUrl,
                                        transitionImageView,
                                        true
                                    )
                                }
                            }
                        }

                        // An uploading project with an offline record stays on the list, and
                        // otherwise its shooting page opens.
                        ProjectStatus.UPLOADING -> if (!ProjectUploadRecorder.hasOffLineRecord(project.projectId)) {
                            openShotPage(project)
                        }

                        ProjectStatus.UPLOADING_FAIL, ProjectStatus.UPLOADING_SUCCESS -> openShotPage(project)
                    }
                    // Remembered so the project is refreshed when the shooting page closes
                    this.mixResult = mixResult
                    RsLog.logDefault("退出拍摄页面时，要刷新项目 " + mixResult)
                }

                R.id.iv_generate_vr -> {
                    DigHelper.getInstance().reportGenerateVrClick(project)
                    onGenerateVR(mixResult, project)
                }

                R.id.iv_more_info -> {
                    // Builds the function dialog through the view model and MixResultApplyHandler.
                    // showProjectFuncDialog uses the same path.
                    projectListViewModel.processMixResult(mixResult, MixResultApplyHandler(this))
                }

                R.id.iv_share -> {
                    ShareHelper.showSharePopWindow(
                        requireContext(),
                        ShareHelper.ShareFrom.APP,
                        emptyList(),
                        project
                    ) {
                        // When the share window calls back, the list refreshes with the current
                        // keyword.
                        projectManageVModel.refreshProjects(currentKeyword)
                    }
                }

                R.id.tvBtnUploadFailed -> {
                    // Both the failed button and the suspended button resume the upload through
                    // suspendUpload, which needs a network.
                    suspendUpload(project)
                }

                R.id.tvBtnUploadFailedPoincare -> {
                    // Poincare failures retry by the device route. It needs the local copy, and
                    // the server copy decides the route.
                    poincareUploadRetry(
                        mixResult.localProject,
                        mixResult.serverProject,
                        false
                    )
                }

                R.id.tvBtnUploadSuspend -> {
                    DigHelper.getInstance().reportUploadResumeClick(project)
                    suspendUpload(project)
                }
            }
        }
    }

    private fun onLoadMore(refreshLayout: RefreshLayout) {
        // The next page starts after the page key returned by the view model. A null key means
        // there are no more pages, so the footer closes. Pages are requested 10 rows at a time.
        val projectId = projectManageVModel.getPageKey()
        if (projectId != null) {
            projectManageVModel.loadMore(
                currentKeyword,
                projectId,
                10
            )
        } else {
            refreshLayout.finishLoadMore(true)
        }
    }

    private fun onRefresh(refreshLayout: RefreshLayout) {
        // Clears the remembered row so the delayed resume update does not act on a list that is
        // reloading.
        mixResult = null
        projectManageVModel.refreshProjects(currentKeyword)
        // Banners and the unread count belong to the main page. In the search activity only the
        // list reloads.
        if (activity is MainActivity) {
            getBannerList()
            val fragment = (activity as MainActivity).supportFragmentManager.findFragmentByTag("main_fragment")
            if (fragment is MainFragment) {
                fragment.updateUnreadNotification()
            }
        }
    }

    private fun onRemoveClick(model: ProjectModel, view: View?) {
        projectManageVModel.deleteProject(model)
    }

    fun createHolder(parent: ViewGroup, viewType: Int): RsHolder<*> {
        // Rows of BannerResult.type get the banner card. ProjectModel.type and any other type get
        // the project card.
        return if (viewType == ProjectModel.type) {
            ProjectListCardNew(parent)
        } else if (viewType == BannerResult.type) {
            ProjectListBannerCard(parent)
        } else {
            ProjectListCardNew(parent)
        }
    }

    private fun onProjectListLoaded(mixResultList: List<ProjectMixResult>) {
        // A reloaded list pages from its start again.
        refreshLayout.setNoMoreData(false)

        val result = ArrayList<IRsAdapterModel>()

        // The banner row goes first only in MainActivity and only when it has images. The project
        // rows follow.
        if (activity is MainActivity && bannerResult.imageList.isNotEmpty()) {
            result.add(bannerResult)
        }

        // An empty result closes the refresh header, turns refresh on and, only in MainActivity,
        // shows one of the two empty views chosen by network state. A non-empty result hides both
        // empty views.
        if (mixResultList.isEmpty()) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
            setRefreshEnabled(true)
            if (activity is MainActivity) {
                if (NetWorkUtil.isNetworkConnected(requireContext())) {
                    requireView().findViewById<View>(R.id.emptyViewLayout)
                        .showView()
                    requireView().findViewById<View>(R.id.emptyViewLayoutNoNetwork)
                        .setViewGone()
                } else {
                    requireView().findViewById<View>(R.id.emptyViewLayoutNoNetwork)
                        .showView()
                    requireView().findViewById<View>(R.id.emptyViewLayout).setViewGone()
                }
            }
        } else {
            requireView().findViewById<View>(R.id.emptyViewLayout).setViewGone()
            requireView().findViewById<View>(R.id.emptyViewLayoutNoNetwork).setViewGone()
        }

        // A search reports whether it found anything, with 0 for nothing and 1 otherwise.
        if (currentKeyword.isNotBlank()) {
            DigHelper.getInstance().reportSearchResultExpose(if (mixResultList.isEmpty()) 0 else 1)
        }

        RsLog.logDefault("\n---------所有项目列表--------\n")
        for (mixResult in mixResultList) {
            RsLog.logDefault(mixResult.describeStatus())
        }
        result.addAll(mixResultList)
        // Only non-empty results overwrite the cached home list, so an empty reply keeps the last
        // cache for the next start. The cache is per user, whatever the keyword.
        if (mixResultList.isNotEmpty()) {
            saveLocalHomeList(mixResultList)
        }
        adapter.setModels(result)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(true)

        // The first load that contains a local project needing to continue shooting offers to
        // reopen it. isFiltered then stays false.
        if (isFiltered) {
            val mixResult =
                result.find { it is ProjectMixResult && it.localProject?.isNeedShootContinue == true } as? ProjectMixResult
            mixResult?.localProject?.let { localProject ->
                isFiltered = false

                val dialog = RsUiCommonBottomLightDialog(requireContext())
                    .withTitle(getString(R.string.rs_text_title_find_uncomplete_project))
                    .withDesc(getString(R.string.rs_text_desc_find_uncomplete_project))
                    .withCancelable(true)
                    .withCloseButton(true) {

                    }
                    .withConfirmButton(getString(R.string.rs_text_go_ahead)) {
                        openShotPage(localProject)
                    }
                dialog.show3()
            }
        }

        // When isLoading is set, this load announces the current sort as creation time or
        // modification time, then clears the flag.
        if (isLoading) {
            if (projectManageVModel.getCurrentSortOption().sortBy == SortOption.SortBy.CREATE_TIME) {
                ToastUtil.showShortMessage(
                    RsBase.instance.application.getString(
                        R.string.app_sort_as,
                        RsBase.instance.application.getString(R.string.created)
                    )
                )
            } else if (projectManageVModel.getCurrentSortOption().sortBy == SortOption.SortBy.MODIFY_TIME) {
                ToastUtil.showShortMessage(
                    RsBase.instance.application.getString(
                        R.string.app_sort_as,
                        RsBase.instance.application.getString(R.string.modified)
                    )
                )
            }
            isLoading = false
        }
        // A server status of 1 or 10 puts the project into queue polling with that status.
        for (mixResult in mixResultList) {
            mixResult.serverProject?.let {
                if (it.status == 1 || it.status == 10) {
                    projectQueueVModel.addToPolling(mixResult.serverId, it.status)
                }
            }
        }
    }

    // Only capacity replies from the Poincare device are handled.
    private fun onPoincareConnectedMessage(message: PoincareConnectionMessage) {
        if (message is PoincareConnectionMessage.Capacity)
            haveCapacity(message)
    }

    private fun haveCapacity(capacity: PoincareConnectionMessage.Capacity) {
        // The reply is ignored unless the phone is on the wifi named in it and the connect pop
        // window opened by poincareUploadRetry is still showing. The window is dismissed before
        // any action.
        if (NetWorkUtil.getConnectedWifiName(requireContext()) != capacity.deviceWifiInfo.deviceName) {
            RsLog.logDefault("poincare收到回包时伽罗华没在连接")
            return
        }

        if (poincarePopWindow?.isDialogShowing() != true) return
        poincarePopWindow?.dismissDialog()
        // needVerify starts CaptureGlobal.startDownload, connectToWLAN only logs, and any other
        // state lets the user pick a network.
        when (capacity.deviceWifiInfo.deviceWifiToWlanState) {
            PoincareDeviceWifiToWlanState.needVerify -> {
                CaptureGlobal.startDownload(context as FragmentActivity, 0, "http://portal.example")
            }

            PoincareDeviceWifiToWlanState.connectToWLAN -> {
                RsLog.logDefault("poincare网络已连接")
                return
            }

            else -> {
                val activity = requireContext()
                val dialog = NetworkChooseDialog(activity)
                dialog.setResultCallback { dialog.dismissDialog() }
                dialog.showDialog()
            }
        }
    }

    private fun onActiveResourceChanged(it: ActiveResourceModel) {
        onActiveResult(it)
    }

    private fun onListLoaded(list: List<IRsAdapterModel>) {
        // A page comes below the rows shown; an empty page means there is no more to load.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(true)
        refreshLayout.setNoMoreData(list.isEmpty())
        adapter.addModels(list)
    }

    private fun onProjectCreateEvent(result: ProjectCreateResult?) {
        // A null result or a result without a create model is ignored.
        val projectCreateModel = result?.projectCreateModel ?: return
        val create = CommonLoadingDialog1(requireContext())
        create.setDialogCancelable(false)
        create.setDesc(getString(R.string.rs_text_project_creating))
        // Every path closes the creating dialog and opens the new project's shoot page.
        val block = CreateProjectOpenBlock(create, this, projectCreateModel)
        receiveScanSource = true
        // Only phone projects show the non-cancelable creating dialog, while the server is asked
        // whether to show the phone guide. Other devices finish at once without a dialog.
        if (projectCreateModel.deviceType == DeviceType.PHONE.value) {
            create.showDialog()
            launchAsync {
                ShouldShowGuideRequest(this@ProjectListFragment, block).invoke()
            }
        } else {
            block(false, false)
        }
    }

    private fun onProjectDeleteEvent(it: ProjectDeleteResult?) {
        if (it == null) return
        // A failed delete only shows its message and keeps the row.
        val rsException = it.rsException
        if (rsException != null) {
            ToastUtil.showShortToast(rsException.msg)
            return
        }
        val projectModel = it.projectModel
        // The row matches by equality with either its local copy or its server copy.
        val model = adapter.data.firstOrNull {
            it is ProjectMixResult && (it.localProject == projectModel || it.serverProject == projectModel)
        }

        adapter.removeModel(adapter.data.indexOf(model))
        adapter.notifyDataSetChanged()
    }

    private fun onSortOptionChanged(option: SortOption) {
        // Only sort changes made by the user reload the list. isSortChanged records that one
        // happened.
        if (option.fromUsr) {
            isSortChanged = true
            scrollToTopAndRefresh()
        }
    }

    private fun onServerProjectUpdated(projectModel: ProjectModel) {
        // Finds the row whose server copy equals the given model, stores the model there and
        // redraws that position.
        val model = adapter.data.firstOrNull {
            it is ProjectMixResult && it.serverProject == projectModel
        }
        (model as? ProjectMixResult)?.serverProject = projectModel
        adapter.notifyItemChanged(adapter.data.indexOf(model))
    }

    private fun onUserChanged(user: UserModel?) {
        // When the user logs out, every row is removed.
        if (user == null) {
            adapter.setModels(emptyList())
        }
    }

    private fun onIdentityChanged(identity: IdentityModel?) {
        // A new identity clears the rows, marks receiveScanSource and reloads from the top. A null
        // identity only clears the rows.
        if (identity == null) {
            adapter.setModels(emptyList())
        } else {
            receiveScanSource = true
            adapter.setModels(emptyList())
            scrollToTopAndRefresh()
        }
    }

    private fun onUploadResult(event: ProjectUploadResult) {
        // Upload ids are reduced to the project id through UploadHelper before any use.
        val projectId = UploadHelper.extractProjectId(event.uploadProjectId)
        when (event.state) {
            ProjectUploadResult.State.INIT -> {
                RsLog.logUpload("$tag uploadInit $projectId ${event.state}")
                // Keeps the screen on while an upload runs. The counter lets overlapping uploads
                // share the flag.
                pageNumber++
                activity?.window?.apply { addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
            }
            ProjectUploadResult.State.CANCEL -> {
                pageNumber--
                clearKeepScreenOn()
                RsLog.logDefault("$tag upload $projectId ${event.state}")
                // A cancel also clears the upload state by project id, which redraws the row,
                // leaves queue polling and cancels the progress poll.
                clearUploadState(projectId, false)
            }
            ProjectUploadResult.State.SUCCESS -> {
                pageNumber--
                clearKeepScreenOn()
                RsLog.logUpload("$tag upload $projectId ${event.state}")
                // The device type comes from the local data manager of the mapped project.
                // Poincare projects poll with status 10, and others poll with 1 and also refresh
                // their row from the server.
                val device = ProjectDataManagerMap.getDataManager(ProjectDataManager.getMappedProjectId(projectId))
                    ?.projectModel?.deviceType
                if (device == DeviceType.POINCARE) {
                    projectQueueVModel.addToPolling(projectId, 10)
                } else {
                    projectQueueVModel.addToPolling(projectId, 1)
                    tryNotifyServer(projectId)
                }
            }
            ProjectUploadResult.State.FAIL -> {
                pageNumber--
                clearKeepScreenOn()
                RsLog.logUpload("$tag upload $projectId ${event.state} ${event.rsException}")
                // A failed upload stops the progress poll, and the row keeps its state.
                loadJob?.cancel()
            }
            else -> Unit
        }
    }

    private fun reportShootBZipResult(event: ShootBZipResult) {
        DigHelper.getInstance()
            .reportUploadFileReady(event.projectId, event.scanID, event.status, event.duration, event.fail_reason)
    }

    private fun onProjectItemChanged(projectModel: ProjectModel?) {
        if (projectModel != null) {
            notifyItem(projectModel)
        }
    }

    private fun onProjectDownloadResult(result: ProjectDownloadResult?) {
        if (result == null) return
        when (result.downloadStatus) {
            DownloadStatus.DOWNLOADSUCCESS -> {
                for (model in adapter.data) {
                    // Only rows that had no local copy get one. It is taken from the data manager
                    // under the id mapped from the server id, and rows whose model is not found
                    // are skipped.
                    if (model is ProjectMixResult && model.localProject == null && model.serverId == result.serverProjectId) {
                        val projectModel = ProjectDataManager.getProjectModel(
                            ProjectDataManager.getMappedProjectId(result.serverProjectId)
                        ) ?: continue
                        RsLog.logDefault(
                            "----------------下载成功 ${projectModel.projectId} ${projectModel.serverProjectId} 给本地列表数据赋值本地数据"
                        )
                        model.localProject = projectModel
                    }
                }
            }
            else -> Unit
        }
    }

    private fun handleOnCheckProject(data: ProjectModel, position: Int) {
        // Runs inside post, and the function dialog is closed first. A project without an offline
        // id, or without local data under it, only shows a toast.
        post {
            funcDialog?.dismissDialog()
            val projectOfflineId = data.projectOfflineId
            if (projectOfflineId.isNullOrEmpty() || ProjectDataManager.getProjectModel(data.projectOfflineId) == null) {
                ToastUtil.showShortMessage(getString(R.string.rs_text_project_no_local_file))
                return@post
            }
            DigHelper.getInstance().reportDrawerClickWithStatus("项目自检", position, data, searchType)
            val loadingDialog = CommonLoadingDialog(requireContext()).apply {
                setDesc(getString(R.string.rs_text_checking))
            }
            loadingDialog.showDialog()
            // The loading dialog closes when the checker's callback fires.
            val manager = ProjectCheckerManager()
            manager.checkProject(data.projectOfflineId)
            manager.setCallback {
                loadingDialog.dismissDialog()
            }
        }
    }

    fun openShotPage(
        model: ProjectModel,
        autoRefresh: Boolean = false,
        checkProjectQuality: Boolean = true,
        allowToWorkSpace: Boolean = true,
        checkNetwork: Boolean = true,
        checkAccount: Boolean = true
    ) {
        // Opening any project ends the continue-shooting prompt. It also stores a new row key
        // built from the model's local id, server id and resource code, which the resume update
        // uses.
        isFiltered = false
        mixResult = ProjectMixResult(
            localId = model.projectId,
            serverId = model.serverProjectId,
            resourceCode = model.resourceCode
        )

        // The autoRefresh parameter is only passed on to checkOpenProjectQuality. A phone-type
        // model is stopped here when this phone is blacklisted for phone shooting.
        if (model.deviceType == DeviceType.PHONE && isPhoneShootForbidden) {
            PhoneNotUseDialog(requireContext())
                .setTitle(resources.getString(R.string.rs_text_phone_forbid_title))
                .setDesc(resources.getString(R.string.rs_text_phone_forbid_content))
                .setDescSub(resources.getString(R.string.rs_text_phone_forbid_content_sub)) {
                    val url = "http://home.example/school/detail?type=menu1&opspaceCode=wklWye6W45"
                    RsLog.logDefault("跳转到示例学院：$url")
                    WebViewActivity.startWebViewActivity(requireContext(), url, "", false)
                }
                .setRightButton(resources.getString(R.string.rs_text_phone_forbid_other)) {
                    RsLog.logDefault("跳转到示例商城：$buyUrl")
                    WebViewActivity.startWebViewActivity(requireContext(), buyUrl, "", false)
                }
                .show2()
            return
        }
        val activity = requireActivity()
        val deviceType = model.deviceType
        val title = activity.getString(R.string.rs_text_capture_in_lansaren)
        val tips = activity.getString(R.string.rs_text_permission_open_tip_shoot)
        // The requested permission set depends on the device type's ordinal
        when (deviceType.ordinal) {
            // Ordinals 1, 3 and 4 ask for location, nearby wifi devices above S_V2 and storage
            // below R. Ordinal 2 asks for camera, location, bluetooth scan and connect above R,
            // and storage below R. Ordinal 0 first needs phone sensors, then asks for camera,
            // location and storage below R. Other ordinals do nothing. Every granted path reaches
            // checkOpenProjectQuality with the same arguments, and a denial does nothing.
            1, 3, 4 -> {
                val permissionModels =
                    ArrayList<PermissionModel>().apply {
                        add(
                            PermissionModel(
                                "android.permission.ACCESS_FINE_LOCATION",
                                R.drawable.icon_permission_location,
                                activity.getString(R.string.rs_text_permission_open_title_location),
                                activity.getString(R.string.rs_text_permission_use_title_location),
                                activity.getString(R.string.rs_text_permission_use_desc_location),
                                activity.getString(R.string.rs_text_permission_deny_location_shoot),
                                RsPermission.getRuntime(activity)
                                    .hasPermissions("android.permission.ACCESS_FINE_LOCATION")
                            )
                        )
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                            add(
                                PermissionModel(
                                    "android.permission.NEARBY_WIFI_DEVICES",
                                    R.drawable.icon_permission_find,
                                    activity.getString(R.string.rs_text_permission_open_title_nearby),
                                    activity.getString(R.string.rs_text_permission_use_title_nearby),
                                    activity.getString(R.string.rs_text_permission_use_desc_nearby),
                                    activity.getString(R.string.rs_text_permission_deny_nearby_shoot),
                                    RsPermission.getRuntime(activity)
                                        .hasPermissions("android.permission.NEARBY_WIFI_DEVICES")
                                )
                            )
                        }
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            add(
                                PermissionModel(
                                    "android.permission.WRITE_EXTERNAL_STORAGE",
                                    R.drawable.rs_icon_permission_storage,
                                    activity.getString(R.string.rs_text_permission_open_title_storage),
                                    activity.getString(R.string.rs_text_permission_use_title_storage),
                                    activity.getString(R.string.rs_text_permission_use_desc_storage),
                                    activity.getString(R.string.rs_text_permission_deny_storage_shoot),
                                    RsPermission.getRuntime(activity)
                                        .hasPermissions("android.permission.WRITE_EXTERNAL_STORAGE")
                                )
                            )
                        }
                    }
                PermissionDialog(activity)
                    .setTitle(title)
                    .setDesc(tips)
                    .addPermissions(permissionModels)
                    .setGainCallback {
                        checkOpenProjectQuality(
                            model,
                            autoRefresh = autoRefresh,
                            checkProjectQuality = checkProjectQuality,
                            allowToWorkSpace = allowToWorkSpace,
                            checkNetwork = checkNetwork,
                            checkAccount = checkAccount
                        )
                    }
                    .setDeniedCallback {

                    }
                    .show2()
            }
            2 -> {
                val permissionModels =
                    ArrayList<PermissionModel>().apply {
                        add(
                            PermissionModel(
                                "android.permission.CAMERA",
                                R.drawable.rs_icon_permission_camera,
                                activity.getString(R.string.rs_text_permission_open_title_camera),
                                activity.getString(R.string.rs_text_permission_use_title_camera),
                                activity.getString(R.string.rs_text_permission_use_desc_camera),
                                activity.getString(R.string.rs_text_permission_deny_camera_shoot),
                                RsPermission.getRuntime(activity)
                                    .hasPermissions("android.permission.CAMERA")
                            )
                        )
                        add(
                            PermissionModel(
                                "android.permission.ACCESS_FINE_LOCATION",
                                R.drawable.icon_permission_location,
                                activity.getString(R.string.rs_text_permission_open_title_location),
                                activity.getString(R.string.rs_text_permission_use_title_location),
                                activity.getString(R.string.rs_text_permission_use_desc_location),
                                activity.getString(R.string.rs_text_permission_deny_location_shoot),
                                RsPermission.getRuntime(activity)
                                    .hasPermissions("android.permission.ACCESS_FINE_LOCATION")
                            )
                        )
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                            add(
                                PermissionModel(
                                    "android.permission.BLUETOOTH_SCAN",
                                    R.drawable.icon_permission_find,
                                    activity.getString(R.string.rs_text_permission_open_title_bluescan),
                                    activity.getString(R.string.rs_text_permission_use_title_bluescan),
                                    activity.getString(R.string.rs_text_permission_use_desc_bluescan),
                                    activity.getString(R.string.rs_text_permission_deny_bluescan_shoot),
                                    RsPermission.getRuntime(activity)
                                        .hasPermissions("android.permission.BLUETOOTH_SCAN")
                                )
                            )

                            add(
                                PermissionModel(
                                    "android.permission.BLUETOOTH_CONNECT",
                                    R.drawable.icon_permission_bluetooth,
                                    activity.getString(R.string.rs_text_permission_open_title_blueconnect),
                                    activity.getString(R.string.rs_text_permission_use_title_blueconnect),
                                    activity.getString(R.string.rs_text_permission_use_desc_blueconnect),
                                    activity.getString(R.string.rs_text_permission_deny_blueconnect_shoot),
                                    RsPermission.getRuntime(activity)
                                        .hasPermissions("android.permission.BLUETOOTH_CONNECT")
                                )
                            )
                        }
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            add(
                                PermissionModel(
                                    "android.permission.WRITE_EXTERNAL_STORAGE",
                                    R.drawable.rs_icon_permission_storage,
                                    activity.getString(R.string.rs_text_permission_open_title_storage),
                                    activity.getString(R.string.rs_text_permission_use_title_storage),
                                    activity.getString(R.string.rs_text_permission_use_desc_storage),
                                    activity.getString(R.string.rs_text_permission_deny_storage_shoot),
                                    RsPermission.getRuntime(activity)
                                        .hasPermissions("android.permission.WRITE_EXTERNAL_STORAGE")
                                )
                            )
                        }
                    }
                PermissionDialog(activity)
                    .setTitle(title)
                    .setDesc(tips)
                    .addPermissions(permissionModels)
                    .setGainCallback {
                        checkOpenProjectQuality(
                            model,
                            autoRefresh = autoRefresh,
                            checkProjectQuality = checkProjectQuality,
                            allowToWorkSpace = allowToWorkSpace,
                            checkNetwork = checkNetwork,
                            checkAccount = checkAccount
                        )
                    }
                    .setDeniedCallback {

                    }
                    .show2()
            }
            0 -> {
                // Without the phone's sensors the project cannot open, and a toast explains why.
                if (!DeviceVModel.isPhoneSensorEnabled()) {
                    ToastUtil.showShortMessage(
                        RsBase.instance.getApplication()
                            .getString(R.string.rs_text_phone_no_sensor)
                    )
                    return
                }
                val permissionModels =
                    ArrayList<PermissionModel>().apply {
                        add(
                            PermissionModel(
                                "android.permission.CAMERA",
                                R.drawable.rs_icon_permission_camera,
                                activity.getString(R.string.rs_text_permission_open_title_camera),
                                activity.getString(R.string.rs_text_permission_use_title_camera),
                                activity.getString(R.string.rs_text_permission_use_desc_camera),
                                activity.getString(R.string.rs_text_permission_deny_camera_shoot),
                                RsPermission.getRuntime(activity)
                                    .hasPermissions("android.permission.CAMERA")
                            )
                        )
                        add(
                            PermissionModel(
                                "android.permission.ACCESS_FINE_LOCATION",
                                R.drawable.icon_permission_location,
                                activity.getString(R.string.rs_text_permission_open_title_location),
                                activity.getString(R.string.rs_text_permission_use_title_location),
                                activity.getString(R.string.rs_text_permission_use_desc_location),
                                activity.getString(R.string.rs_text_permission_deny_location_shoot),
                                RsPermission.getRuntime(activity)
                                    .hasPermissions("android.permission.ACCESS_FINE_LOCATION")
                            )
                        )
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            add(
                                PermissionModel(
                                    "android.permission.WRITE_EXTERNAL_STORAGE",
                                    R.drawable.rs_icon_permission_storage,
                                    activity.getString(R.string.rs_text_permission_open_title_storage),
                                    activity.getString(R.string.rs_text_permission_use_title_storage),
                                    activity.getString(R.string.rs_text_permission_use_desc_storage),
                                    activity.getString(R.string.rs_text_permission_deny_storage_shoot),
                                    RsPermission.getRuntime(activity)
                                        .hasPermissions("android.permission.WRITE_EXTERNAL_STORAGE")
                                )
                            )
                        }
                    }
                PermissionDialog(activity)
                    .setTitle(title)
                    .setDesc(tips)
                    .addPermissions(permissionModels)
                    .setGainCallback {
                        checkOpenProjectQuality(
                            model,
                            autoRefresh = autoRefresh,
                            checkProjectQuality = checkProjectQuality,
                            allowToWorkSpace = allowToWorkSpace,
                            checkNetwork = checkNetwork,
                            checkAccount = checkAccount
                        )
                    }
                    .setDeniedCallback {

                    }
                    .show2()
            }
        }
    }

    /**
     * Tag sent with the drawer-click reports: "project" on the home list, "search" on results.
     */
    fun getSourceTag(): String = searchType

    /**
     * Last step of openShotPage, once its permissions are gained: opens the shooting page for the
     * project. With checkNetwork set, a project known to the server needs a usable network first,
     * as for uploads. checkProjectQuality asks the shoot page to check the local project files,
     * allowToWorkSpace marks the project as an existing one and checkAccount asks for the server
     * verification.
     */
    private fun checkOpenProjectQuality(
        model: ProjectModel,
        autoRefresh: Boolean,
        checkProjectQuality: Boolean,
        allowToWorkSpace: Boolean,
        checkNetwork: Boolean,
        checkAccount: Boolean
    ) {
        // A project with an empty serverProjectId opens without a network check. One with a server
        // id and no usable network shows a toast and stops. autoRefresh is used here only in the
        // log line.
        if (checkNetwork && model.serverProjectId.isNotEmpty() &&
            (!NetWorkUtil.isNetworkConnected(requireContext()) || NetWorkUtil.isLansarenDevice(requireContext()))
        ) {
            ToastUtil.showShortMessage(getString(R.string.rs_text_no_net))
            return
        }
        RsLog.logDefault("checkOpenProjectQuality ${model.projectId} autoRefresh=$autoRefresh")
        // The positional arguments are: not from a new project, the quality and workspace flags,
        // the account flag, and no name page.
        OpenShotPageAction(model, this, false, checkProjectQuality, allowToWorkSpace, checkAccount, false).invoke()
    }

    /**
     * Shows the function dialog of the project's row, as the row's more button does. A project
     * that is not in the list shows nothing.
     */
    fun showProjectFuncDialog(projectModel: ProjectModel) {
        // indexOfProject gives -1 when no row has that server id, and getOrNull turns that into
        // null, so nothing opens.
        val mixResult = adapter.data.getOrNull(indexOfProject(projectModel.serverProjectId)) as? ProjectMixResult ?: return
        projectListViewModel.processMixResult(mixResult, MixResultApplyHandler(this))
    }

    /**
     * A project the create page has just made has no row yet, nor a server copy to verify: its
     * shoot page opens on it at once.
     */
    fun showProjectFuncDialog(projectModel: ProjectModel, displayTour: Boolean, fromNewProject: Boolean) {
        // Opens with the quality and workspace checks on and the account check and name page off.
        // displayTour is not used.
        OpenShootWithPermission(projectModel, this, fromNewProject, true, true, false, false).invoke()
    }

    /**
     * Generate step of onGenerateVR once the server allows it: a project whose local scans are
     * complete is uploaded for processing, otherwise its shooting page opens to complete it.
     */
    private fun uploadOrOpenShotPage(projectModel: ProjectModel, isValid: Boolean) {
        if (isValid) {
            doUpload(projectModel)
        } else {
            openShotPage(projectModel)
        }
    }

    internal fun tryNotifyLocal(localProjectId: String) {
        RsLog.logDefault("tryNotifyLocal localProjectId = $localProjectId")
        // Unknown local ids are ignored. A known one is matched against rows by localId in
        // notifyLocalItem.
        ProjectDataManager.getProjectModel(localProjectId)?.let {
            notifyLocalItem(it)
        }
    }

    internal fun tryNotifyServer(serverProjectId: String) {
        RsLog.logDefault("tryNotifyServer serverProjectId = $serverProjectId")
        launch {
            // Fetches the server copy inside launch and applies it inside post. An exception is
            // only logged, and a null project changes nothing.
            projectManageVModel.fetchProject(serverProjectId).let { pair ->
                post {
                    val exception = pair.second
                    if (exception != null) {
                        RsLog.logDefault("tryNotifyServer failed e = $exception")
                    } else {
                        pair.first?.let { notifyItem(it) }
                    }
                }
            }
        }
    }

    private fun poincareUploadRetry(
        localProjectModel: ProjectModel?,
        resolveInfoModel: ProjectModel?,
        cancelByUpload: Boolean,
    ) {
        RsLog.logDefault("poincareUploadRetry")
        // Without a local copy nothing can be uploaded, and a toast says the data is missing.
        localProjectModel ?: run {
            ToastUtil.showDialogToast(getString(R.string.base_project_data_null))
            return
        }
        val nativeUploadFun: () -> Unit = {
            ProjectUploadVModel.uploadProject(localProjectModel, cancelByUpload)
        }

        val retryUploadByServerFun: () -> Unit = { poincareUploadServerRetry(localProjectModel) }
        val poincareLink = poincareDeviceVModel.getConnectionMessageView().value as? PoincareConnectionMessage.Capacity
        // There are three cases. If the phone is not on the device's wifi, a pop window asks to
        // join it and is kept so haveCapacity can dismiss it. If the device reports a connected
        // WLAN, the server status picks the upload route. Otherwise the user picks a network.
        if (NetWorkUtil.getConnectedWifiName(requireContext()) != localProjectModel.poincareDeviceName) {
            poincarePopWindow = ConnectSpecificPoincarePopWindow(requireContext(), localProjectModel.poincareDeviceName)
            poincarePopWindow!!.show2()
        } else if (!poincareLink?.deviceWifiInfo?.deviceConnectedWifiName.isNullOrBlank() && poincareLink?.deviceWifiInfo?.deviceWifiToWlanState == PoincareDeviceWifiToWlanState.connectToWLAN) {
            val projectModelOnServer = resolveInfoModel
            if (projectModelOnServer == null) {
                RsLog.logDefault("poincare服务端数据为空，不太可能有场景会出现庞加莱已经联网，服务端数据为空的情况，记录一下")
                return
            }
            // Status 0 uploads again from the phone, and status 7 goes through the server route.
            // The project is then closed with any status, including ones that start no upload.
            if (projectModelOnServer.status == 0) {
                nativeUploadFun()
            }
            if (projectModelOnServer.status == 7) {
                retryUploadByServerFun()
            }
            CaptureGlobal.onProjectClosed(localProjectModel)
        } else {
            NetworkChooseDialog(requireContext()).apply {
                setResultCallback {
                    cancel2()
                }
                show2()
            }
        }

    }

    fun poincareUploadServerRetry(model: ProjectModel) {
        // Asks the active gateway host for the progress of the dynamic scans, sent as a JSON array
        // of their ids. PoincareUploadServerRetryCallback handles the reply.
        val scanIds = model.dynamicScanModels.map { it.scanId }

        val pointIds = JSONArray(scanIds.toTypedArray())
        val poincareProgress = RetrofitManager.getRetrofit(NetWorkAddressConfig.getActiveGatewayHost())
            .create(ApiService::class.java).getPoincareProgress(pointIds)
        poincareProgress.enqueue(PoincareUploadServerRetryCallback(pointIds, this))
    }

    /**
     * 打开项目详情
     */
    internal fun openProjectInfo(projectModel: ProjectModel) {
        // Only the server id, resource code, name and create time are copied into the intent, not
        // the whole model.
        val projectModelSimple = ProjectModel()
        projectModelSimple.serverProjectId = projectModel.serverProjectId
        projectModelSimple.resourceCode = projectModel.resourceCode
        projectModelSimple.projectName = projectModel.projectName
        projectModelSimple.createTime = projectModel.createTime
        // A blank server id opens the details without a network check. Otherwise the phone needs a
        // network and isLansarenDevice must be false.
        if (projectModel.serverProjectId.isBlank()) {
            val intent = Intent(context, VRProjectInfoActivity::class.java)
            intent.putExtra("data", projectModelSimple)
            startActivity(intent)
        } else {
            if (NetWorkUtil.isNetworkConnected(requireContext()) && !NetWorkUtil.isLansarenDevice(requireContext())) {
                val intent = Intent(context, VRProjectInfoActivity::class.java)
                intent.putExtra("data", projectModelSimple)
                startActivity(intent)
            } else {
                ToastUtil.showShortMessage(getString(R.string.rs_text_no_net))
            }
        }
    }

    /**
     * 暂停上传
     */
    private fun suspendUpload(projectModel: ProjectModel) {
        // Same rule as for opening details: a connection on an isLansarenDevice phone does not
        // count.
        val isNetworkConnected = NetWorkUtil.isNetworkConnected(requireContext()) && !NetWorkUtil.isLansarenDevice(requireContext())
        if (isNetworkConnected) {
            // 上传状态发生改变时，让用户需要再次提醒
            SPUtils.put("already_detect_upload_suspend" + projectModel.serverProjectId, false)
            //暂停上传，修改状态
            projectModel.status = ProjectStatus.UPLOADING
            // The status becomes UPLOADING both on the model and in its data manager. The upload
            // then restarts with true as the second argument, on the model found under the id
            // mapped from the server id.
            val projectDataManager = ProjectDataManagerMap.getDataManager(projectModel.projectId)
            projectDataManager?.updateProjectStatus(ProjectStatus.UPLOADING)
            ProjectDataManager.getProjectModel(ProjectDataManager.getMappedProjectId(projectModel.serverProjectId))?.let {
                ProjectUploadVModel.uploadProject(it, true)
            }
        } else {
            ToastUtil.showDialogToast(getString(R.string.rs_text_net_disconnected))
        }
    }

    /**
     * 选中项目后更新数据的变化
     */
    private fun updateSelectedProject(
        projectModel: ProjectModel,
        isLocalCapture: Boolean,
        fromAdd: Boolean,
    ) {
        // Shows the function dialog and remembers the row, or null when the project is not listed.
        showProjectFuncDialog(projectModel)
        val index = indexOfProject(projectModel.serverProjectId)
        this.mixResult = adapter.data.getOrNull(index) as? ProjectMixResult
    }

    private fun modifyCapture(data: ProjectModel, toNamePage: Boolean) {
        // A non-cancelable loading dialog covers the status fetch. ModifyCaptureAction then
        // receives the dialog together with the status code.
        val loadingDialog = CommonLoadingDialog1(requireContext())
        loadingDialog.setCancelable(false)
        loadingDialog.setDesc(getString(R.string.pan_loading)).show2()
        launch {
            val index = indexOfProject(data.serverProjectId)
            val resultCode = projectManageVModel.fetchProjectStatus(data.projectId)
            post {
                // The row is redrawn only when it is listed. Its index is read before the status
                // fetch.
                if (index >= 0) {
                    adapter.notifyItemChanged(index, data)
                }
                RsLog.logDefault("modifyCapture index = $index toNamePage = $toNamePage")
                ModifyCaptureAction(loadingDialog, resultCode, this@ProjectListFragment, data, toNamePage).invoke()
            }
        }
    }

    /**
     * Opens the shoot page of a project whose capture is modified (ModifyCaptureAction).
     */
    internal fun updateProjectState(data: ProjectModel, fromNewProject: Boolean, toNamePage: Boolean) =
        OpenShotPageAction(data, this, fromNewProject, true, true, false, toNamePage).invoke()

    /**
     * 修改工程名称
     */
    internal fun modifyLocalName(
        data: ProjectModel,
        name: String,
        block: (success: Boolean) -> Unit,
    ) {
        // An empty projectId fails at once. A failed rename calls the block with false from inside
        // launch, and a successful one calls it with true inside post.
        if (data.projectId.isNotEmpty()) {
            launch {
                val renameResult = projectManageVModel.renameProject(name, data)
                if (renameResult.rsException != null) {
                    RsLog.logDefault("rename local failed e = ${renameResult.rsException} name = ${renameResult.newName}")
                    block(false)
                    return@launch
                }
                post {
                    block(true)
                }
            }
        } else {
            block(false)
        }
    }

    fun clearKeepScreenOn() {
        // The flag is cleared only when no upload is counted, and it is not touched on a finishing
        // or destroyed activity.
        if (pageNumber <= 0 && activity?.isFinishing != true && activity?.isDestroyed != true) {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    /**
     * 从本地加载首页列表
     */
    private fun loadLocalHomeList(): List<ProjectMixResult> {
        // The cache is per user, for example key u1_homelsit for user u1. No user, or no entry,
        // gives an empty list.
        if (UserCenter.getInstance().userId.isEmpty()) {
            return emptyList()
        }
        val key = UserCenter.getInstance().userId + "_homelsit"

        val objStr = SPUtils.get(key, "").toString()
        if (objStr.isEmpty()) {
            return emptyList()
        }
        val modifyList = arrayListOf<ProjectMixResult>()
        val jsonArr = JSONArray(objStr)
        try {
            for (index in 0 until jsonArr.length()) {
                // Rows whose resolvedProject is null are dropped. A row that fails to parse stops
                // the loop, and the rows read before it are returned.
                val result = jsonArr[index].toString().fromJson(ProjectMixResult::class.java)
                if (result.resolvedProject != null) {
                    modifyList.add(result)
                }
            }
            return modifyList
        } catch (e: Exception) {
            RsLog.logDefault("loadLocalHomeListData error:$e")
        }
        return modifyList
    }

    fun saveLocalHomeList(list: List<ProjectMixResult>) {
        if (UserCenter.getInstance().userId.isEmpty()) {
            return
        }
        val key = UserCenter.getInstance().userId + "_homelsit"

        // This must use the same key as loadLocalHomeList, which reads this JSON array back.
        SPUtils.put(key, list.toJson())
    }

    fun searchProjects(key: String) {
        // Searches by refreshing with the given keyword. currentKeyword is not changed here.
        projectManageVModel.refreshProjects(key)
    }

    fun scrollToProject(serverProjectId: String?) {
        val index = indexOfProject(serverProjectId)
        if (index == -1) return
        // Unknown or empty ids do nothing.
        recyclerView.scrollToPosition(index)
    }

    fun scrollToTopAndRefresh() {
        recyclerView?.scrollToPosition(0)
        // autoRefresh shows the header and fires the refresh listener, which is onRefresh.
        refreshLayout.autoRefresh()
    }

    fun setRefreshEnabled(isEnabled: Boolean) {
        // The flag, a full redraw and the pull-to-refresh switch change together.
        isPaused = isEnabled
        adapter.notifyDataSetChanged()
        refreshLayout.setEnableRefresh(isEnabled)
    }

    internal fun notifyItem(projectModel: ProjectModel) {
        // Nothing happens once the fragment is detached.
        context ?: return
        // A row matches by its non-empty serverId, or, listed before its first upload made it on
        // the server, by the phone's project id that the server id maps to.
        adapter.data.find { (it as? ProjectMixResult)?.serverId?.isNotEmpty() == true && (it as? ProjectMixResult)?.serverId == projectModel.serverProjectId
                || (it as? ProjectMixResult)?.serverId?.isEmpty() == true && it.localId == ProjectDataManager.getMappedProjectId(projectModel.serverProjectId) }?.let { item ->
            post {
                // The index is looked up again inside post, because the rows may change before it
                // runs. A row that is no longer listed is skipped.
                val index = adapter.data.indexOf(item)
                if (index != -1) {
                    // The row shows the server's new copy, as notifyLocalItem puts in the local one.
                    (item as ProjectMixResult).serverProject = projectModel
                    item.serverId = projectModel.serverProjectId
                    adapter.notifyItemChanged(index, projectModel)
                }
            }
        }
    }

    /**
     * No scans gives false, and Poincare projects always give false. Galois projects need a tar
     * for every scan and no empty floor between the first and last floor that has scans. For
     * example, sizes [0, 3, 0, 2] give the range 1..3, and empty floor 2 makes the result false,
     * while [3, 2, 0] passes. Other device types only need one scan.
     */
    private fun hasValidScans(model: ProjectModel): Boolean = model.run {
        if (scanModels.isEmpty() && dynamicScanModels.isEmpty()) return false

        if (device_type == DeviceType.POINCARE.value) {
            return false
        } else if (device_type == DeviceType.GALOIS.value) {
            scanModels.forEach {
                if (ProjectDataManager.isTarExist(serverProjectId, projectId, it.scanId, DeviceType.GALOIS).not()) {
                    return false
                }
            }

            // When no floor has scans, both indexes are -1. The range -1..-1 then covers no floor,
            // and the loop changes nothing.
            val firstIndex = floors.indexOfFirst { it.scanSize > 0 }
            val lastIndex = floors.indexOfLast { it.scanSize > 0 }

            floors.forEachIndexed { index, floorModel ->
                if (index in firstIndex..lastIndex) {
                    if (floorModel.scanSize <= 0) {
                        if (floors.size == 1) return@run false
                        // 只关心中间楼层
                        if (index > 0 && index < floors.size - 1) {
                            return@run false
                        }
                    }
                }
            }
        }

        true
    }

    internal fun notifyLocalItem(model: ProjectModel) {
        if (context == null) return
        val list = adapter.data.filterIsInstance<ProjectMixResult>()
        // Matches by a non-empty localId. The update itself runs in NotifyLocalItemAction through
        // postWrapped.
        val item = list.find { it.localId.isNullOrEmpty().not() && it.localId == model.projectId }
        item?.let {
            postWrapped(NotifyLocalItemAction(it, model, this))
        }
    }

    /**
     * 检查是否是手机端拍摄的黑名单机型
     */
    private fun checkPhoneShootForbid() {
        runLoggedSafely {
            // 检查系统是否拦截手机设备的拍摄权限
            val forbidResult = PermissionManager.checkPermissionFor("lansaren.permission.PHONE_SHOOT_FORBID", DeviceType.PHONE)
            RsLog.logDefault("是否是手机拍黑名单机型：${forbidResult.gained}")
            // The phone counts as blacklisted when the forbid permission is gained.
            isPhoneShootForbidden = forbidResult.gained
            val buyH5Url = PermissionManager.checkPermissionFor("lansaren.permission.BUY_H5_URL", DeviceType.PHONE)
            RsLog.logDefault("示例商城：${buyH5Url.gained}")
            if (buyH5Url.payload != null) {
                // The buy URL is the first value of a Pair payload.
                buyUrl = (buyH5Url.payload as Pair<String, String>).first
            }
        }
    }

    internal fun onActiveResult(activeResource: ActiveResourceModel) {
        // The dialog's switch follows the result. setActiveUnchanged is called first.
        funcDialog?.setActiveUnchanged(true)
        funcDialog?.setActive(activeResource.isSuccess)
        // On success or needRefresh, the item is refreshed on the server. Then the first row whose
        // local or server copy has this resource code, or the modified code, is updated from the
        // server. A row without a server id is skipped.
        if (activeResource.isSuccess || activeResource.needRefresh) {
            runLoggedSafely {
                DataRepository.request(
                    apiServiceNew.refreshProjectItem(activeResource.serviceProjectId, activeResource.resourceCode),
                    ActiveResultCallback(this)
                )
            }

            // notify item
            adapter.data.find { (it as? ProjectMixResult)?.serverProject?.resourceCode == activeResource.resourceCode || (it as? ProjectMixResult)?.localProject?.resourceCode == activeResource.resourceCode }
                ?.apply {
                    val mixResult = this as? ProjectMixResult
                    tryNotifyServer(mixResult?.serverId ?: return@apply)
                }
            if (activeResource.modifiedResourceCode != null) {
                adapter.data.find { (it as? ProjectMixResult)?.serverProject?.resourceCode == activeResource.modifiedResourceCode || (it as? ProjectMixResult)?.localProject?.resourceCode == activeResource.modifiedResourceCode }
                    ?.apply {
                        val mixResult = this as? ProjectMixResult
                        tryNotifyServer(mixResult?.serverId ?: return@apply)
                    }
            }
        }
        if (activeResource.message.isNotEmpty()) {
            // A message from the result is shown as a toast 200 ms later.
            runDelayed(200L, ActiveMessageToast(activeResource))
        }
    }

    internal fun createProjectFuncDialog(mixResult: ProjectMixResult, position: Int) {
        val projectModel = mixResult.resolvedProject ?: return
        // The dialog is stored in funcDialog. Each menu entry hands the row position, the project
        // and this fragment to its action object.
        funcDialog = ProjectFuncDialog(requireContext(), projectModel)
            .setOnShareSelected { ShareHelper.showSharePopWindow(requireContext(), ShareHelper.ShareFrom.APP, listOf(), projectModel, function = ActiveResourceCallback(this)) }
            .setOnSwitchChanged { isUpload -> onActiveSpaceCallback(isUpload, projectModel, position) }
            .setOnUrlSelected(DataCenterSelectedAction(position, projectModel, this))
            .setOnType3Selected(ModifyCaptureSelectedAction(position, projectModel, this))
            .setOnType100Selected { OfflineManager.uploadToLocal(requireContext(), projectModel) }
            .setOnDetailSelected(ProjectDetailSelectedAction(position, projectModel, this))
            .setOnType5Selected(DeleteProjectSelectedAction(position, projectModel, this))
            .setOnFeedbackSelected(FeedbackSelectedAction(position, projectModel, this))
            .setOnCheckProjectSelected { handleOnCheckProject(projectModel, position) }
            .setOnType1Selected(ActiveSpaceInfoAction(position, projectModel, this))
            .setOnDismissed(NoOpAction)
            .setOnType6Selected(ProjectRenameAction(position, projectModel, this, mixResult))
            .setOnType9Selected { WebViewActivity.startWebViewActivity(requireContext(), it, isFullScreen = false, onFinish = RefreshProjectItemAction(this, projectModel)) }
            .setOnGenerateVrSelected { onGenerateVR(mixResult, projectModel) }
            .setOnSettingsUnlocked {
                // Confirm uploads the project without the name page. The dialog is not cancelable.
                RsUiCommonBottomLightDialog(requireContext())
                    .withTitle("上传项目？")
                    .withDesc("确认后，不会进入命名页面，将直接上传项目进行处理")
                    .withCancelable(false)
                    .withCancelButton("取消", DismissBottomDialog)
                    .withConfirmButton("确认上传", ProjectUpdateConfirmCallback(this, projectModel))
                    .show3()
            }
            .setOnCancelUploadSelected(CancelUploadAction(position, projectModel, this))
            .setOnBindSelected { url ->
                // 绑定
                WebViewActivity.startWebViewActivity(
                    requireContext(),
                    url,
                    isFullScreen = false,
                    onFinish = NoOpAction
                )
                DigHelper.getInstance().reportDrawerClickWithStatus("业务绑定", position, projectModel, searchType)
            }
            .setOnExtendActiveSelected {
                // Extending activity goes through activateProject, and the result comes back
                // through getActiveResultLiveData to onActiveResult.
                projectListViewModel.activateProject(requireActivity(), projectModel.resourceCode, ActiveFrom.EXTEND_ACTIVE, projectModel.serverProjectId)
            }
    }

    fun onActiveSpaceCallback(isActive: Boolean, projectModel: ProjectModel, position: Int) {
        if (!NetWorkUtil.isNetworkConnected(this.requireContext()) || NetWorkUtil.isLansarenDevice(requireContext())) {
            // isActive is the state the user asked for; without a network, or on a Lansaren device,
            // the switch is put back to the opposite state and nothing is sent.
            if (isActive) {
                funcDialog?.setActive(false)
            } else {
                funcDialog?.setActive(true)
            }
            ToastUtil.showShortMessage(getString(R.string.rs_text_no_net))
        } else {
            if (!isActive) {
                // Closing shows a loading dialog until setProjectInactive reports success or
                // failure through the two action objects.
                DigHelper.getInstance().reportDrawerClickWithStatus("关闭活跃", position, projectModel, searchType)
                funcDialog?.setActive(false)
                val loadingDialog = LoadingDialog.Builder(context).build()
                loadingDialog.show()
                ShareHelper.setProjectInactive(projectModel.resourceCode, ActiveSpaceCloseSuccessAction(loadingDialog, this@ProjectListFragment, projectModel), ActiveSpaceCloseFailureAction(loadingDialog, this@ProjectListFragment))
            } else {
                DigHelper.getInstance().reportDrawerClickWithStatus("开启活跃", position, projectModel, searchType)
                // Opening shows no local dialog. The result arrives through
                // getActiveResultLiveData in onActiveResult, which updates funcDialog.
                projectListViewModel.activateProject(
                    requireActivity(),
                    projectModel.resourceCode,
                    ActiveFrom.ALERT_ACTIVE,
                    projectModel.serverProjectId
                )
            }
        }
    }

    fun showDeleteDialog(projectModel: ProjectModel) {
        // cancelStr holds the confirm-delete text used on the right button, which deletes.
        // deleteStr holds the cancel text on the left button, which only closes the dialog.
        val cancelStr = getString(R.string.rs_text_delete_make_sure)
        val deleteStr = getString(R.string.rs_cancel)
        val title: String
        val msg: String
        // Active projects get a warning title and message that include the project name.
        if (projectModel.isActive) {
            title = String.format(getString(R.string.rs_text_delete_active_project_comfire_title), projectModel.projectName)
            msg = String.format(getString(R.string.rs_text_delete_active_project_comfire_msg), projectModel.projectName)
        } else {
            title = getString(R.string.rs_text_storage_clear_confirm_title) + "?"
            msg = String.format(getString(R.string.rs_text_delete_project_comfire), projectModel.projectName)
        }
        ConfirmDialog(this.context).build()
                .setTitle(title)
                .setMessage(msg)
                .setLeftButton(deleteStr, null)
                .setRightButton(cancelStr) { _ -> onRemoveClick(projectModel, null) }
                .show()
    }

    fun clearUploadState(projectIdOrResourceCode: String, isResourceCode: Boolean) {
        var projectId: String? = projectIdOrResourceCode
        if (isResourceCode) {
            // A resource code is turned into the server id of the local project it names. An
            // unknown code leaves only the poll cancel below.
            projectId = ProjectDataManager.getProjectModel(projectIdOrResourceCode)?.serverProjectId
        }
        if (projectId != null) {
            ProjectUploadVModel.clearUploadedSizeInfo(projectId)
            updateProjectStatus(projectId)
            // Upload sizes are cleared, the row is reset and the project leaves queue polling.
            projectQueueVModel.removeFromPolling(projectId)
        }

        loadJob?.cancel()
    }

    fun onGenerateVR(projectMixResult: ProjectMixResult, projectModel: ProjectModel) {
        val localProjectModel = projectMixResult.localProject
        val serverProjectModel = projectMixResult.serverProject
        val serverProjectId = projectMixResult.serverId

        // With no local scans and no server id, the user is told there is nothing to process.
        // Otherwise the server copy is refreshed: status 0 only logs, and any other status asks
        // verifyGenerate, and VerifyGenerateResultHandler decides.
        if (localProjectModel == null || (localProjectModel.scanModels.isEmpty() && localProjectModel.dynamicScanModels.isEmpty())) {
            //本地无数据
            if (serverProjectId.isEmpty()) {
                ToastUtil.showDialogToast(getString(R.string.rs_text_no_local_to_process))
            } else {
                val call = apiService.refreshProjectItem(serverProjectId, projectModel.resourceCode)
                DataRepository.request(call) { projectModelResponse ->
                    if (projectModelResponse.error != null || projectModelResponse.data == null) {
                        postWrapped(GenerateVrDataErrorAction(projectModelResponse))
                    } else {
                        if (projectModelResponse.data?.status == 0) {
                            postWrapped(NoLocalProjectLogAction(this, localProjectModel, serverProjectId))
                        } else {
                            val call1 = apiService.verifyGenerate(serverProjectId)
                            DataRepository.request(call1, VerifyGenerateResultHandler(projectModel, this, localProjectModel, serverProjectId))
                        }
                    }
                }
            }
            return
        }

        // An upload recorded offline, or a server status of 10, blocks generation with a toast and
        // an error report.
        if (ProjectUploadRecorder.hasOffLineRecord(projectModel.projectId) ||
                (serverProjectModel != null && serverProjectModel.status == 10)) {
            val formatStr = getString(R.string.rs_text_can_not_process_for_status_what)
            val errCode = String.format(formatStr, getString(R.string.base_project_status_uploading))
            ToastUtil.showDialogToast(errCode)
            DigHelper.getInstance().reportCreateProjectError(ProjectCreateVRLogParam(
                    localProjectModel.device_type.toString(),
                    localProjectModel.deviceInfo?.deviceId ?: "",
                    localProjectModel.projectId,
                    serverProjectId,
                    null,
                    getString(R.string.rs_text_can_not_process_for_status_what),
                    null))
            return
        }

        // Projects that are still uploading or failed resume their upload instead. Poincare
        // projects with any dynamic scan lacking raw-data support retry by the device route, and
        // the rest go through suspendUpload.
        if (localProjectModel.status == ProjectStatus.UPLOADING ||
                localProjectModel.status == ProjectStatus.UPLOADING_FAIL ||
                localProjectModel.status == ProjectStatus.UPLOADING_FAIL_SERVER) {

            //判断是否支持原始数据
            var allSupport = 1
            for (dynamicScanModel in projectModel.dynamicScanModels) {
                if (!dynamicScanModel.isSupportProductRawData) {
                    allSupport = 0
                }
            }
            if (projectModel.device_type == DeviceType.POINCARE.value && allSupport == 0) {
                poincareUploadRetry(projectMixResult.localProject, projectMixResult.serverProject, false)
            } else {
                suspendUpload(projectModel)
            }
            return
        }

        // Without a server copy the scans are checked at once. Otherwise verifyGenerate must pass
        // first, and GenerateGateResultHandler then runs the block.
        val generateBlock = {
            val isValid = hasValidScans(localProjectModel)
            uploadOrOpenShotPage(localProjectModel, isValid)
        }
        if (projectMixResult.serverProject == null) {
            generateBlock()
            return
        }
        DataRepository.request(apiService.verifyGenerate(serverProjectId), GenerateGateResultHandler(generateBlock, localProjectModel, serverProjectId))
    }

    fun deleteProject(projectModel: ProjectModel) {

        // Local-only projects can be deleted offline. Projects with a server id need a network and
        // isLansarenDevice to be false.
        if (projectModel.serverProjectId.isBlank()) {
            //本地项目
            showDeleteDialog(projectModel)
        } else {
            if (!NetWorkUtil.isNetworkConnected(this.requireContext()) || NetWorkUtil.isLansarenDevice(requireContext())) {
                ToastUtil.showShortMessage(getString(R.string.rs_text_no_net))
            } else {
                showDeleteDialog(projectModel)
            }
        }
    }

    /**
     * @param projectMixResult 本地和服务端项目合并结果
     * @param newName 全新的名字
     */
    fun onRenameProject(projectMixResult: ProjectMixResult, newName: String) {

        val serviceProjectModel = projectMixResult.serverProject

        val localProjectModel = projectMixResult.localProject

        // The server renames when the project has a server id and the app is not in offline mode,
        // or when there is no local copy. Otherwise only the local name changes and the row is
        // redrawn.
        if ((projectMixResult.serverId.isNotEmpty() && !OfflineManager.offlineMode) || localProjectModel == null) {
            if (!NetWorkUtil.isNetworkConnected(this.requireContext()) || NetWorkUtil.isLansarenDevice(requireContext())) {
                ToastUtil.showShortMessage(getString(R.string.rs_text_no_net))
                return
            }
            val call = DataRepository.service().renameProject(projectMixResult.serverId, projectMixResult.resourceCode, newName)
            DataRepository.request(call, RenameProjectResponseHandler(localProjectModel, newName, this, serviceProjectModel))
        } else {
            modifyLocalName(localProjectModel, newName) {
                if (it) {
                    ToastUtil.showShortMessage(getString(R.string.rs_text_project_rename_succeed))
                    notifyLocalItem(localProjectModel)
                } else {
                    ToastUtil.showShortMessage(getString(R.string.rs_text_project_rename_failed))
                }
            }
        }
    }

    fun cancelUpload(projectResourceCode: String, isResourceCode: Boolean) {

        var projectId: String? = projectResourceCode
        // A resource code is turned into the local project's server id. No id means nothing is
        // cancelled.
        if (isResourceCode) {
            projectId = projectResourceCode.let { ProjectDataManager.getProjectModel(it)?.serverProjectId }
        }
        RsLog.logDefault("准备取消上传$projectId")
        if (projectId != null) {
            ProjectUploadVModel.cancelUpload(projectId)
        }
    }

    fun onPageResume() {
        // The stored user model is applied before anything else on resume.
        AccountVModel.applyUserModel(UserCenter.getInstance().getUserModel())
        RsLog.logDefault("needRefreshProjectModel: $mixResult, needRefreshWhenResume: ${needRefreshWhenResume}")

        // A pending full refresh replaces the delayed single-row update.
        if (needRefreshWhenResume) {
            needRefreshWhenResume = false
            scrollToTopAndRefresh()
        } else {
            handler.postDelayed({
                ApplyMixResultOnResume(this)()
            }, 1000)
        }
        // Queue polling runs between resume and pause, paired with stopPolling in onPause.
        projectQueueVModel.startPolling()

        val activity = requireActivity()
        if (activity is MainActivity) {
            // A target set by MainActivity is used once, because it is cleared before the scroll.
            val targetProjectId = activity.targetProjectId
            if (targetProjectId.isNotBlank()) {
                activity.targetProjectId = ""
                scrollToProject(targetProjectId)
            }
        }
        isLoadingMore = false
    }

    /**
     * 上传项目
     */
    fun doUpload(projectModel: ProjectModel) {
        // The loading dialog is passed to UploadProjectAction, which runs through runLoggedSafely.
        val loadingDialog = CommonLoadingDialog(requireContext())
        loadingDialog.setDesc("处理中...")
        loadingDialog.show2()

        runLoggedSafely(UploadProjectAction(projectModel, this, loadingDialog))
    }

    fun updateProjectStatus(projectId: String) {
        val index: Int = indexOfProject(projectId)
        val projectMixResult = adapter.data.getOrNull(index)
        if (projectMixResult is ProjectMixResult) {
            // Only uploading or upload-failed local copies go back to SHOOTING, both in memory and
            // in the data manager. The server copy is fetched in every case.
            if (projectMixResult.localProject?.run {
                        status == ProjectStatus.UPLOADING ||
                                status == ProjectStatus.UPLOADING_FAIL
                    } == true) {
                projectMixResult.localProject?.run {
                    status = ProjectStatus.SHOOTING
                    ProjectDataManagerMap.getDataManager(this.projectId)?.updateProjectStatus(ProjectStatus.SHOOTING)
                }
                adapter.notifyItemChanged(index)
            }
        }
        tryNotifyServer(projectId)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The fragment takes EventBus events only inside MainActivity, and registers only once.
        if (activity is MainActivity) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requireActivity().supportFragmentManager
        // The capture callback stays registered from onCreate to onDestroy.
        RsCapture.addCaptureCallback(captureCallback)
        // Queue polling passes updated projects to updateProjects and asks fetchProject for single
        // ids.
        projectQueueVModel.setCallbacks(
                { projectManageVModel.updateProjects(it.toMutableList()) },
                { projectManageVModel.fetchProject(it) }
        )
        FileUtils2.launchAutoCleanTrash()
    }

    override fun onDestroy() {
        // Pending delayed work is dropped first. The capture callback is removed and EventBus
        // unregistered after super.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
        RsCapture.removeCaptureCallback(captureCallback)
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Both forever observers are removed here, pairing their registration in
        // onViewModelAvailable.
        GyroscopeManager.getInstance().unregisterActivity(activity)
        ProjectUploadVModel.projectData.removeObserver(uploadResultObserver)
        ProjectUploadVModel.shootBZipResult.removeObserver(shootBZipResultObserver)
    }

    override fun onPause() {
        super.onPause()
        projectQueueVModel.stopPolling()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPushClicked(onPushClickedEvent: OnPushClickedEvent) {
        PushInit.clearAlias()
        // Push taps are ignored while isLoadingMore is set.
        if (isLoadingMore) return
        if (activity is MainActivity) {
            // 避免压入相同Activity上
            val intent = Intent(requireContext(), MainActivity::class.java)
            // CLEAR_TOP returns to the MainActivity already on the stack instead of adding another
            // one.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            // Only pushes for the current identity act. Project and comment pushes fetch the cloud
            // project under a loading dialog and hand it to the notification view model, and
            // default pushes open the pushed URL. On a fetch exception the dialog closes and the
            // exception's message is shown as a toast.
            if (onPushClickedEvent.isCurrentUserIdentity) {
                if (onPushClickedEvent.messageType == "project") {
                    val loadingDialog = LoadingDialog.Builder(requireContext()).build()
                    loadingDialog.show()
                    runLoggedSafely {
                        try {
                            val cloudProjectModel = projectManageVModel.fetchProject(onPushClickedEvent.projectId)
                            postWrapped { loadingDialog.dismiss() }
                            notificationServiceVModel.onProjectNotificationClicked(
                                    requireContext(),
                                    onPushClickedEvent.projectId,
                                    onPushClickedEvent.webHasNav,
                                    cloudProjectModel)
                        } catch (e: Exception) {
                            postWrapped {
                                loadingDialog.dismiss()
                                Toast.makeText(requireContext(), e.message, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                } else if (onPushClickedEvent.messageType == "comment") {
                    val loadingDialog = LoadingDialog.Builder(requireContext()).build()
                    loadingDialog.show()
                    runLoggedSafely {
                        try {
                            val cloudProjectModel = projectManageVModel.fetchProject(onPushClickedEvent.projectId)
                            postWrapped { loadingDialog.dismiss() }
                            notificationServiceVModel.onVRMessageNotificationClicked(
                                    requireContext(),
                                    onPushClickedEvent.projectId,
                                    onPushClickedEvent.url,
                                    onPushClickedEvent.webHasNav,
                                    cloudProjectModel)
                        } catch (e: Exception) {
                            postWrapped {
                                loadingDialog.dismiss()
                                Toast.makeText(requireContext(), e.message, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                } else if (onPushClickedEvent.messageType == "default") {
                    // 默认点击行为是打开获取到的网页
                    WebViewActivity.startWebViewActivity(requireContext(), onPushClickedEvent.url, "", onPushClickedEvent.webHasNav)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPushShowEvent(onPushShowEvent: OnPushShowEvent) {
    }

    /**
     * Sets up the list and every observer. The adapter is assigned before any observer and before
     * the delayed cache write, since all of them read it.
     */
    override fun onViewModelAvailable(view: View) {
        GyroscopeManager.getInstance().registerActivity(activity)
        checkPhoneShootForbid()
        // 列表初始化
        val recyclerView = findViewById(com.calroto.android.R.id.recyclerView) as RecyclerView
        // 设置列表的adapter
        adapter = ProjectListAdapter(recyclerView, this) { viewGroup, viewType -> createHolder(viewGroup, viewType) }
        adapter.setHasStableIds(false)
        layoutManager = LinearLayoutManager(requireContext())
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // The last row gets 120 dp of bottom space in online mode and none in offline
                // mode.
                if (layoutManager.getPosition(view) == adapter.data!!.size - 1) {
                    if (!OfflineManager.offlineMode) {
                        outRect.bottom = 120.dp
                    } else {
                        outRect.bottom = 0.dp
                    }
                }
            }
        })
        if (activity !is MainActivity) {
            // Only the search activity gets an empty view, and taps on it are swallowed.
            if (activity is SearchProjectResultActivity) {
                adapter.setEmptyView(R.layout.layout_project_empty_2) {
                    // 屏蔽点击事件
                }
            }
        }
        adapter.setItemViewClickedListener { view, model, position, holder ->
            handleItemAction(view, model, position, holder)
        }
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setOnLoadMoreListener { onLoadMore(it) }
        refreshLayout.setOnRefreshListener { onRefresh(it) }
        val loadLocalHomeListData = loadLocalHomeList()
        if (loadLocalHomeListData.isNotEmpty()) {
            // The cached list is shown after a 200 ms delay, unless the network result came first; an
            // empty cache leaves the adapter untouched until the network result arrives.
            runDelayed(200L) {
                if (adapter.models.isEmpty()) adapter.setModels(loadLocalHomeListData)
            }
        }
        projectManageVModel.getRefreshResult().observe(viewLifecycleOwner) {
            onProjectListLoaded(it)
        }
        projectManageVModel.getLoadMoreMixResult().observe(viewLifecycleOwner) {
            onListLoaded(it)
        }
        // 监听创建项目
        projectManageVModel.getCreateLocalProjectResult().observe(viewLifecycleOwner) {
            onProjectCreateEvent(it)
        }
        // 监听删除项目
        projectManageVModel.getDeleteProjectResult().observe(viewLifecycleOwner) {
            onProjectDeleteEvent(it)
        }

        projectManageVModel.getSortOptionResult().observe(viewLifecycleOwner) {
            onSortOptionChanged(it)
        }
        projectQueueVModel.projectLiveData.observe(viewLifecycleOwner) {
            onProjectItemChanged(it)
        }
        // 监测用户状态
        val userVModel = AccountVModel
        // 监听修改用户信息
        userVModel.userModel.observe(viewLifecycleOwner) {
            onUserChanged(it)
        }
        // 监听身份切换
        userVModel.currentIdentity.observe(viewLifecycleOwner) {
            onIdentityChanged(it)
        }
        // 监听VR项目上传相关状态
        ProjectUploadVModel.projectData.observeForever(uploadResultObserver)
        ProjectUploadVModel.shootBZipResult.observeForever(shootBZipResultObserver)
        poincareDeviceVModel.getConnectionMessageView().observe(viewLifecycleOwner) {
            onPoincareConnectedMessage(it)
        }
        // A link from another app: its project's capture modified, or a local project created for it
        projectManageVModel.getModifyProjectResult().observe(viewLifecycleOwner) {
            it?.let { modifyCapture(it, false) }
        }
        projectManageVModel.getCreateLocalModelResult().observe(viewLifecycleOwner) {
            // Creates the local project from the link's name, device type and ids, marked as
            // LOCAL.
            it?.run { projectManageVModel.createLocalProject(name, deviceType, LocationType.LOCAL, offLineId, serverId) }
        }
        // A push tapped before this view existed is replayed now.
        if (null != PushManager.pushClickedEvent) {
            onPushClicked(PushManager.pushClickedEvent!!)
        }
        ProjectDownloadManager.downloadResult.observe(viewLifecycleOwner) {
            onProjectDownloadResult(it)
        }
        projectListViewModel.getActiveResultLiveData().observe(viewLifecycleOwner) { activeResultModel ->
            onActiveResourceChanged(activeResultModel)
        }
    }

    override fun layoutRes() = R.layout.layout_fragment_project_list

    override fun onResume() {
        super.onResume()
        onPageResume()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPushShowEvent(event: OnDeleteProjectEvent) {
        refreshLayout.autoRefresh()
    }

    private fun getBannerList() {
        // BannerListResponseHandler handles the banner response inside postWrapped.
        DataRepository.request(
                apiServiceNew.getBannerList(UserCenter.getInstance().userId)
        ) {
            postWrapped(BannerListResponseHandler(it, this))
        }
    }

    private val searchType: String
        get() {
        // Gives the tag used in reports: "project" when the keyword is blank and "search"
        // otherwise.
        if (currentKeyword.isBlank()) {
            return "project"
        }
        return "search"
    }

    private fun indexOfProject(serverId: String?): Int {
        val list = adapter.data
        // Rows without a server id never match, so indexOfProject("") returns -1.
        list.forEachIndexed { index, rsAdapterModel ->
            val projectServerId = (rsAdapterModel as? ProjectMixResult)?.serverId
            if (!projectServerId.isNullOrEmpty() && projectServerId == serverId) {
                return index
            }
        }
        return -1
    }

    private fun getDefaultProjectName(): String {
        // Without coarse location the default name is empty.
        if (!RsPermission.getRuntime(requireActivity()).hasPermissions("android.permission.ACCESS_COARSE_LOCATION")) {
            // 权限丢失，不处理
            return ""
        }
        if (GPSUtils.getInstance(context).isLocationAvailable) {
            val currentLocation = GPSUtils.getInstance(context).currentLocation
            if (null != currentLocation) {
                // The location is passed as longitude, then latitude, and prepare runs before the
                // synchronous lookup. The street and its number are joined, so street "A Rd" and
                // number "5" give "A Rd5".
                val gcjLatLng = LocationXY(currentLocation.longitude, currentLocation.latitude)
                DataRepository.prepare()
                val locationName = Gps2LocationUtil.getLocationNameSync(gcjLatLng)
                RsLog.logDefault("获取地址作为默认项目名称:$locationName")
                return locationName.street + locationName.street_number
            }
        }
        return ""
    }
}
