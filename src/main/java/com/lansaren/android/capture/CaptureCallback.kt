/*
 * Host-supplied hooks that the capture code calls for server data, device state, project
 * operations and feature switches. The class is abstract but declares no abstract member: every
 * method is open with a default body, so a subclass overrides only the hooks it serves and
 * inherits inert defaults for the rest. Most defaults are null, false, -1 or -1f, an RsException?
 * result of null means no error, and the two cloud fetches return a model carrying an RsException
 * with code -10000. Methods annotated @WorkerThread are meant to be called off the main thread, so
 * an override may block there.
 */
package com.lansaren.android.capture

import android.location.Location
import androidx.annotation.WorkerThread
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonObject
import com.lansaren.android.device.GaloisShotConfig
import com.lansaren.android.device.PanShotConfig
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
import com.lansaren.android.model.RsException
import com.lansaren.android.model.ShowNotificationRequest
import com.lansaren.android.model.ValidateFileDataModel
import com.lansaren.android.model.ValidateInfoModel
import com.lansaren.android.model.VerifyModifyModel
import com.lansaren.android.utils.TrashConfig
import com.lansaren.dimensionplus.model.CollectParams
import java.util.HashMap
import java.util.concurrent.ExecutionException
import org.json.JSONObject

/**
 * Using it still needs a subclass, even an empty object expression, because the class is abstract
 * although it has no abstract members.
 */
abstract class CaptureCallback {

    /**
     * Empty default; this is a separate hook from onCaptureFinish at the end of the class, so
     * overriding one leaves the other a no-op.
     */
    open fun onCaptureFinished() {}

    /**
     * @param deviceType 设备类型
     */
    @WorkerThread
    open fun getDeviceIndex(deviceType: DeviceType): Int {
        // -1 is returned when no index is supplied; it can never be a valid zero-based index, so
        // callers can test for it.
        return -1
    }

    /**
     * 从服务器获取深度信息
     * @param projectId 项目id
     * @param scanId 扫描id
     * @param deviceType 设备类型
     * @return DepthInfoModel
     */
    @WorkerThread
    open fun getDepthInfo(
        projectId: String,
        scanId: String,
        deviceType: DeviceType
    ): DepthInfoModel {
        // Failure is reported inside the model, not by null: the default carries RsException code
        // -10000, so callers need to inspect rsException before using any depth fields.
        return DepthInfoModel().apply {
            rsException =
                RsException(
                    -10000,
                    "fetch cloud depth failed"
                )
        }
    }

    /**
     * 从服务器获取矩阵数据
     * @param projectId 项目id
     * @param deviceType 设备类型
     * @return MatrixInfoModel
     */
    @WorkerThread
    open fun getMatrixInfo(projectId: String, deviceType: DeviceType): MatrixInfoModel {
        // Same convention as getDepthInfo: both URLs are empty and an RsException with code -10000
        // is attached.
        return MatrixInfoModel(
            alignedUrl = "",
            extrinsicsUrl = "",
            rsException = RsException(code = -10000, msg = "fetch cloud matrix failed")
        )
    }


    /**
     * @param projectId 项目id
     * @return ProjectModel
     */
    @WorkerThread
    open fun fetchProject(projectId: String): Pair<ProjectModel?, RsException?> {
        // Named arguments in either order build Pair(null, null): no project and no error, so a
        // caller has to treat the both-null result as its own case.
        return Pair(second = null, first = null)
    }

    /**
     * @param projectId 项目id
     * @return VerifyModifyModel
     */
    @WorkerThread
    open fun verifyModify(projectId: String): Pair<VerifyModifyModel?, RsException?> {
        // Also (null, null) by default: neither a VerifyModifyModel nor an error.
        return Pair(first = null, second = null)
    }

    /**
     * 更新项目
     * @param projectModel 新的项目模型
     * @return 是否更新成功
     */
    @WorkerThread
    open fun onCreateProject(projectModel: ProjectModel): RsException? {
        // null means no error, so the default accepts every create without doing anything.
        return null
    }

