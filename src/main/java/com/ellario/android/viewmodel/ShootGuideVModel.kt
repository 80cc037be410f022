/*
 * Tracks which first-use guides and tips a shooting screen has already shown, and tells observers
 * when to show or hide them. initGuideState must run first: it picks a preference file by device
 * type and loads the in-memory "shown" flags from it. The set and show methods post to LiveData;
 * when showing, they also set the flag in memory and persist it, so each guide normally appears
 * once. Several guides return early when the phone-shoot file is selected. The companion object
 * holds per-device or per-user flags in fixed files, and reset functions that delete whole files.
 */
package com.ellario.android.viewmodel

import android.os.Handler
import com.lansaren.android.base.BuildConfig
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.project.UserCenter
import com.lansaren.android.structure.livedata.RsLiveData
import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.android.utils.SPUtils

class ShootGuideVModel(
    moduleScope: ModuleScope
) : RsViewModel(moduleScope) {

    /**
     * In-memory copies of the stored flags, where true means the guide must not be shown again;
     * they stay false until initGuideState loads them.
     */
    private var fullScreenGuideShown = false
    private var shootBtTipShown = false
    private var shootTipShown = false
    private var layoutGuideShown = false
    private var countdownGuideShown = false
    private var scanGuideShown = false
    private var doShootGuideShown = false

    /**
     * Replaced in initGuideState; until then, reads and writes go to this file and the phone-only
     * guards below do not match.
     */
    private var guideFileName = "shoot_guide"

    /**
     * Created with the no-argument constructor, so it binds to the Looper of the constructing
     * thread; it is only cleared in onDestroy.
     */
    private val handler = Handler()

    /**
     * The JvmName gives the lazy property's generated getter a JVM name distinct from the explicit
     * getFullScreenGuideShowLive() below.
     */
    @get:JvmName("fullScreenGuideShowLiveValue")
    private val fullScreenGuideShowLive by lazy { RsMutableLiveData<Boolean>() }

    @get:JvmName("shootBtTipShowLiveValue")
    private val shootBtTipShowLive by lazy { RsMutableLiveData<Boolean>() }

    @get:JvmName("shootTipShowLiveValue")
    private val shootTipShowLive by lazy { RsMutableLiveData<Boolean>() }

    /**
     * Fed by setShootTipShow, while shootTipShowLive is fed by setPanoramaPreviewTipShow.
     */
    @get:JvmName("panoramaPreviewTipShowLiveValue")
    private val panoramaPreviewTipShowLive by lazy { RsMutableLiveData<Boolean>() }

    @get:JvmName("shootLocationGuideShowLiveValue")
    private val shootLocationGuideShowLive by lazy { RsMutableLiveData<Boolean>() }

    /**
     * Carries a scan id; the public getter exposes it only as read-only RsLiveData.
     */
    private val scanGuideActionLive by lazy { RsMutableLiveData<String>() }

    private val scanGuideFinishActionLive by lazy { RsMutableLiveData<String>() }

    fun initGuideState(projectModel: ProjectModel) {
        // OSC and PAN devices get their own files, and every other device type shares the phone
        // file, so flags are kept separately per device family.
        guideFileName = when (projectModel.deviceType) {
            DeviceType.OSCCAMERA -> {
                oscShootGuideFile
            }
            DeviceType.PAN -> {
                panShootGuideFile
            }
            else -> {
                phoneShootGuideFile
            }
        }
        // The let block only runs for a non-null result, and "it == true" turns any non-Boolean
        // stored value into false.
        SPUtils.get(fullScreenGuideKey, false, guideFileName)?.let {
            this.fullScreenGuideShown = it == true
        }

        SPUtils.get(shootBtTipKey, false, guideFileName)?.let {
            this.shootBtTipShown = it == true
        }

        // shootTipShown is loaded from the panorama-preview key, the same key setShootTipShow
        // writes.
        SPUtils.get(panoramaPreviewTipKey, false, guideFileName)?.let {
            this.shootTipShown = it == true
        }

        SPUtils.get(shootLocationGuideKey, false, guideFileName)?.let {
            this.layoutGuideShown = it == true
        }

        SPUtils.get(countdownGuideKey, false, guideFileName)?.let {
            this.countdownGuideShown = it == true
        }

        SPUtils.get(scanGuideKey, false, guideFileName)?.let {
            this.scanGuideShown = it == true
        }

        SPUtils.get(doShootGuideKey, false, guideFileName)?.let {
            this.doShootGuideShown = it == true
        }

        // This override changes only the in-memory flags and persists nothing, so a later normal
        // project still reads the real stored values.
        if (projectModel.isDownloadProject || BuildConfig.IS_SHADOW_PLUGIN) {
            // 下载的项目不需要在此显示任何新手指引
            RsLog.d("下载项目，不显示新手引导")
            this.fullScreenGuideShown = true
            this.shootBtTipShown = true
            this.shootTipShown = true
            this.layoutGuideShown = true
            this.countdownGuideShown = true
            this.scanGuideShown = true
            this.doShootGuideShown = true
        }
    }

    fun getCapturedTwoScanProjectId(): String {
        // The key is prefixed with the current user's uid and always uses the phone file, whatever
        // device type was chosen. The cast requires the stored value to be a String.
        return SPUtils.get("${UserCenter.instance.getUid()}$phoneFirstCaptureTwoScanKey", "", phoneShootGuideFile) as String
    }

    fun getPhoneProjectNumAfterScanCount(): Int {
        return SPUtils.get("${UserCenter.instance.getUid()}$phoneProjectNumAfterCaptureTwoScanKey", 0, phoneShootGuideFile) as Int
    }

    fun isFirstManualAlignFinished(): Boolean {
        // This key has no uid prefix, so it is shared by every user on the device.
        return SPUtils.get(phoneFinishFirstManualAlignKey, false, phoneShootGuideFile) as Boolean
    }

    fun isFullScreenGuideShown(): Boolean {
        return this.fullScreenGuideShown
    }

    fun showLayoutGuideIfNeeded() {
        if ( this.layoutGuideShown) {
            return
        }
        setShootLocationGuideShow(true)
    }

    /**
     * This only posts true and sets no flag. Repeated calls keep showing the guide until a mark
     * method or setFullScreenGuideShown records it.
     */
    fun showFullScreenGuideIfNeeded() {
        if ( this.fullScreenGuideShown) {
            return
        }
        postFullScreenGuideShow(true)
    }

    fun showShootTipIfNeeded() {
        if (this.shootTipShown) {
            return
        }
        setShootTipShow(true)
    }

    fun hideShootBtTipIfShown() {
        // Checks the "ever shown" flag, not the LiveData value, so false is posted whenever the
        // tip has been shown at any time.
        if (shootBtTipShown) {
            setShootBtTipShow(false)
        }
    }

    fun setShootTipShow(show: Boolean) {
        // For phone shooting, nothing is posted and the flag stays unchanged.
        if (guideFileName == phoneShootGuideFile) {
            RsLog.d("手机拍，没有点位查看引导 show = $show")
            return
        }
        panoramaPreviewTipShowLive.postValue(show)
        // Posting false hides the tip but leaves the stored flag as it is.
        if (show) {
            this.shootTipShown = true
            SPUtils.put(panoramaPreviewTipKey, true, guideFileName)
        }
    }

    fun isScanGuideShown(): Boolean {
        return this.scanGuideShown
    }

    fun shouldShowShootTip(): Boolean {
        return !this.shootTipShown
    }

    fun saveCapturedTwoScanProjectId(projectId: String) {
        SPUtils.put("${UserCenter.instance.getUid()}$phoneFirstCaptureTwoScanKey", projectId, phoneShootGuideFile)
    }

    fun setFullScreenGuideShown(shown: Boolean) {
        // Memory only: unlike markFullScreenGuideShown, nothing is persisted, so the next
        // initGuideState restores the stored value.
        this.fullScreenGuideShown = shown
    }

    fun setFirstManualAlignFinished(state: Boolean) {
        SPUtils.put(phoneFinishFirstManualAlignKey, state, phoneShootGuideFile)
    }

    fun setPhoneProjectNumAfterScanCount(count: Int) {
        SPUtils.put("${UserCenter.instance.getUid()}$phoneProjectNumAfterCaptureTwoScanKey", count, phoneShootGuideFile)
    }

    fun setShootBtTipShow(show: Boolean) {
        // There is no phone guard here, so this tip is posted for every device type.
        shootBtTipShowLive.postValue(show)
        if (show) {
            this.shootBtTipShown = true
            SPUtils.put(shootBtTipKey, true, guideFileName)
        }
    }

    fun setShootLocationGuideShow(show: Boolean) {
        if (guideFileName == phoneShootGuideFile) {
            RsLog.d("手机拍，没有布点引导功能 show = $show")
            return
        }
        shootLocationGuideShowLive.postValue(show)
        if (show) {
            this.layoutGuideShown = true
            SPUtils.put(shootLocationGuideKey, true, guideFileName)
        }
    }

    fun setPanoramaPreviewTipShow(show: Boolean) {
        // Only posts the value; there is no flag and nothing is persisted for this tip.
        shootTipShowLive.postValue(show)
    }

    fun isPhoneShootSmallGuideShow(): Boolean {
        // Defaults to true, so the small guide counts as enabled until it is explicitly set to
        // false.
        return SPUtils.get(phoneShootSmallGuideShowKey, true, phoneShootGuideFile) as Boolean
    }

    /**
     * Covers four of the seven flags: full-screen, location, countdown and do-shoot. The
     * bottom-button tip, shoot tip and scan guide flags are left untouched.
     */
    fun markAllGuidesShown() {
        fullScreenGuideShowLive.postValue(false)
        this.fullScreenGuideShown = true
        SPUtils.put(fullScreenGuideKey, true, guideFileName)

        // This false is posted even with the phone file, which setShootLocationGuideShow would
        // skip.
        shootLocationGuideShowLive.postValue(false)
        this.layoutGuideShown = true
        SPUtils.put(shootLocationGuideKey, true, guideFileName)

        this.countdownGuideShown = true
        SPUtils.put(countdownGuideKey, true, guideFileName)

        this.doShootGuideShown = true
        SPUtils.put(doShootGuideKey, true, guideFileName)
    }

    fun setScanGuideAction(scanId: String) {
        if (guideFileName == phoneShootGuideFile) {
            RsLog.d("手机拍，没有第一个点位引导 scanId = $scanId")
            return
        }
        scanGuideActionLive.postValue(scanId)
    }

    fun setPhoneShootSmallGuideShow(show: Boolean) {
        SPUtils.put(phoneShootSmallGuideShowKey, show, phoneShootGuideFile)
    }

    fun updateBtTipOnShoot(isShooting: Boolean) {
        // For example, on the first shot with the tip never shown, true is posted, the flag is
        // persisted, and the full-screen guide is also marked as shown.
        if (!this.shootBtTipShown && isShooting) {
            setShootBtTipShow(true)
            markFullScreenGuideShown()
        }
        // Reads the last value delivered on the main thread; a value still pending from postValue
        // is not yet visible here.
        if (!isShooting && getShootBtTipShowLive().value == true) {
            setShootBtTipShow(false)
        }
    }

    fun markFullScreenGuideShown() {
        this.fullScreenGuideShown = true
        // Refers to the same companion key as the unqualified fullScreenGuideKey used elsewhere.
        SPUtils.put(ShootGuideVModel.fullScreenGuideKey, true, guideFileName)
    }

    fun markScanGuideShown(state: Boolean) {
        // A false argument does nothing; the flag is never cleared here.
        if (state) {
            this.scanGuideShown = true
            SPUtils.put(scanGuideKey, true, guideFileName)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token removes every pending callback and message posted to this handler.
        handler.removeCallbacksAndMessages(null)
    }

    fun setCountdownGuideShow(show: Boolean) {
        // Records the flag only; no LiveData is posted for the countdown guide.
        if (show) {
            this.countdownGuideShown = true
            SPUtils.put(countdownGuideKey, true, guideFileName)
        }
    }

    fun shouldShowCountdownGuide():Boolean{
        return !this.countdownGuideShown
    }

    fun setScanGuideFinishAction(scanId: String) {
        // Unlike setScanGuideAction, this has no phone-file guard.
        scanGuideFinishActionLive.postValue(scanId)
    }

    fun postFullScreenGuideShow(show: Boolean) {
        fullScreenGuideShowLive.postValue(show)
    }

    fun getFullScreenGuideShowLive(): RsMutableLiveData<Boolean> {
        return fullScreenGuideShowLive
    }

    fun getShootBtTipShowLive(): RsMutableLiveData<Boolean> {
        return shootBtTipShowLive
    }

    fun getShootTipShowLive(): RsMutableLiveData<Boolean> {
        return shootTipShowLive
    }

    fun getPanoramaPreviewTipShowLive(): RsMutableLiveData<Boolean> {
        return panoramaPreviewTipShowLive
    }

    fun getShootLocationGuideShowLive(): RsMutableLiveData<Boolean> {
        return shootLocationGuideShowLive
    }

    fun getScanGuideActionLive(): RsLiveData<String> {
        return scanGuideActionLive
    }

    fun getScanGuideFinishActionLive(): RsLiveData<String> {
        return scanGuideFinishActionLive
    }

    /**
     * Keys and file names live here so that both the static helpers and the instance methods share
     * them.
     */
    companion object {

        private const val fullScreenGuideKey = "fullscreen_guide"
        private const val shootBtTipKey = "shoot_bt_tip"
        private const val panoramaPreviewTipKey = "panorama_preview_tip"
        private const val shootLocationGuideKey = "shoot_location_guide"
        private const val countdownGuideKey = "countdown_guide"
        private const val scanGuideKey = "scan_guide"
        private const val doShootGuideKey = "do_shoot_guide"
        private const val phonePanoQualityAlwaysShowKey = "key_pano_quality_always_show"
        private const val phoneShootSmallGuideShowKey = "key_phone_shoot_small_guide_show"
        private const val phoneFirstShootKey = "key_phone_first_shoot"
        private const val phoneFirstExitShootKey = "key_phone_first_exit_shoot"
        private const val firstShowBannerKey = "key_first_show_banner"
        private const val firstGenerateVrKey = "key_first_generate_vr"
        private const val autoDeleteCaptureDataGuideKey = "keyAutoDeleteCaptureDataGuideHasShow"
        private const val phoneShootNumInfoKey = "key_phone_shoot_num_info"
        private const val phoneFirstCaptureTwoScanKey = "key_phone_first_capture_two_scan"
        private const val phoneProjectNumAfterCaptureTwoScanKey =
            "key_phone_project_num_after_capture_two_scan"
        private const val phoneFinishFirstManualAlignKey = "key_phone_finish_first_manual_align"

        /**
         * An instance picks one of the first three files; the outer file holds flags that do not
         * depend on the device type.
         */
        private const val panShootGuideFile = "pan_shoot_guide"
        private const val oscShootGuideFile = "osc_shoot_guide"
        private const val phoneShootGuideFile = "phone_shoot_guide"
        private const val outerGuideFile = "outer_guide"

        fun getAutoDeleteCaptureDataGuideHasShowFlag(userId: String): Boolean{
            // A "-userId" suffix keeps a separate flag for each user in the outer file.
            return SPUtils.get(
                "${autoDeleteCaptureDataGuideKey}-${userId}",
                false,
                outerGuideFile
            ) as Boolean
        }

        fun getKeyFullScreenGuide():String{
            return fullScreenGuideKey
        }

        fun isFirstGenerateVR(userId: String): Boolean{
            // Defaults to true, so a user counts as "first" until setFirstGenerateVRFlag stores
            // false.
            return SPUtils.get(
                "${firstGenerateVrKey}-${userId}",
                true,
                outerGuideFile
            ) as Boolean
        }

        fun isFirstShowBanner(): Boolean{
            return SPUtils.get(
                firstShowBannerKey,
                true,
                outerGuideFile
            ) as Boolean
        }
        fun isPhoneFirstExitShoot():Boolean{
            return SPUtils.get(phoneFirstExitShootKey,true,phoneShootGuideFile) as Boolean
        }
        fun isPhoneFirstShoot():Boolean{
            return SPUtils.get(phoneFirstShootKey,true,phoneShootGuideFile) as Boolean
        }

        fun isPhonePanoQualityAlwaysShow():Boolean{
            return SPUtils.get(phonePanoQualityAlwaysShowKey,false,phoneShootGuideFile) as Boolean
        }

        /**
         * Deletes all four files. Live instances keep their in-memory flags until initGuideState
         * runs again.
         */
        fun resetAll() {
            resetPan()
            resetOsc()
            resetPhone()
            resetOuter()
        }

        fun resetOsc() {
            SPUtils.removeFile(oscShootGuideFile)
        }

        fun resetOuter() {
            SPUtils.removeFile(outerGuideFile)
        }

        fun resetPan() {
            SPUtils.removeFile(panShootGuideFile)
        }

        fun resetPhone() {
            SPUtils.removeFile(phoneShootGuideFile)
        }

        fun setAutoDeleteCaptureDataGuideHasShowFlag(userId: String, value: Boolean){
            // Writes the same user-suffixed key that getAutoDeleteCaptureDataGuideHasShowFlag
            // reads.
            SPUtils.put(
                "${autoDeleteCaptureDataGuideKey}-${userId}",
                value,
                outerGuideFile
            )
        }

        fun setFirstGenerateVRFlag(userId: String, isFirst: Boolean) {
            SPUtils.put(
                "${firstGenerateVrKey}-${userId}", isFirst,
                outerGuideFile
            )
        }

        fun setFirstShowBannerFlag(isFirst: Boolean) {
            SPUtils.put(
                firstShowBannerKey, isFirst,
                outerGuideFile
            )
        }

        fun setPhoneFirstExitShootFlag(state: Boolean){
            // Stored in the phone file, so resetPhone and resetAll clear it.
            SPUtils.put(phoneFirstExitShootKey,state, phoneShootGuideFile)
        }
        fun setPhoneFirstShootFlag(state: Boolean){
            SPUtils.put(phoneFirstShootKey,state, phoneShootGuideFile)
        }

        fun setPhonePanoQualityAlwaysShowFlag(state: Boolean){
            SPUtils.put(phonePanoQualityAlwaysShowKey,state, phoneShootGuideFile)
        }
    }

}
