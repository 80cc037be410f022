/*
 * Passes capture-related queries and events from shared code to every registered CaptureCallback
 * and combines their answers into one result. Implementations are added with addCallback, and each
 * query walks the set in insertion order. Answers are combined by one of a few rules: any callback
 * true; all callbacks true, which holds when none are registered; the first non-null or
 * non-sentinel answer, with a fixed fallback; the last non-null answer; or the first error, while
 * still calling every callback. Besides the set, the object keeps a running flag, a
 * default-enabled flag and a debug flag, plus the credential and ticket blocks and build config
 * stored by setup.
 */
package com.lansaren.android.capture

import android.location.Location
import androidx.annotation.WorkerThread
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonObject
import com.lansaren.android.getAppString
import com.lansaren.android.base.R
import com.lansaren.android.base.RsBase
import com.lansaren.android.device.GaloisShotConfig
import com.lansaren.android.device.PanShotConfig
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.BindInfoModel
import com.lansaren.android.model.BindOrderModel
import com.lansaren.android.model.BindParam
import com.lansaren.android.model.CaptureRangeModelSetting
import com.lansaren.android.model.CloseupConfig
import com.lansaren.android.model.CloseupPullModel
import com.lansaren.android.model.CreditConsume
import com.lansaren.android.model.DepthInfoModel
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.MatrixInfoModel
import com.lansaren.android.model.OrderSugModel
import com.lansaren.android.model.OrderSugResult
import com.lansaren.android.model.PanMotorSpeed
import com.lansaren.android.model.PanShootFocusType
import com.lansaren.android.model.PhoneCaptureGuide
import com.lansaren.android.model.PoincareCollectConfigModel
import com.lansaren.android.model.ProcessFailedInfo
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.ProjectScan
import com.lansaren.android.model.ReportDeviceUploadProgressModel
import com.lansaren.android.model.RsBuildConfig
import com.lansaren.android.model.RsException
import com.lansaren.android.model.ShowNotificationRequest
import com.lansaren.android.model.ValidateFileDataModel
import com.lansaren.android.model.ValidateInfoModel
import com.lansaren.android.model.VerifyModifyModel
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.utils.TrashConfig
import com.lansaren.dimensionplus.model.CollectParams
import com.lansaren.module_device_manage.UserDeviceConfigResponseModel
import org.json.JSONObject
import java.util.concurrent.ExecutionException

object CaptureGlobal {
    /**
     * Lets Java callers reach the object as CaptureGlobal.instance() through this getter's JVM
     * name; getInstance below returns the same object under the usual name.
     */
    @get:JvmName("instance")
    val instance get() = this

    fun getInstance() = this


    /**
     * mutableSetOf keeps insertion order, so every first-match query below prefers the earliest
     * added callback. Adding an equal callback twice keeps one entry. The set is created on first
     * access.
     */
    val callbacks: MutableSet<CaptureCallback> by lazy { mutableSetOf() }
    var defaultString: String = ""

    /**
     * start resets this to true, so a value set earlier lasts only until the next start.
     */
    private var isDefaultEnabled: Boolean = true

    fun isDefaultEnabled() = isDefaultEnabled

    fun setDefaultEnabled(enabled: Boolean) {
        isDefaultEnabled = enabled
    }

    fun addCallback(callback: CaptureCallback) {
        // The add is logged even when the callback is already present and the set ignores it.
        RsLog.logDefault("CaptureGlobal add $callback")
        callbacks.add(callback)
    }

    fun removeCallback(callback: CaptureCallback) {
        callbacks.remove(callback)
    }

    fun isUsePanorama(): Boolean {
        // Read from the debug options preferences with false as the default; the cast assumes the
        // stored value is a Boolean.
        return SPUtils.get("use_panorama_choose", false, "debug_options_share_data") as Boolean
    }

    fun isAnyBusy(): Boolean {
        // True as soon as one callback reports isRetryEnabled; false when no callbacks are
        // registered.
        return callbacks.any { it.isRetryEnabled() }
    }

    fun isAllPanoramaReady(): Boolean {
        // Uses all, so this is true when no callbacks are registered and false as soon as one
        // reports isSoundEnabled false.
        return callbacks.all { it.isSoundEnabled() }
    }

    @WorkerThread
    fun isAllDeviceCalibrated(deviceType: DeviceType): Boolean {
        return callbacks.all { it.shouldAutoConnect(deviceType) }
    }