    /**
     * 重命名项目
     * @param projectModel 项目模型
     * @return 是否重命名成功
     */
    @WorkerThread
    open fun onProjectRename(newName: String, projectModel: ProjectModel): RsException? {
        // Same null-means-no-error convention as onCreateProject; newName is ignored by the
        // default.
        return null
    }

    /**
     * 项目数据更新回调
     * @param projectModel 新的项目模型
     */
    open fun onProjectChanged(projectModel: ProjectModel) {}

    /**
     * 删除项目
     * @param projectModel 项目模型
     * @return 是否删除成功
     */
    open fun pollingServerUploadProgress(projectModel: ProjectModel): RsException? {
        // The default polls nothing and returns no error.
        return null
    }

    /**
     * 检查项目状态
     * @param projectModel 项目模型
     * @return 项目是否可用
     */
    open fun onProjectUpload(projectModel: ProjectModel): RsException? {
        // The default does nothing with the project and returns no error.
        return null
    }

    /**
     * 通过终端判断摄像头前后
     */
    open fun isDeviceFlipped(deviceType: DeviceType): Boolean {
        // false unless a subclass reports the device's camera as flipped.
        return false
    }

    /**
     * 创建 collect 参数
     * @return CollectParams
     */
    @WorkerThread
    open fun getCollectParams(): CollectParams? = CollectParams()

    open fun isTiltSupported(deviceType: DeviceType): Boolean {
        return false
    }

    /**
     * 获取 closeup 配置
     */
    open fun getCloseupConfig(deviceType: DeviceType): CloseupConfig? {
        // null means no closeup configuration for that device type.
        return null
    }

    /**
     * 获取拍摄范围配置
     */
    open fun getCaptureRange(deviceType: DeviceType): Pair<Boolean, CaptureRangeModelSetting?>? {
        // Three outcomes are possible: null for no answer, a Pair whose second is null for a flag
        // without settings, or a full Pair; the default gives the first.
        return null
    }

    /**
     * 是否开启预览
     *
     * 默认开启
     */
    open fun isPreviewEnabled(): Boolean {
        // One of the few hooks that default to true, along with guide, cloud sync, device
        // availability, readiness and auto-connect.
        return true
    }

    /**
     * 是否允许开启物理静音
     */
    open fun isSilentMode(): Boolean {
        return false
    }

    /**
     * 获取极线拍摄配置
     */
    open fun getPoincareConfig(): PoincareCollectConfigModel? {
        return null
    }

    /**
     * 是否开启引导
     */
    open fun isGuideEnabled(): Boolean {
        return true
    }

    /**
     * 是否是离线拍摄模式
     */
    open fun isOfflineMode(): Boolean {
        return false
    }

    /**
     * 是否是手机拍摄
     */
    open fun isPhoneCapture(): Boolean {
        return false
    }

    /**
     * 是否开启云端
     */
    open fun isCloudEnabled(): Boolean {
        // Separate from isCloudSyncEnabled, which defaults to true, so by default cloud is off
        // while cloud sync is on.
        return false
    }

    /**
     * 获取绑定的订单
     * @param serverProjectId 服务器项目id
     * @return BindOrderModel
     */
    @WorkerThread
    open fun getBindOrder(serverProjectId: String):
            BindOrderModel? {
        return null
    }

    /**
     * null means no bind information for the device type.
     */
    @WorkerThread
    open fun getBindInfo(deviceType: DeviceType): BindInfoModel? {
        return null
    }

    /**
     * 获取绑定参数
     */
    @WorkerThread
    open fun getBindParam(deviceType: DeviceType): BindParam? {
        return null
    }

    /**
     * Visibility change notifications are ignored by default.
     */
    open fun onVisibilityChanged(visibility: Boolean) {
    }

    /**
     * 校验 code
     * @param projectId 项目id
     * @param code 校验码
     * @return ValidateInfoModel
     */
    @WorkerThread
    open fun getValidateInfo(projectId: String, code: String):
            ValidateInfoModel? {
        // null means no validation result for the project and code.
        return null
    }

