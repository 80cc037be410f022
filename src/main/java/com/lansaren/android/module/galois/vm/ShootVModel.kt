/*
 * Holds the state of the shooting page and exposes it to the UI as observable channels. Flags come
 * from applyPageConfig and setChangeFloor. Progress of one shot lives in a single ShootState.
 * updateShootResult creates a new ShootState when a shot starts. Later device and alignment
 * results change that same object in place and post it again. An alignment start from a state that
 * does not allow it posts null instead. Every update goes through postValue, so these methods can
 * be called off the main thread.
 */
package com.lansaren.android.module.galois.vm

import androidx.lifecycle.MutableLiveData
import com.lansaren.android.Material
import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.AlignResult
import com.lansaren.android.algorithm.IncrementalAlignResult
import com.lansaren.android.algorithm.ManualAlignResult
import com.lansaren.android.device.ShootResult
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.CloseupModel
import com.lansaren.android.model.FromPage
import com.lansaren.android.model.PageConfig
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.galois.model.ShootState
import com.lansaren.android.module.galois.model.ShowLinkCloseupModel
import com.lansaren.android.module.galois.model.ShowReferredScanInfoResult
import com.lansaren.android.structure.livedata.RsLiveData
import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.android.utils.FileUtils2
import com.ellario.android.viewmodel.model.ChangeFloorScanData

/**
 * 拍摄页面状态管理 ViewModel。
 */
internal class ShootVModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {

    /**
     * Must be assigned before showCloseup(true, …) or updateSectionHighlight runs, because both
     * read it and a lateinit property throws if it is read before it is set.
     */
    lateinit var projectModel: ProjectModel
    /**
     * Set only by applyPageConfig, from PageConfig.isLocalize.
     */
    var localize: Boolean = false
    /**
     * setChangeFloor overwrites this on every call and falls back to false when no value is
     * passed.
     */
    var beAligned: Boolean = false
    var manualAligning: Boolean = false
    var canCaptureByDifferentGalois: Boolean = false
    var alignEnabled: Boolean = true

    // UI 状态标志
    var changeFloorScanData: ChangeFloorScanData? = null
    /**
     * Keeps its default of true until applyPageConfig copies isNeedTar.
     */
    var needTar: Boolean = true
    var showShootControl: Boolean = true
    var showNegativeFloor: Boolean = true
    /**
     * setChangeFloor resets this to 2 whenever the caller leaves out changeFloorMode.
     */
    var changeFloorMode: Int = 2

    /**
     * callShoot posts true and then false here, so the stored value ends at false.
     */
    private val shootAction by lazy { RsMutableLiveData<Boolean>() }
    val shootActionLive: RsLiveData<Boolean> get() = shootAction

    /**
     * flashCancelShoot uses the same true-then-false pattern as shootAction.
     */
    private val cancelShootAction by lazy { RsMutableLiveData<Boolean>() }
    val cancelShootActionLive: RsLiveData<Boolean> get() = cancelShootAction

    /**
     * Holds (show, source page, scanId). Written only by showCloseup, and hasActiveDialog reads
     * the first element.
     */
    private val showCloseup by lazy { RsMutableLiveData<Triple<Boolean, FromPage, String>>() }
    /**
     * Holds (show, floor index or null, scanId), as posted by postShowCloseupList.
     */
    private val showCloseupList by lazy { RsMutableLiveData<Triple<Boolean, Int?, String>>() }
    private val showScanImport by lazy { RsMutableLiveData<Boolean>() }
    val showScanImportLive: RsLiveData<Boolean> get() = showScanImport
    /**
     * hasActiveDialog checks the show flag of the last posted model.
     */
    private val showPointSelect by lazy { RsMutableLiveData<ShowLinkCloseupModel>() }
    val showPointSelectLive: RsLiveData<ShowLinkCloseupModel> get() = showPointSelect

    val showCloseupLive: RsLiveData<Triple<Boolean, FromPage, String>> get() = showCloseup
    val showCloseupListLive: RsLiveData<Triple<Boolean, Int?, String>> get() = showCloseupList
    /**
     * setChangeFloor posts its manualLive argument here after it has stored the change-floor
     * fields.
     */
    private val showManualAlign by lazy { RsMutableLiveData<Boolean>() }
    val showManualAlignLive: RsLiveData<Boolean> get() = showManualAlign
    private val showChangeBeAligned by lazy { RsMutableLiveData<Boolean>() }
    val showChangeBeAlignedLive: RsLiveData<Boolean> get() = showChangeBeAligned
    private val showFloorAlign by lazy { RsMutableLiveData<Boolean>() }
    val showFloorAlignLive: RsLiveData<Boolean> get() = showFloorAlign
    private val showReferredScanInfo by lazy { RsMutableLiveData<ShowReferredScanInfoResult>() }