    fun isAllSetup(): Boolean {
        return callbacks.all { it.isPreviewEnabled() }
    }

    fun isAllGuideEnabled(): Boolean {
        return callbacks.all { it.isGuideEnabled() }
    }

    @WorkerThread
    fun isAnyCalibrating(): Boolean {
        return callbacks.any { it.isCapturing() }
    }

    fun stop(isPanorama: Boolean) {
        // The flag is cleared before notifying, so callbacks that read isRunning during
        // onVisibilityChanged already see false.
        isRunning = false
        callbacks.forEach { it.onVisibilityChanged(isPanorama) }
    }

    fun start() {
        // The flag is set before each callback gets onCaptureFinished, and the default-enabled
        // flag is restored only after all callbacks have run.
        isRunning = true
        callbacks.forEach { it.onCaptureFinished() }
        isDefaultEnabled = true
    }

    private var isRunning = false

    fun isRunning() = isRunning

    fun isPanorama(): Boolean {
        return callbacks.any { it.isOfflineMode() }
    }

    @WorkerThread
    fun isLowStorageMode(): Boolean {
        return callbacks.any { it.isUploadPaused() }
    }

    @WorkerThread
    fun isPanoramaRunning(): Boolean {
        return callbacks.any { it.isLowStorage() }
    }

    @WorkerThread
    fun checkDeviceSN(deviceSN: String, customUID: Boolean = false): Boolean? {
        for (callback in callbacks) {
            // The first non-null bind status wins, and a null answer moves on to the next
            // callback. A null result means no callback answered, which is different from false.
            return callback.onCheckDeviceBindStatus(deviceSN, customUID) ?: continue
        }
        return null
    }

    @WorkerThread
    fun isPanoramaCameraAvailable(deviceType: DeviceType): Boolean {
        return callbacks.any { it.isDeviceAvailable(deviceType) }
    }

    @WorkerThread
    fun isDeviceConnected(deviceType: DeviceType): Boolean {
        return callbacks.any { it.isDeviceConnected(deviceType) }
    }

    @WorkerThread
    fun isDeviceOnline(deviceType: DeviceType): Boolean {
        return callbacks.any { it.isDeviceBusy(deviceType) }
    }

    @WorkerThread
    fun isScanning(): Boolean {
        return callbacks.any { it.isPaused() }
    }

    fun isCapturing(): Boolean {
        return callbacks.any { it.isUploadEnabled() }
    }

    fun isAnyToProject(): Boolean {
        return callbacks.any { it.isLocationEnabled() }
    }

    @WorkerThread
    fun isAnyReady(): Boolean {
        return callbacks.any { it.isSyncing() }
    }

    @WorkerThread
    fun isDeviceReady(deviceType: DeviceType): Boolean {
        return callbacks.any { it.isDeviceOnline(deviceType) }
    }

    @WorkerThread
    fun isDeviceOk(deviceType: DeviceType): Boolean {
        return callbacks.any { it.needsCalibration(deviceType) }
    }

    fun isCalibrating(deviceType: DeviceType): Boolean {
        return callbacks.any { it.isTiltSupported(deviceType) }
    }

    fun isAngleOk(deviceType: DeviceType): Boolean {
        return callbacks.any { it.isDeviceReadyForShoot(deviceType) }
    }

    fun isSupportedDevice(deviceType: DeviceType): Boolean {
        return callbacks.any { it.followJointEnableCyclops(deviceType) }
    }

    @WorkerThread
    fun canFinishPage(deviceType: DeviceType): Boolean {
        return callbacks.all { it.isDeviceReady(deviceType) }
    }

    fun isSilent(): Boolean {
        return callbacks.any { it.isSilentMode() }
    }

    @WorkerThread
    fun isAnyPending(): Boolean {
        return callbacks.any { it.isCloudSyncEnabled() }
    }

    // 每个实现都会被调用，任一开启即为开启
    fun isCloseUpEnabled(type: DeviceType): Boolean {
        var isEnable = false
        callbacks.forEach {
            if (it.isCloseUpEnabled(type))
                isEnable = true
        }
        // The combined result is logged once, after the loop has asked every callback.
        RsLog.logCaptureGlobal("isCloseUpEnable $isEnable")
        return isEnable
    }

    fun getMaxAngle(deviceType: DeviceType): Int {
        for (callback in callbacks) {
            // The first non-null getDeviceLevel answer wins. Example: answers null then 60 give
            // 60; with no answer the result is 90.
            return callback.getDeviceLevel(deviceType) ?: continue
        }
        return 90
    }