    /**
     * 验证文件
     * @param validateFileData 文件校验数据模型
     * @return
     * - first: 是否校验成功
     * - second: 失败提示语
     */
    open fun validateFile(
        validateFileData: ValidateFileDataModel
    ): Pair<Boolean, String?>? {
        // null differs from (false, message): the default gives no verdict at all, while first =
        // false is an explicit failure with an optional hint in second.
        return null
    }

    /**
     * 是否是可用的链接类型
     */
    open fun isDeviceSupported(deviceType: DeviceType): Boolean {
        // Defaults to false, so no device type counts as supported until overridden, even though
        // isDeviceAvailable defaults to true.
        return false
    }

    /**
     * 获取该设备是否可用
     */
    @WorkerThread
    open fun isDeviceAvailable(deviceType: DeviceType): Boolean {
        return true
    }

    /**
     * 获取该设备是否在线
     */
    @WorkerThread
    open fun isDeviceOnline(deviceType: DeviceType): Boolean {
        // Online, bound, locked and upgrade checks default to false, while availability and
        // readiness default to true; a subclass overriding only some of them gets this mix.
        return false
    }

    /**
     * 获取该设备是否就绪
     */
    @WorkerThread
    open fun isDeviceReady(deviceType: DeviceType): Boolean {
        return true
    }

    /**
     * 获取该设备是否已绑定
     */
    @WorkerThread
    open fun isDeviceBound(deviceType: DeviceType): Boolean {
        return false
    }

    /**
     * 获取该设备是否锁定
     */
    @WorkerThread
    open fun isDeviceLocked(deviceType: DeviceType): Boolean {
        return false
    }

    /**
     * 获取该设备是否需要升级
     */
    @WorkerThread
    open fun isDeviceUpgradeNeeded(deviceType: DeviceType): Boolean {
        return false
    }

    /**
     * 获取该设备状态
     */
    @WorkerThread
    open fun getDeviceStatus(deviceType: DeviceType): Int {
        // -1 marks an unknown status.
        return -1
    }

    /**
     * 获取该设备当前拍摄模式的限制
     */
    @WorkerThread
    open fun getDeviceLimit(deviceType: DeviceType): Int? {
        // null means no limit is given for the current capture mode.
        return null
    }

    /**
     * 获取该设备的配置值
     */
    open fun getDeviceSetting(deviceType: DeviceType): Int? {
        return null
    }

    /**
     * 是否正在拍摄
     */
    @WorkerThread
    open fun isCapturing(): Boolean {
        // By default no capture is reported as in progress.
        return false
    }

    /**
     * 是否正在同步
     */
    @WorkerThread
    open fun isSyncing(): Boolean {
        return false
    }

    /**
     * 是否暂停上传
     */
    @WorkerThread
    open fun isPaused(): Boolean {
        // Separate from isUploadPaused further down; both default to false and are overridden
        // independently.
        return false
    }

    /**
     * 获取此设备名称
     */
    open fun getDeviceModelName(deviceType: DeviceType): String? {
        return null
    }

    /**
     * 获取该设备标签
     */
    open fun getDeviceTag(deviceType: DeviceType): String {
        // Returns an empty string rather than null when there is no tag.
        return ""
    }

    /**
     * 是否自动连接此设备
     */
    @WorkerThread
    open fun shouldAutoConnect(deviceType: DeviceType): Boolean {
        // Defaults to true, so devices auto-connect unless a subclass opts out.
        return true
    }

    /**
     * 上传 meta
     * @param projectId 项目id
     * @param scanId 扫描id
     * @param meta meta 数据
     */
    open fun submitPhoneOriginData(
        projectId: String,
        scanId: String,
        meta: JSONObject,
        successCallback: (String, String) -> Unit,
        failCallback: () -> Unit
    ) {
    }

    /**
     * 下载文件
     * @param destPah 文件路径
     * @param url 下载地址
     */
    open fun downloadFile(destPah: String, url: String): RsException? {
        // The default writes nothing to destPah and returns no error.
        return null
    }

    /**
     * 是否开启网络上传
     */
    @WorkerThread
    open fun isUploadEnabled(): Boolean {
        // Network upload is off by default.
        return false
    }