    /**
     * 显示关联扫描信息的状态 LiveData。
     */
    val showReferredScanInfoLive: RsLiveData<ShowReferredScanInfoResult> get() = showReferredScanInfo
    /**
     * Maps a floor index to the section indices to highlight on that floor. updateSectionHighlight
     * builds the map.
     */
    private val highlightFloorAndSections by lazy { RsMutableLiveData<Map<Int, IntArray>>() }

    /**
     * 用于描述哪个层、哪个段需要显示扫描站点。
     */
    val highlightFloorAndSectionsLive: RsLiveData<Map<Int, IntArray>> get() = highlightFloorAndSections

    /**
     * A null value means no shot is being tracked. Non-null values are one ShootState instance
     * that is changed and posted again, except where STARTED or setShootFinishState put in a new
     * one.
     */
    private val shootState by lazy { RsMutableLiveData<ShootState>() }
    val shootStateLive: RsLiveData<ShootState> get() = shootState

    /**
     * 对齐失败弹窗事件，Pair<scanId, 整数参数>
     */
    private val alignFailedDialogAction by lazy { MutableLiveData<Pair<String, Int>>() }

    /**
     * Unlike the other channels, this one is exposed with its mutable type, so observers can set
     * it too.
     */
    val alignFailedDialogActionLive: MutableLiveData<Pair<String, Int>> get() = alignFailedDialogAction

    /**
     * 更新重新对齐状态
     */
    fun updateReAlignResult(reAlignResult: AlignResult) {
        // If no ShootState exists, the result is dropped and nothing is posted.
        val value = this.shootState.value
        if (value != null) {
            // A realign start is kept only when the last state is RE_ALIGN_FAILED or
            // AUTO_ALIGN_FAILED. From any other state, for example DEVICE_SHOOT_SUCCESS, the state
            // is cleared to null. Every result other than a start updates the existing object.
            if (reAlignResult.algorithmState == AlgorithmState.Started) {
                if (value.state != ShootState.State.RE_ALIGN_FAILED
                    && value.state != ShootState.State.AUTO_ALIGN_FAILED) {
                    shootState.postValue(null)
                } else {
                    shootState.postValue(value.also { it.updateState(reAlignResult) })
                }
            } else {
                shootState.postValue(value.also { it.updateState(reAlignResult) })
            }
        }
    }

    /**
     * 更新手动对齐状态
     */
    fun updateManualAlignResult(manualAlignResult: ManualAlignResult) {
        val value = this.shootState.value
        if (value != null) {
            // A manual align start is kept after DEVICE_SHOOT_SUCCESS, AUTO_ALIGN_FAILED or
            // RE_ALIGN_FAILED. It is not kept after MANUAL_ALIGN_FAILED, so starting from that
            // state clears it to null.
            if (manualAlignResult.algorithmState == AlgorithmState.Started) {
                if (value.state != ShootState.State.DEVICE_SHOOT_SUCCESS
                    && value.state != ShootState.State.AUTO_ALIGN_FAILED
                    && value.state != ShootState.State.RE_ALIGN_FAILED) {
                    shootState.postValue(null)
                } else {
                    shootState.postValue(value.also { it.updateState(manualAlignResult) })
                }
            } else {
                shootState.postValue(value.also { it.updateState(manualAlignResult) })
            }
        }
    }

    /**
     * 更新自动拼接状态
     */
    fun updateIncrementalAlignResult(alignResult: IncrementalAlignResult) {
        val value = this.shootState.value
        if (value != null) {
            // An incremental start is kept only after DEVICE_SHOOT_SUCCESS or AUTO_ALIGN_FAILED. A
            // start after RE_ALIGN_FAILED posts null.
            if (alignResult.algorithmState == AlgorithmState.Started) {
                if (value.state != ShootState.State.DEVICE_SHOOT_SUCCESS
                    && value.state != ShootState.State.AUTO_ALIGN_FAILED) {
                    shootState.postValue(null)
                } else {
                    shootState.postValue(value.also { it.updateState(alignResult) })
                }
            } else {
                shootState.postValue(value.also { it.updateState(alignResult) })
            }
        }
    }