    fun getCaptureMode(): Int? {
        for (callback in callbacks) {
            // getDefaultCaptureMode is called twice on the matching callback, and the second
            // call's value is returned. The return type is nullable, but with no answering
            // callback the result is 2, not null.
            if (callback.getDefaultCaptureMode() != null)
                return callback.getDefaultCaptureMode()
        }
        return 2
    }

    fun isLensRotationActive(): Boolean {
        return callbacks.any { it.isLensUpdateEnabled() }
    }

    // -1 表示该实现未提供
    fun getViewAngle(deviceType: DeviceType): Float {
        for (callback in callbacks) {
            val angle = callback.getDeviceScale(deviceType)
            // Only an exact -1f is skipped, so other negative values pass through. Example:
            // answers -1f then 62.5f give 62.5f.
            if (angle != -1f)
                return angle
        }
        return -1f
    }

    // 每个实现都会被调用，任一开启即为开启
    fun isPanFrameShootEnabled(): Boolean {
        var isEnable = false
        callbacks.forEach {
            if (it.isLandscapeLocked())
                isEnable = true
        }
        RsLog.logCaptureGlobal("isPanFrameShootEnable $isEnable")
        return isEnable
    }

    @WorkerThread
    fun getLocalProjectId(): String? {
        for (callback in callbacks) {
            // getSessionId is called again on the matching callback, and that second value is
            // returned.
            if (callback.getSessionId() != null)
                return callback.getSessionId()
        }
        return null
    }

    fun getPanShootFocusType(): PanShootFocusType {
        var type = PanShootFocusType()
        // Every callback is asked, and each later non-null answer overwrites the earlier one, so
        // the last callback to answer wins. This is the reverse of the first-match getters. With
        // no answer, a default PanShootFocusType is returned.
        callbacks.forEach {
            if (it.getPanFocusType() != null)
                type = it.getPanFocusType()!!
        }
        RsLog.logCaptureGlobal("getPanShootFocusType $type")
        return type
    }

    // -1 表示该实现未提供
    @WorkerThread
    fun getCameraIndex(deviceType: DeviceType): Int {
        for (callback in callbacks) {
            val index = callback.getDeviceIndex(deviceType)
            // Uses the same sentinel scan as getViewAngle, for Int indexes; 0 counts as a real
            // answer.
            if (index != -1)
                return index
        }
        return -1
    }

    fun getDeviceVersion(deviceType: DeviceType): String? {
        callbacks.forEach {
            val modelName = it.getDeviceModelName(deviceType)
            // Null and empty model names are both skipped, so a null result means no callback
            // named the device.
            if (modelName?.isNotEmpty() == true)
                return modelName
        }
        return null
    }

    fun onProjectClosed(projectModel: ProjectModel): RsException? {
        // Every callback gets onProjectUpload, and the method always returns null, so no callback
        // failure reaches the caller from here.
        callbacks.forEach {
            it.onProjectUpload(projectModel)
        }
        return null
    }


    fun hasPendingUpload(): Boolean {
        for (callback in callbacks) {
            // The first non-null isCloudEnabled answer decides; with no answer the result is
            // false.
            return callback.isCloudEnabled() ?: continue
        }
        return false
    }

    @WorkerThread
    fun getDeviceId(): String {
        callbacks.forEach {
            val sceneName = it.getSceneName()
            // The first non-empty getSceneName is returned; an empty string means no callback had
            // one.
            if (sceneName.isNotEmpty())
                return sceneName
        }
        return ""
    }

    @WorkerThread
    fun getDeviceLevel(deviceType: DeviceType): Int {
        for (callback in callbacks) {
            // The first non-null getDeviceLimit answer is returned, with 100 as the fallback.
            return callback.getDeviceLimit(deviceType) ?: continue
        }
        return 100
    }

    // -1 表示该实现未提供
    @WorkerThread
    fun getDeviceCapacity(deviceType: DeviceType): Int {
        for (callback in callbacks) {
            val capacity = callback.getDeviceStatus(deviceType)
            // Unlike the other -1 scans, this one falls back to 100, not -1, when every callback
            // returns -1.
            if (capacity != -1)
                return capacity
        }
        return 100
    }

