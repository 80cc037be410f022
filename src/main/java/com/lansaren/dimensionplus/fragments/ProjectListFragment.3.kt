package com.lansaren.dimensionplus.fragments

import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.launchAsync
import com.lansaren.android.log.RsLog
import com.lansaren.android.manage.project.ProjectCreateResult
import com.lansaren.android.manage.project.ProjectDeleteResult
import com.lansaren.android.manage.project.ProjectMixResult
import com.lansaren.android.manage.project.SortOption
import com.lansaren.android.manage.project.checker.ProjectCheckerManager
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.DownloadStatus
import com.lansaren.android.model.PoincareConnectionMessage
import com.lansaren.android.model.PoincareDeviceWifiToWlanState
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.ProjectUploadResult
import com.lansaren.android.model.ShootBZipResult
import com.lansaren.android.post
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.project.ProjectDataManagerMap
import com.lansaren.android.project.download.model.ProjectDownloadResult
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.utils.UploadHelper
import com.lansaren.android.widget.CommonLoadingDialog
import com.lansaren.android.widget.CommonLoadingDialog1
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.model.ActiveResourceModel
import com.lansaren.dimensionplus.model.BannerResult
import com.lansaren.dimensionplus.model.IdentityModel
import com.lansaren.dimensionplus.model.UserModel
import com.lansaren.dimensionplus.utils.DigHelper
import com.lansaren.dimensionplus.widget.ConnectSpecificPoincarePopWindow
import com.lansaren.dimensionplus.widget.NetworkChooseDialog
import com.lansaren.dimensionplus.widget.ProjectFuncDialog
import com.ellario.android.viewmodel.ProjectQueueVModel
import com.calroto.android.rsadapter.IRsAdapterModel
import com.calroto.android.rsadapter.RsAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlinx.coroutines.Job

class ProjectListFragment : BaseFragment() {
    private lateinit var adapter: RsAdapter
    private var isSortChanged = false

    private lateinit var layoutManager: LinearLayoutManager

    private var funcDialog: ProjectFuncDialog? = null
    private var mixResult: ProjectMixResult? = null
    private var poincarePopWindow: ConnectSpecificPoincarePopWindow? = null

    private val tag: String = javaClass.simpleName
    private var pageNumber = 0
    var currentKeyword: String = ""
    private var loadJob: Job? = null
    private val handler = Handler(Looper.getMainLooper())

    private var bannerResult: BannerResult = BannerResult()

    private val projectQueueVModel: ProjectQueueVModel by lazy {
        ViewModelProvider(requireActivity())[ProjectQueueVModel::class.java]
    }

    // Only capacity replies from the Poincare device are handled.
    private fun onPoincareConnectedMessage(message: PoincareConnectionMessage) {
        if (message is PoincareConnectionMessage.Capacity)
            haveCapacity(message)
    }

