/*
 * Runs a phone panorama shoot from camera preview to server-side result. Setup picks the widest
 * camera through PanWideCameraHelper, builds an RsCamera on the PreviewView, and seeds the shared
 * view models; a shoot action then animates the layout into its shooting constraint set and shows
 * a PhoneShootDisplayView overlay. Each photo reported by perPhotoUploadAction is timestamped and
 * uploaded, while per-scan maps on phoneShootVModel track which file names have started and which
 * have an MD5. After the last photo a countdown runs; onUploadFinished sends imu.txt and an MD5
 * list, and submitToProcess polls the server. When the countdown expires first, the step reached
 * picks an upload, polling or download timeout, which is reported through digVModel.dig and passed
 * to phoneShootVModel.
 */
package com.lansaren.android.module.pan.fragments

import android.graphics.Color
import android.opengl.Matrix
import android.os.Handler
import android.transition.ChangeBounds
import android.transition.Transition
import android.transition.TransitionManager
import android.util.Log
import android.util.Size
import android.view.View
import androidx.activity.OnBackPressedCallback
import android.view.ViewGroup
import androidx.camera.view.PreviewView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.lansaren.android.base.RsBase
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.device.PhoneShootResult
import com.lansaren.android.device.UploadOrProcessState
import com.lansaren.android.dpToPxInt
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.DigRequest
import com.lansaren.android.model.PhoneShootSetting
import com.lansaren.android.model.RsException
import com.lansaren.android.module.pan.R
import com.lansaren.android.module.pan.camera.CameraModel
import com.lansaren.android.module.pan.camera.RsCamera
import com.lansaren.android.module.pan.phone.PhoneShootDisplayView
import com.lansaren.android.module.pan.phone.utils.PanWideCameraHelper
import com.lansaren.android.module.pan.phone.vm.CameraViewModel
import com.lansaren.android.module.pan.phone.vm.PhoneShootVModel
import com.lansaren.android.postWrapped
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.viewmodel.rsActivityViewModels
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.MD5Util
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.OSUtils
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.utils.ScreenUtils
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.widget.CommonConfirmDialog
import com.lansaren.android.widget.ConfirmDialog1
import com.lansaren.module_device_manage.wifi.models.ConnectResult
import com.lansaren.module_device_manage.wifi.models.DeviceInfo
import com.lansaren.module_device_manage.wifi.models.ScanResultModel
import com.lansaren.module_device_manage.wifi.models.State
import com.ellario.android.viewmodel.CommonShootVModel
import com.ellario.android.viewmodel.DigVModel
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.ProjectUploadVModel
import com.ellario.android.viewmodel.model.ShootProcessResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import kotlin.math.max

/**
 * Keeps only view-level state itself (dialog, countdown job, timing stamps, constraint sets,
 * camera); project and shoot progress live in activity-scoped view models, so they outlive this
 * fragment's view.
 */
class PhoneShootFrag : BaseFragment() {
    /**
     * Created in setupShootView and cleared both at the start of the exit transition and in
     * onDestroyView; null means no shooting overlay is on screen, and every use goes through a
     * safe call.
     */
    internal var displayView: PhoneShootDisplayView? = null
    /**
     * Built once in initCamera; startCamera and stopCameraPreview both check its started flag, so
     * repeated start or stop calls do nothing.
     */
    internal var camera: RsCamera? = null

    /**
     * Obtained through rsActivityViewModels, so these instances are shared by every fragment of
     * the hosting activity rather than owned by this one.
     */
    private val commonShootVModel: CommonShootVModel by rsActivityViewModels()
    internal val projectDataModel: ProjectDataModel by rsActivityViewModels()
    internal val phoneShootVModel: PhoneShootVModel by rsActivityViewModels()

    internal val digVModel by rsActivityViewModels<DigVModel>()

    internal val cameraViewModel by rsActivityViewModels<CameraViewModel>()
    /**
     * Built lazily by whichever of showUploadFailedDialog or submitToProcess runs first, then
     * reused: its close and cancel actions keep the serverProjectId and scanId of that first call,
     * while setOk is rebound on every call.
     */
    private var confirmDialog: CommonConfirmDialog? = null

    /**
     * At most one countdown runs at a time: startCountdownTimer cancels the previous job, and the
     * FAILED and OSC_PIC_GENERATE results, SUBMIT_POLLING_DOWNLOAD_FAILED and onDestroyView cancel
     * it too.
     */
    private var countdownJob: Job? = null
    private val defaultCountdown = 15
    /**
     * Seconds left in the current countdown; reset to 15 on each start, and also read by
     * submitToProcess as the polling budget, floored at 8.
     */
    private var countdown = defaultCountdown

    override fun layoutRes(): Int = R.layout.phone_layout_fragment_shoot

    /**
     * These getters run findViewById on every access, so they reflect the current view and must
     * not be read after it is gone.
     */
    private val preview: PreviewView get() = findViewById(R.id.preview)
    private val card_preview: CardView get() = findViewById(R.id.card_preview)
    private val iv_start_shoot_board: View get() = findViewById(R.id.iv_start_shoot_board)
    private val iv_icon_take_camera: View get() = findViewById(R.id.iv_icon_take_camera)
    private val pagerContent: ViewGroup get() = findViewById(R.id.pagerContent)

    /**
     * Tears down in order: the overlay, then the camera and preview card, then any pending
     * countdown, and only then the base class.
     */
    override fun onDestroyView() {
        displayView?.dismiss()
        displayView = null
        stopCameraPreview()
        countdownJob?.cancel()
        super.onDestroyView()
    }

