/*
 * A shoot action from commonShootVModel fixes the scan id and compass yaw, opens the camera
 * preview and animates the layout into shoot mode. Move results from panDeviceVModel then drive
 * the run. STARTED arms an app-back timer and a back-press callback, MOVING takes one picture per
 * named angle, FINISHED clears the guards and starts processing, and FAILED clears them and shows
 * an error dialog. Processing is either an install inspection check or TopFillAction followed by
 * finishTake, both on a background thread. panShootResult later adds the scan to the project and
 * requests its alignment.
 */
package com.lansaren.android.module.pan.fragments

import android.app.Activity
import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.view.View
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import android.opengl.Matrix
import com.lansaren.android.device.PanMoveResult
import com.lansaren.android.device.PanShootResult
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.AngleEntity
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.Quaternion
import com.lansaren.android.model.RsException
import com.lansaren.android.module.pan.R
import com.lansaren.android.module.pan.camera.RsCamera
import com.lansaren.android.module.pan.phone.utils.SensorUtil
import com.lansaren.android.module.pan.vm.PanDigVModel
import com.lansaren.android.module.pan.vm.PanShootVModel
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.runOnBackground
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.widget.ConfirmDialogLand
import com.ellario.android.viewmodel.CommonShootVModel
import com.ellario.android.viewmodel.PanDeviceVModel
import com.ellario.android.viewmodel.model.ShootProcessResult

/**
 * True while the activity is shown (resumed); a shoot running in the background is stopped.
 */
fun Activity?.isFragActivityForeground(): Boolean {
    // A null receiver or an activity that is not a LifecycleOwner both fail the safe cast, so both
    // count as not foreground.
    val lifecycleOwner = this as? androidx.lifecycle.LifecycleOwner ?: return false
    // Only RESUMED passes isAtLeast(RESUMED), so an activity that is started but paused returns
    // false.
    return lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
}

/**
 * Pan shoot controller: the phone sits on the RS Pan gimbal, the gimbal turns through the angle
 * list and the phone camera takes one picture per angle, then the top is filled, the gimbal
 * goes back to its start and the pictures are stitched into the scan's panorama.
 */
class PanShootFrag : BaseShootFrag() {
    override val deviceType: DeviceType = DeviceType.PAN

    val panShootVModel: PanShootVModel by ViewModelLazy(
        PanShootVModel::class, PanShootFragShootStoreProvider(this), PanShootFragShootFactoryProvider(this)
    )
    val panDeviceVModel: PanDeviceVModel by ViewModelLazy(
        PanDeviceVModel::class, PanShootFragDeviceStoreProvider(this), PanShootFragDeviceFactoryProvider(this)
    )
    val panDigVModel: PanDigVModel by ViewModelLazy(
        PanDigVModel::class, PanShootFragDigStoreProvider(this), PanShootFragDigFactoryProvider(this)
    )

    /**
     * Created eagerly but initialized in onViewModelAvailable with the camera ids and the
     * wide-camera flag; its selected camera's hfov is read in onMoveFinished.
     */
    internal val wideCameraHelper = PanWideCameraHelper()
    /**
     * Lazy: built on first use in onViewModelAvailable, and stopped both in onDestroyView and by
     * hideCameraPreview.
     */
    val rsCamera: RsCamera by lazy { RsCameraInitializer() }
    private val sensorUtil: SensorUtil by lazy { SensorUtilInitializer() }

    /**
     * The phone's yaw (azimuth, degrees) when the shoot starts; the angle list starts from it.
     */
    val sensorValue: Float get() = sensorUtil.azimuth

    /**
     * The phone's rotation when a picture is taken, written to the scan's imu info.
     */
    val quaternion: Quaternion?
        get() = sensorUtil.quaternion?.let { Quaternion(it.x, it.y, it.z, it.w) }

    /**
     * Angles the gimbal goes back through after the shoot (null: none).
     */
    var angleEntities: List<AngleEntity>? = null

    /**
     * Top-fill angles shot after the main list (null: no top fill).
     */
    var pendingAngleEntities: List<AngleEntity>? = null

    /**
     * Started when the gimbal reports STARTED, and cancelled on FINISHED, on a failed move and in
     * onDestroyView.
     */
    val checkAppBackTimer: AppBackCheckTimer by lazy(AppBackCheckTimerFactory(this))
    /**
     * Registered with the back dispatcher only once a move has started; removed again on finish,
     * on failure and in onDestroyView.
     */
    private val backPressedCallback: BackPressedCallback by lazy(BackPressedCallbackFactory(this))

    private var forInstallInspection = false
    /**
     * Set by startShoot and read in onMoveFinished, so the inspection folders and TopFillAction
     * refer to the scan that was started even if the current scan id changes later.
     */
    private var shootingId = ""
    /**
     * Compass yaw at shoot start, passed to TopFillAction when the gimbal finishes.
     */
    private var startAngle = 0f

    override fun layoutRes(): Int = R.layout.pan_layout_fragment_shoot_pan