    private fun haveCapacity(capacity: PoincareConnectionMessage.Capacity) {
        // The reply only counts while the phone is still joined to the Wi-Fi named by the device;
        // a reply that arrives after the phone has switched networks is logged and ignored.
        if (NetWorkUtil.getConnectedWifiName(requireContext()) != capacity.deviceWifiInfo.deviceName) {
            RsLog.logDefault("poincare收到回包时伽罗华没在连接")
            return
        }

        // Nothing happens unless the connect pop window is still showing, so a late reply after
        // the window was closed changes nothing. The window is dismissed before the branch below
        // runs.
        if (poincarePopWindow?.isDialogShowing() != true) return
        poincarePopWindow?.dismissDialog()
        // needVerify starts a download, connectToWLAN needs no further step, and every other state
        // lets the user choose a network.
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

    private fun onProjectListLoaded(list: List<IRsAdapterModel>) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).r(true)
        // Pull-to-refresh is enabled only when the loaded list is empty.
        setRefreshEnabled(list.isEmpty())
        adapter.updateModels(list)
    }

    private fun onProjectCreateEvent(result: ProjectCreateResult?) {
        val projectCreateModel = result?.projectCreateModel ?: return
        val create = CommonLoadingDialog1(requireContext())
        create.setDialogCancelable(false)
        create.setDesc(getString(R.string.rs_text_project_creating))
        // Both flags are ignored. Every path closes the creating dialog and reloads the list from
        // the top.
        val block: (Boolean, Boolean) -> Unit = { _, _ ->
            create.dismissDialog()
            scrollToTopAndRefresh()
        }
        // Scan-source receiving is switched on for every device type, before either branch runs.
        projectManageVModel.updateReceiveScanSource(true)
        // Only phone projects show the non-cancelable creating dialog, and they finish inside
        // launchAsync. Other devices finish at once without a dialog.
        if (projectCreateModel.deviceType == DeviceType.PHONE.value) {
            create.showDialog()
            launchAsync {
                block(true, false)
            }
        } else {
            block(false, false)
        }
    }

    private fun onProjectDeleteEvent(it: ProjectDeleteResult?) {
        if (it == null) return
        val rsException = it.rsException
        // A failed delete shows its message and leaves the list untouched.
        if (rsException != null) {
            ToastUtil.showShortToast(rsException.msg)
            return
        }
        val projectModel = it.projectModel
        // A mixed row can hold a local and a server project, so a match on either one identifies
        // the row to remove.
        val model = adapter.data.firstOrNull {
            it is ProjectMixResult && (it.localProject == projectModel || it.serverProject == projectModel)
        }

        adapter.removeModel(adapter.data.indexOf(model))
        adapter.notifyDataSetChanged()
    }

    private fun onSortOptionChanged(option: SortOption) {
        // Only a real change of sort option scrolls to the top and reloads.
        if (option.isChanged) {
            isSortChanged = true
            scrollToTopAndRefresh()
        }
    }

    private fun onServerProjectUpdated(projectModel: ProjectModel) {
        // The row is found by equality with the incoming model, then its serverProject is replaced
        // with that instance and the row is redrawn.
        val model = adapter.data.firstOrNull {
            it is ProjectMixResult && it.serverProject == projectModel
        }
        (model as? ProjectMixResult)?.serverProject = projectModel
        adapter.notifyItemChanged(adapter.data.indexOf(model))
    }

    private fun onUserChanged(user: UserModel?) {
        // A null user clears the list. A non-null user changes nothing here.
        if (user == null) {
            adapter.setModels(emptyList())
        }
    }

    private fun onIdentityChanged(identity: IdentityModel?) {
        // Any identity change clears the list first. A non-null identity also turns scan-source
        // receiving back on and reloads from the top.
        if (identity == null) {
            adapter.setModels(emptyList())
        } else {
            projectManageVModel.updateReceiveScanSource(true)
            adapter.setModels(emptyList())
            scrollToTopAndRefresh()
        }
    }

    private fun onUploadResult(event: ProjectUploadResult) {
        val projectId = UploadHelper.extractProjectId(event.uploadProjectId)
        when (event.state) {
            ProjectUploadResult.State.INIT -> {
                RsLog.logUpload("$tag uploadInit $projectId ${event.state}")
                // Each INIT raises pageNumber and keeps the screen on. Each CANCEL, SUCCESS or
                // FAIL lowers it and clears the flag.
                pageNumber++
                activity?.window?.apply { addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
            }
            ProjectUploadResult.State.CANCEL -> {
                pageNumber--
                clearKeepScreenOn()
                RsLog.logDefault("$tag upload $projectId ${event.state}")
                clearUploadState(projectId, false)
            }
            ProjectUploadResult.State.SUCCESS -> {
                pageNumber--
                clearKeepScreenOn()
                RsLog.logUpload("$tag upload $projectId ${event.state}")
                // If no data manager or current project is found, device is null and the upload
                // takes the non-Poincare branch.
                val device = ProjectDataManagerMap.getDataManager(ProjectDataManager.getMappedProjectId(projectId))
                    ?.getCurrentProject()?.deviceType
                // Poincare uploads are polled with 10. All other uploads are polled with 1 and
                // also notify the server.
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
                // A failed upload also cancels any running list load.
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
            refreshProjectItem(projectModel)
        }
    }

    private fun onProjectDownloadResult(result: ProjectDownloadResult?) {
        if (result == null) return
        when (result.status) {
            DownloadStatus.DOWNLOADSUCCESS -> {
                for (model in adapter.data) {
                    // Only rows that have no local project yet and match the downloaded server id
                    // get the local model. The loop does not stop at the first match.
                    if (model is ProjectMixResult && model.localProject == null && model.serverProjectId == result.projectId) {
                        val projectModel = ProjectDataManager.getProjectModel(
                            ProjectDataManager.getMappedProjectId(result.projectId)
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

    private fun handleOnCheckProject(data: ProjectModel, serverStatus: Int) {
        post {
            funcDialog?.dismissDialog()
            val projectOfflineId = data.projectOfflineId
            // The offline id must be non-empty and resolve to a local project. Otherwise a toast
            // is shown and no report or check is made.
            if (projectOfflineId.isNullOrEmpty() || ProjectDataManager.getProjectModel(data.projectOfflineId) == null) {
                ToastUtil.showShortMessage(getString(R.string.rs_text_project_no_local_file))
                return@post
            }
            DigHelper.getInstance().reportDrawerClickWithStatus("项目自检", serverStatus, data, searchType)
            val loadingDialog = CommonLoadingDialog(requireContext()).apply {
                setDesc(getString(R.string.rs_text_checking))
            }
            loadingDialog.showDialog()
            val manager = ProjectCheckerManager()
            manager.checkProject(data.projectOfflineId)
            // The loading dialog is closed only by the checker's callback.
            manager.setCallback {
                loadingDialog.dismissDialog()
            }
        }
    }
}
