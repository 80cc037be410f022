package com.lansaren.dimensionplus.fragments

import androidx.recyclerview.widget.LinearLayoutManager
import com.lansaren.android.log.RsLog
import com.lansaren.android.manage.permission.PermissionManager
import com.lansaren.android.manage.project.ProjectMixResult
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.postWrapped
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.runDelayed
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.ui.dialog.RsUiCommonBottomLightDialog
import com.lansaren.dimensionplus.activity.WebViewActivity
import com.lansaren.dimensionplus.fragments.DialogController
import com.lansaren.dimensionplus.fragments.viewmodel.NotificationServiceVModel
import com.lansaren.dimensionplus.fragments.viewmodel.PoincareDeviceVModel
import com.lansaren.dimensionplus.model.ActiveFrom
import com.lansaren.dimensionplus.model.ActiveResourceModel
import com.lansaren.dimensionplus.model.BannerResult
import com.lansaren.dimensionplus.net.ApiService
import com.lansaren.dimensionplus.net.DataRepository
import com.lansaren.dimensionplus.offline.OfflineManager
import com.lansaren.dimensionplus.share.ShareHelper
import com.lansaren.dimensionplus.utils.DigHelper
import com.lansaren.dimensionplus.widget.ProjectFuncDialog
import com.calroto.android.rsadapter.RsAdapter
import kotlinx.coroutines.Job
import org.koin.android.ext.android.inject
import org.koin.core.qualifier.named

class ProjectListFragment : BaseFragment() {

    private var projectMixResult: ProjectMixResult? = null
    private lateinit var adapter: RsAdapter
    private lateinit var layoutManager: LinearLayoutManager
    private var bannerLoading = false
    private var funcDialog: ProjectFuncDialog? = null
    private var job: Job? = null
    private val dialogController by inject<DialogController>()
    private val notificationServiceVModel by inject<NotificationServiceVModel>()
    private val poincareDeviceVModel by inject<PoincareDeviceVModel>()
    private var isFilterUploaded = false
    private var isPhoneShootForbidden = false
    private var buyUrl: String = ""
    private val mTag = javaClass.simpleName + "." + this.hashCode()

    // banner 数据
    private var bannerResult: BannerResult = BannerResult()
    private val apiService2 by inject<ApiService>(named("service2"))
    private val apiServiceNew by inject<ApiService>(named("apiservice_new"))

    /**
     * Counts a project as having valid scans. POINCARE is never valid. GALOIS needs every scan's
     * tar to exist and no empty floor between the first and last floors that hold scans. Other
     * device types pass once any scan exists.
     */
    private fun hasValidScans(model: ProjectModel): Boolean = model.run {
        // A project with neither static nor dynamic scans is never valid, whatever its device
        // type.
        if (scanModels.isEmpty() && dynamicScanModels.isEmpty()) return false

        if (device_type == DeviceType.POINCARE.value) {
            return false
        } else if (device_type == DeviceType.GALOIS.value) {
            scanModels.forEach {
                // One missing tar for any scan is enough to reject a GALOIS project.
                if (ProjectDataManager.isTarExist(serverProjectId, projectId, it.scanId, DeviceType.GALOIS).not()) {
                    return false
                }
            }

            // Example: scanSize [0,3,0,2,0] gives the range 1..3. Floor 2 is empty inside it, so
            // the result is false. For [0,3,2,0] the outer empty floors are ignored and the result
            // is true. With no scanned floor both indexes are -1, no floor matches, and the check
            // passes.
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

    private fun notifyLocalItem(model: ProjectModel) {
        // With no context the fragment is detached and the list is not touched.
        if (context == null) return
        val list = adapter.data.filterIsInstance<ProjectMixResult>()
        // The match needs a non-empty localId, so projects with a blank id never match each other.
        val item = list.find { it.localId.isNullOrEmpty().not() && it.localId == model.projectId }
        item?.let {
            postWrapped(NotifyLocalItemTask(it, model, this))
        }
    }

    /**
     * 检查是否是手机端拍摄的黑名单机型
     */
    private fun checkPhoneShootForbid() {
        runLoggedSafely {
            // 检查系统是否拦截手机设备的拍摄权限
            val forbidResult = PermissionManager.checkPermissionFor("lansaren.permission.PHONE_SHOOT_FORBID", DeviceType.PHONE)
            RsLog.logDefault("是否是手机拍黑名单机型：${!forbidResult.gained}")
            // The phone counts as blacklisted when the forbid permission is not gained.
            isPhoneShootForbidden = !forbidResult.gained
            val buyH5Url = PermissionManager.checkPermissionFor("lansaren.permission.BUY_H5_URL", DeviceType.PHONE)
            RsLog.logDefault("示例商城：${buyH5Url.gained}")
            // buyUrl keeps its previous value when there is no payload. Otherwise it takes the
            // first element of the pair.
            if (buyH5Url.payload != null) {
                buyUrl = (buyH5Url.payload as Pair<String, String>).first
            }
        }
    }

    private fun onActiveResult(activeResource: ActiveResourceModel) {
        // The dialog state is updated even when activation failed, so it reflects the latest
        // result.
        funcDialog?.setActiveUnchanged(true)
        funcDialog?.setActive(activeResource.isSuccess)
        // The server refresh and row updates run only on success or when a refresh is explicitly
        // requested.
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
                    // Only the first matching row is updated. Rows with no serverId, such as
                    // local-only projects, are skipped.
                    tryNotifyServer(mixResult?.serverId ?: return@apply)
                }
            // When the resource code changed, the row holding the modified code is updated as
            // well.
            if (activeResource.modifiedResourceCode != null) {
                adapter.data.find { (it as? ProjectMixResult)?.serverProject?.resourceCode == activeResource.modifiedResourceCode || (it as? ProjectMixResult)?.localProject?.resourceCode == activeResource.modifiedResourceCode }
                    ?.apply {
                        val mixResult = this as? ProjectMixResult
                        tryNotifyServer(mixResult?.serverId ?: return@apply)
                    }
            }
        }
        if (activeResource.message.isNotEmpty()) {
            // The message is shown after a 200 ms delay and only when it is non-empty.
            runDelayed(200L, ActiveResultMessageTask(activeResource))
        }
    }