    /**
     * super is called first so the shared observers and buttons of BaseShootFrag are in place
     * before the Pan device and camera are wired.
     */
    override fun onViewModelAvailable(contentView: View) {
        super.onViewModelAvailable(contentView)
        panShootVModel.setQuaternionSupplier(QuaternionSupplier(this))
        sensorUtil.attachActivity(requireActivity())
        runLoggedSafely {
            wideCameraHelper.initialize(requireContext(), RsCamera.cameraIds, panShootVModel.isWideCameraOn)
        }
        rsCamera.initCameraManager(requireContext())
        // Set once here, before any capture, so the camera's picture parameters reach
        // PanShootFragTakePicCallback.
        rsCamera.paramsListener = PanShootFragTakePicCallback(this)

        panDeviceVModel.initPan()
        panDeviceVModel.watchConnectResult()
        panDeviceVModel.watchBatteryUpdate()
        // The connect and battery feeds are copied into commonShootVModel, where BaseShootFrag
        // reacts to them (device config fetch, battery view).
        panDeviceVModel.connectResult.observe(this) { commonShootVModel.setConnectResult(it) }
        panDeviceVModel.batteryUpdate.observe(this) { commonShootVModel.setBatteryLevel(it) }
        // Null move results are dropped.
        panDeviceVModel.moveResult.observe(this) { it?.let { result -> onMoveResult(result) } }
        commonShootVModel.shootAction.observe(this) { onShootAction(it) }
        panShootVModel.panShootResult.observe(this) { onPanShootResult(it) }

        findViewById<View>(R.id.iv_close).setOnClickListener { requireActivity().onBackPressed() }
        findViewById<View>(R.id.iv_back_shoot).setOnClickListener { panDeviceVModel.cancelShoot() }
        findViewById<View>(R.id.cv_video).setOnClickListener(VideoPreviewOffClickListener(this))
    }

    override fun onResume() {
        super.onResume()
        // Sensors are listened to only between onResume and onPause, so yaw and quaternion are not
        // tracked while the page is in the background.
        runLoggedSafely { sensorUtil.registerSensors() }
    }

    override fun onPause() {
        super.onPause()
        runLoggedSafely { sensorUtil.unregister() }
    }

    override fun onDestroyView() {
        // The timer and back callback are cleared and the camera stopped before super, so a
        // destroyed view leaves none of them running.
        checkAppBackTimer.cancel()
        backPressedCallback.remove()
        rsCamera.stopCamera()
        super.onDestroyView()
    }

    //-------------------------------------shoot-------------------------------------
    private fun onShootAction(action: CommonShootVModel.ShootAction) {
        if (!action.action) return
        startShoot(action.isForInstallInspection)
    }

    /**
     * shootingId and startAngle are fixed here for the whole run; the view model gets the same
     * project and scan ids before the preview starts.
     */
    private fun startShoot(installInspection: Boolean) {
        forInstallInspection = installInspection
        shootingId = commonShootVModel.currentShootingScanId
        startAngle = sensorValue
        panShootVModel.setProjectId(projectDataModel.projectId)
        panShootVModel.setShootScanId(shootingId)
        showCameraPreview()
        val layout = findViewById<ConstraintLayout>(R.id.root_layout)
        // beginDelayedTransition animates the visibility change made right after it; the listener
        // receives the layout and the inspection flag for when the transition runs.
        TransitionManager.beginDelayedTransition(
            layout, ChangeBounds().addListener(StartShootTransitionListener(this, layout, installInspection))
        )
        findViewById<View>(R.id.camera_preview).visibility = View.VISIBLE
    }

    /**
     * Animates the page back from the shoot; the camera closes when the animation ends.
     */
    fun stopShootTransition() {
        // With no view left (after onDestroyView) this returns without doing anything.
        val layout = view?.findViewById<ConstraintLayout>(R.id.root_layout) ?: return
        TransitionManager.beginDelayedTransition(layout, ChangeBounds().addListener(StopShootTransitionListener(this, layout)))
        // INVISIBLE, unlike GONE, keeps the preview's place in the layout while the transition
        // animates the other views.
        findViewById<View>(R.id.camera_preview).visibility = View.INVISIBLE
    }

    private fun showCameraPreview() {
        // An already started camera is kept, so a second shoot on the same page does not reopen
        // it.
        if (rsCamera.started) return
        val useMaxFov = panShootVModel.isWideCameraOn
        rsCamera.cameraFilter = MaxFovCameraFilter(useMaxFov, this)
        rsCamera.resolutionFilter = OpenCameraResolutionFilter(true, this)
        val preview = findViewById<PreviewView>(R.id.camera_preview)
        rsCamera.startCamera(requireContext(), viewLifecycleOwner, preview.surfaceProvider, 1, null)
    }

    /**
     * Closes the camera when the shoot ends.
     */
    fun hideCameraPreview() {
        rsCamera.stopCamera()
    }

    /**
     * Leaves the shoot state after an install inspection run (the shoot itself is finished when
     * the gimbal stops): the page animates back and the camera closes; the inspection's result
     * page is shown over it.
     */
    fun exitPanActivity() {
        stopShootTransition()
    }

