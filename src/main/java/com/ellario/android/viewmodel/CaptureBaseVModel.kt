/*
 * Runs the capture screen's project flow: it holds the current project, turns user actions into
 * server calls through CaptureGlobal, and reports each outcome through paired live data fields, a
 * writable Action and a read-only LiveData view of the same object. Generating a VR goes through
 * doGenerateVr, which checks device binding for GALOIS devices only when a device id is known. It
 * then goes to doGenerateVrImpl, which creates the server project when none exists, and ends in
 * renameServerProject, which submits the order, saves the project locally and starts the upload.
 * Many setters post a value and then a reset value at once, so each event is followed by a return
 * to its idle state. Analytics events go through digVModel.
 */
package com.ellario.android.viewmodel

import androidx.annotation.WorkerThread
import com.lansaren.android.algorithm.GimbalOperationStatus
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.getAppString
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.DigRequest
import com.lansaren.android.model.OrderSugModel
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.RsException
import com.lansaren.android.model.StateResult
import com.lansaren.android.model.ValidateInfoModel
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.postWrapped
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.structure.livedata.RsLiveData
import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.android.utils.ToastUtil
import com.ellario.android.viewmodel.model.DoGenerateVrResult
import com.ellario.android.viewmodel.model.ProjectRenameResult
import org.json.JSONObject

class CaptureBaseVModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {
    /**
     * Shared by canBindProject, validateProjectCode and renameLocalProject; canBindProject
     * dereferences it with !!, so setProjectModel must run before that call.
     */
    var currentProject: ProjectModel? = null

    val digVModel = DigVModel(moduleScope)
    val noticeAction by lazy { RsMutableLiveData<NoticeModel?>() }
    /**
     * Casts the same instance as noticeAction, so observers of this view see every value posted
     * through noticeAction; the same pairing holds for each Action/LiveData pair below.
     */
    val noticeLiveData by lazy { noticeAction as RsLiveData<NoticeModel?> }
    val noticeHelpClickAction by lazy { RsMutableLiveData<NoticeModel?>() }
    val noticeHelpClick by lazy { noticeHelpClickAction as RsLiveData<NoticeModel?> }

    val bindProjectAction by lazy { RsMutableLiveData<Boolean>() }
    val bindProjectLiveData by lazy { bindProjectAction as RsLiveData<Boolean> }

    val bindOrderAction by lazy { RsMutableLiveData<Boolean>() }
    val bindOrderLiveData by lazy { bindOrderAction as RsLiveData<Boolean> }

    val generateVrAction by lazy { RsMutableLiveData<DoGenerateVrResult>() }
    val generateVrLiveData by lazy { generateVrAction as RsLiveData<DoGenerateVrResult> }

    val checkDeviceBindStatusAction by lazy { RsMutableLiveData<Boolean?>() }
    val checkDeviceBindStatusLiveData by lazy { checkDeviceBindStatusAction as RsLiveData<Boolean?> }

    val renameLocalVrAction by lazy { RsMutableLiveData<ProjectRenameResult>() }
    val renameLocalVrLiveData by lazy { renameLocalVrAction as RsLiveData<ProjectRenameResult> }

    val requestRenderAction by lazy { RsMutableLiveData<Boolean>() }
    val requestRenderLiveData by lazy { requestRenderAction as RsLiveData<Boolean> }

    val exitShootingResultAction by lazy { RsMutableLiveData<Boolean>() }
    val exitShootingResultLiveData by lazy { exitShootingResultAction as RsLiveData<Boolean> }

    val previewAction by lazy { RsMutableLiveData<Boolean>() }
    val previewLiveData by lazy { previewAction as RsLiveData<Boolean> }
    val scanZipResultAction by lazy { RsMutableLiveData<StateResult<String>>() }
    val scanZipResultLiveData by lazy { scanZipResultAction as RsLiveData<StateResult<String>> }

    val createServerProjectAction by lazy { RsMutableLiveData<Boolean>() }
    val createServerProjectLiveData by lazy {
        createServerProjectAction as RsLiveData<Boolean>
    }


    val projectModel: ProjectModel?
        get() = currentProject


    fun isPreviewEnabled(): Boolean {
        // A null value counts as disabled, so preview is off until setPreviewAction(true) has been
        // posted.
        return previewLiveData.value == true

    }