    // -1 表示该实现未提供
    @WorkerThread
    fun getDeviceRotation(deviceType: DeviceType): Float {
        for (callback in callbacks) {
            val rotation = callback.getDeviceHeading(deviceType)
            // Example: answers -1F then 90F give 90F; when every callback returns -1F, the result
            // stays -1F.
            if (rotation != -1F)
                return rotation
        }
        return -1F
    }


    fun submitOrder(
        projectModel: ProjectModel,
        ticketId: String?,
        coordType: String?,
        callback: OrderSugModel?
    ): RsException? {
        // When offline, the method returns code 400012 with the network message before any
        // callback is reached.
        if (!NetWorkUtil.isNetworkConnected(RsBase.application)) {
            val errMsg = RsBase.application.getString(R.string.rs_text_check_network)
            return RsException(400012, errMsg)
        }

        var error: RsException? = null
        // Every callback's projectModify runs even after one fails. error is only replaced while
        // it is still null, so it keeps the first non-null exception. Example: results null, E1,
        // E2 give E1.
        callbacks.forEach {
            val e = it.projectModify(projectModel, ticketId, coordType, callback)
            if (error == null) {
                error = e
            }
        }
        return error
    }

    fun handleProjectFinish(projectModel: ProjectModel, finishCallback: () -> Unit): Boolean {
        callbacks.forEach {
            // The loop stops at the first callback whose projectDelete returns true; later
            // callbacks are not called, and only the callbacks reached get finishCallback.
            if (it.projectDelete(projectModel, finishCallback))
                return true
        }
        return false
    }

    @WorkerThread
    fun getDepthInfo(projectId: String, scanId: String, deviceType: DeviceType): DepthInfoModel {
        callbacks.forEach {
            val depthInfoModel = it.getDepthInfo(projectId, scanId, deviceType)
            // The first model without an rsException is returned. If every callback fails or none
            // is registered, a new model carries a -10000 error, and the individual callback
            // errors are dropped.
            if (depthInfoModel.rsException == null)
                return depthInfoModel
        }
        val result = DepthInfoModel()
        result.rsException = RsException(-10000, "FetchCloudDepthDataFailed")
        return result
    }

    @WorkerThread
    fun getMatrixInfo(projectId: String, deviceType: DeviceType): MatrixInfoModel {
        callbacks.forEach {
            val matrixInfoModel = it.getMatrixInfo(projectId, deviceType)
            // Follows the same rule as getDepthInfo, with its own -10000 message.
            if (matrixInfoModel.rsException == null)
                return matrixInfoModel
        }
        return MatrixInfoModel(rsException = RsException(-10000, "FetchCloudMatrixDataFailed"))
    }

    @WorkerThread
    fun checkProjectModify(projectId: String): Pair<VerifyModifyModel?, RsException?> {
        callbacks.forEach {
            val result = it.verifyModify(projectId)
            // A callback ends the search by returning either a model or an error; only a result
            // with both parts null moves on to the next callback.
            if (result.first != null)
                return result
            if (result.second != null)
                return result
        }
        val errMsg = RsBase.application.getString(R.string.base_project_data_null)
        return Pair(null, RsException(-10000, errMsg))
    }

    @WorkerThread
    fun getProject(projectId: String): Pair<ProjectModel?, RsException?> {
        callbacks.forEach {
            val result = it.fetchProject(projectId)
            // Uses the same search rule as checkProjectModify, applied to fetchProject.
            if (result.first != null)
                return result
            if (result.second != null)
                return result
        }
        val errMsg = RsBase.application.getString(R.string.base_project_data_null)
        return Pair(null, RsException(-10000, errMsg))
    }


    private var isDebugMode = false

    fun isDebugMode() = isDebugMode

    fun setDebugMode(debugMode: Boolean) {
        isDebugMode = debugMode
    }

    fun canHandleProject(projectModel: ProjectModel): Boolean {
        callbacks.forEach {
            if (it.canCapture(projectModel))
                // The labeled return leaves canHandleProject itself, not just the lambda, at the
                // first callback whose canCapture is true.
                return@canHandleProject true
        }
        return false
    }

    fun getDeviceName(deviceType: DeviceType): String {
        callbacks.forEach {
            val deviceTag = it.getDeviceTag(deviceType)
            // The first non-empty getDeviceTag is returned; an empty string means no callback had
            // one.
            if (deviceTag.isNotEmpty())
                return deviceTag
        }
        return ""
    }


