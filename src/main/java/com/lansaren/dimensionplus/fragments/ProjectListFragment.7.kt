package com.lansaren.dimensionplus.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.lansaren.android.capture.RsCapture
import com.lansaren.android.log.RsLog
import com.lansaren.android.manage.project.ProjectMixResult
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.project.ProjectDataManagerMap
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.utils.FileUtils2
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.widget.CommonLoadingDialog
import com.lansaren.android.widget.ConfirmDialog
import com.lansaren.android.postWrapped
import com.lansaren.android.runLoggedSafely
import com.lansaren.dimensionplus.MainActivity
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.fragments.viewmodel.ProjectListViewModel
import com.lansaren.dimensionplus.gyroscope.GyroscopeManager
import com.lansaren.dimensionplus.mine.AccountVModel
import com.lansaren.dimensionplus.model.ActiveFrom
import com.lansaren.dimensionplus.model.ProjectCreateVRLogParam
import com.lansaren.dimensionplus.net.DataRepository
import com.lansaren.dimensionplus.offline.OfflineManager
import com.lansaren.dimensionplus.share.ShareHelper
import com.lansaren.dimensionplus.ui.LoadingDialog
import com.lansaren.dimensionplus.user.UserCenter
import com.lansaren.dimensionplus.utils.DigHelper
import com.lansaren.dimensionplus.widget.ConnectSpecificPoincarePopWindow
import com.lansaren.dimensionplus.widget.ProjectFuncDialog
import com.ellario.android.viewmodel.ProjectUploadRecorder
import com.ellario.android.viewmodel.ProjectUploadVModel
import com.calroto.android.rsadapter.RsAdapter
import kotlinx.coroutines.Job
import org.greenrobot.eventbus.EventBus

class ProjectListFragment : BaseFragment() {

    private val projectListViewModel: ProjectListViewModel by lazy {
        ViewModelProvider(this).get(ProjectListViewModel::class.java)
    }

    private val captureCallback = object : RsCapture.CaptureCallback {

        override fun onCaptureComplete() {}

        override fun onCaptureDuplicated() {}

        override fun onCaptureError() {

        }

        override fun onCaptureState(state: Int) {}

        override fun onCaptureException(e: Throwable) {}
    }

    private val apiService: ApiService by lazy { RSClient.getService(ApiService::class.java) }

    /**
     * Looked up again on every access; it is scoped to the activity, so it is shared with the
     * activity and its other fragments.
     */
    private val projectManageVModel: ProjectManageVModel
        get() = ViewModelProvider(requireActivity()).get(ProjectManageVModel::class.java)

    private val poincareDeviceVModel: PoincareDeviceVModel by lazy {
        ViewModelProvider(requireActivity()).get(PoincareDeviceVModel::class.java)
    }

    var funcDialog: ProjectFuncDialog? = null

    private var mixResult: ProjectMixResult? = null
    private var poincarePopWindow: ConnectSpecificPoincarePopWindow? = null
    private lateinit var adapter: RsAdapter
    private lateinit var layoutManager: LinearLayoutManager

    private val notificationServiceVModel by lazy {
        ViewModelProvider(requireActivity()).get(NotificationServiceVModel::class.java)
    }

    private var currentKeyword: String = ""

