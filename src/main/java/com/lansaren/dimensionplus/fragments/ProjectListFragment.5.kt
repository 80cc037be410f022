package com.lansaren.dimensionplus.fragments

import android.content.Intent
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.launch
import com.lansaren.android.log.RsLog
import com.lansaren.android.manage.project.ProjectMixResult
import com.lansaren.android.model.PoincareConnectionMessage
import com.lansaren.android.model.PoincareDeviceWifiToWlanState
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.post
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.project.ProjectDataManagerMap
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.utils.fromJson
import com.lansaren.android.utils.toJson
import com.lansaren.android.widget.CommonLoadingDialog1
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.activity.VRProjectInfoActivity
import com.lansaren.dimensionplus.net.ApiService
import com.lansaren.dimensionplus.net.NetWorkAddressConfig
import com.lansaren.dimensionplus.net.RetrofitManager
import com.lansaren.dimensionplus.user.UserCenter
import com.lansaren.dimensionplus.widget.ConnectSpecificPoincarePopWindow
import com.lansaren.dimensionplus.widget.NetworkChooseDialog
import com.ellario.android.viewmodel.ProjectUploadVModel
import com.calroto.android.rsadapter.RsAdapter
import kotlinx.android.synthetic.main.fragment_project_list.*
import kotlinx.coroutines.Job
import org.json.JSONArray

class ProjectListFragment : BaseFragment() {

    val projectListViewModel by viewModel<ProjectManageVModel>()
    private val notificationServiceVModel by viewModel<NotificationServiceVModel>()
    private val dialogController by viewModel<PoincareDialogVModel>()
    val poincareDeviceVModel by viewModel<PoincareDeviceVModel>()

    private val logTag: String = "ProjectListFragment"

    private lateinit var layoutManager: LinearLayoutManager

    private var currentKeyword: String = ""
    var currentKeyword2: String = ""

    private var pageNumber = 0

    private var loadJob: Job? = null

    private var isLoadingMore = false

    private lateinit var adapter: RsAdapter

    private var isPaused = false

    private var poincarePopWindow: ConnectSpecificPoincarePopWindow? = null




    private fun tryNotifyLocal(localProjectId: String) {
        RsLog.logDefault("tryNotifyLocal localProjectId = $localProjectId")
        // Nothing is refreshed when no local model exists for the id.
        ProjectDataManager.getProjectModel(localProjectId)?.let {
            notifyLocalItem(it)
        }
    }