    /**
     * Handles the return from the Wi-Fi settings that the dialog's cancel button opens: if the
     * failure dialog is still up and the network is back, the failed step is retried without
     * another tap. A download timeout falls through to the empty branch and is not retried here.
     */
    override fun onResume() {
        super.onResume()
        if (confirmDialog?.isShowing2() == true && NetWorkUtil.isNetworkConnected(requireContext())) {
            val state = phoneShootVModel.uploadOrProcessInterruptAction.value?.state
            when (state) {
                UploadOrProcessState.UPLOAD_TIMEOUT -> {
                    val value = phoneShootVModel.perPhotoUploadAction.value
                    if (value != null) {
                        // Posting TRY_AGAIN first makes the interrupt observer below dismiss the
                        // dialog before the retry starts.
                        phoneShootVModel.invokeInterruptedAction(
                            value.scanId,
                            UploadOrProcessState.TRY_AGAIN
                        )
                        // Re-uploads every file that has no timestamp and restarts the full
                        // 15-second countdown for this scan.
                        showUploadFailedDialog(value.serverProjectId, value.scanId)
                        startCountdownTimer(value.serverProjectId, value.scanId)
                    }
                }

                UploadOrProcessState.POLLING_TIMEOUT -> {
                    val value = phoneShootVModel.perPhotoUploadAction.value
                    if (value != null) {
                        phoneShootVModel.invokeInterruptedAction(
                            value.scanId,
                            UploadOrProcessState.TRY_AGAIN
                        )
                        // Passing false makes submitToProcess re-poll with the run and task ids
                        // stored in resultPair instead of submitting the scan metadata again.
                        submitToProcess(value.serverProjectId, value.scanId, false)
                        startCountdownTimer(value.serverProjectId, value.scanId)
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Forwards the value 3 to the display or scene channel depending on shootIndex, then sets it
     * to -1 so a later stop does not forward it again.
     */
    override fun onStop() {
        when (phoneShootVModel.shootIndex) {
            0 -> {
                phoneShootVModel.postDisplayView(3)
            }

            1 -> {
                phoneShootVModel.postSceneFragment(3)
            }

            else -> {}
        }
        phoneShootVModel.shootIndex = -1
        super.onStop()
        // A shoot still running when the fragment stops is cancelled, and the user chooses between
        // shooting again, which clears the shooting flag, and closing the page. isAdded is checked
        // because the dialog needs requireContext.
        if (phoneShootVModel.isStartShoot() && isAdded) {
            phoneShootVModel.cancelShoot()
            CommonConfirmDialog(requireContext())
                .setTitle(getStringOrEmpty(R.string.rs_text_phone_shoot_interupt))
                .setContent(getStringOrEmpty(R.string.rs_text_phone_interupt_and_shoot_again))
                .setOk(getStringOrEmpty(R.string.rs_text_phone_shoot_again)) {
                    commonShootVModel.setShooting(false)
                }
                .setCancel(getStringOrEmpty(R.string.rs_cancel)) {
                    closeShootPage()
                }
                .showDialog()
        }
    }

    /**
     * Captures the two layouts that the shoot animation switches between: the base set copies the
     * inflated view as it is now, and the shooting set comes from the alternate layout resource.
     * setupShootView and exitShoot apply them.
     */
    override fun onViewModelAvailable(view: View) {
        baseConstraintSet.clone(view as ConstraintLayout)
        shootingConstraintSet.clone(
            requireContext(),
            R.layout.phone_layout_fragment_shoot_shooting
        )

        // The preview card stays hidden until setupShootView shows it or shootCount reports a
        // first value of 0.
        card_preview.visibility = View.INVISIBLE

        initCamera()
        // PanWideCameraHelper is an object, so its row, maxFovCamera and frame count computed here
        // are global; until a scan-mode setting arrives they are based on the quick_scan config.
        val panWideCameraHelper = PanWideCameraHelper
        val availableCameras = RsCamera.cameraIds
        RsLog.logPan("availableCameraIds " + availableCameras.size)
        panWideCameraHelper.initWideCamera(
            RsBase.getApplication(),
            availableCameras,
            true,
            phoneShootVModel.collectParams
        )

        phoneShootVModel.panoMode = panWideCameraHelper.row
        phoneShootVModel.postShootingModel(
            panWideCameraHelper.buildShootingModel(
                phoneShootVModel.collectParams?.quick_scan
            )
        )
        phoneShootVModel.postShootColumn(
            panWideCameraHelper.getFrameNum(
                phoneShootVModel.collectParams?.quick_scan
            )
        )
        // The camera model chosen here is the same maxFovCamera that initCamera's camera filter
        // returns when the camera starts.
        cameraViewModel.setCameraModel(panWideCameraHelper.maxFovCamera)

        // On each project update the offline id is copied; a new project clears the shooting flag,
        // and a project with no server id is created through PhoneShootFragCreateProject inside
        // runLoggedSafely so that an exception is logged and not thrown.
        projectDataModel.projectModelLive.observe(this) { model ->
            phoneShootVModel.setProjectId(model.projectId)
            if (model.isNew) {
                commonShootVModel.setShooting(false)
            }
            if (model.serverProjectId.isEmpty()) {
                RsLog.logDefault("serverProjectId of ${model.projectId} is empty, offline id ${phoneShootVModel.getProjectId()}")
                runLoggedSafely(PhoneShootFragCreateProject(model, this))
            } else {
                phoneShootVModel.setServerProjectId(model.serverProjectId)
            }
        }


        // Reports the phone itself as a successfully connected PHONE device, with its device name
        // as bssId, so code reading connectResult treats it like a connected scanner.
        commonShootVModel.setConnectResult(ConnectResult(State.SUCCESS, DeviceType.PHONE, DeviceInfo(
            true, DeviceType.PHONE,
            ScanResultModel.ofName(getStringOrEmpty(R.string.phone))
                .apply {
                    bssId = OSUtils.getDeviceName()
                }
        )))

        // On a true shoot action the shooting view is set up on the next posted frame. Server-side
        // processing (isEnabled) is turned on only when the network is connected, the NetWorkUtil
        // device check is false, and no existing scan lacks isPanoAndDepthFromServer.
        commonShootVModel.shootAction.observe(this) {
            if (it.action) {
                setupShootViewLater()
                val networkConnected = NetWorkUtil.isNetworkConnected(requireContext()) &&
                        !NetWorkUtil.isLansarenDevice(requireContext())
                val value = projectDataModel.projectModelLive.value
                val scanModel = value?.scanModels?.firstOrNull { scanModel2 ->
                    !scanModel2.isPanoAndDepthFromServer
                }
                // True when the project has no scans or every scan took its pano and depth from
                // the server; one locally built scan makes it false, so isEnabled turns false.
                val b = scanModel == null
                phoneShootVModel.isEnabled = networkConnected && b
            }
        }


        // Two debug switches pick the capture path: phoneShootFocus focuses at the centre first,
        // and frame_shoot_enable_phone_switch grabs a frame (argument 10L) instead of taking a
        // photo. When focusing is on, the capture runs in the focus callback whether focusing
        // failed or not, and every path then starts the arrow animation with the lean angle or 0.
        cameraViewModel.takeAction.observe(this) {
            if (it != null) {
                val phoneShootFocus = SPUtils.getDebug("phoneShootFocus", false)
                val isFrameShoot =
                    SPUtils.getDebug("frame_shoot_enable_phone_switch", false)
                RsLog.logDefault("phoneShootFocus $phoneShootFocus isFrameShoot = $isFrameShoot")
                if (phoneShootFocus) {
                    camera?.focusAtCenter { error ->
                        if (error == null) {
                            if (isFrameShoot) {
                                camera?.captureFrame(it.value, 10L)
                            } else {
                                camera?.capturePhoto(requireContext(), it.value)
                            }
                            displayView?.startArrowAnimation(phoneShootVModel.leanAngle.value ?: 0f)
                        } else {
                            if (isFrameShoot) {
                                camera?.captureFrame(it.value, 10L)
                            } else {
                                camera?.capturePhoto(requireContext(), it.value)
                            }
                            displayView?.startArrowAnimation(phoneShootVModel.leanAngle.value ?: 0f)
                        }
                    }
                } else {
                    if (isFrameShoot) {
                        camera?.captureFrame(it.value, 10L)
                    } else {
                        camera?.capturePhoto(requireContext(), it.value)
                    }
                    displayView?.startArrowAnimation(phoneShootVModel.leanAngle.value ?: 0f)
                }

            }
        }

        // Any non-null panorama score ends the shoot as final.
        phoneShootVModel.panoScoreAction.observe(this) {
            if (it != null) {
                exitShoot(true)
            }
        }

        // Any non-null cancel action rebuilds the scene child fragment through reloadShootScene.
        phoneShootVModel.cancelAction.observe(this) {
            if (it != null) {
                reloadShootScene()
            }
        }

        phoneShootVModel.phoneShootResult.observe(this) { result ->
            RsLog.logPhone("phoneShootResult $result")
            when (result.state) {
                PhoneShootResult.State.CANCEL_SHOOT -> {
                    // The shooting scan id is reset before finishing, so the cancelled scan is not
                    // left marked as the current one.
                    commonShootVModel.resetShootingScanId()
                    commonShootVModel.finishShoot()
                }

                PhoneShootResult.State.FINISH_SHOOT -> {
                    commonShootVModel.finishShoot()
                    // Stamped when the shoot finishes, just before the process state becomes
                    // STARTED.
                    finishShootTime = System.currentTimeMillis()
                    commonShootVModel.updateShootProcess(ShootProcessResult.State.STARTED)
                }

                // The countdown stops in all cases, but the failure is forwarded, shown as a toast
                // and ends the observer only when the result carries an exception; with none the
                // when simply falls through.
                PhoneShootResult.State.FAILED -> {
                    countdownJob?.cancel()
                    result.exception?.let { e ->
                        commonShootVModel.finishShoot(e)
                        commonShootVModel.updateShootProcess(ShootProcessResult.State.FAILED, e)
                        if (isAdded) {
                            ToastUtil.showToast(getStringOrEmpty(R.string.rs_text_capture_polling_fail))
                        }
                        return@observe
                    }
                }

                PhoneShootResult.State.OSC_PIC_GENERATE -> {
                    countdownJob?.cancel()
                    // As on the Pan and 360 pages, the shot's panorama joins the project as a scan (its depth the server's, when it came from there).
                    projectDataModel.addScan(result.scanId, FloatArray(16).also { Matrix.setIdentityM(it, 0) }, result.panoAndDepthFromServer, true)
                    // The scan is added before SUCCESS is posted, so observers of the process
                    // state can already find it in the project; alignment is then requested for
                    // this scan id with false.
                    commonShootVModel.updateShootProcess(ShootProcessResult.State.SUCCESS)
                    commonShootVModel.postAlignPanorama(false, result.scanId)
                }

                else -> {}
            }
        }

        // A first count of 0 shows the preview card; any other count hides it.
        phoneShootVModel.shootCount.observe(this) {
            if (it.first == 0) {
                card_preview.visibility = View.VISIBLE
            } else {
                card_preview.visibility = View.INVISIBLE
            }
        }

        // Switching between quick and complete scan recomputes the row, shooting model, frame
        // count and camera from the matching config; both configs are null when collectParams is
        // null.
        commonShootVModel.phoneShootSetting.observe(this) {
            val cameraConfig = when (it.scanMode) {
                PhoneShootSetting.ScanMode.QUICK_SCAN -> phoneShootVModel.collectParams?.quick_scan
                PhoneShootSetting.ScanMode.COMPLETE_SCAN -> phoneShootVModel.collectParams?.complete_scan
            }
            PanWideCameraHelper.initRowFromParams(phoneShootVModel.collectParams)
            phoneShootVModel.panoMode = PanWideCameraHelper.row
            phoneShootVModel.postShootingModel(PanWideCameraHelper.buildShootingModel(cameraConfig))
            phoneShootVModel.postShootColumn(PanWideCameraHelper.getFrameNum(cameraConfig))
            cameraViewModel.setCameraModel(PanWideCameraHelper.maxFovCamera)
        }

        // Per-photo flow: an empty timestamp map means this is the scan's first photo, so
        // shootStartTime is set, and it later becomes the upload duration in the UPLOAD_TIMEOUT
        // report.
        phoneShootVModel.perPhotoUploadAction.observe(this) { model ->
            if (getUploadedFileNames(model.scanId).isEmpty()) {
                shootStartTime = System.currentTimeMillis()
            }

            // The timestamp is recorded before the upload starts, so showUploadFailedDialog will
            // not start this file again; a failed upload removes it, which makes it eligible for
            // retry.
            recordFileTimestamp(model.scanId, model.photoFile)

            // Launched on a new Default-dispatcher scope that is not tied to the fragment
            // lifecycle.
            CoroutineScope(Dispatchers.Default).launch {
                phoneShootVModel.postDisplayView(model.count)
                uploadPhotoAndReport(model)
            }

            // When the last photo arrives (count >= total, for example 12 of 12) the countdown
            // starts and showUploadFailedDialog binds the dialog and uploads any file not yet
            // started; the dialog is shown only later, by the timeout observer.
            if (model.count >= model.total) {
                startCountdownTimer(model.serverProjectId, model.scanId)
                showUploadFailedDialog(model.serverProjectId, model.scanId)
            }
        }

        // Each non-null polling or download result is reported once with status 1 and the duration
        // measured by the view model.
        phoneShootVModel.pollingResultAction.observe(this) {
            if (it != null) {
                val pollingJson = JSONObject()
                    .put("project_id", phoneShootVModel.getServerProjectId())
                    .put("offline_id", it.projectId)
                    .put("scanID", it.scanId)
                    .put("duration", it.pollingDuration)
                    .put("status", 1)
                digVModel.dig(DigRequest("onServerProcessScanDataPollingFinished", pollingJson.toString(), "onServerProcessScanDataPollingFinished"))
            }
        }
        phoneShootVModel.downloadResultAction.observe(this) {
            if (it != null) {
                val downloadJson = JSONObject()
                    .put("project_id", phoneShootVModel.getServerProjectId())
                    .put("offline_id", it.projectId)
                    .put("scanID", it.scanId)
                    .put("duration", it.downloadDuration)
                    .put("status", 1)
                digVModel.dig(DigRequest("onServerProcessScanDataDownloadFinished", downloadJson.toString(), "onServerProcessScanDataDownloadFinished"))
            }
        }
        // Reacts to the outcome of a stalled or failed server step; each timeout hands the scan to
        // processShootResult and sends a failure event with its own fail_reason.
        phoneShootVModel.uploadOrProcessInterruptAction.observe(this) { action ->
            when (action.state) {
                UploadOrProcessState.TRY_AGAIN -> {
                    confirmDialog?.dismiss2()
                }

                // Submission failed outright, so the countdown is stopped and the dialog closed
                // before the result is processed.
                UploadOrProcessState.SUBMIT_POLLING_DOWNLOAD_FAILED -> {
                    countdownJob?.cancel()
                    confirmDialog?.dismiss2()
                    phoneShootVModel.processShootResult()
                }

                // Shows the dialog, then reports an upload event with status 0 and the time since
                // the first photo, followed by a failure event for the upload stage.
                UploadOrProcessState.UPLOAD_TIMEOUT -> {
                    confirmDialog?.show()
                    // 上传 上报
                    phoneShootVModel.processShootResult()
                    val uploadJson = JSONObject()
                        .put("project_id", action.projectId)
                        .put("offline_id", phoneShootVModel.getProjectId())
                        .put("scanID", action.scanId)
                        .put("duration", System.currentTimeMillis() - shootStartTime)
                        .put("status", 0)
                    digVModel.dig(DigRequest("onOriginScanDataUpload", uploadJson.toString(), "onOriginScanDataUpload"))
                    val connectResultLive  = commonShootVModel.connectResult.value
                    val deviceId = connectResultLive?.deviceInfo?.scanResultModel?.deviceId
                    val failJson = JSONObject()
                        .put("project_id", action.projectId)
                        .put("offline_id", action.serverProjectId)
                        .put("scanID", action.scanId)
                        .put("device_id", deviceId)
                        .put("device_type", projectDataModel.deviceType.value)
                        .put("firmware_version", "")
                        .put("fail_reason", "上传环节失败")
                    digVModel.dig(DigRequest("onPanShootFailed", failJson.toString(), "onPanShootFailed"))
                }

                // The polling duration is measured from pollingStartTime, which submitToProcess
                // sets just before it starts polling.
                UploadOrProcessState.POLLING_TIMEOUT -> {
                    confirmDialog?.show()
                    // 轮询上报 埋点
                    phoneShootVModel.processShootResult()
                    val connectResultLive  = commonShootVModel.connectResult.value
                    val deviceId = connectResultLive?.deviceInfo?.scanResultModel?.deviceId
                    val uploadJson = JSONObject()
                        .put("project_id", phoneShootVModel.getServerProjectId())
                        .put("offline_id", action.serverProjectId)
                        .put("scanID", action.scanId)
                        .put("duration", System.currentTimeMillis() - pollingStartTime)
                        .put("status", 1)
                    digVModel.dig(DigRequest("onServerProcessScanDataPollingFinished", uploadJson.toString(), "onServerProcessScanDataPollingFinished"))
                    val failJson = JSONObject()
                        .put("project_id", projectDataModel.serverProjectId2)
                        .put("offline_id", projectDataModel.projectId2)
                        .put("scanID", commonShootVModel.currentShootingScanId)
                        .put("device_id", deviceId)
                        .put("device_type", projectDataModel.deviceType.value)
                        .put("firmware_version", "")
                        .put("fail_reason", "轮询环节失败")
                    digVModel.dig(DigRequest("onPanShootFailed", failJson.toString(), "onPanShootFailed"))
                }

                // Unlike the two cases above, a download timeout does not show the dialog; it only
                // processes the result and reports the failure.
                UploadOrProcessState.DOWNLOAD_TINEOUT -> {
                    // 下载 上报
                    phoneShootVModel.processShootResult()
                    val connectResultLive  = commonShootVModel.connectResult.value
                    val deviceId = connectResultLive?.deviceInfo?.scanResultModel?.deviceId
                    val failJson = JSONObject()
                        .put("project_id", projectDataModel.serverProjectId2)
                        .put("offline_id", projectDataModel.projectId2)
                        .put("scanID", commonShootVModel.currentShootingScanId)
                        .put("device_id", deviceId)
                        .put("device_type", projectDataModel.deviceType.value)
                        .put("firmware_version", "")
                        .put("fail_reason", "下载环节失败")
                    digVModel.dig(DigRequest("onPanShootFailed", failJson.toString(), "onPanShootFailed"))
                }

                else -> {}
            }
        }

    }

    /**
     * COMPATIBLE mode makes the PreviewView render through a TextureView. The camera filter
     * ignores the candidate list and returns PanWideCameraHelper.maxFovCamera with its zoom set to
     * its hfov, or null when the helper found none.
     */
    private fun initCamera() {
        preview.implementationMode =
            PreviewView.ImplementationMode.COMPATIBLE
        camera = RsCamera().apply {
            initCameraManager(RsBase.getApplication())
            cameraFilter = (object : RsCamera.CameraFilter {
                override fun filterCamera(cameraModels: List<CameraModel>): CameraModel? {
                    return PanWideCameraHelper.maxFovCamera?.apply {
                        cameraZoom = this.hfov
                    }
                }
            })
            resolutionFilter = PhoneShootFragInitCameraResolutionFilter()
            callback = (object : RsCamera.Callback {
                override fun onSaved(
                    saveFile: File,
                    isVideo: Boolean,
                    isFinal: Boolean,
                    mainThreadExecutor: Boolean,
                ) {
                    // Logs the stack of this call so the save path can be traced.
                    RsLog.logPhone("onFinished record = $isVideo file = ${saveFile.absolutePath} ${Log.getStackTraceString(Throwable())}")
                    cameraViewModel.postTakeResult(saveFile)
                    // Records the MD5 under the current shooting scan id; files other than jpg or
                    // avif are skipped inside recordFileMd5.
                    recordFileMd5(commonShootVModel.currentShootingScanId, saveFile)
                }

                override fun onError(exception: Throwable, isVideo: Boolean, isFinal: Boolean) {
                    RsLog.logPhone("onError record = $isVideo \nexception = ${Log.getStackTraceString(exception)}")
                }

            })
        }
    }

    private var cameraZoom: Float = 0f

    /**
     * Does nothing when the camera is already running. The maximum resolution is 3000x4000 unless
     * the stored phoneHasRatioError flag is set, in which case null is passed.
     */
    private fun startCamera() {
        if (camera?.started == true) return
        val hasRatioError = SPUtils.get("phoneHasRatioError", false) as Boolean
        camera?.startCamera(
            requireContext(),
            this,
            preview.surfaceProvider,
            type = 1,
            maxResolution = if (hasRatioError) null else Size(3000, 4000),
            isPhone = true,
        )
    }

    /**
     * Only a started camera is stopped; the preview card is hidden along with it.
     */
    private fun stopCameraPreview() {
        if (camera?.started == true) {
            camera?.stopCamera()
            card_preview.visibility = View.INVISIBLE
        }
    }

    /**
     * Empty until onViewModelAvailable clones the layouts into them.
     */
    private val baseConstraintSet by lazy { ConstraintSet() }
    private val shootingConstraintSet by lazy { ConstraintSet() }

    /**
     * Posting to contentView runs setupShootView on the main thread after the current observer
     * callback returns.
     */
    private fun setupShootViewLater() {
        contentView.post {
            setupShootView()
        }
    }

    /**
     * All stamps start at 1, so a duration computed before a real stamp is set equals the current
     * time minus 1.
     */
    private var shootStartTime: Long = 1
    private var pollingStartTime: Long = 1
    internal var finishShootTime: Long = 1
    /**
     * Kept so that a repeated setupShootView replaces its earlier listener on the root view
     * instead of adding a second one.
     */
    private var layoutChangeListener: View.OnLayoutChangeListener? = null
    /**
     * Builds a new overlay whose large-recover mode is on while the root view's height differs
     * from the screen height. It then shows the preview, starts the camera, takes over back
     * presses and starts the shoot for the current scan id. A 100 ms bounds animation moves to the
     * shooting layout, and the overlay is shown only at its end.
     */
    private fun setupShootView() {
        displayView = PhoneShootDisplayView(this, this)
        val screenHeight = ScreenUtils.screenHeight
        layoutChangeListener?.let { view?.removeOnLayoutChangeListener(it) }
        val listener = View.OnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
            displayView?.setLargeRecover(screenHeight != v.height)
        }
        layoutChangeListener = listener
        view?.addOnLayoutChangeListener(listener)
        displayView?.backCallback = {
            exitShoot(false, null)
        }
        displayView?.completeCallback = {
            phoneShootVModel.finishShoot(false, null)
        }
        card_preview.visibility = View.VISIBLE
        startCamera()
        // The same lazy callback instance is registered here and removed in exitShoot.
        requireActivity().onBackPressedDispatcher.addCallback(backPressedCallback)
        phoneShootVModel.startShoot(commonShootVModel.currentShootingScanId)
        val changeBounds = ChangeBounds()
        val contentLayout = contentView as ConstraintLayout
        changeBounds.duration = 100
        changeBounds.addListener(object : Transition.TransitionListener {
            override fun onTransitionEnd(transition: Transition) {
                iv_start_shoot_board.visibility = View.VISIBLE
                card_preview.radius = 0f
                // The overlay is attached once the bounds animation ends, so it lands in
                // pagerContent at its final size.
                displayView?.show(pagerContent, PhoneShootFragShowSceneAction(this@PhoneShootFrag), {})
                contentView.setBackgroundColor(Color.BLACK)
            }

            override fun onTransitionStart(transition: Transition) {
                iv_icon_take_camera.visibility = View.GONE
            }

            override fun onTransitionCancel(transition: Transition) {}
            override fun onTransitionPause(transition: Transition) {}
            override fun onTransitionResume(transition: Transition) {}
        })
        TransitionManager.beginDelayedTransition(contentLayout, changeBounds)
        shootingConstraintSet.applyTo(contentLayout)
    }

    /**
     * Reverses setupShootView: the camera stops, back handling is released and the view model
     * finishes the shoot before the 100 ms animation back to the base layout. At the start of that
     * animation the scene child fragment is faded out and removed, the overlay dismissed and the
     * card's 36dp corners restored; at its end the take-camera icon shows and the card hides
     * again.
     */
    internal fun exitShoot(isFinal: Boolean, e: RsException? = null) {
        stopCameraPreview()
        backPressedCallback.remove()
        phoneShootVModel.finishShoot(isFinal, e)
        val changeBounds = ChangeBounds()
        val contentLayout = contentView as ConstraintLayout
        changeBounds.duration = 100
        changeBounds.addListener(object : Transition.TransitionListener {
            override fun onTransitionEnd(transition: Transition) {
                iv_icon_take_camera?.visibility = View.VISIBLE
                card_preview?.visibility = View.INVISIBLE
            }

            override fun onTransitionStart(transition: Transition) {
                val findFragmentByTag =
                    childFragmentManager.findFragmentByTag("PhoneShootSceneFragment")
                findFragmentByTag?.let {
                    if (it.isAdded) {
                        childFragmentManager
                            .beginTransaction()
                            .setCustomAnimations(
                                android.R.anim.fade_in,
                                android.R.anim.fade_out,
                                android.R.anim.fade_in,
                                android.R.anim.fade_out
                            )
                            .remove(it)
                            .commit()
                    }
                }
                displayView?.dismiss()
                displayView = null
                iv_start_shoot_board.visibility = View.GONE
                card_preview.radius = 36.dpToPxInt().toFloat()
                contentView.setBackgroundColor(Color.TRANSPARENT)
            }

            override fun onTransitionCancel(transition: Transition) {}
            override fun onTransitionPause(transition: Transition) {}
            override fun onTransitionResume(transition: Transition) {}
        })
        TransitionManager.beginDelayedTransition(contentLayout, changeBounds)
        baseConstraintSet.applyTo(contentLayout)
    }

    /**
     * Returns an empty string instead of calling getString when the fragment is removing,
     * detached, not added or its activity is destroyed, so dialogs built at those times get blank
     * texts and do not throw.
     */
    private fun getStringOrEmpty(id: Int): String {
        if (!isRemoving && !isDetached && isAdded) {
            val activity = activity
            if (activity != null && !activity.isDestroyed) {
                return getString(id)
            }
        }
        return ""
    }

    /**
     * A single enabled instance, created on first use; back presses open the exit confirmation for
     * as long as it is registered.
     */
    private val backPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                showExitConfirmDialog()
            }
        }
    }

    /**
     * Reads and parses the phone_interface asset on every call; malformed JSON throws
     * JSONException.
     */
    private fun readPhoneInterfaceConfig(): JSONObject {
        val jsonString = requireContext().assets.open("phone_interface").bufferedReader()
            .use { it.readText() }
        return JSONObject(jsonString)
    }

    /**
     * Returns the key names of the asset's resources object, in the order the JSON iterator yields
     * them.
     */
    private fun readResourceNames(): List<String> {
        val list = mutableListOf<String>()
        val jsonString = requireContext().assets.open("phone_interface").bufferedReader()
            .use { it.readText() }
        val jsonObject = JSONObject(jsonString).getJSONObject("resources")
        jsonObject.keys().forEach {
            list.add(it)
        }
        return list
    }

    /**
     * durationMap[scanId] maps a file name to the time its upload was started; only jpg and avif
     * files are tracked, and a name being present means its upload is under way or done.
     */
    private fun recordFileTimestamp(scanId: String, file: File) {
        if (file.extension != "jpg" && file.extension != "avif") return
        if (phoneShootVModel.durationMap[scanId]==null) {
            phoneShootVModel.durationMap[scanId] = mutableMapOf()
        }
        val keyMap = if (phoneShootVModel.durationMap[scanId]!=null) {
            phoneShootVModel.durationMap[scanId]!!
        } else {
            mutableMapOf<String,Long>()
        }
        keyMap[file.name] = System.currentTimeMillis()
    }

    /**
     * Removing the name marks the file as not started, so the next showUploadFailedDialog pass
     * uploads it again.
     */
    internal fun removeFileTimestamp(scanId: String, file: File) {
        if (file.extension != "jpg" && file.extension != "avif") return
        if (phoneShootVModel.durationMap[scanId]==null) {
            phoneShootVModel.durationMap[scanId] = mutableMapOf()
        }
        val keyMap = if (phoneShootVModel.durationMap[scanId]!=null) {
            phoneShootVModel.durationMap[scanId]!!
        } else {
            mutableMapOf<String,Long>()
        }
        keyMap.remove(file.name)
    }

    /**
     * Only the names matter; a scan with no map gives an empty list.
     */
    private fun getUploadedFileNames(scanId: String): List<String> {
        return (if (phoneShootVModel.durationMap[scanId]!=null) {
            phoneShootVModel.durationMap[scanId]!!
        } else {
            mutableMapOf()
        }).keys.toList()
    }

    /**
     * scanParamMap[scanId] maps a file name to its MD5. It is filled both when the camera saves a
     * file and when an upload succeeds, and its names are what the dialog and countdown count as
     * uploaded.
     */
    internal fun recordFileMd5(scanId: String, file: File) {
        if (file.extension != "jpg" && file.extension != "avif") return
        if (phoneShootVModel.scanParamMap[scanId]==null) {
            phoneShootVModel.scanParamMap[scanId] = mutableMapOf()
        }
        val md5 = MD5Util.getFileMd5(file)
        val keyMap = if (phoneShootVModel.scanParamMap[scanId]!=null) {
            phoneShootVModel.scanParamMap[scanId]!!
        } else {
            mutableMapOf<String,String>()
        }
        keyMap[file.name] = md5
    }

    internal fun getFileMd5Names(scanId: String): List<String> {
        return (if (phoneShootVModel.scanParamMap[scanId]!=null) {
            phoneShootVModel.scanParamMap[scanId]!!
        } else {
            mutableMapOf()
        }).keys.toList()
    }

    /**
     * Writes the scan's name/MD5 pairs as a JSON array of objects with filename and md5 keys into
     * originFileList in the high dir; with no entries the file holds an empty array.
     */
    private fun writeOriginFileList(scanId: String) {
        val fileMd5Map = if (phoneShootVModel.scanParamMap[scanId]!=null) {
            phoneShootVModel.scanParamMap[scanId]!!
        } else {
            mutableMapOf()
        }
        val originFileList = File(phoneShootVModel.getHighDir(), "originFileList")
        val jsonArray = JSONArray()
        fileMd5Map.forEach {
            val jsonObject = JSONObject()
            jsonObject.put("filename", it.key)
            jsonObject.put("md5", it.value)
            jsonArray.put(jsonObject)
        }
        FileUtils.writeStringToFile(jsonArray.toString(),originFileList.absolutePath)
    }

    /**
     * For a new project with no scans it first calls CaptureGlobal.hasResource with the server id
     * and resource code; the shoot is cancelled either way, but the activity finishes only for a
     * new project.
     */
    private fun closeShootPage() {
        if (projectDataModel.projectModel.isNew && projectDataModel.projectModel.scanModels.isEmpty()) {
            CaptureGlobal.hasResource(
                phoneShootVModel.getServerProjectId(),
                projectDataModel.projectModel.resourceCode
            )
        }
        phoneShootVModel.cancelShoot()
        if (projectDataModel.projectModelLive.value?.isNew == true) {
            requireActivity().finish()
        }
    }


    /**
     * Binds the failure dialog without showing it and pushes any pending uploads. The source
     * folder is the avif temp dir when it holds files, otherwise the high dir; two lists are
     * built, files with no start timestamp and files with no MD5. No missing MD5 finishes the
     * upload at once, and every file not yet started is uploaded.
     */
    private fun showUploadFailedDialog(
        serverProjectId: String,
        scanId: String
    ) {
        if (!isAdded) return
        if (confirmDialog == null) {
            confirmDialog = CommonConfirmDialog(requireContext())
                .setTitle(getStringOrEmpty(R.string.rs_capture_fail))
                .setContent(getStringOrEmpty(R.string.rs_text_phone_upload_fail_content))
                .setCloseAction(false to {
                    reportClickEvent(3)
                    phoneShootVModel.fileNameList.add(scanId)
                    phoneShootVModel.postShootResult(
                        PhoneShootResult(
                            PhoneShootResult.State.FAILED,
                            projectId = serverProjectId,
                            scanId = scanId,
                            exception = RsException(msg = "上传超时主动终止")
                        )
                    )
                })
                .setDismissOnCancel(false)
                .setCancel(getStringOrEmpty(R.string.rs_text_phone_upload_set_network)) {
                    NetWorkUtil.openWifiSettings(requireContext())
                    reportClickEvent(1)
                }
        }
        // Retry reports click 2 and re-runs this method and the countdown with the arguments of
        // this call.
        confirmDialog?.setOk(getStringOrEmpty(R.string.rs_text_phone_upload_retry)) {
            reportClickEvent(2)
            showUploadFailedDialog(serverProjectId, scanId)
            startCountdownTimer(serverProjectId, scanId)
        }

        // With neither folder present, fileNamesFromPhoto is null and nothing below runs.
        val avifTmpDir = ProjectFileManager.getAvifTmpDir(phoneShootVModel.getProjectId(),scanId)
        val fileNamesFromPhoto = if (avifTmpDir?.listFiles()?.isNotEmpty()==true) {
            ProjectFileManager.getAvifTmpDir(phoneShootVModel.getProjectId(),scanId)
        } else {
            ProjectFileManager.getExistingPanoramasHigDir(phoneShootVModel.getProjectId(),scanId)
        }
        if (fileNamesFromPhoto != null) {
            // Names are compared without extensions, so a timestamp on a.jpg also covers a.avif.
            val originFileList = getUploadedFileNames(scanId)
                .map { File(it).nameWithoutExtension }
            val notUploadFileList = fileNamesFromPhoto.listFiles { file: File ->
                (file.extension == "jpg" || file.extension == "avif")
                        && !originFileList.contains(file.nameWithoutExtension)
            }


            val fileNamesFromServer = getFileMd5Names(scanId)
                .map { File(it).nameWithoutExtension }
            val notUploadFileListFromServer = fileNamesFromPhoto.listFiles { file: File ->
                (file.extension == "jpg" || file.extension == "avif")
                        && !fileNamesFromServer.contains(file.nameWithoutExtension)
            }

            val originFileListFromPhoto = fileNamesFromPhoto.listFiles()
            RsLog.logDefault("服务端全景深度dir.listFiles()${originFileListFromPhoto.map { it.name }.joinToString(",")}")
            RsLog.logDefault("服务端全景深度提交成功originFileList${originFileList.map { File(it).name }.joinToString(",")}")
            RsLog.logDefault("服务端全景深度提交未成功notUploadFileList${notUploadFileList.map { it.name }.joinToString(",")}")
            RsLog.logDefault("服务端全景深度上传成功originFileList${fileNamesFromServer.map { File(it).name }.joinToString(",")}")
            RsLog.logDefault("服务端全景深度上传未成功notUploadFileList${notUploadFileListFromServer.map { it.name }.joinToString(",")}")

            // Checked before any new upload starts, so a scan whose files all have MD5s goes
            // straight to onUploadFinished.
            if (notUploadFileListFromServer.isEmpty()) {
                onUploadFinished(serverProjectId, scanId)
            }
            // Each file is uploaded only while connected and the NetWorkUtil device check is
            // false; otherwise its timestamp is removed so a later retry picks it up.
            notUploadFileList.forEach { file ->
                if (NetWorkUtil.isNetworkConnected(requireContext()) && !NetWorkUtil.isLansarenDevice(requireContext())) {
                    ProjectUploadVModel.uploadPhoneShootPhoto(
                        serverProjectId,
                        scanId,
                        file
                    ) { isSuccess ->
                        if (isSuccess) {
                            // On success the MD5 is stored and the folder is rescanned; the last
                            // file to succeed triggers onUploadFinished. Several callbacks can
                            // each see an empty list, and flagMap in onUploadFinished blocks a
                            // second origin upload.
                            recordFileMd5(scanId, file)
                            val uploadedNames = getFileMd5Names(scanId).map { File(it).nameWithoutExtension }
                            val notUploadedFiles = fileNamesFromPhoto.listFiles { dirFile: File ->
                                (dirFile.extension == "jpg" || dirFile.extension == "avif")
                                        && !uploadedNames.contains(dirFile.nameWithoutExtension)
                            }
                            RsLog.logDefault("服务端全景深度上传成功${file.name}准备检查是否全部上传完成")
                            if (notUploadedFiles != null && notUploadedFiles.isEmpty()) {
                                onUploadFinished(serverProjectId, scanId)
                            }
                        } else {
                            removeFileTimestamp(scanId, file)
                        }
                    }
                } else {
                    RsLog.logDefault("服务端全景深度上传点位${scanId}图片${file.name},未开始就检测到无网，强制失败")
                    removeFileTimestamp(scanId, file)
                }
            }
        }
    }

    /**
     * Counts down once per second while isEnabled holds; a second without a usable network sets
     * the count to 0, so going offline after 3 s ends the loop at the next tick. If isEnabled is
     * false the loop is skipped and the decision runs at once. Files still lacking an MD5 mean an
     * upload timeout; otherwise, unless the pano was already generated, no polling result means a
     * polling timeout and a polling result without a pano means a download timeout.
     */
    private fun startCountdownTimer(serverProjectId: String, scanId: String) {
        countdownJob?.cancel()
        countdown = defaultCountdown
        // Runs on a new IO scope that is not tied to the lifecycle, which is why countdownJob is
        // cancelled explicitly.
        countdownJob = CoroutineScope(Dispatchers.IO).launch {
            RsLog.logDefault("服务端全景深度startCountdownTimer开始倒计时$countdown")
            while (countdown > 0 && phoneShootVModel.isEnabled) {
                delay(1000) // 等待1秒
                if (NetWorkUtil.isNetworkConnected(requireContext()) && !NetWorkUtil.isLansarenDevice(requireContext())) {
                    countdown--
                } else {
                    countdown = 0
                }
                RsLog.logDefault("服务端全景深度startCountdownTimer倒计时过程中$countdown")
            }
            RsLog.logDefault("服务端全景深度startCountdownTimer结束倒计时$countdown")
            //上传未完成倒计时结束后 相当于标记文件待传服务端全景失败
            val originFileList = getFileMd5Names(scanId)
                .map { File(it).nameWithoutExtension }
            RsLog.logDefault("服务端全景深度listFiles${phoneShootVModel.getHighDir()?.listFiles()?.map { it.name }?.toString()}")
            RsLog.logDefault("服务端全景深度上传成功的originFileList$originFileList")

            val avifTmpDir = ProjectFileManager.getAvifTmpDir(phoneShootVModel.getProjectId(),scanId)
            val notUploadFileList = if (avifTmpDir?.listFiles()?.isNotEmpty()==true) {
                ProjectFileManager.getAvifTmpDir(phoneShootVModel.getProjectId(),scanId)
            } else {
                ProjectFileManager.getExistingPanoramasHigDir(phoneShootVModel.getProjectId(),scanId)
            }?.listFiles { file: File ->
                (file.extension == "jpg" || file.extension == "avif")
                        && !originFileList.contains(file.nameWithoutExtension)
            }
            if (notUploadFileList != null && notUploadFileList.isNotEmpty()) {
                RsLog.logDefault("服务端全景深度上传超时，触发本地全景拼接")
                phoneShootVModel.invokeInterruptedAction(
                    scanId,
                    UploadOrProcessState.UPLOAD_TIMEOUT
                )
            } else {
                // 文件都上传完了 服务端处理环节出了问题
                if (phoneShootVModel.phoneShootResult.value?.state != PhoneShootResult.State.OSC_PIC_GENERATE) {
                    if (phoneShootVModel.pollingResultAction.value==null) {
                        RsLog.logDefault("服务端全景深度轮询超时,触发本地全景拼接${phoneShootVModel.phoneShootResult.value?.state}")
                        phoneShootVModel.invokeInterruptedAction(
                            scanId,
                            UploadOrProcessState.POLLING_TIMEOUT
                        )
                    } else {
                        RsLog.logDefault("服务端全景深度下载超时,触发本地全景拼接${phoneShootVModel.phoneShootResult.value?.state}")
                        // The running download is cancelled before the timeout is raised.
                        phoneShootVModel.cancelDownloadShootResultFromServer()
                        phoneShootVModel.invokeInterruptedAction(
                            scanId,
                            UploadOrProcessState.DOWNLOAD_TINEOUT
                        )
                    }
                }
            }

        }
    }

    /**
     * The scene child fragment must exist, since the non-null assertion throws otherwise. After it
     * is removed with fades, the overlay is shown again 500 ms later through postWrapped.
     */
    private fun reloadShootScene() {
        childFragmentManager
            .beginTransaction()
            .setCustomAnimations(
                android.R.anim.fade_in,
                android.R.anim.fade_out,
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )
            .remove(childFragmentManager.findFragmentByTag("PhoneShootSceneFragment")!!)
            .commit()
        Handler().postDelayed({
            postWrapped {
                displayView?.show(pagerContent, PhoneShootFragReloadShootScene(this), {})
            }
        }, 500)
    }

    /**
     * With no shot files the page closes at once; otherwise the user confirms, and the left button
     * just dismisses so shooting continues.
     */
    internal fun showExitConfirmDialog() {
        if (phoneShootVModel.getShootFilesList().isEmpty()) {
            closeShootPage()
        } else {
            ConfirmDialog1(requireContext()).build()
                .setTitle(getStringOrEmpty(R.string.rs_text_phone_give_up))
                .setMessage("")
                .setLeftButton(
                    getStringOrEmpty(R.string.rs_text_continue_shoot)
                ) {
                }
                .setRightButton(
                    getStringOrEmpty(R.string.pan_shot_exit)
                ) {
                    closeShootPage()
                }
                .show()
        }
    }

    /**
     * Click indexes at the call sites: 1 opens network settings, 2 retries, 3 closes. fail_reason
     * is added only when the current interrupt state is one of the three timeouts.
     */
    private fun reportClickEvent(clickIndex: Int) {
        val connectResultLive  = commonShootVModel.connectResult.value
        val deviceId = connectResultLive?.deviceInfo?.scanResultModel?.deviceId
        val uploadJson = JSONObject()
            .put("project_id", projectDataModel.serverProjectId2)
            .put("offline_id", projectDataModel.projectId2)
            .put("scanID", commonShootVModel.currentShootingScanId)
            .put("device_id", deviceId)
            .put("device_type", projectDataModel.deviceType.value)
            .put("firmware_version", "")
            .put("click_name", clickIndex)
        val action = phoneShootVModel.uploadOrProcessInterruptAction.value
        when (action?.state) {
            UploadOrProcessState.UPLOAD_TIMEOUT -> {
                uploadJson.put("fail_reason","上传环节失败")
            }
            UploadOrProcessState.POLLING_TIMEOUT -> {
                uploadJson.put("fail_reason","轮询环节失败")
            }
            UploadOrProcessState.DOWNLOAD_TINEOUT -> {
                uploadJson.put("fail_reason","下载环节失败")
            }
            else -> {}
        }
        digVModel.dig(DigRequest("onUploadOrProcessFailedDialogClick",uploadJson.toString(),"onUploadOrProcessFailedDialogClick"))
    }

    /**
     * Shares the lazy failure dialog with showUploadFailedDialog, and its retry re-polls here.
     * With isShootFromMobile the scan metadata and interface config are uploaded first; success
     * stamps pollingStartTime, starts polling and stores the run and task ids, and failure raises
     * SUBMIT_POLLING_DOWNLOAD_FAILED. Without it, polling restarts from the stored ids.
     */
    internal fun submitToProcess(
        serverProjectId: String,
        scanId: String,
        isShootFromMobile: Boolean
    ) {
        if (!isAdded) return
        if (confirmDialog == null) {
            confirmDialog = CommonConfirmDialog(requireContext())
                .setTitle(getStringOrEmpty(R.string.rs_capture_fail))
                .setContent(getStringOrEmpty(R.string.rs_text_phone_upload_fail_content))
                .setCloseAction(false to {
                    reportClickEvent(3)
                    phoneShootVModel.fileNameList.add(scanId)
                    phoneShootVModel.postShootResult(
                        PhoneShootResult(
                            PhoneShootResult.State.FAILED,
                            projectId = serverProjectId,
                            scanId = scanId,
                            exception = RsException(msg = "轮询或下载超时主动终止")
                        )
                    )
                })
                .setDismissOnCancel(false)
                .setCancel(getStringOrEmpty(R.string.rs_text_phone_upload_set_network)) {
                    NetWorkUtil.openWifiSettings(requireContext())
                    reportClickEvent(1)
                }
        }
        confirmDialog?.setOk(getStringOrEmpty(R.string.rs_text_phone_upload_retry)) {
            reportClickEvent(2)
            submitToProcess(serverProjectId, scanId, false)
            startCountdownTimer(serverProjectId, scanId)
        }
        if (isShootFromMobile) {
            RsLog.logDefault("服务端全景深度submitPhoneOriginData")
            CaptureGlobal.uploadScanMeta(
                serverProjectId,
                scanId,
                readPhoneInterfaceConfig(),
                { runId: String, taskId: String ->
                    RsLog.logDefault("服务端全景深度processShootResultFromServer true")
                    RsLog.logDefault("服务端全景深度processShootResultFromServer倒计时剩余$countdown")
                    pollingStartTime = System.currentTimeMillis()
                    // The polling budget is the remaining countdown but never below 8: 3 seconds
                    // left gives 8, a fresh 15 gives 15.
                    phoneShootVModel.pollingShootResultFromServer(
                        readResourceNames(),
                        runId,
                        taskId,
                        max(countdown, 8)
                    )
                    // Stored after polling starts, for the re-poll branch below and for onResume's
                    // retry.
                    phoneShootVModel.resultPair = runId to taskId
                },
                {
                    phoneShootVModel.invokeInterruptedAction(
                        scanId,
                        UploadOrProcessState.SUBMIT_POLLING_DOWNLOAD_FAILED
                    )
                }
            )
        } else {
            RsLog.logDefault("服务端全景深度processShootResultFromServer false")
            RsLog.logDefault("服务端全景深度processShootResultFromServer重试次数$countdown")
            pollingStartTime = System.currentTimeMillis()
            // Reuses resultPair, so this branch depends on an earlier successful metadata upload
            // in this view model.
            phoneShootVModel.pollingShootResultFromServer(
                readResourceNames(),
                phoneShootVModel.resultPair.first,
                phoneShootVModel.resultPair.second,
                max(countdown, 8)
            )
        }
    }

    /**
     * Runs once every photo has an MD5. The avif check logs but never stops the flow; after that,
     * when the high dir exists the MD5 list is written, imu.txt and originFileList must both
     * exist, and they are uploaded unless an upload for this scan is already marked in flagMap.
     */
    internal fun onUploadFinished(serverProjectId: String, scanId: String) {
        RsLog.logDefault("服务端全景深度图片全部上传完成")
        // Wrapped in runLoggedSafely so an exception from the folder processing is logged rather
        // than thrown.
        val avifResultCheck: () -> Unit = {
            if (CaptureGlobal.isDeviceCalibrated(DeviceType.PHONE) && !phoneShootVModel.processAvifAndJpgFolder()) {
                RsLog.logDefault("processAvifResult is false,so hg folder is empty,this pano will failed")
            }
        }
        runLoggedSafely(avifResultCheck)

        ProjectFileManager.getExistingPanoramasHigDir(phoneShootVModel.getProjectId(),scanId)?.also {
            writeOriginFileList(scanId)
            RsLog.logDefault("服务端全景深度准备上传其余文件")
            val listOf: MutableList<File> = mutableListOf(
                File(it, "imu.txt"),
                File(it, "originFileList")
            )
            listOf.forEach { file ->
                if (!file.exists()) {
                    phoneShootVModel.postShootResult(
                        PhoneShootResult(
                            PhoneShootResult.State.FAILED,
                            projectId = serverProjectId,
                            scanId = scanId,
                            exception = RsException(msg = "${file.name}缺失")
                        )
                    )
                    // Leaves the also block, so a missing file stops the upload and only the first
                    // missing name is reported.
                    return@also
                }
            }

            if (phoneShootVModel.flagMap[scanId] == true) {
                RsLog.logDefault("服务端全景深度上传其余文件还没返回结果，不重传")
                // Returns from onUploadFinished itself; flagMap marks the scan as sent so repeated
                // callers do not upload it twice.
                return
            }

            ProjectUploadVModel.uploadPhoneShootOriginP(
                serverProjectId, scanId, listOf, PhoneShootFragUploadFinishedCallback(serverProjectId, this, scanId)
            )
            // The flag is set after the upload call is issued, marking this scan for the guard
            // above.
            phoneShootVModel.flagMap[scanId] = true
        }
    }

}
