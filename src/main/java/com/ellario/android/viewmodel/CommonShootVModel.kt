/*
 * Holds the shared state of one capture session for the screens that host it. That state covers
 * the device connection, the per-device shooting settings, the shooting flow from start to finish,
 * panorama alignment and preview, and one-shot UI events. Each stream is a private mutable live
 * field exposed through a read-only lazy alias, and screens change state only through the setter
 * and post methods here. A session runs in order: updateDeviceType, then loadProjectSettings to
 * store the project and fetch the matching settings, then startShoot, which creates the scan id
 * and opens a trace scope, and finishShoot, which closes that scope. Many event methods post a
 * value and then its idle value, so each action reads as a pulse rather than a lasting state.
 */
package com.ellario.android.viewmodel

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.OscShootSetting
import com.lansaren.android.model.PanShootSetting
import com.lansaren.android.model.PhoneShootSetting
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.postWrapped
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.structure.livedata.RsLiveData
import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.android.utils.FileUtils2
import com.lansaren.infrastructure.cppinterface.RSTraceWrapper
import com.lansaren.module_device_manage.wifi.models.ConnectResult
import com.lansaren.module_device_manage.wifi.models.ScanResult
import com.ellario.android.viewmodel.model.AlignPanoramaAction
import com.ellario.android.viewmodel.model.DoGenerateVrResult
import com.ellario.android.viewmodel.model.ProjectRenameResult
import com.ellario.android.viewmodel.model.ShootProcessResult

/**
 * Every backing field is built on first access through lazy, so a stream that no screen touches is
 * never created. Each public alias returns that same instance, typed as read-only.
 */
class CommonShootVModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {

    // 一、和设备连接相关
    private val _connectResult by lazy {
        RsMutableLiveData<ConnectResult>()
    }
    val connectResult: RsLiveData<ConnectResult> by lazy { _connectResult }

    private val _searchResult by lazy {
        RsMutableLiveData<ScanResult>()
    }
    val searchResult: RsLiveData<ScanResult> by lazy { _searchResult }

    private val _battery by lazy {
        RsMutableLiveData<Int>()
    }
    val battery: RsLiveData<Int> by lazy { _battery }

    // 二、和设备有关的设置
    private val _panShootSetting by lazy {
        RsMutableLiveData<PanShootSetting>()
    }
    val panShootSetting: RsLiveData<PanShootSetting> by lazy { _panShootSetting }

    private val _oscShootSetting by lazy {
        RsMutableLiveData<OscShootSetting>()
    }
    val oscShootSetting: RsLiveData<OscShootSetting> by lazy { _oscShootSetting }

    private val _phoneShootSetting by lazy {
        RsMutableLiveData<PhoneShootSetting>()
    }
    val phoneShootSetting: RsLiveData<PhoneShootSetting> by lazy { _phoneShootSetting }

    // 三、进入扫描流程
    private val _shootAction by lazy {
        RsMutableLiveData<ShootAction>()
    }
    val shootAction: RsLiveData<ShootAction> by lazy { _shootAction }

    private val _shootDebugSettingShow by lazy {
        RsMutableLiveData<Boolean>()
    }
    val shootDebugSettingShow: RsLiveData<Boolean> by lazy { _shootDebugSettingShow }

    /**
     * Written only by updateDeviceType. loadProjectSettings branches on it, so it must be set
     * before that call or no settings are loaded.
     */
    var deviceType: DeviceType? = null; private set

    private val _scanAction by lazy {
        RsMutableLiveData<Boolean>()
    }
    val scanAction: RsLiveData<Boolean> by lazy { _scanAction }

    /**
     * Reads the last pan settings held by the stream. Before any PAN settings are loaded or
     * updated the value is null, and this yields false.
     */
    val isWideCameraEnabled: Boolean
        get() {
            return _panShootSetting.value?.wideCameraEnable ?: false
        }

    private val _finishAction by lazy {
        RsMutableLiveData<FinishAction?>()
    }
    /**
     * Nullable so that finishShoot can follow each finish event with null, which leaves the stream
     * idle.
     */
    val finishAction: RsLiveData<FinishAction?> by lazy { _finishAction }

    private val _showFeature by lazy {
        RsMutableLiveData<Boolean>()
    }
    val showFeature: RsLiveData<Boolean> by lazy { _showFeature }

    private val _showFullGuide by lazy {
        RsMutableLiveData<Boolean>()
    }
    val showFullGuide: RsLiveData<Boolean> by lazy { _showFullGuide }