    fun createProject(projectModel: ProjectModel): RsException? {
        // When offline, the method returns 400012 without calling any callback.
        if (!NetWorkUtil.isNetworkConnected(RsBase.application)) {
            val errMsg = RsBase.application.getString(R.string.rs_text_check_network)
            return RsException(400012, errMsg)
        }

        var error: RsException? = null
        callbacks.forEach {
            // All callbacks run, and any of them may fill projectModel.serverProjectId. The first
            // non-null exception is kept and logged.
            val e = it.onCreateProject(projectModel)
            if (error == null) {
                error = e
                RsLog.logDefault("调用创建项目接口，发现了一个实现返回了异常 callback = $it e = $e")
            }
            if (projectModel.serverProjectId.isNotEmpty())
                RsLog.logDefault("调用创建项目接口，拿到了服务端id ${projectModel.serverProjectId} callback = $it")
        }
        // A server id on the model counts as success even if a callback returned an error.
        // Example: callback A returns an error and callback B sets the id, so the result is null.
        if (projectModel.serverProjectId.isNotEmpty()) {
            return null
        }

        if (error != null) {
            return error
        }

        // No server id and no error means no callback created the project, which is reported as
        // -10000 with the generic failure text.
        return RsException(-10000, getAppString(R.string.pan_shot_operation_fail))
    }

    fun onProjectUpdated(projectModel: ProjectModel) {
        callbacks.forEach {
            it.onProjectChanged(projectModel)
        }
    }


    @WorkerThread
    fun validateProjectCode(projectId: String, code: String): ValidateInfoModel {
        callbacks.forEach {
            val validateCodeModel = it.getValidateInfo(projectId, code)
            // The first non-null validation result is returned; otherwise the result is
            // ValidateInfoModel(false).
            if (validateCodeModel != null)
                return validateCodeModel
        }
        return ValidateInfoModel(false)
    }

    fun renameProject(newName: String, projectModel: ProjectModel): RsException? {
        // Uses the same first-error rule as submitOrder, but with no network check.
        var error: RsException? = null
        callbacks.forEach {
            val e = it.onProjectRename(newName, projectModel)
            if (error == null) {
                error = e
            }
        }
        return error
    }

    fun getPanShotConfig(): PanShotConfig? {
        callbacks.forEach {
            val config = it.getPanShotConfig()
            if (config != null)
                return config
        }
        return null
    }

    fun getCloseupConfig(deviceType: DeviceType): CloseupConfig {
        callbacks.forEach {
            val config = it.getCloseupConfig(deviceType)
            if (config != null)
                return config
        }
        // The fallback is a default CloseupConfig, so callers always get a config.
        return CloseupConfig()
    }

    fun fetchUserDeviceConfig(
        configType: Int,
        deviceId: String,
        callback: GetUserDeviceConfigCallback?
    ): Boolean {
        callbacks.forEach {
            // The loop stops at the first callback that returns true, and each callback tried
            // receives the same GetUserDeviceConfigCallback. False means no callback accepted the
            // request.
            if (it.getUserDeviceConfig(configType, deviceId, callback))
                return true
        }
        return false
    }

    fun onProjectChanged(projectModel: ProjectModel): RsException? {
        callbacks.forEach {
            // pollingServerUploadProgress starts on every callback, and the method always returns
            // null.
            it.pollingServerUploadProgress(projectModel)
        }
        return null
    }

    fun validateFileData(validateFileData: ValidateFileDataModel): Pair<Boolean, String?>? {
        callbacks.forEach {
            val validateResult = it.validateFile(validateFileData)
            // The first non-null pair is returned; null means no callback validated the file.
            if (validateResult != null)
                return validateResult
        }
        return null
    }

    @WorkerThread
    fun getBindInfo(deviceType: DeviceType): BindInfoModel {
        callbacks.forEach {
            val bindInfo = it.getBindInfo(deviceType)
            if (bindInfo != null)
                return bindInfo
        }
        // The fallback reports not bound, with an empty string and a null third value.
        return BindInfoModel(false, "", null)
    }

    @WorkerThread
    fun getBindOrder(localProjectId: String): BindOrderModel? {
        callbacks.forEach {
            val bindOrder = it.getBindOrder(localProjectId)
            if (bindOrder != null)
                return bindOrder
        }
        return null
    }