    fun renameServerProject(
        projectName: String,
        projectModel: ProjectModel,
        orderSugModel: OrderSugModel?
    ) {
        RsLog.logPan("doGenerateVr to rename project")
        // A null error from submitOrder means success; any non-null value is passed on unchanged
        // as the FAILED result's error.
        runLoggedSafely {
            val error = CaptureGlobal.submitOrder(projectModel, projectName, null, orderSugModel)
            RsLog.logPan("doGenerateVr to rename project result = $error")

            postWrapped {
                // The result is handled inside postWrapped, so the project fields and the local
                // save change in the same step as the result post.
                if (error == null) {
                    projectModel.projectName = projectName
                    projectModel.isManualNamed = true
                    ProjectDataManager.saveProject("修改项目", projectModel)
                    generateVrAction.postValue(
                        DoGenerateVrResult(
                            DoGenerateVrResult.State.SUCCESS,
                            projectModel.projectId,
                            projectModel
                        )
                    )
                    // Posting null right after the result returns the stored value to null once
                    // both posts are applied.
                    generateVrAction.postValue(null)

                    // The upload starts only after a successful submit and local save; on failure
                    // nothing is uploaded.
                    uploadProject(projectModel)
                } else {
                    generateVrAction.postValue(
                        DoGenerateVrResult(
                            DoGenerateVrResult.State.FAILED,
                            projectModel.projectId,
                            projectModel,
                            error
                        )
                    )
                    generateVrAction.postValue(null)
                }
            }
        }
    }

    protected fun reportDeviceNotBound(
        projectId: String?,
        offlineId: String?,
        deviceId: String?
    ) {
        // org.json's put removes the key when the value is null, so a null id is left out of the
        // payload rather than sent as null.
        val actions: JSONObject = JSONObject()
        actions.put("device_id", deviceId)
        actions.put("project_id", projectId)
        actions.put("offline_id", offlineId)

        // The event name and the page name are the same string.
        val digEvent: String = "onDeviceNotBindToastShow"
        val digAction: String = actions.toString()
        val digPage: String = "onDeviceNotBindToastShow"
        digVModel.dig(DigRequest(digEvent, digAction, digPage))
    }


    fun setPreviewAction(enable: Boolean) {
        previewAction.postValue(enable)
    }

    fun renameLocalProject(newName: String) {
        val projectModel = currentProject
        // With no current project, the result carries an empty name and error code -10000 and no
        // rename is tried.
        if (projectModel == null) {
            RsLog.logDefault("rename projectModel is null")
            renameLocalVrAction.postValue(ProjectRenameResult("", RsException(-10000,"项目本地数据为空")))
        } else {

            // The value returned by renameProject is paired with the requested name; the name is
            // posted even when that value reports a failure.
            val renameProject = CaptureGlobal.renameProject(newName, projectModel)
            renameLocalVrAction.postValue(ProjectRenameResult(newName, renameProject))
        }
    }


    fun pulseRequestRender() {
        // Posts true and then false, so observers see a single request and the stored value goes
        // back to false.
        requestRenderAction.postValue(true)
        requestRenderAction.postValue(false)
    }

    @WorkerThread
    fun canBindProject(): Boolean {
        // Throws if currentProject is null. Binding is allowed only when the device type's bind
        // info enables it and the project status is one of the three listed codes.
        val bindInfo = CaptureGlobal.getBindInfo(currentProject!!.deviceType)
        return if (bindInfo.bindProjectEnable) {
            // projectModel is a getter for currentProject, so this is the same object that was
            // dereferenced above.
            val serverProject = projectModel!!
            serverProject.status == 1031 || serverProject.status == 7
                    || serverProject.status == 1020
        } else {
            false
        }

    }

    @WorkerThread
    fun isDeviceSupported(deviceType: DeviceType): Boolean {
        // Returns CaptureGlobal.isCalibrating for the given type as it is, with no other check.
        return CaptureGlobal.isCalibrating(deviceType)
    }


    fun setNotice(noticeModel: NoticeModel?) {
        noticeAction.postValue(noticeModel)
    }

    fun pulseBindOrderAction() {
        bindOrderAction.postValue(true)
        bindOrderAction.postValue(false)
    }

    fun pulseBindProjectAction() {
        bindProjectAction.postValue(true)
        bindProjectAction.postValue(false)
    }

    fun pulseCreateServerProjectAction() {
        createServerProjectAction.postValue(true)
        createServerProjectAction.postValue(false)
    }