    /**
     * 上传进度回调
     * @param reportDeviceUploadProgressModel 上传进度数据模型
     * @return 是否上传成功 为空则特殊处理
     */
    open fun handleUploadProgress(
        reportDeviceUploadProgressModel: ReportDeviceUploadProgressModel
    )
            : Pair<Boolean, String?>? {
        // null is a third outcome beyond (true or false, message), which the comment above marks
        // for special handling; the default always returns it.
        return null
    }

    /**
     * 是否开启云同步
     */
    open fun isCloudSyncEnabled(): Boolean {
        return true
    }

    /**
     * 拉取触点数据
     * @param projectId 项目id
     * @param nameList 名称列表
     */
    open fun onFetchCloseupFile(
        projectId: String,
        nameList: List<String>
    ): CloseupPullModel? {
        // null means nothing was pulled for the given names.
        return null
    }

    /**
     * 跳转网页
     * @param context Activity
     * @param requestCode 请求码
     * @param url 要打开的链接地址
     */
    @WorkerThread
    open fun openUrl(
        context: FragmentActivity,
        requestCode: Int,
        url: String
    ): Exception? {
        // Errors are returned rather than thrown; the default opens nothing and returns null.
        return null
    }

    /**
     * 分发 action
     */
    @Throws(InterruptedException::class, ExecutionException::class)
    open fun onTrackSync(
        action: String,
        data: String
    ) = false

    /**
     * 从 server 获取处理失败信息
     * @param projectModel 项目模型
     */
    @WorkerThread
    open fun getProcessFailedInfo(
        projectModel: ProjectModel
    ): ProcessFailedInfo? {
        // null means no failure details.
        return null
    }

    /**
     * 是否支持开启重试
     */
    open fun isRetryEnabled(): Boolean {
        return false
    }

    /**
     * 项目是否锁定
     */
    open fun isProjectLocked(): Boolean? {
        // The nullable Boolean gives three states, locked, unlocked or unknown; the default is
        // unknown.
        return null
    }

    /**
     * 是否需要时间校准
     */
    open fun needsCalibration(deviceType: DeviceType): Boolean {
        // Overload taking a DeviceType; the parameterless needsCalibration further down is a
        // separate override point.
        return false
    }

    /**
     * 获取该设备缩放比
     */
    open fun getDeviceScale(deviceType: DeviceType): Float {
        // -1f marks a missing scale.
        return -1f
    }

    /**
     * 获取默认拍摄模式
     */
    open fun getDefaultCaptureMode(): Int? {
        // null means no default mode is given; getDefaultShootMode is a separate hook that also
        // defaults to null.
        return null
    }

    /**
     * 是否开启声音
     */
    open fun isSoundEnabled(): Boolean {
        return false
    }

    /**
     * 是否存储空间不足
     */
    @WorkerThread
    open fun isLowStorage(): Boolean {
        // Storage is never reported as low by default.
        return false
    }

    /**
     * 是否是横屏
     */
    open fun isLandscapeLocked(): Boolean {
        return false
    }

    /**
     * 获取 session id
     */
    @WorkerThread
    open fun getSessionId(): String? {
        // null means no session id.
        return null
    }

    /**
     * 获取设备信息
     */
    open fun getDeviceInfo(deviceType: DeviceType):
            Pair<String, String>? {
        return null
    }

    /**
     * 获取 Galois 拍摄配置
     */
    @WorkerThread
    open fun getGaloisShotConfig(): GaloisShotConfig? {
        return null
    }

    /**
     * 查询设备状态
     */
    @WorkerThread
    open fun onCheckDeviceBindStatus(deviceSN: String, retry: Boolean): Boolean? {
        // A nullable result: true or false when the bind status is known, null otherwise; the
        // default ignores deviceSN and retry.
        return null
    }

    /**
     * 是否放开定位权限
     */
    open fun isLocationEnabled(): Boolean {
        return false
    }

    /**
     * 获取定位
     */
    @WorkerThread
    open fun getLocation(): Location? {
        // null means no location; isLocationEnabled also defaults to false.
        return null
    }