    private fun createProjectFuncDialog(mixResult: ProjectMixResult, position: Int) {
        // With no resolved project no dialog is built, and funcDialog keeps its previous instance.
        val projectModel = mixResult.resolvedProject ?: return
        // Each call replaces funcDialog. onActiveResult updates only the most recent dialog.
        funcDialog = ProjectFuncDialog(requireContext(), projectModel)
            .setOnShareSelected { ShareHelper.showSharePopWindow(requireContext(), ShareHelper.ShareFrom.APP, listOf(), projectModel, callback = ShareResultCallback(this)) }
            .setOnSwitchChanged { isUpload -> showProjectActions(isUpload, projectModel, position) }
            .setOnUrlSelected(UrlSelectedAction(position, projectModel, this))
            .setOnType3Selected(Type3SelectedAction(position, projectModel, this))
            .setOnType100Selected { OfflineManager.exportProjectToLocal(requireContext(), projectModel) }
            .setOnDetailSelected(DetailSelectedAction(position, projectModel, this))
            .setOnType5Selected(Type5SelectedAction(position, projectModel, this))
            .setOnFeedbackSelected(FeedbackSelectedAction(position, projectModel, this))
            .setOnCheckProjectSelected { updateProjectStatus(projectModel, position) }
            .setOnType1Selected(Type1SelectedAction(position, projectModel, this))
            .setOnDismissed(DismissedAction)
            .setOnType6Selected(Type6SelectedAction(position, projectModel, this, mixResult))
            .setOnType9Selected { WebViewActivity.startWebViewActivity(requireContext(), it, isFullScreen = false, onFinish = WebViewFinishCallback(this, projectModel)) }
            .setOnGenerateVrSelected { generateVR(mixResult, projectModel) }
            .setOnSettingsUnlocked {
                // This confirmation cannot be dismissed by cancel. Confirming uploads directly and
                // skips the naming page.
                RsUiCommonBottomLightDialog(requireContext())
                    .withTitle("上传项目？")
                    .withDesc("确认后，不会进入命名页面，将直接上传项目进行处理")
                    .withCancelable(false)
                    .withCancelButton("取消", CancelButtonAction)
                    .withConfirmButton("确认上传", ConfirmUploadAction(this, projectModel))
                    .showDialog()
            }
            .setOnCancelUploadSelected(CancelUploadAction(position, projectModel, this))
            .setOnBindSelected { url ->
                // 绑定
                WebViewActivity.startWebViewActivity(
                    requireContext(),
                    url,
                    isFullScreen = false,
                    onFinish = BindFinishAction
                )
                DigHelper.getInstance().reportDrawerClickWithStatus("业务绑定", position, projectModel, getSourceTag())
            }
            .setOnExtendActiveSelected {
                listViewModel.activateProject(requireActivity(), projectModel.resourceCode, ActiveFrom.EXTEND_ACTIVE, projectModel.serverProjectId)
            }
    }

}