    @WorkerThread
    fun startDownload(context: FragmentActivity, requestCode: Int, url: String): Exception? {
        if (!NetWorkUtil.isNetworkConnected(context)) {
            ToastUtil.showDialogToast(context.getString(R.string.rs_text_net_disconnected))
            // When offline, a dialog toast is shown and null is returned, the same value as a run
            // with no exception, so null alone does not show that any callback handled the URL.
            return null
        }
        callbacks.forEach {
            val exception =
                it.openUrl(context, requestCode, url)
            // The loop stops at the first callback whose openUrl returns an exception; callbacks
            // after it are not called.
            if (exception != null) {
                return exception
            }
        }
        return null
    }

    fun reportError(scene: String, type: String, subtype: String, message: String?, extras: HashMap<String, Any?>?) {
        // The log line is written before any callback runs, so the report is recorded even with no
        // callbacks registered.
        RsLog.logDefault("onReportError scene=$scene, type=$type, subtype=$subtype, desc=$message, extras=$extras")
        try {
            callbacks.forEach {
                // Generic types are erased, so this cast is unchecked and does not fail at
                // runtime; null values in extras reach the callbacks unchanged.
                it.onReportError(scene, type, subtype, message, extras as HashMap<String, Any>?)
            }
        } catch (e: Exception) {
            // An exception from one callback is logged and ends the loop, so callbacks after it
            // are not notified.
            RsLog.logDefault("onReportError e=${e.message}")
        }
    }

    fun showNotification(request: ShowNotificationRequest) {
        callbacks.forEach {
            it.showNotification(request)
        }
    }

    @WorkerThread
    fun uploadFile(destPah: String, url: String): RsException? {
        var error: RsException? = null
        callbacks.forEach {
            val e = it.downloadFile(destPah, url)
            // Every callback's downloadFile runs; the first non-null error is returned and later
            // errors are dropped.
            if (error == null && e != null) {
                error = e
            }
        }
        return error
    }

    @WorkerThread
    fun getProcessFailedInfo(projectModel: ProjectModel): ProcessFailedInfo? {
        callbacks.forEach {
            val info = it.getProcessFailedInfo(projectModel)
            if (info != null)
                return info
        }
        return null
    }

    @WorkerThread
    fun getOrderSug(key: String): OrderSugResult? {
        callbacks.forEach {
            val result = it.getOrderSug(key)
            if (result != null)
                return result
        }
        return null
    }

    fun getCaptureRange(deviceType: DeviceType): Pair<Boolean, CaptureRangeModelSetting?>? {
        callbacks.forEach {
            val result = it.getCaptureRange(deviceType)
            if (result != null)
                return result
        }
        return null
    }

    fun getPanMotorSpeed(): PanMotorSpeed? {
        var type: PanMotorSpeed?=null
        callbacks.forEach {
            if (it.getPanMotorSpeed() != null)
                // As in getPanShootFocusType, the last non-null answer wins and getPanMotorSpeed
                // is called twice on each answering callback, but the fallback here is null.
                type = it.getPanMotorSpeed()!!
        }
        RsLog.logCaptureGlobal("getPanMotorSpeed $type")
        return type
    }

    fun getPhoneCaptureGuides(): List<PhoneCaptureGuide>? {
        callbacks.forEach {
            val result = it.getPhoneCaptureGuides()
            if (result != null)
                return result
        }
        return null
    }

    @WorkerThread
    fun getGaloisShotConfig(): GaloisShotConfig? {
        callbacks.forEach {
            val galoisShotConfig = it.getGaloisShotConfig()
            if (galoisShotConfig != null)
                return galoisShotConfig
        }
        return null
    }

    fun getTrashConfig(): TrashConfig {
        callbacks.forEach {
            val trashConfig = it.getTrashConfig()
            if (trashConfig != null)
                return trashConfig
        }
        // The fallback is a default TrashConfig, so callers always get a config.
        return TrashConfig()
    }

    fun getPoincareCollectConfig(): PoincareCollectConfigModel? {
        callbacks.forEach {
            val collectConfig = it.getPoincareConfig()
            if (collectConfig != null)
                return collectConfig
        }
        // The return type is nullable, yet the fallback is a new PoincareCollectConfigModel, so
        // this never returns null.
        return PoincareCollectConfigModel()
    }

    /**
     * Receives the result of fetchUserDeviceConfig; either argument may be null.
     */
    interface GetUserDeviceConfigCallback {
        fun onResult(response: UserDeviceConfigResponseModel?, exception: RsException?)
    }