    private val _countdownAction by lazy {
        RsMutableLiveData<CountdownAction>()
    }
    val countdownAction: RsLiveData<CountdownAction> by lazy { _countdownAction }

    private val _finishCountdownAction by lazy {
        RsMutableLiveData<CountdownAction>()
    }
    val finishCountdownAction: RsLiveData<CountdownAction> by lazy { _finishCountdownAction }

    private val _countdownGuideAction by lazy {
        RsMutableLiveData<Boolean>()
    }
    val countdownGuideAction: RsLiveData<Boolean> by lazy { _countdownGuideAction }

    private val _finishCountdownGuideAction by lazy {
        RsMutableLiveData<Boolean>()
    }
    val finishCountdownGuideAction: RsLiveData<Boolean> by lazy { _finishCountdownGuideAction }

    // 四、结束扫描
    private val _generateVrResult by lazy {
        RsMutableLiveData<DoGenerateVrResult>()
    }
    val generateVrResult: RsLiveData<DoGenerateVrResult> by lazy { _generateVrResult }

    private val _renameLocalVrResult by lazy {
        RsMutableLiveData<ProjectRenameResult>()
    }
    val renameLocalVrResult: RsLiveData<ProjectRenameResult> by lazy { _renameLocalVrResult }

    private val _shootingScanId by lazy {
        RsMutableLiveData<String>()
    }
    val shootingScanId: RsLiveData<String> by lazy { _shootingScanId }

    private val _alignPanoramaAction by lazy {
        RsMutableLiveData<AlignPanoramaAction>()
    }
    val alignPanoramaAction: RsLiveData<AlignPanoramaAction> by lazy { _alignPanoramaAction }

    private val _manualAlignMode by lazy {
        RsMutableLiveData<Boolean>()
    }
    val manualAlignMode: RsLiveData<Boolean> by lazy { _manualAlignMode }

    private val _manualAlignOperate by lazy {
        RsMutableLiveData<Boolean?>()
    }
    /**
     * Nullable so that postManualAlignOperate can clear it after each operation. Null means no
     * operation is pending.
     */
    val manualAlignOperate: RsLiveData<Boolean?> by lazy { _manualAlignOperate }

    private val _panoramaPreviewAction by lazy {
        RsMutableLiveData<String>()
    }
    val panoramaPreviewAction: RsLiveData<String> by lazy { _panoramaPreviewAction }

    private val _panoramaErrorPreviewAction by lazy {
        RsMutableLiveData<String>()
    }
    val panoramaErrorPreviewAction: RsLiveData<String> by lazy { _panoramaErrorPreviewAction }

    private val _panoramaOcclusionConfirmPreviewAction by lazy {
        RsMutableLiveData<String>()
    }
    val panoramaOcclusionConfirmPreviewAction: RsLiveData<String> by lazy { _panoramaOcclusionConfirmPreviewAction }

    private val _panoramaOcclusionConfirmResult by lazy {
        RsMutableLiveData<Boolean?>()
    }
    /**
     * Carries three states: true, false, and null, exactly as passed to
     * postPanoramaOcclusionConfirmResult.
     */
    val panoramaOcclusionConfirmResult: RsLiveData<Boolean?> by lazy { _panoramaOcclusionConfirmResult }

    private val _shootProcessResult by lazy {
        RsMutableLiveData<ShootProcessResult>()
    }
    val shootProcessResult: RsLiveData<ShootProcessResult> by lazy { _shootProcessResult }

    // UI状态相关
    private val _alignFailedDialogAction by lazy {
        MutableLiveData<Int>()
    }
    val alignFailedDialogAction: MutableLiveData<Int> by lazy { _alignFailedDialogAction }

    private val _phoneShootScanModeClickAction by lazy {
        MutableLiveData<Pair<Int, Int>>()
    }
    val phoneShootScanModeClickAction: MutableLiveData<Pair<Int, Int>> by lazy { _phoneShootScanModeClickAction }

    private val _panShootSettingClickAction by lazy {
        MutableLiveData<Map<String, Int>>()
    }
    val panShootSettingClickAction: MutableLiveData<Map<String, Int>> by lazy { _panShootSettingClickAction }

    private val _baseShootToolBoxClickAction by lazy {
        MutableLiveData<Pair<Int, Boolean>>()
    }
    val baseShootToolBoxClickAction: MutableLiveData<Pair<Int, Boolean>> by lazy { _baseShootToolBoxClickAction }