    private fun onMoveResult(result: PanMoveResult) {
        RsLog.logPan("onMoveResult ${result.state} ${result.angleMoved}")
        // The gimbal moves on through result.continueAction: STARTED and unknown states call it at
        // once, MOVING calls it directly or through TakePicCallback, and FINISHED and FAILED end
        // the run.
        when (result.state) {
            PanMoveResult.State.STARTED -> {
                checkAppBackTimer.start()
                requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressedCallback)
                result.continueAction?.invoke()
            }
            PanMoveResult.State.MOVING -> takePicture(result)
            PanMoveResult.State.FINISHED -> onMoveFinished(result)
            // A FAILED result without its own exception gets a generic RsException with code
            // 400003.
            PanMoveResult.State.FAILED -> onMoveFailed(result.exception ?: RsException(400003, "move fail"))
            else -> result.continueAction?.invoke()
        }
    }

    private fun takePicture(result: PanMoveResult) {
        val angle = result.angleMoved
        val file = angle?.let { panShootVModel.getCameraPicFile(it.fileName) }
        if (file == null) {
            // A yaw or pitch step without a file name takes no picture.
            result.continueAction?.invoke()
            return
        }
        runLoggedSafely(PlaySoundOnMove(result, this))
        // The callback is replaced for each picture so it carries this step's move result.
        rsCamera.callback = TakePicCallback(this, result)
        rsCamera.capturePhoto(requireContext(), file)
    }

    /**
     * Clears the same guards armed on STARTED, then reports the shoot process as STARTED for the
     * processing phase.
     */
    private fun onMoveFinished(result: PanMoveResult) {
        checkAppBackTimer.cancel()
        backPressedCallback.remove()
        commonShootVModel.finishShoot()
        commonShootVModel.updateShootProcess(ShootProcessResult.State.STARTED)
        if (result.forInstallInspection) {
            val projectId = projectDataModel.projectId
            val lowDir = ProjectFileManager.getPanoramasLowDir(projectId, shootingId)
            val highDir = ProjectFileManager.getPanoramasHigDir(projectId, shootingId)
            val scanDir = ProjectFileManager.getScanDir(projectId, shootingId)
            // An inspection run needs all three scan folders; if any is null, the page only
            // animates back and no check runs.
            if (lowDir == null || highDir == null || scanDir == null) {
                exitPanActivity()
                return
            }
            runOnBackground(InstallInspectionCheck(this, lowDir, highDir, shootingId, scanDir))
            return
        }
        // These values are read on the main thread before the background task: the 16K flag, the
        // selected camera's horizontal fov (70 when none is selected) and the device info built
        // from the rotate value (0 when unset).
        val is16K = projectDataModel.is16kShoot()
        val fov = wideCameraHelper.selectedCamera?.hfov ?: 70f
        val deviceInfo = panDeviceVModel.buildDeviceInfoJson(panShootVModel.rotate.value ?: 0, is16K)
        val topFill = TopFillAction(this, startAngle, shootingId, result, RecoverPanAction(this))
        // topFill and finishTake run one after the other on the same background task, so
        // finishTake starts only after the top-fill step returns.
        runOnBackground {
            topFill.invoke()
            panShootVModel.finishTake(deviceInfo, fov, is16K)
        }
    }

    /**
     * The scan appears in the project once its low pictures are stitched; once the full
     * panorama is done it is aligned into the project (depth first, see BaseShootFrag).
     */
    private fun onPanShootResult(result: PanShootResult) {
        val error = result.exception
        // The first matching branch wins, so a result carrying an exception only reports FAILED
        // and never adds a scan or asks for alignment.
        when {
            error != null -> commonShootVModel.updateShootProcess(ShootProcessResult.State.FAILED, error)
            result.state == PanShootResult.State.LOW_PIC_GENERATE -> {
                // The new scan gets an identity 4×4 pose, 16 floats in the column-major layout of
                // android.opengl.Matrix.
                val matrix = FloatArray(16).also { Matrix.setIdentityM(it, 0) }
                projectDataModel.addScan(result.scanId, matrix, false, true)
            }
            result.state == PanShootResult.State.OSC_PIC_GENERATE -> {
                commonShootVModel.updateShootProcess(ShootProcessResult.State.SUCCESS)
                commonShootVModel.postAlignPanorama(false, result.scanId)
            }
        }
    }

    /**
     * The guards are cleared and the page animated back before the context check, so this happens
     * even for a detached fragment; only the dialog needs a context.
     */
    private fun onMoveFailed(error: RsException) {
        checkAppBackTimer.cancel()
        backPressedCallback.remove()
        stopShootTransition()
        if (context == null) return
        ConfirmDialogLand(requireContext())
            .setTitle(getString(R.string.pan_text_shoot_failed))
            .setMessage(error.msg ?: "")
            .setCenterText(getString(R.string.ok))
            .setShowCenterButton(true)
            .setCallback(TakeErrorCenterCallback(this, error))
            .show2()
    }
}