    /**
     * 更新拍摄状态
     */
    fun updateShootResult(shootResult: ShootResult) {
        // STARTED always replaces the tracked state with a new ShootState. Any earlier state,
        // including a failed alignment, is discarded.
        if (shootResult.stage === ShootResult.Stage.STARTED) {
            shootState.postValue(ShootState().also { it.updateState(shootResult) })
        } else {
            val shootState = this.shootState.value
            if (shootState != null) {
                // Several results are ignored here. A repeated SHOOTING while already
                // DEVICE_SHOOT_SHOOTING is ignored. DOWNLOADING and FILE_CREATED are always
                // ignored. A late SHOOTING after DEVICE_SHOOT_FINISH is ignored, so the finished
                // state is not pulled back. Any other stage updates the existing state. Results
                // that arrive before any STARTED are ignored.
                if (!(shootResult.stage === ShootResult.Stage.SHOOTING && shootState.state == ShootState.State.DEVICE_SHOOT_SHOOTING)) {
                    if (shootResult.stage === ShootResult.Stage.DOWNLOADING) return
                    if (shootResult.stage === ShootResult.Stage.FILE_CREATED) return
                    if (!(shootResult.stage === ShootResult.Stage.SHOOTING && shootState.state == ShootState.State.DEVICE_SHOOT_FINISH)) {
                        this.shootState.postValue(shootState.also { it.updateState(shootResult) })
                    }
                }
            }
        }
    }

    fun triggerScanImport() {
        showScanImport.postValue(true)
    }

    fun hideScanImport() {
        showScanImport.postValue(false)
    }

    fun postShowCloseupList(show: Boolean, floorIndex: Int? = null, scanId: String = "") {
        showCloseupList.postValue(Triple(show, floorIndex, scanId))
    }

    /**
     * Opening is refused when Material.canAddProject rejects the project. In that case the method
     * returns false and posts nothing. Closing always posts and returns true.
     */
    fun showCloseup(show: Boolean, fromPage: FromPage, scanId: String = "") : Boolean {
        if (show) {
            if (!Material.canAddProject(projectModel)) {
                return false
            }
        }
        showCloseup.postValue(Triple(show, fromPage, scanId))
        return true
    }

    /**
     * Null when no shot is tracked.
     */
    val shootStateValue: ShootState.State?
        get() {
            return shootState.value?.state
        }

    fun postShowFloorAlign(show: Boolean) {
        showFloorAlign.postValue(show)
    }

    fun postChangeBeAligned(changeBeAligned: Boolean) {
        showChangeBeAligned.postValue(changeBeAligned)
    }

    /**
     * 发送一次取消拍摄事件
     */
    fun flashCancelShoot() {
        cancelShootAction.postValue(true)
        cancelShootAction.postValue(false)
    }

    /**
     * 显示关联扫描信息
     */
    fun showReferredScanInfoFor(scanId: String) {
        // Posts a new result marked selected, carrying the scanId as info.
        showReferredScanInfo.postValue(ShowReferredScanInfoResult().also {
            it.info = scanId
            it.selected = true
        })
    }

    /**
     * 不显示关联信息
     */
    fun showReferredScanInfoNone() {
        // Posts a new result with selected set to false. Info is left at whatever
        // ShowReferredScanInfoResult starts with.
        showReferredScanInfo.postValue(ShowReferredScanInfoResult().also {
            it.selected = false
        })
    }