    private val _panoramaActionClick by lazy {
        MutableLiveData<Triple<String, String, Bundle?>?>()
    }
    val panoramaActionClick: MutableLiveData<Triple<String, String, Bundle?>?> by lazy { _panoramaActionClick }

    private val _enterChangeFloorAction by lazy {
        MutableLiveData<String?>()
    }
    val enterChangeFloorAction: MutableLiveData<String?> by lazy { _enterChangeFloorAction }

    /**
     * Declared above its backing field. lazy defers reading _showPreviewEditor until first access,
     * which happens after construction, so the declaration order does not matter.
     */
    val showPreviewEditor: RsLiveData<Boolean> by lazy { _showPreviewEditor }
    private val _showPreviewEditor by lazy {
        RsMutableLiveData<Boolean>()
    }

    val angleThreshold = 20.0

    /**
     * Written only by setManualAlignMode, in the same call that posts the mode, so it always
     * belongs to the most recent mode change.
     */
    var isSilent = false; private set
    /**
     * True from startShoot until finishShoot, resetShootState or setShooting(false).
     */
    var isShootRunning = false; private set

    var isCapturing = false
    /**
     * Set in startShoot and cleared in finishShoot only, so resetShootState leaves it as it is.
     */
    private var isProcessStarted = false
    var isManualMode = false
    // 拍摄完成后直接进入命名页（不进入楼层选择）
    var toNamePage = false; private set

    /**
     * The only writer of toNamePage, whose own setter is private.
     */
    fun setNamePage(toNamePage: Boolean) {
        this.toNamePage = toNamePage
    }
    /**
     * Empty until loadProjectSettings runs. startShoot and renameProject use whatever is stored
     * here, so calling them before loading passes an empty id to the trace path and the project
     * lookup.
     */
    var projectId = ""; private set
    val isManualAlignModeOn: Boolean
        get() = manualAlignMode.value ?: false
    /**
     * Set by selectScanId and cleared by the clear, reset and release methods below. Each of those
     * leaves it alone when a different id is passed.
     */
    private var selectedScanId: String = ""
    /**
     * Returns an empty string both before any shot and after an error or resetShootingScanId, so
     * this getter alone cannot tell those cases apart.
     */
    val currentShootingScanId: String
        get() = shootingScanId.value ?: ""
    /**
     * Written by postShowPreviewEditor together with the show flag.
     */
    var pendingScanId: String = ""; private set


    /**
     * Starts trash cleanup through FileUtils2, then builds the scan id from whole seconds. At
     * 12345678 ms the id is "12345", or "installInspection_12345" for an install inspection, and
     * two starts within the same second get the same id. The id feeds shootingScanId, the trace
     * file path and beginScan. The "拍摄" scope opened here is the one finishShoot ends, so each
     * start needs a matching finish.
     */
    fun startShoot(isForInstallInspection: Boolean) {
        FileUtils2.launchAutoCleanTrash()
        val scanId = if (isForInstallInspection) {
            "installInspection_" + System.currentTimeMillis() / 1000
        } else {
            "${System.currentTimeMillis() / 1000}"
        }
        // The trace calls below use the local scanId rather than reading it back from the stream.
        _shootingScanId.postValue(scanId)
        isProcessStarted = true
        _shootAction.postValue(ShootAction(true, isForInstallInspection))
        isShootRunning = true
        RSTraceWrapper.sharedInstance().beginScan(
            projectId,
            scanId,
            ProjectFileManager.getTraceFilePath(projectId, scanId)
        )
        RSTraceWrapper.sharedInstance().beginScope("拍摄", "", "")
    }

    /**
     * Ends the trace scope opened in startShoot and clears both running flags. FinishAction is
     * posted and then replaced by null, so the stream settles idle. On error the shooting scan id
     * is cleared; on success it stays, and later steps can still read it through
     * currentShootingScanId.
     */
    fun finishShoot(rsException: RsException? = null) {
        RSTraceWrapper.sharedInstance().endScope("拍摄", "", 0, "")
        isShootRunning = false
        isProcessStarted = false
        _finishAction.postValue(FinishAction(true, rsException))
        _finishAction.postValue(null)
        if (rsException != null) {
            _shootingScanId.postValue("")
        }
    }

    // 拍摄页步骤：1 可以拍摄，2 拍摄完成、展示结果
    private val _shootStep by lazy { RsMutableLiveData<Int>() }
    val shootStep: RsLiveData<Int> by lazy { _shootStep }

    fun setShootStep(step: Int) {
        // Posts the step value as given; the comment above lists 1 and 2 as the known steps.
        _shootStep.postValue(step)
    }