    fun postNoticeHelpClick(clickNotice: NoticeModel?) {
        noticeHelpClickAction.postValue(clickNotice)
        // The clicked notice is followed at once by null, so a later observer is not left holding
        // the old click.
        noticeHelpClickAction.postValue(null)
    }

    fun setProjectModel(projectModel: ProjectModel) {
        this.currentProject = projectModel
    }

    /**
     * 若项目尚未在服务端创建，先创建再校验
     */
    @WorkerThread
    fun validateProjectCode(code: String): ValidateInfoModel {
        // Error codes: -10019 for an empty code, -10017 for no project, -10018 when server
        // creation fails.
        if (code.isEmpty()) {
            return ValidateInfoModel(false, "", "", RsException(-10019,"code is empty"))
        }

        val projectData = currentProject
        if (projectData == null) {
            return ValidateInfoModel(
                false,
                "",
                "",
                RsException(-10017,"projectData is null")
            )
        }

        // Creation is tried only when there is no server id; a project that already has one goes
        // straight to validation.
        if (projectData.serverProjectId.isEmpty()) {
            val exception = CaptureGlobal.createProject(currentProject!!)

            // Creation counts as failed even with no exception if the server id is still empty;
            // exception?.msg.toString() then gives the text "null".
            if (exception != null || projectModel?.serverProjectId.isNullOrEmpty()) {
                return ValidateInfoModel(
                    false,
                    "",
                    "",
                    RsException(-10018,exception?.msg.toString())
                )
            }
        }

        // By this point the server id is either already present or has just been set by
        // createProject.
        return CaptureGlobal.validateProjectCode(currentProject!!.serverProjectId, code)
    }

    protected fun reportGenerateVrError(
        projectModel: ProjectModel,
        errorGroup: String,
        errorDetail: String = ""
    ) {
        // errorDetail defaults to an empty string, so the key is always present.
        val actions: JSONObject =
            JSONObject().put("error_group", errorGroup).put("error_detail", errorDetail)
        sendProjectAction("onGenerateVrError", projectModel, actions)
    }

    protected fun sendProjectAction(
        action: String,
        projectModel: ProjectModel,
        actions: JSONObject
    ) {
        // POINCARE projects take the scan id from the first dynamic scan model, other types from
        // the first scan model; an empty list gives null, and the key is then dropped.
        val scanId: String? = if (projectModel.deviceType == DeviceType.POINCARE) {
            projectModel.dynamicScanModels.firstOrNull()?.scanId
        } else {
            projectModel.scanModels.firstOrNull()?.scanId
        }
        var extraActions: JSONObject = JSONObject()
            .put("project_id", projectModel.serverProjectId)
            .put("offline_id", projectModel.projectId)
            .put("device_type", projectModel.deviceType.value)
            .put("device_id", projectModel.deviceInfo?.deviceId)
            .put("scanID", scanId)
        // The caller's keys are copied over the base fields, so a key such as project_id in
        // actions replaces the default value.
        val it = actions.keys()
        while (it.hasNext()) {
            val key = it.next()
            extraActions.put(key, actions.get(key))
        }

        val digEvent: String = action
        val digAction: String = extraActions.toString()
        val digPage: String = action
        digVModel.dig(DigRequest(digEvent, digAction, digPage))
    }

    fun uploadProject(projectModel: ProjectModel) {
        ProjectUploadVModel.uploadProject(projectModel)
    }

    fun doGenerateVr(
        projectName: String,
        projectModel: ProjectModel,
        orderSugModel: OrderSugModel? = null
    ) {
        // Only GALOIS goes through the bind check; every other device type goes directly to
        // doGenerateVrImpl.
        if (projectModel.deviceType == DeviceType.GALOIS) {
            // GALOIS 设备需要先检查设备绑定状态
            val sn = projectModel.lastConnectDeviceInfo?.deviceId.takeUnless {
                it.isNullOrEmpty()
            } ?: projectModel.deviceInfo?.deviceId
            // With no known device id, the bind check is skipped and generation goes ahead.
            if (sn.isNullOrEmpty()) {
                doGenerateVrImpl(projectName, projectModel, orderSugModel)
            } else {
                // true followed by null marks the start of a bind check, and false followed by
                // null below marks its end, so observers can show and hide progress.
                checkDeviceBindStatusAction.postValue(true)
                checkDeviceBindStatusAction.postValue(null)
                runLoggedSafely {
                    val bindStatus = CaptureGlobal.checkDeviceBindStatus("$sn")

                    postWrapped {
                        checkDeviceBindStatusAction.postValue(false)
                        checkDeviceBindStatusAction.postValue(null)

                        // Only an explicit false blocks generation; a true or null status both go
                        // on to doGenerateVrImpl.
                        if (bindStatus == false) {
                            reportDeviceNotBound(
                                projectModel.serverProjectId,
                                projectModel.projectOfflineId,
                                sn
                            )
                            // On a failed bind check no VR result is posted; the user sees only a
                            // toast and an analytics event is recorded.
                            ToastUtil.showShortMessage(getAppString(R.string.rs_text_device_not_bind_toast))
                        } else {
                            doGenerateVrImpl(projectName, projectModel, orderSugModel)
                        }
                    }
                }
            }
        } else {
            doGenerateVrImpl(projectName, projectModel, orderSugModel)
        }
    }