    @WorkerThread
    fun pullCloseupData(
        projectId: String,
        nameList: List<String>
    ): CloseupPullModel? {
        callbacks.forEach {
            val data = it.onFetchCloseupFile(projectId, nameList)
            if (data != null)
                return data
        }
        return null
    }

    fun hasDeviceError(): Boolean {
        return callbacks.any { it.isReportEnabled() }
    }

    @WorkerThread
    fun getCollectParams(): CollectParams? {
        for (callback in callbacks) {
            val collect = callback.getCollectParams()
            // A camera_id of -100 marks params as not provided, so such a result is skipped just
            // like null.
            if (collect != null && collect.camera_id != -100) return collect
        }
        return null
    }

    fun fetchRunResult(
        runId: String,
        scanType: Int,
        successCallback: (JsonObject) -> Unit,
        failCallback: (String) -> Unit
    ) {
        // Every callback receives the same success and failure lambdas; nothing here limits how
        // many times they are called.
        callbacks.forEach { it.pollingAlignResource(runId, scanType, successCallback, failCallback) }
    }

    /**
     * The Throws annotation declares these checked exceptions for Java callers. An exception from
     * one onTrackSync stops the remaining callbacks.
     */
    @Throws(InterruptedException::class, ExecutionException::class)
    fun dispatchAction(action: String, data: String) {
        callbacks.forEach { it.onTrackSync(action, data) }
    }

    @WorkerThread
    fun getLocation(): Location? {
        for (callback in callbacks) {
            return callback.getLocation() ?: continue
        }
        return null
    }

    /**
     * Null until setup stores a block.
     */
    var ticketBlock : ((projectId: String, action: String) -> String)? = null

    var appIdBlock: (() -> String)? = null
    var appSecretBlock: (() -> String)? = null

    fun setup(
        appIdBlock: () -> String,
        appSecretBlock: () -> String,
        ticketBlock: ((projectId: String, action: String) -> String),
        rsBuildConfig: RsBuildConfig
    ) {
        // The four values are only assigned, not checked; reading the block properties before
        // setup gives null.
        this.appIdBlock = appIdBlock
        this.ticketBlock = ticketBlock
        this.appSecretBlock = appSecretBlock
        this.rsBuildConfig = rsBuildConfig
    }

    /**
     * Although it is declared after setup, this object property is set to null when CaptureGlobal
     * is first loaded, before setup can run.
     */
    var rsBuildConfig: RsBuildConfig?=null

    @WorkerThread
    fun getBindParam(deviceType: DeviceType): BindParam? {
        for (callback in callbacks) {
            return callback.getBindParam(deviceType) ?: continue
        }
        return null
    }

    fun getDeviceInfoPair(deviceType: DeviceType): Pair<String, String>? {
        for (callback in callbacks) {
            return callback.getDeviceInfo(deviceType) ?: continue
        }
        return null
    }

    fun getStringValue(key: String): String? {
        for (callback in callbacks) {
            // The key is passed to getHelpUrl on each callback, and the first non-null answer
            // wins.
            return callback.getHelpUrl(key) ?: continue
        }
        return null
    }

    fun uploadScanMeta(
        projectId: String,
        scanId: String,
        meta: JSONObject,
        successCallback: (String, String) -> Unit,
        failCallback: () -> Unit
    ) {
        callbacks.forEach { it.submitPhoneOriginData(projectId, scanId, meta, successCallback, failCallback) }
    }

    fun hasResource(serverProjectId: String, resourceCode: String): Boolean {
        // any stops at the first callback whose deleteServerProject returns true, so later
        // callbacks are not called.
        return callbacks.any { it.deleteServerProject(serverProjectId, resourceCode) }
    }

    fun reportUploadProgress(reportDeviceUploadProgressModel: ReportDeviceUploadProgressModel): Pair<Boolean, String?>? {
        callbacks.forEach {
            val reportDeviceUploadProgress =
                it.handleUploadProgress(reportDeviceUploadProgressModel)
            if (reportDeviceUploadProgress != null)
                return reportDeviceUploadProgress
        }
        return null
    }

    /**
     * Each of these properties reruns its getter on every read, with nothing cached. The JvmName
     * keeps each getter from clashing with the get function that has the same JVM signature.
     */
    @get:JvmName("captureModeValue")
    val captureMode get() = getCaptureMode()

    @get:JvmName("trashConfigValue")
    val trashConfig get() = getTrashConfig()