    /**
     * Bound to the main looper, so posted refreshes run on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    var isLoadingMore = false

    var loadJob: Job? = null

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
                DigHelper.getInstance().reportDrawerClickWithStatus("关闭活跃", position, projectModel, searchType)
                // The switch is turned off before the request completes; the loading dialog is
                // handed to both the success and the failure handler.
                funcDialog?.setActive(false)
                val loadingDialog = LoadingDialog.Builder(context).build()
                loadingDialog.show()
                ShareHelper.setProjectInactive(projectModel.resourceCode, ProjectInactiveSuccess(loadingDialog, this@ProjectListFragment, projectModel), ProjectInactiveFailure(loadingDialog, this@ProjectListFragment))
            } else {
                DigHelper.getInstance().reportDrawerClickWithStatus("开启活跃", position, projectModel, searchType)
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
        val cancelStr = getString(R.string.rs_text_delete_make_sure)
        // cancelStr holds the confirm-delete text for the right button, which calls onRemoveClick;
        // deleteStr holds the cancel text for the left button, which has no action.
        val deleteStr = getString(R.string.rs_cancel)
        val title: String
        val msg: String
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
        // A resource code is resolved to its server project id; if no model is found, nothing is
        // cleared, but loadJob is still cancelled.
        var projectId: String? = projectIdOrResourceCode
        if (isResourceCode) {
            projectId = ProjectDataManager.getProjectModel(projectIdOrResourceCode)?.serverProjectId
        }
        if (projectId != null) {
            ProjectUploadVModel.clearUploadedSizeInfo(projectId)
            updateProjectStatus(projectId)
            projectQueueVModel.remove(projectId)
        }

        loadJob?.cancel()
    }

    fun onGenerateVR(projectMixResult: ProjectMixResult, projectModel: ProjectModel) {
        val localProjectModel = projectMixResult.localProject
        val serverProjectModel = projectMixResult.serverProject
        val serverProjectId = projectMixResult.serverId

        // A missing local project and one with neither static nor dynamic scans both count as
        // having no local data.
        if (localProjectModel == null || (localProjectModel.scanModels.isEmpty() && localProjectModel.dynamicScanModels.isEmpty())) {
            //本地无数据
            if (serverProjectId.isEmpty()) {
                ToastUtil.showDialogToast(getString(R.string.rs_text_no_local_to_process))
            } else {
                val call = apiService.refreshProjectItem(serverProjectId, projectModel.resourceCode)
                DataRepository.request(call) { projectModelResponse ->
                    if (projectModelResponse.error != null || projectModelResponse.data == null) {
                        postWrapped(GenerateVrErrorTask(projectModelResponse))
                    } else {
                        // A refreshed server status of 0 posts the generate task directly; any
                        // other status asks the server to verify generation first.
                        if (projectModelResponse.data?.status == 0) {
                            postWrapped(GenerateVrPostTask(this, localProjectModel, serverProjectId))
                        } else {
                            val call1 = apiService.verifyGenerate(serverProjectId)
                            DataRepository.request(call1, GenerateVrVerifyCallback(projectModel, this, localProjectModel, serverProjectId))
                        }
                    }
                }
            }
            return
        }

        // Generation is refused while an offline upload record exists or the server status is 10;
        // both cases show the uploading status text and report the error.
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

        // Local statuses 1030, 1031 and 7 go back into the upload path instead of generation.
        if (localProjectModel.status == 1030 ||
                localProjectModel.status == 1031 ||
                localProjectModel.status == 7) {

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

        val generateBlock = {
            val isValid = isProjectEligible(localProjectModel)
            refreshProjectItem2(localProjectModel, isValid)
        }
        // With no server project there is nothing to verify, so generation runs at once.
        if (projectMixResult.serverProject == null) {
            generateBlock()
            return
        }
        DataRepository.request(apiService.verifyGenerate(serverProjectId), VerifyGenerateBlockCallback(generateBlock, localProjectModel, serverProjectId))
    }

    fun deleteProject(projectModel: ProjectModel) {

        // A blank server id means the project exists only locally, so deleting it needs no network
        // check.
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

        // The server rename is used when a server id exists outside offline mode, or when there is
        // no local project at all; in that second case the callback receives a null local model.
        if ((projectMixResult.serverId.isNotEmpty() && !OfflineManager.isOfflineMode()) || localProjectModel == null) {
            if (!NetWorkUtil.isNetworkConnected(this.requireContext()) || NetWorkUtil.isLansarenDevice(requireContext())) {
                ToastUtil.showShortMessage(getString(R.string.rs_text_no_net))
                return
            }
            val call = DataRepository.service().renameProject(projectMixResult.serverId, projectMixResult.resourceCode, newName)
            DataRepository.request(call, RenameProjectCallback(localProjectModel, this, newName, serviceProjectModel))
        } else {
            modifyLocalName(localProjectModel, newName) {
                if (it) {
                    ToastUtil.showShortMessage(getString(R.string.rs_text_project_rename_succeed))
                    onLocalProjectRenamed(localProjectModel)
                } else {
                    ToastUtil.showShortMessage(getString(R.string.rs_text_project_rename_failed))
                }
            }
        }
    }

    fun cancelUpload(projectResourceCode: String, isResourceCode: Boolean) {

        var projectId: String? = projectResourceCode
        // Resolved the same way as in clearUploadState; a null id is logged and no upload is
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
        AccountVModel.applyUserModel(UserCenter.getInstance().getUserModel())
        RsLog.logDefault("needRefreshProjectModel: $mixResult, needRefreshWhenResume: ${projectManageVModel.needRefreshWhenResume}")

        // The flag is cleared before refreshing so the forced refresh happens once; otherwise a
        // refresh is posted 1000 ms later on the main handler.
        if (projectManageVModel.needRefreshWhenResume) {
            projectManageVModel.needRefreshWhenResume = false
            scrollToTopAndRefresh()
        } else {
            handler.postDelayed({
                refreshOnResume()
            }, 1000)
        }
        projectQueueVModel.resume()

        val activity = requireActivity()
        if (activity is MainActivity) {
            val targetProjectId = activity.targetProjectId
            if (targetProjectId.isNotBlank()) {
                // The target is cleared before scrolling so a later resume does not scroll to it
                // again.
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
        val loadingDialog = CommonLoadingDialog(requireContext())
        loadingDialog.setDesc("处理中...")
        loadingDialog.showLoading()

        runLoggedSafely(UploadTask(projectModel, this, loadingDialog))
    }

    fun updateProjectStatus(projectId: String) {
        // If the project is not listed, getOrNull gives null and only the server notification
        // below runs.
        val index: Int = indexOfProject(projectId)
        val projectMixResult = adapter.data.getOrNull(index)
        if (projectMixResult is ProjectMixResult) {
            // Only statuses 1030 and 1031 are reset to 1020, both on the listed model and through
            // its data manager, and only then is the row redrawn.
            if (projectMixResult.localProject?.run {
                        status == 1030 ||
                                status == 1031
                    } == true) {
                projectMixResult.localProject?.run {
                    status = 1020
                    ProjectDataManagerMap.getDataManager(this.projectId)?.updateProjectStatus(1020)
                }
                adapter.notifyItemChanged(index)
            }
        }
        tryNotifyServer(projectId)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (activity is MainActivity) {
            // Registration happens only when hosted by MainActivity and only once, since EventBus
            // rejects registering the same subscriber twice.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requireActivity().supportFragmentManager
        // Paired with removeCaptureCallback in onDestroy so the callback is not kept after the
        // fragment is gone.
        RsCapture.addCaptureCallback(captureCallback)
        // The queue reports updates and queries through the activity-scoped ProjectManageVModel,
        // so results reach whatever else shares that model.
        projectQueueVModel.setup(
                { projectManageVModel.updateProjects(it) },
                { projectManageVModel.queryProject(it) }
        )
        FileUtils2.launchAutoCleanTrash()
    }

    override fun onDestroy() {
        // Drops the delayed resume refresh so it cannot run after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
        RsCapture.removeCaptureCallback(captureCallback)
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        GyroscopeManager.getInstance().unregisterActivity(activity)
    }

    override fun onPause() {
        super.onPause()
        // Paired with projectQueueVModel.resume() in onPageResume.
        projectQueueVModel.pause()
    }

}