    /**
     * 是否可以拍摄
     */
    open fun canCapture(projectModel: ProjectModel): Boolean {
        // Defaults to false, so no project can be captured until a subclass allows it.
        return false
    }

    /**
     * 上传订单
     */
    @WorkerThread
    open fun projectModify(
        projectModel: ProjectModel,
        orderId: String?,
        orderNo: String?,
        orderSugModel: OrderSugModel?
    ): RsException? {
        // The order fields are nullable, so an override has to handle any combination of them; the
        // default returns no error.
        return null
    }

    /**
     * 获取订单建议
     */
    @WorkerThread
    open fun getOrderSug(
        key: String
    ): OrderSugResult? {
        // null means no suggestions for the key.
        return null
    }

    /**
     * 完成
     */
    open fun projectDelete(
        projectModel: ProjectModel,
        finishCallback: () -> Unit
    ): Boolean {
        // The default returns false and never calls finishCallback.
        return false
    }

    /**
     * 获取 trash 配置
     */
    open fun getTrashConfig(): TrashConfig? {
        return null
    }

    /**
     * 获取手机拍摄引导
     */
    open fun getPhoneCaptureGuides(): List<PhoneCaptureGuide>? {
        return null
    }

    /**
     * 获取水平角度
     */
    @WorkerThread
    open fun getDeviceHeading(deviceType: DeviceType): Float {
        // -1f marks an unknown heading.
        return -1f
    }

    /**
     * 从server获取配置文件
     */
    open fun getUserDeviceConfig(
        type: Int,
        deviceId: String,
        callback: CaptureGlobal.GetUserDeviceConfigCallback?
    ): Boolean {
        // The default returns false and never invokes callback, which may itself be null.
        return false
    }

    /**
     * 事件上报
     */
    @WorkerThread
    open fun onReportError(
        scene: String,
        type: String,
        subtype: String,
        critical: String?,
        data: HashMap<String, Any>?
    ) {
    }

    /**
     * 是否开启上报
     */
    @WorkerThread
    open fun isReportEnabled(): Boolean {
        // Reporting is off by default.
        return false
    }

    /**
     * 显示通知
     */
    open fun showNotification(
        request: ShowNotificationRequest
    ) {
    }

    /**
     * 转盘的速度设置
     */
    open fun getPanMotorSpeed(): PanMotorSpeed? {
        // null means no speed setting.
        return null
    }

    /**
     * 获取转盘拍摄对焦类型
     */
    open fun getPanFocusType(): PanShootFocusType? {
        // getPanShootFocusType further down returns the same type; the two are separate hooks,
        // each defaulting to null.
        return null
    }

    /**
     * 查询 run 的结果
     */
    open fun pollingAlignResource(
        runId: String,
        index: Int,
        successCallback: (JsonObject) -> Unit,
        failCallback: (String) -> Unit
    ) {
    }

    /**
     * @param serverProjectId 服务器项目id
     * @param resourceCode 资源编码
     * @return 是否有该资源
     */
    open fun deleteServerProject(serverProjectId: String, resourceCode: String): Boolean {
        // The default returns false and deletes nothing.
        return false
    }

    /**
     * 根据 key 获取额外配置
     */
    open fun getHelpUrl(key: String): String? {
        // null means no URL for the key.
        return null
    }

    /**
     * 获取场景名称
     */
    @WorkerThread
    open fun getSceneName(): String {
        // Both the scene name and getFromPage default to an empty string.
        return ""
    }

    open fun getFromPage(): String = ""

    /**
     * 返回转盘拍摄配置
     */
    @WorkerThread
    open fun getPanShotConfig(): PanShotConfig? {
        return null
    }

    open fun IsUserClosePreview(): Boolean = false

    /**
     * Defaults to false for every device type.
     */
    open fun followJointEnableCyclops(deviceType: DeviceType): Boolean = false

    /**
     * null means no algorithm parameter string is supplied.
     */
    open fun getAlignerAlgorithmParams(): String? = null

    /**
     * 拍摄上传后是否自动删除采集数据
     */
    open fun getAutoDeleteCaptureData(): Boolean = false