    @get:JvmName("panMotorSpeedValue")
    val panMotorSpeed get() = getPanMotorSpeed()

    @get:JvmName("locationValue")
    val location get() = getLocation()

    @get:JvmName("localProjectIdValue")
    val localProjectId get() = getLocalProjectId()

    @get:JvmName("poincareCollectConfigValue")
    val poincareCollectConfig get() = getPoincareCollectConfig()

    @get:JvmName("collectParamsValue")
    val collectParams get() = getCollectParams()

    val isAllFinished: Boolean
        get() = callbacks.all { it.saveScanDeviceWhenShoot() }

    val isBinding: Boolean
        get() = callbacks.any { it.isSyncing() }

    // AVIF 压缩开关与 isCalibrating 读同一个回调
    @WorkerThread
    fun isDeviceCalibrated(deviceType: DeviceType): Boolean = isCalibrating(deviceType)

    /**
     * Delegates to isSupportedDevice, so it reports followJointEnableCyclops from any callback.
     */
    fun isDeviceAllowed(deviceType: DeviceType): Boolean = isSupportedDevice(deviceType)

    @WorkerThread
    fun isDeviceAvailable(deviceType: DeviceType): Boolean = isPanoramaCameraAvailable(deviceType)

    fun getDeviceFocus(deviceType: DeviceType): Float = getViewAngle(deviceType)

    /**
     * Gives the same answer as isSilent.
     */
    fun hasPendingTask(): Boolean = isSilent()

    @WorkerThread
    fun checkDeviceBindStatus(deviceSN: String): Boolean? = checkDeviceSN(deviceSN)

    fun isConnected(): Boolean {
        // Calls the no-argument needsCalibration overload, not the device-typed one used by
        // isDeviceOk.
        return callbacks.any { it.needsCalibration() }
    }

    fun isCloseupEnabled(): Boolean {
        return callbacks.any { it.isCloseShotEnabled() }
    }

    /**
     * Gives the same answer as isCloseupEnabled.
     */
    fun isProjectOpen(): Boolean = isCloseupEnabled()

    fun isMosaicEnabled(deviceType: DeviceType): Boolean {
        return callbacks.any { it.isDeviceFlipped(deviceType) }
    }

    fun isRtkVisible(deviceType: DeviceType): Boolean {
        return callbacks.any { it.isRtkEnabled(deviceType) }
    }

    fun getRtkDefaultValue(deviceType: DeviceType): Boolean {
        return callbacks.any { it.isDeviceSupported(deviceType) }
    }

    fun getRtkConfig(deviceType: DeviceType): RtkConfig? {
        for (callback in callbacks) {
            return callback.getRtkConfig(deviceType) ?: continue
        }
        return null
    }

    // -1 表示该实现未提供
    @WorkerThread
    fun getFovOverride(deviceType: DeviceType): Float {
        for (callback in callbacks) {
            val fov = callback.getGimbalFov(deviceType)
            // Example: answers -1f then 84f give 84f; when every callback returns -1f, the result
            // stays -1f.
            if (fov != -1f)
                return fov
        }
        return -1f
    }

    fun hasLocalProject(): Boolean {
        return callbacks.any { it.getAutoDeleteCaptureData() }
    }

    fun needBackgroundUpload(): Boolean {
        return callbacks.any { it.needBackgroundUpload() }
    }

    fun hasProcessPermission(deviceType: DeviceType): Boolean {
        return callbacks.any { it.hasProcessPermission(deviceType) }
    }

    fun hasFloorHeightCheckPermission(): Boolean {
        return callbacks.any { it.hasFloorHeightCheckPermission() }
    }

    @WorkerThread
    fun requestCreditConsume(
        projectId: String,
        scanIds: List<String>,
        deviceType: String,
        dynamicScans: List<ProjectScan>
    ): CreditConsume? {
        for (callback in callbacks) {
            // The first non-null CreditConsume is returned, and later callbacks are not asked.
            return callback.requestCreditConsume(projectId, scanIds, deviceType, dynamicScans) ?: continue
        }
        return null
    }

    fun openMosaicEditor(context: FragmentActivity, requestCode: Int, scanId: String): Exception? {
        callbacks.forEach {
            val exception = it.openMosaicEditor(context, requestCode, scanId)
            // The loop stops at the first callback that returns an exception. Null means every
            // callback returned null or none is registered.
            if (exception != null) {
                return exception
            }
        }
        return null
    }
}