    fun setShooting(shooting: Boolean) {
        isShootRunning = shooting
    }

    /**
     * Returns to the given step and clears isShootRunning. It leaves isProcessStarted and the
     * trace scope untouched; only finishShoot closes those.
     */
    fun resetShootState(step: Int) {
        setShootStep(step)
        setShooting(false)
    }

    /**
     * Assigns value directly instead of posting, as setConnectResult and setScanResult also do.
     * The other setters in this class post.
     */
    fun setBatteryLevel(battery: Int) {
        _battery.value = battery
    }

    fun setConnectResult(connectResult: ConnectResult) {
        _connectResult.value = connectResult
    }

    fun updateDeviceType(deviceType: DeviceType) {
        this.deviceType = deviceType
    }

    fun selectScanId(scanId: String) {
        selectedScanId = scanId
    }

    /**
     * Clears the selection only when it still equals scanId. A late clear for an id that
     * selectScanId has since replaced therefore has no effect.
     */
    fun clearSelectedScanIdFirst(scanId: String) {
        if (selectedScanId == scanId) {
            selectedScanId = ""
        }
    }

    /**
     * Same rule: no change unless scanId is the current selection.
     */
    fun clearSelectedScanIdIfMatched(scanId: String) {
        if (selectedScanId == scanId) {
            selectedScanId = ""
        }
    }

    /**
     * Same rule: the selection is emptied only on an exact match.
     */
    fun resetSelectedScanIdIfMatched(scanId: String) {
        if (selectedScanId == scanId) {
            selectedScanId = ""
        }
    }

    /**
     * Same rule: the selection is emptied only on an exact match.
     */
    fun releaseSelectedScanId(scanId: String) {
        if (selectedScanId == scanId) {
            selectedScanId = ""
        }
    }

    fun postPhoneShootScanModeClick(pair: Pair<Int, Int>) {
        _phoneShootScanModeClickAction.postValue(pair)
    }

    fun postAlignFailedDialog(errorType: Int) {
        _alignFailedDialogAction.postValue(errorType)
    }
    /**
     * Stores isSilent immediately but posts the mode. Callers that omit isSilent reset it to
     * false.
     */
    fun setManualAlignMode(isManualAlignMode: Boolean, isSilent: Boolean = false) {
        this.isSilent = isSilent
        _manualAlignMode.postValue(isManualAlignMode)
    }
    /**
     * Posts the request with action true and then the same request with action false, so the
     * stream ends on a non-action value that carries the same mode and scan id. The empty scanId
     * default is passed through unchanged.
     */
    fun postAlignPanorama(isManualAlignMode: Boolean = false, scanId: String = "") {
        _alignPanoramaAction.postValue(AlignPanoramaAction(true, isManualAlignMode, scanId))
        _alignPanoramaAction.postValue(AlignPanoramaAction(false, isManualAlignMode, scanId))
    }
    /**
     * Posts the operation and then null, so the stream ends empty after each operation.
     */
    fun postManualAlignOperate(b: Boolean) {
        _manualAlignOperate.postValue(b)
        _manualAlignOperate.postValue(null)
    }
    /**
     * Same pulse as postCountdownAction, but on the finish countdown stream.
     */
    fun postFinishCountdown(isForInstallInspection: Boolean) {
        _finishCountdownAction.postValue(CountdownAction(true, isForInstallInspection))
        _finishCountdownAction.postValue(CountdownAction(false, isForInstallInspection))
    }
    /**
     * Pulses true and then false, leaving the guide stream at false.
     */
    fun postFinishCountdownGuide() {
        _finishCountdownGuideAction.postValue(true)
        _finishCountdownGuideAction.postValue(false)
    }
    fun postShowFeature(show: Boolean) {
        _showFeature.postValue(show)
    }
    fun postShowFullGuide(show: Boolean) {
        _showFullGuide.postValue(show)
    }
    /**
     * pendingScanId is stored before the show flag is posted, so an observer reacting to the flag
     * can already read the id.
     */
    fun postShowPreviewEditor(show: Boolean, scanId: String) {
        pendingScanId = scanId
        _showPreviewEditor.postValue(show)
    }
    fun postShootDebugSetting(show: Boolean) {
        _shootDebugSettingShow.postValue(show)
    }