    /**
     * Separate from getDefaultCaptureMode; both default to null.
     */
    open fun getDefaultShootMode(): Int? = null

    /**
     * 获取该设备存储提示等级
     */
    @WorkerThread
    open fun getDeviceLevel(deviceType: DeviceType): Int? = null

    /**
     * 获取云台视场角，-1 表示未提供
     */
    @WorkerThread
    open fun getGimbalFov(deviceType: DeviceType): Float = -1f

    /**
     * The three Galois align flags all default to false.
     */
    open fun getIsGaloisAlignCircle(): Boolean = false

    open fun getIsGaloisAlignUsePcr(): Boolean = false

    open fun getIsGaloisEnforceAlign(): Boolean = false

    open fun getPanShootFocusType(): PanShootFocusType? = null

    /**
     * Absence can show at two levels: a null pair, or a pair with either tip null.
     */
    open fun getPerformanceCollectTips(deviceType: DeviceType): Pair<String?, String?>? = null

    open fun getPointCloudDensity(deviceType: DeviceType): String? = null

    /**
     * null means no scan count limit.
     */
    open fun getScanCountLimit(deviceType: DeviceType): Int? = null

    /**
     * Capture mode is disabled for every device type by default.
     */
    @WorkerThread
    open fun isCaptureModeEnabled(deviceType: DeviceType): Boolean = false

    open fun isClassicalCaptureEnabled(): Boolean = false

    /**
     * 是否开启近景拍摄
     */
    open fun isCloseShotEnabled(): Boolean = false

    open fun isCloseUpEnabled(deviceType: DeviceType): Boolean = false

    open fun isCyclopsEnforceAlign(): Boolean = false

    /**
     * Both connected and busy default to false.
     */
    @WorkerThread
    open fun isDeviceConnected(deviceType: DeviceType): Boolean = false

    @WorkerThread
    open fun isDeviceBusy(deviceType: DeviceType): Boolean = false

    /**
     * Unlike isDeviceReady, which defaults to true, this defaults to false.
     */
    open fun isDeviceReadyForShoot(deviceType: DeviceType): Boolean = false

    open fun isLensUpdateEnabled(): Boolean = false

    /**
     * Independent of isPaused; overriding one does not change the other.
     */
    @WorkerThread
    open fun isUploadPaused(): Boolean = false

    open fun isPoincareEntranceEnabled(): Boolean = false

    open fun isRtkEnabled(deviceType: DeviceType): Boolean = false

    /**
     * null means no RTK configuration; isRtkEnabled also defaults to false.
     */
    open fun getRtkConfig(deviceType: DeviceType): RtkConfig? = null

    /**
     * 转盘是否需要检查
     */
    open fun needsCalibration(): Boolean = false

    /**
     * Background upload is not requested by default.
     */
    open fun needBackgroundUpload(): Boolean = false

    open fun hasProcessPermission(deviceType: DeviceType): Boolean = false

    open fun hasFloorHeightCheckPermission(): Boolean = false

    /**
     * 拍摄时是否保存扫描的设备名
     */
    open fun saveScanDeviceWhenShoot(): Boolean = true

    /**
     * null means no consumption result; deviceType here is a String, unlike the DeviceType used by
     * the other hooks.
     */
    @WorkerThread
    open fun requestCreditConsume(
        projectId: String,
        scanIds: List<String>,
        deviceType: String,
        dynamicScans: List<ProjectScan>
    ): CreditConsume? = null

    /**
     * Works like openUrl: errors are returned, the default opens no editor and returns null.
     */
    open fun openMosaicEditor(context: FragmentActivity, requestCode: Int, scanId: String): Exception? = null

    open fun onGenerate(projectModel: ProjectModel) {}

    /**
     * Defaults to false; the default shares nothing.
     */
    open fun onShareLog(projectModel: ProjectModel): Boolean = false

    open fun onSwitchChanged(enabled: Boolean) {}

    /**
     * Separate from onCaptureFinished at the top of the class.
     */
    open fun onCaptureFinish() {}
}