    private fun tryNotifyServer(serverProjectId: String) {
        RsLog.logDefault("tryNotifyServer serverProjectId = $serverProjectId")
        launch {
            // first is the synced model and second is the error. A failure is only logged.
            projectListViewModel.syncServerProject(serverProjectId).let { pair ->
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
        // A null local model only shows the toast; no check or upload runs after it.
        localProjectModel ?: run {
            ToastUtil.showDialogToast(getString(R.string.base_project_data_null))
            return
        }
        val nativeUploadFun: () -> Unit = {
            ProjectUploadVModel.uploadProject(localProjectModel, cancelByUpload)
        }

        val retryUploadByServerFun: () -> Unit = { poincareUploadServerRetry(localProjectModel) }
        val poincareLink = poincareDeviceVModel.poincareConnectState.value as? PoincareConnectionMessage.Capacity
        // The phone must be on the WiFi named after the project's device. Otherwise the user is
        // only asked to connect to that device, whatever the device's WLAN state is.
        if (NetWorkUtil.getConnectedWifiName(requireContext()) != localProjectModel.poincareDeviceName) {
            poincarePopWindow = ConnectSpecificPoincarePopWindow(requireContext(), localProjectModel.poincareDeviceName)
            poincarePopWindow!!.show2()
        } else if (!poincareLink?.deviceWifiInfo?.deviceConnectedWifiName.isNullOrBlank() && poincareLink?.deviceWifiInfo?.deviceWifiToWlanState == PoincareDeviceWifiToWlanState.connectToWLAN) {
            val projectModelOnServer = resolveInfoModel
            if (projectModelOnServer == null) {
                RsLog.logDefault("poincare服务端数据为空，不太可能有场景会出现庞加莱已经联网，服务端数据为空的情况，记录一下")
                return
            }
            // Status 0 uploads from this phone and status 7 asks the server for progress. Any
            // other status starts neither, but the project is still closed below.
            if (projectModelOnServer.status == 0) {
                nativeUploadFun()
            }
            if (projectModelOnServer.status == 7) {
                retryUploadByServerFun()
            }
            // This runs on every path through this branch once the server model is non-null,
            // whatever its status.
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
        val scanIds = model.dynamicScanModels.map { it.scanId }

        val pointIds = JSONArray(scanIds.toTypedArray())
        val poincareProgress = RetrofitManager.getRetrofit(NetWorkAddressConfig.getActiveGatewayHost())
            .create(ApiService::class.java).getPoincareProgress(pointIds)
        poincareProgress.enqueue { result ->
            RsLog.logDefault("poincareUploadServerRetry pointIds = $pointIds result = $result")
        }
    }

    /**
     * 打开项目详情
     */
    private fun openProjectInfo(projectModel: ProjectModel) {
        // Only these four fields are copied, so the activity receives a bare model and not the
        // full one.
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
            projectModel.status = 1030
            // If no data manager exists for this project, only the in-memory model gets status
            // 1030.
            val projectDataManager = ProjectDataManagerMap.getDataManager(projectModel.projectId)
            projectDataManager?.updateProjectStatus(1030)
            // The upload uses the local model found through the server id mapping, not the one
            // passed in. Without a mapping, only the status change above takes effect.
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
        showProjectFuncDialog(projectModel, isLocalCapture, fromAdd = fromAdd)
        val index = indexOfProject(projectModel.serverProjectId)
        // A missing project gives index -1, so getOrNull clears mixResult instead of throwing.
        this.mixResult = adapter.data.getOrNull(index) as? ProjectMixResult
    }

    private var mixResult: ProjectMixResult? = null


    private fun modifyCapture(data: ProjectModel, toNamePage: Boolean) {
        val loadingDialog = CommonLoadingDialog1(requireContext())
        // The dialog cannot be dismissed by the user. It closes only when the index lookup
        // returns.
        loadingDialog.setCancelable5(false)
        loadingDialog.setDesc(getString(R.string.pan_loading)).show2()
        launch {
            val index = projectListViewModel.getProjectIndex(data.serverProjectId)
            post {
                loadingDialog.cancel2()
                // A negative index means the project is not in the list, so no row is refreshed.
                if (index >= 0) {
                    adapter.notifyItemChanged(index, data)
                }
                RsLog.logDefault("modifyCapture index = $index toNamePage = $toNamePage")
            }
        }
    }

    /**
     * 修改工程名称
     */
    private fun modifyLocalName(
        data: ProjectModel,
        name: String,
        block: (success: Boolean) -> Unit,
    ) {
        // An empty projectId reports failure at once, without trying a rename.
        if (data.projectId.isNotEmpty()) {
            launch {
                val renameResult = projectListViewModel.renameLocalProject(name, data)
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
        // Only clears the flag when pageNumber is zero or less and the activity is still alive.
        if (pageNumber <= 0 && activity?.isFinishing != true && activity?.isDestroyed != true) {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    /**
     * 从本地加载首页列表
     */
    private fun loadLocalHomeList(): List<ProjectMixResult> {
        // The key is per user, so without a user id there is nothing to read.
        if (UserCenter.getInstance().userId.isEmpty()) {
            return emptyList()
        }
        // Must match the key built in saveLocalHomeList.
        val key = UserCenter.getInstance().userId + "_homelsit"

        val objStr = SPUtils.get(key, "").toString()
        if (objStr.isEmpty()) {
            return emptyList()
        }
        val modifyList = arrayListOf<ProjectMixResult>()
        val jsonArr = JSONArray(objStr)
        try {
            for (index in 0 until jsonArr.length()) {
                val result = fromJson(jsonArr[index].toString(), ProjectMixResult::class.java)
                // Entries without a resolvedProject are dropped.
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

        SPUtils.put(key, toJson(list))
    }

    fun searchProjects(key: String) {
        projectListViewModel.search(key)
    }

    fun scrollToProject(serverProjectId: String?) {
        val index = indexOfProject(serverProjectId)
        if (index == -1) return
        recyclerView.scrollToPosition(index)
    }

    fun scrollToTopAndRefresh() {
        recyclerView?.scrollToPosition(0)
        refreshLayout.l()
    }

    fun setRefreshEnabled(isEnabled: Boolean) {
        isPaused = isEnabled
        adapter.notifyDataSetChanged()
        refreshLayout.I(isEnabled)
    }

    private fun notifyItem(projectModel: ProjectModel) {
        // A detached fragment has no context, so nothing is updated.
        context ?: return
        // Only rows with a non-empty serverId can match, so an empty serverProjectId never updates
        // a row.
        adapter.data.find { (it as? ProjectMixResult)?.serverId?.isNotEmpty() == true && (it as? ProjectMixResult)?.serverId == projectModel.serverProjectId }?.let { item ->
            post {
                // The index is looked up again inside post because the list may change before it
                // runs. -1 means the row is gone.
                val index = adapter.data.indexOf(item)
                if (index != -1) {
                    adapter.notifyItemChanged(index, projectModel)
                }
            }
        }
    }
}