    /**
     * Posts a start countdown with action true and then the same inspection flag with action
     * false, so the stream ends on the idle value.
     */
    fun postCountdownAction(isForInstallInspection: Boolean) {
        _countdownAction.postValue(CountdownAction(true, isForInstallInspection))
        _countdownAction.postValue(CountdownAction(false, isForInstallInspection))
    }
    /**
     * Pulses true and then false on the countdown guide stream.
     */
    fun postCountdownGuide() {
        _countdownGuideAction.postValue(true)
        _countdownGuideAction.postValue(false)
    }
    /**
     * Pulses true and then false, so scanAction ends at false after each request.
     */
    fun postScanAction() {
        _scanAction.postValue(true)
        _scanAction.postValue(false)
    }

    fun postBaseShootToolBoxClick(pair: Pair<Int, Boolean>) {
        _baseShootToolBoxClickAction.postValue(pair)
    }
    fun postPanoramaOcclusionConfirmResult(result: Boolean?) {
        _panoramaOcclusionConfirmResult.postValue(result)
    }
    fun postPanoramaErrorPreview(scanId: String) {
        _panoramaErrorPreviewAction.postValue(scanId)
    }
    fun postPanoramaPreview(scanId: String) {
        _panoramaPreviewAction.postValue(scanId)
    }
    fun postPanoramaOcclusionConfirmPreview(scanId: String) {
        _panoramaOcclusionConfirmPreviewAction.postValue(scanId)
    }
    /**
     * Reuses the toolbox click stream, pairing the floor index with false.
     */
    fun postBaseShootToolBoxDefault(floorIndex: Int) {
        _baseShootToolBoxClickAction.postValue(Pair(floorIndex, false))
    }
    /**
     * Sets the floor and then null inside one postWrapped block, so the stream's final value is
     * null and a later observer does not receive an old floor.
     */
    fun postEnterChangeFloor(floorInfo: String?) {
        postWrapped {
            _enterChangeFloorAction.value = floorInfo
            _enterChangeFloorAction.value = null
        }
    }

    /**
     * Looks up the model for the stored projectId. If there is none, it posts a result with an
     * empty name and code -10000 and stops. Otherwise it posts the new name together with whatever
     * CaptureGlobal.renameProject returned, and observers read that exception field for the
     * outcome.
     */
    fun renameProject(newName: String) {

        val projectModel = ProjectDataManager.getProjectModel(projectId)
        if (projectModel == null) {
            RsLog.logDefault("rename projectModel is null")
            _renameLocalVrResult.postValue(
                ProjectRenameResult(
                    "",
                    RsException(-10000, "项目本地数据为空")
                )
            )
            return
        } else {
            val rsException = CaptureGlobal.renameProject(newName, projectModel)
            _renameLocalVrResult.postValue(ProjectRenameResult(newName, rsException))
        }
    }

    fun resetShootingScanId() {
        _shootingScanId.postValue("")
    }

    fun updateOscShootSetting(oscShootSetting: OscShootSetting) {
        // The setting is handed to ProjectDataManager before it is posted, so observers only see
        // values that were already passed to the store. The same order holds for the pan and phone
        // updates below.
        ProjectDataManager.saveOscShootSetting(oscShootSetting)
        _oscShootSetting.postValue(oscShootSetting)
    }

    fun updatePanShootSetting(panShootSetting: PanShootSetting) {
        ProjectDataManager.savePanShootSetting(panShootSetting)
        _panShootSetting.postValue(panShootSetting)
    }

    fun updatePhoneShootSetting(phoneShootSetting: PhoneShootSetting) {
        ProjectDataManager.savePhoneShootSetting(phoneShootSetting)
        _phoneShootSetting.postValue(phoneShootSetting)
    }

    /**
     * Always stores projectId, then loads only the settings for the current deviceType. A null or
     * other device type loads nothing and leaves all three settings streams as they were.
     */
    fun loadProjectSettings(projectId: String) {
        this.projectId = projectId
        when (deviceType) {
            DeviceType.PAN -> {
                val panShootSetting = ProjectDataManager.getPanShootSetting()
                _panShootSetting.postValue(panShootSetting)
            }
            DeviceType.OSCCAMERA -> {
                val oscShootSetting = ProjectDataManager.getOscShootSetting()
                _oscShootSetting.postValue(oscShootSetting)
            }
            DeviceType.PHONE -> {
                val phoneShootSetting = ProjectDataManager.getPhoneShootSetting()
                _phoneShootSetting.postValue(phoneShootSetting)
            }
            else -> {}
        }
    }

    /**
     * Assigns the scan result synchronously, like setBatteryLevel.
     */
    fun setScanResult(scanResult: ScanResult) {
        _searchResult.value = scanResult
    }