    fun doGenerateVrImpl(
        projectName: String,
        projectModel: ProjectModel,
        orderSugModel: OrderSugModel?
    ) {
        // STARTED is posted before any server call, so observers see the start even when creation
        // fails.
        generateVrAction.postValue(
            DoGenerateVrResult(
                DoGenerateVrResult.State.STARTED,
                projectModel.projectId,
                projectModel
            )
        )
        if (projectModel.serverProjectId.isBlank()) {
            RsLog.logPan("doGenerateVr to create project")
            runLoggedSafely {
                // The name is set before createProject so the new server project is created under
                // it.
                projectModel.projectName = projectName
                val createProject = CaptureGlobal.createProject(projectModel)
                RsLog.logPan("doGenerateVr to create project result = $createProject")
                postWrapped {
                    // Success needs both a null result and a server id now set on the model, the
                    // same test as in validateProjectCode.
                    if (createProject == null && projectModel.serverProjectId.isNotEmpty()) {
                        projectModel.isManualNamed = true
                        ProjectDataManager.saveProject("创建项目成功", projectModel)
                        // A newly created project still goes through renameServerProject, which
                        // submits the order and uploads the project.
                        renameServerProject(projectName, projectModel, orderSugModel)
                    } else {
                        reportGenerateVrError(
                            projectModel,
                            getAppString(R.string.pan_shot_operation_fail)
                        )
                        generateVrAction.postValue(
                            DoGenerateVrResult(
                                DoGenerateVrResult.State.FAILED,
                                projectModel.projectId,
                                projectModel,
                                createProject
                            )
                        )
                        // As in renameServerProject, the FAILED result is followed by null.
                        generateVrAction.postValue(null)
                    }
                }
            }
        } else {
            // A project that already has a server id skips creation and only submits the order
            // under the new name.
            renameServerProject(projectName, projectModel, orderSugModel)
        }
    }

    fun pulseExitShootingResult() {
       exitShootingResultAction.postValue(true)
       exitShootingResultAction.postValue(false)
    }

    class NoticeModel(
        val noticeString: String,
        val helpString: String? = null,
        val helpWebUrlString: String? = null,
        val extraInfo: String? = null,
        val operationStatus: GimbalOperationStatus? = GimbalOperationStatus.RIGHT,
    ) {
        /**
         * Two notices are equal when all five fields match; null fields match only null.
         */
        override fun equals(o: Any?): Boolean {
            if (this === o) return true
            if (o !is NoticeModel) return false

            if (noticeString != o.noticeString) return false
            if (if (helpString != null) helpString != o.helpString else o.helpString != null) return false
            if (if (helpWebUrlString != null) helpWebUrlString != o.helpWebUrlString else o.helpWebUrlString != null) return false
            if (if (extraInfo != null) extraInfo != o.extraInfo else o.extraInfo != null) return false
            return operationStatus == o.operationStatus
        }

        /**
         * Combines the same five fields used by equals, with a null field counting as 0, so equal
         * notices get equal hashes. With all optional fields null, the result is
         * noticeString.hashCode() times 31 to the fourth power.
         */
        override fun hashCode(): Int {
            var result = noticeString.hashCode()
            result = 31 * result + (helpString?.hashCode() ?: 0)
            result = 31 * result + (helpWebUrlString?.hashCode() ?: 0)
            result = 31 * result + (extraInfo?.hashCode() ?: 0)
            result = 31 * result + (operationStatus?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "NoticeModel(noticeString=$noticeString, helpString=$helpString, helpWebUrlString=$helpWebUrlString, extraInfo=$extraInfo, operationStatus=$operationStatus)"
        }

    }

}