    fun updateSectionHighlight(scanId: String) {
        // An empty id returns before posting, so the previous highlight stays on screen. An id
        // that is not in the project posts an empty map, which clears the highlight.
        if (scanId.isEmpty()) return
        // LinkedHashMap keeps insertion order, so the current scan's floor always comes first.
        val highlightFloorAndSections = LinkedHashMap<Int, IntArray>()
        // 查找 当前段
        val currentScanModel = projectModel.scanModels.find { it.scanId == scanId }
        if (currentScanModel != null) {
            // 当前段记录
            highlightFloorAndSections[currentScanModel.floorIndex] = intArrayOf(currentScanModel.sectionIndex)
            // 关联段
            val referredScanModel = projectModel.scanModels.find {
                it.scanId == currentScanModel.referredScanId
            }
            if (referredScanModel != null) {
                // The map holds only the current floor at this point, so this check is true only
                // when the referred scan is on the same floor. Example: current scan on floor 1,
                // section 2, with the referred scan on floor 1, section 0, gives {1: [2, 0]}. If
                // the referred scan is on floor 0, section 3, the result is {1: [2], 0: [3]}.
                if (highlightFloorAndSections.containsKey(referredScanModel.floorIndex)) {
                    // 同层时记录两个段
                    highlightFloorAndSections[referredScanModel.floorIndex] = intArrayOf(
                        currentScanModel.sectionIndex,
                        referredScanModel.sectionIndex
                    )
                } else {
                    highlightFloorAndSections[referredScanModel.floorIndex] = intArrayOf(
                        referredScanModel.sectionIndex
                    )
                }
            }
        }
        this.highlightFloorAndSections.postValue(highlightFloorAndSections)
    }

    /**
     * Only ever posted true.
     */
    private val guideDisMiss by lazy { RsMutableLiveData<Boolean>() }
    val guideDisMissLive: RsLiveData<Boolean> get() = guideDisMiss
    fun triggerGuideDismiss() {
        guideDisMiss.postValue(true)
    }

    /**
     * The recover value is passed through unchanged.
     */
    fun showAlignFailedDialog(scanId: String, recover: Int) {
        alignFailedDialogAction.postValue(Pair(scanId, recover))
    }

    /**
     * 设置拍摄完成状态
     */
    fun setShootFinishState() {
        // Does nothing unless the current state is DEVICE_SHOOT_FINISH. In that case it posts a
        // new ShootState built by its own setShootFinishState.
        if (shootStateValue == ShootState.State.DEVICE_SHOOT_FINISH) {
            shootState.postValue(ShootState().also { it.setShootFinishState() })
        }
    }

    /**
     * 设置匹配模式
     */
    fun setChangeFloor(
        manualLive: Boolean,
        beAligned: Boolean = false,
        changeFloorScanData: ChangeFloorScanData? = null,
        changeFloorMode: Int = 2,
    ) {
        // All three fields are overwritten on each call, so leaving out an argument resets that
        // field to its default.
        this.beAligned = beAligned
        this.changeFloorScanData = changeFloorScanData
        this.changeFloorMode = changeFloorMode
        showManualAlign.postValue(manualLive)
    }

    /**
     * 发送关联特写的显示状态
     */
    fun showCloseupLink(showPointSelect: Boolean, isFromShoot: Boolean = true, closeupModel: CloseupModel? = null) {
        this.showPointSelect.postValue(
            ShowLinkCloseupModel(showPointSelect, isFromShoot, closeupModel)
        )
    }

    /**
     * A null value on any channel counts as not showing.
     */
    fun hasActiveDialog(): Boolean {
        return showCloseupLive.value?.first == true ||
            showCloseupListLive.value?.first == true ||
            showPointSelectLive.value?.show == true
    }

    fun clearAlignFailedScan() {
        val value = shootState.value
        if (value != null) {
            // The failed scan is removed only from the three failed-align states. Any other state
            // is left untouched.
            if (value.state == ShootState.State.MANUAL_ALIGN_FAILED
                || value.state == ShootState.State.AUTO_ALIGN_FAILED
                || value.state == ShootState.State.RE_ALIGN_FAILED
            ) {
                shootState.postValue(value.also { it.deleteAlignFailedScan() })
            }
        }
    }

    /**
     * 应用页面配置
     */
    fun applyPageConfig(pageConfig: PageConfig) {
        // Copies only these five flags. alignEnabled, beAligned, manualAligning and the
        // change-floor fields are left as they are.
        this.needTar = pageConfig.isNeedTar
        this.localize = pageConfig.isLocalize
        this.showShootControl = pageConfig.isShowShootControl
        this.showNegativeFloor = pageConfig.isShowNegativeFloor
        this.canCaptureByDifferentGalois = pageConfig.canCaptureByDifferentGalois
    }

    fun callShoot() {
        // Trash cleanup is launched before the shoot event is posted.
        FileUtils2.launchAutoCleanTrash()
        RsLog.logDefault("调用拍摄方法")
        shootAction.postValue(true)
        shootAction.postValue(false)
    }
}