    /**
     * exception defaults to null for states without an error. The post is wrapped in postWrapped
     * rather than called directly.
     */
    fun updateShootProcess(
        state: ShootProcessResult.State, exception: RsException? = null
    ) {
        postWrapped { _shootProcessResult.postValue(ShootProcessResult(state, exception)) }
    }

    // 拍摄后待预览的点位 id，预览页取出后清空
    private val _pendingPreviewScanId by lazy { RsMutableLiveData<String>() }
    val pendingPreviewScanId: RsLiveData<String> by lazy { _pendingPreviewScanId }

    /**
     * Posts the id for the preview page to pick up; the comment above says that page clears it
     * after reading.
     */
    fun setPendingPreviewScanId(scanId: String) {
        _pendingPreviewScanId.postValue(scanId)
    }

    // 待预览点位的去留：true 保留，false 已在预览页删除
    private val _pendingScanKept by lazy { RsMutableLiveData<Boolean>() }
    val pendingScanKept: RsLiveData<Boolean> by lazy { _pendingScanKept }

    /**
     * Posts true when the pending point was kept and false when the preview page deleted it.
     */
    fun setPendingScanKept(kept: Boolean) {
        _pendingScanKept.postValue(kept)
    }

    // 拍摄是否可用（全景质量提示期间不可拍，忽略/关闭提示后恢复）
    private val _captureEnabled by lazy { RsMutableLiveData<Boolean>() }
    val captureEnabled: RsLiveData<Boolean> by lazy { _captureEnabled }

    /**
     * This no-argument form only enables capture and leaves rollbackEnabled unchanged. The
     * two-argument form sets both values.
     */
    fun setCaptureEnabled() {
        _captureEnabled.postValue(true)
    }

    /**
     * _rollbackEnabled is declared below this method, but it is lazy and this runs only after
     * construction, so it exists by the time it is used.
     */
    fun setCaptureEnabled(enabled: Boolean, rollbackEnabled: Boolean) {
        _captureEnabled.postValue(enabled)
        _rollbackEnabled.postValue(rollbackEnabled)
    }

    // 回退上一个点位是否可用
    private val _rollbackEnabled by lazy { RsMutableLiveData<Boolean>() }
    val rollbackEnabled: RsLiveData<Boolean> by lazy { _rollbackEnabled }

    /**
     * Changes only the rollback flag; setCaptureEnabled with two arguments sets it together with
     * capture.
     */
    fun setRollbackEnabled(enabled: Boolean) {
        _rollbackEnabled.postValue(enabled)
    }

    // 拍摄面板是否隐藏（true 时 Galois 拍摄页隐藏拍摄面板）
    private val _shootPanelHidden by lazy { RsMutableLiveData<Boolean>() }
    val shootPanelHiddenLive: RsLiveData<Boolean> by lazy { _shootPanelHidden }

    // 显示 OSC 录制信息
    private val _recordInfoAction by lazy { RsMutableLiveData<Boolean>() }
    val recordInfoAction: RsLiveData<Boolean> by lazy { _recordInfoAction }

    /**
     * Pulses true and then false, so recordInfoAction ends at false after each request.
     */
    fun showRecordInfo() {
        _recordInfoAction.postValue(true)
        _recordInfoAction.postValue(false)
    }

    // 全景预览页的点击上报
    fun reportPreviewEvent(scanId: String, clickName: String) = postPanoramaActionClick(scanId, clickName)

    /**
     * bundle is optional. reportPreviewEvent forwards here with none, so its clicks carry a null
     * third element.
     */
    fun postPanoramaActionClick(
        scanId: String,
        clickName: String,
        bundle: Bundle? = null
    ) {
        // Cleared right after posting so every click is delivered as a one-shot event
        postWrapped {
            _panoramaActionClick.value = Triple(scanId, clickName, bundle)
            _panoramaActionClick.value = null
        }
    }

    /**
     * action true marks a start request. isForInstallInspection tells observers which form of id
     * startShoot built.
     */
    data class ShootAction(
        val action: Boolean = false, val isForInstallInspection: Boolean = false
    )

    /**
     * A null rsException means the shot finished without error, which is finishShoot's default.
     */
    data class FinishAction(val action: Boolean, val rsException: RsException?)
    /**
     * action separates the active countdown pulse from the idle value that follows it, and the
     * inspection flag is carried on both.
     */
    data class CountdownAction(
        val action: Boolean = false, val isForInstallInspection: Boolean = false
    )
}
