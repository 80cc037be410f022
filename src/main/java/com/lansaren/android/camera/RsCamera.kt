/*
 * Wraps CameraX to start a back-facing camera with a preview plus image capture, video capture or
 * both, to save photos to files, to request centre autofocus and to report per-frame capture data.
 * initCameraX must run first: it fills the shared camera id set, optionally adds extra ids and
 * installs a custom CameraX configuration for them. Each instance then needs initCameraManager
 * before startCamera, because camera models and focus characteristics are read through the
 * CameraManager stored there. startCamera binds use cases on the main executor once the provider
 * is ready; captures, focus results and session readiness are reported through the callback
 * fields, and exposure data goes into panCameraParams and paramsCallback.
 */
package com.lansaren.android.camera

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.net.Uri
import android.os.Build
import android.util.Log
import android.util.Size
import android.view.Surface
import androidx.annotation.RequiresApi
import androidx.camera.camera2.internal.Camera2DeviceSurfaceManager
import androidx.camera.camera2.internal.Camera2UseCaseConfigFactory
import androidx.camera.camera2.interop.Camera2Interop
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraXConfig
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.FocusMeteringResult
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceOrientedMeteringPointFactory
import androidx.camera.core.impl.CameraFactory
import androidx.camera.core.impl.CameraInfoInternal
import androidx.camera.core.impl.utils.executor.CameraXExecutors
import androidx.camera.core.impl.utils.futures.FutureCallback
import androidx.camera.core.impl.utils.futures.Futures
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.Recorder
import androidx.camera.video.VideoCapture
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import com.lansaren.android.base.R
import com.lansaren.android.base.RsBase
import com.lansaren.android.log.RsLog
import com.lansaren.android.utils.CameraHelper
import com.lansaren.android.utils.OrientationHelper
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.utils.ToastUtil
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.atan

class RsCamera {
    /**
     * captureToFile passes false for every flag; PreviewBitmapSaver's success report passes
     * panoMatrix as true.
     */
    interface Callback {
        fun onCaptureError(throwable: Throwable, canSave: Boolean, panoMatrix: Boolean)
        fun onCaptureSaved(
            file: File,
            takePhoto: Boolean,
            panoMatrix: Boolean,
            photoPano: Boolean
        )
    }

    /**
     * The returned model decides which CameraInfo is bound; a null result leaves CameraX's
     * candidate list unfiltered.
     */
    interface CameraFilter {
        fun selectCamera(cameras: List<CameraModel>): CameraModel?
    }

    /**
     * The returned size is swapped into height-by-width order when bindUseCases builds
     * targetResolution.
     */
    interface ResolutionFilter {
        fun selectResolution(cameras: List<CameraModel>): Size?
    }

    /**
     * Reports how a fixed focal distance lock set in bindUseCases ended: success once the lens
     * reports about 1.0, timeout after 5 seconds.
     */
    interface FocusStateCallback {
        fun onFocusSuccess()
        fun onFocusTimeout()
    }

    /**
     * Read at each captureToFile call to switch flash on or off for that shot.
     */
    var flashEnabled = false
    /**
     * Created by initCameraManager; until then the enable, disable and rotation calls are skipped.
     */
    private var orientationHelper: OrientationHelper? = null
    /**
     * Both are rebuilt on every bind; imageCapture is what captureToFile and requestFocus use.
     */
    private var imageCapture: ImageCapture? = null
    private var videoCapture: VideoCapture<Recorder>? = null
    /**
     * Cleared by release; every report through it is skipped while null.
     */
    var callback: Callback? = null
    var focusStateCallback: FocusStateCallback? = null
    /**
     * Set by startCamera and cleared by stopCamera before binding completes or fails, so it tracks
     * those calls rather than a bound camera.
     */
    var isStart = false
        private set
    /**
     * Invoked on each completed capture of the session with the shared panCameraParams object,
     * which is updated in place.
     */
    var paramsCallback: ((PanCameraParams) -> Unit)? = null
    var previewReadyCallback: (() -> Unit)? = null

    /**
     * True while a fixed-distance lock awaits confirmation; set and checked under focusLock, and
     * cleared by stopCamera without taking it.
     */
    @Volatile
    private var focusLocked = false

    /**
     * Guards focusLocked and focusStartTime so setting the lock in bindUseCases and checking it in
     * onCaptureCompleted cannot interleave.
     */
    private val focusLock = Any()

    /**
     * Milliseconds when the lock was requested; the 5 second timeout is measured from it, and it
     * returns to 0 when the lock ends.
     */
    @Volatile
    private var focusStartTime: Long = 0

    /**
     * Becomes true after a bind whose lens has a nonzero minimum focus distance and CALIBRATED
     * calibration; nothing sets it back to false.
     */
    private var suitableToLockFocalDistance: Boolean = false
    /**
     * Stored along with the flag above and only written to the log.
     */
    private var minimumFocusDistance: Float = 0f

    companion object {
        /**
         * Assigned by initCameraX; systemCameraIds and the expansion loop throw if it has not run
         * yet.
         */
        lateinit var cameraManager: CameraManager
        /**
         * Starts true and is set to false for the whole process after any focus lock timeout;
         * nothing here sets it back.
         */
        var LOCK_FOCAL_FLAG: Boolean = true
        /**
         * Ids that passed the expansion loop; the surface manager provider registers a surface
         * combination for each of them.
         */
        private val expandedCameraIds = mutableListOf<String>()
        /**
         * Eleven candidate ids, the strings 0 through 10, tried as extra cameras.
         */
        private val extendedCameraIds = (0..10).map { it.toString() }.toSet()
        /**
         * The ids bindUseCases builds camera models from: system ids plus any expanded ones. Being
         * a set, repeated initCameraX calls add no duplicates.
         */
        val cameraIds = mutableSetOf<String>()

        /**
         * Must run once before any startCamera, since it sets cameraManager and, when expansion is
         * on, the CameraX configuration.
         */
        @SuppressLint("RestrictedApi")
        fun initCameraX(context: Context) {
            cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            RsLog.logCamera("初始化相机")
            RsLog.logCamera("系统可用相机id为 " + systemCameraIds().joinToString(","))
            // System ids are always added; the rest runs only when the debug preference
            // use_expand_camera is true, otherwise CameraX keeps its default configuration.
            cameraIds.addAll(systemCameraIds())
            val useExpandCamera =
                SPUtils.get("use_expand_camera", false, "debug_options_share_data") as Boolean
            RsLog.logDefault("--------是否使用扩展相机 $useExpandCamera")
            if (useExpandCamera) {
                // Adding cameraIds and then removing them leaves only the extended ids not already
                // present, in order; for example system ids 0 and 1 give candidates 2 through 10.
                val candidateIds = LinkedHashSet<String>()
                candidateIds.addAll(cameraIds)
                candidateIds.addAll(extendedCameraIds)
                candidateIds.removeAll(cameraIds)
                RsLog.logCamera("尝试扩充相机 " + candidateIds.joinToString(","))
                for (id in candidateIds) {
                    try {
                        // Below Android 11 (API 30) every candidate is skipped;
                        // isExpandedCameraAvailable always returns true, so on newer versions an
                        // id is kept only if getCameraCharacteristics succeeds.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || !isExpandedCameraAvailable(id)) {
                            RsLog.logCamera("扩充相机" + id + "失败,原因：相机不可用")
                            continue
                        }
                        // For an id the system does not know this throws, the catch logs it and
                        // the id is not added.
                        val characteristics = cameraManager.getCameraCharacteristics(id)
                        RsLog.logCamera("扩充相机" + id + "成功," + characteristics)
                        cameraIds.add(id)
                        expandedCameraIds.add(id)
                    } catch (e: Exception) {
                        RsLog.logCamera("扩充相机" + id + "失败,原因 " + e + " " + e.message)
                    }
                }
                RsLog.logCamera("最终可用相机id为 " + cameraIds.joinToString(","))
                // configureInstance has to come before the first
                // ProcessCameraProvider.getInstance, which is another reason initCameraX must
                // precede startCamera.
                ProcessCameraProvider.configureInstance(CameraXConfig.Provider {
                    // Ignores the other provider arguments and always builds
                    // RsCamera2CameraFactory; the non-null assertions throw if CameraX passes a
                    // null context or thread config.
                    val provider = CameraFactory.Provider { factoryContext, threadConfig, _, _, _, _ ->
                        RsCamera2CameraFactory(factoryContext!!, threadConfig!!)
                    }
                    CameraXConfig.Builder()
                        .setCameraFactoryProvider(provider)
                        .setDeviceSurfaceManagerProvider { surfaceContext, cameraManager, availableCameraIds ->
                            val manager = Camera2DeviceSurfaceManager(surfaceContext, cameraManager, availableCameraIds)
                            // Adds surface combinations for the expanded camera ids to CameraX's internal map
                            try {
                                // Reaches private fields and a hidden constructor by reflection;
                                // if any lookup or construction fails, the exception is only
                                // logged and the manager keeps no entries for the expanded ids.
                                val managerClass =
                                    Class.forName("androidx.camera.camera2.internal.Camera2DeviceSurfaceManager")
                                val profileHelperField = managerClass.getDeclaredField("mCamcorderProfileHelper")
                                profileHelperField.isAccessible = true
                                val combinationMapField =
                                    managerClass.getDeclaredField("mCameraSupportedSurfaceCombinationMap")
                                combinationMapField.isAccessible = true
                                val profileHelper = profileHelperField.get(manager)
                                @Suppress("UNCHECKED_CAST")
                                val combinationMap = combinationMapField.get(manager) as HashMap<String, Any>
                                val declaredConstructor =
                                    Class.forName("androidx.camera.camera2.internal.SupportedSurfaceCombination")
                                        .getDeclaredConstructor(
                                            Context::class.java,
                                            String::class.java,
                                            Class.forName("androidx.camera.camera2.internal.CamcorderProfileHelper")
                                        )
                                declaredConstructor.isAccessible = true
                                // Puts one SupportedSurfaceCombination per expanded id, built with
                                // the manager's own profile helper, into the manager's map keyed
                                // by that id.
                                for (id in expandedCameraIds) {
                                    val combination = declaredConstructor.newInstance(surfaceContext, id, profileHelper)
                                    combinationMap[id] = combination
                                }
                            } catch (e: Exception) {
                                RsLog.logDefault(Log.getStackTraceString(e))
                            }
                            // The manager is returned whether or not the reflection succeeded.
                            manager
                        }
                        .setUseCaseConfigFactoryProvider { configContext ->
                            // Camera2UseCaseConfigFactory serves the defaults of all use cases
                            // (analysis, capture, video, preview).
                            Camera2UseCaseConfigFactory(configContext)
                        }
                        .build()
                }.cameraXConfig)
            }
        }

        /**
         * Lists only the ids the system reports now; expanded ids are not included.
         */
        fun systemCameraIds(): Set<String> {
            return cameraManager.cameraIdList.toSet()
        }

        /**
         * Every id passes this check, so availability is decided by getCameraCharacteristics in
         * initCameraX.
         */
        @SuppressLint("MissingPermission")
        @RequiresApi
        fun isExpandedCameraAvailable(expandedCameraId: String): Boolean {
            return true
        }

        /**
         * Called on the main executor once the provider future is done. Builds camera models, a
         * preview with session callbacks, image and video capture and a selector narrowed by
         * cameraFilter, binds them, then reads the bound camera's focus characteristics.
         */
        @SuppressLint("RestrictedApi", "UnsafeOptInUsageError")
        private fun bindUseCases(
            rsCamera: RsCamera,
            cameraProviderFuture: ListenableFuture<ProcessCameraProvider>,
            lockFocus: Boolean,
            lensFacing: Int,
            lifecycleOwner: LifecycleOwner,
            surfaceProvider: Preview.SurfaceProvider,
        ) {
            val cameras = mutableListOf<CameraModel>()
            for (cameraId in cameraIds) {
                val camera = CameraModel()
                camera.cameraId = cameraId
                // Ids whose characteristics lack a stream map, focal lengths or sensor size, or
                // whose lookup throws, are left out of the list passed to the filters.
                val mCamera = rsCamera.initCameraModel(camera) ?: continue
                cameras.add(mCamera)
                RsLog.logCamera("rsCamera camera = $mCamera")
            }
            // Default 1500x2000; a filter result of 4000x3000 would become 3000x4000.
            var targetResolution = Size(1500, 2000)
            rsCamera.resolutionFilter?.selectResolution(cameras)?.let {
                targetResolution = Size(it.height, it.width)
            }
            // The listener runs only after the future completes, so get returns at once.
            rsCamera.cameraProvider = cameraProviderFuture.get()
            val previewBuilder = Preview.Builder()
            previewBuilder.setTargetAspectRatio(AspectRatio.RATIO_4_3)
            val ext = Camera2Interop.Extender(previewBuilder)
            // suitableToLockFocalDistance is computed at the end of this method, so on an
            // instance's first bind it is still false and no lock is set.
            if (lockFocus && rsCamera.suitableToLockFocalDistance) {
                // Turning AF off and setting LENS_FOCUS_DISTANCE to 1 diopter (1 m) asks the lens
                // to hold a fixed distance; focusLocked makes onCaptureCompleted watch for it.
                synchronized(rsCamera.focusLock) {
                    rsCamera.focusStartTime = System.currentTimeMillis()
                    rsCamera.focusLocked = true
                    ext.setCaptureRequestOption(
                        CaptureRequest.CONTROL_AF_MODE,
                        CaptureRequest.CONTROL_AF_MODE_OFF
                    )//turn off AF
                    ext.setCaptureRequestOption(
                        CaptureRequest.LENS_FOCUS_DISTANCE,
                        1f
                    )//set the fixed focal distance
                }
            }
            ext.setSessionCaptureCallback(object : CameraCaptureSession.CaptureCallback() {
                override fun onCaptureCompleted(
                    session: CameraCaptureSession,
                    request: CaptureRequest,
                    result: TotalCaptureResult
                ) {
                    super.onCaptureCompleted(session, request, result)
                    val exposureTime = result.get(CaptureResult.SENSOR_EXPOSURE_TIME)
                    val lensAperture = result.get(CaptureResult.LENS_APERTURE)
                    val sensorSensitivity = result.get(CaptureResult.SENSOR_SENSITIVITY)
                    // timestamp receives the exposure time in nanoseconds, angle the aperture and
                    // speed the sensor sensitivity; any of them may be null.
                    rsCamera.panCameraParams.timestamp = exposureTime
                    rsCamera.panCameraParams.angle = lensAperture
                    rsCamera.panCameraParams.speed = sensorSensitivity
                    rsCamera.paramsCallback?.invoke(rsCamera.panCameraParams)

                    // Keeps the last reported focus distance; startCamera resets it to 0.
                    if (result.get(CaptureResult.LENS_FOCUS_DISTANCE) != null) {
                        rsCamera.focusDistance =
                            result.get<Float>(CaptureResult.LENS_FOCUS_DISTANCE)!!
                    }
                    synchronized(rsCamera.focusLock) {
                        // Checked on every completed frame while locked, under focusLock so the
                        // flag and start time cannot change between the test and the reset.
                        if (rsCamera.focusLocked && result.get(CaptureResult.LENS_FOCUS_DISTANCE) != null) {
                            RsLog.logCamera("接收到锁焦指令")
                            val distance = result.get<Float>(CaptureResult.LENS_FOCUS_DISTANCE)
                            RsLog.logCamera("distance is $distance")
                            // Accepts distances within 0.1 of 1.0, or exactly 0: for example 0.95
                            // or 0 succeed, while 0.8 keeps waiting.
                            if (abs(distance!! - 1f) < 0.1f || abs(distance) == 0f) {
                                // Clearing focusLocked here means each lock reports success or
                                // timeout at most once.
                                rsCamera.focusLocked = false
                                rsCamera.focusStartTime = 0
                                rsCamera.focusStateCallback?.onFocusSuccess()
                            } else if (System.currentTimeMillis() - rsCamera.focusStartTime > 1000 * 5) {
                                RsLog.logCamera("发生对焦指令超时")
                                rsCamera.focusLocked = false
                                rsCamera.focusStartTime = 0
                                LOCK_FOCAL_FLAG = false
                                rsCamera.focusStateCallback?.onFocusTimeout()
                            }
                        }
                    }
                }
            })
            // Only onActive, onReady and onSurfacePrepared do anything, and only onReady does more
            // than log.
            ext.setSessionStateCallback(object : CameraCaptureSession.StateCallback() {
                override fun onActive(session: CameraCaptureSession) {
                    super.onActive(session)
                    RsLog.logCamera("SessionState onActive")

                }

                override fun onConfigured(session: CameraCaptureSession) {
                }

                override fun onConfigureFailed(session: CameraCaptureSession) {

                }

                // Camera2 calls onReady each time the session has no requests left to process, so
                // previewReadyCallback may run more than once per session.
                override fun onReady(session: CameraCaptureSession) {
                    super.onReady(session)
                    RsLog.logCamera("SessionState onReady")
                    rsCamera.previewReadyCallback?.invoke()
                }

                override fun onSurfacePrepared(session: CameraCaptureSession, surface: Surface) {
                    super.onSurfacePrepared(session, surface)
                    RsLog.logCamera("SessionState onSurfacePrepared")
                }
            })
            val preview = previewBuilder.build()
            preview.setSurfaceProvider(surfaceProvider)
            val imageCaptureBuilder = ImageCapture.Builder()
            // Minimising latency favours speed over image quality; the 4:3 ratio matches the
            // preview.
            imageCaptureBuilder.setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .setTargetAspectRatio(AspectRatio.RATIO_4_3)
            // startCamera overwrites the init default of 3000x4000, so a null argument there
            // leaves image capture with no maximum resolution.
            rsCamera.maxResolution?.let {
                imageCaptureBuilder.setMaxResolution(it)
            }
            rsCamera.imageCapture = imageCaptureBuilder.build()
            // Video uses 16:9 while preview and stills use 4:3; it is built on every bind whether
            // or not the chosen mode binds it.
            rsCamera.videoCapture = VideoCapture.withOutput(Recorder.Builder()
                .setAspectRatio(AspectRatio.RATIO_16_9)
                .build())
            val cameraSelector = CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK)
            // CameraX calls this with the back-facing candidates. With no cameraFilter or a null
            // choice the list passes unchanged; otherwise only the CameraInfo whose id matches the
            // chosen model is kept, and the list is empty if that id is not among them.
            cameraSelector.addCameraFilter { it: List<CameraInfo> ->
                RsLog.logDefault("lqlog it.cameraId:" + (it.first() as CameraInfoInternal).cameraId)
                val camera = rsCamera.cameraFilter?.selectCamera(cameras)
                    ?: return@addCameraFilter it
                // selectedCameraModel is set as soon as the filter picks a model, even when no
                // matching CameraInfo is found.
                rsCamera.selectedCameraModel = camera
                RsLog.logCamera("rsCamera filter camera = $camera")
                val filter = ArrayList<CameraInfo>()
                var selectedCamera : CameraInfo ?  = null
                val filterCameraModel = LinkedHashSet<CameraModel>()
                for (innerCamera in it) {
                    if (rsCamera.selectedCameraModel?.cameraId == (innerCamera as CameraInfoInternal).cameraId) {
                        selectedCamera = innerCamera
                        break
                    }
                }
                if (selectedCamera != null) {
                    filter.add(selectedCamera!!)
                    filterCameraModel.add(rsCamera.selectedCameraModel!!)
                }
                filter
            }
            try {
                // Unbinding first lets bindToLifecycle replace earlier use cases; lensFacing 1
                // binds photo, 2 video, 3 both, and any other value binds nothing and leaves
                // camera unchanged.
                rsCamera.cameraProvider!!.unbindAll()
                when (lensFacing) {
                    1 -> rsCamera.camera =
                        rsCamera.cameraProvider!!.bindToLifecycle(
                            lifecycleOwner,
                            cameraSelector.build(),
                            preview,
                            rsCamera.imageCapture
                        )
                    2 -> rsCamera.camera = rsCamera.cameraProvider!!.bindToLifecycle(
                        lifecycleOwner,
                        cameraSelector.build(),
                        preview,
                        rsCamera.videoCapture
                    )
                    3 -> rsCamera.camera =
                        rsCamera.cameraProvider!!.bindToLifecycle(
                            lifecycleOwner,
                            cameraSelector.build(),
                            preview,
                            rsCamera.imageCapture,
                            rsCamera.videoCapture
                        )
                }

                // Runs only when a camera was bound; the non-null assertion throws if
                // initCameraManager has not run, and the catch turns that into a toast.
                rsCamera.run {
                    camera?.run {
                        val cameraId = (cameraInfo as CameraInfoInternal).cameraId
                        val characteristics = cameraSystemService!!.getCameraCharacteristics(cameraId)
                        // Both keys must exist and the minimum distance must be nonzero (0 marks a
                        // fixed-focus lens); only CALIBRATED calibration marks the lens suitable,
                        // APPROXIMATE does not.
                        if (characteristics.keys.contains(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE) &&
                            characteristics.keys.contains(CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION) &&
                            characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE) != 0f
                        ) {
                            minimumFocusDistance = characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE)!!
                            val focusDistanceCalibration = characteristics.get(CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION)
                            if (focusDistanceCalibration != null && focusDistanceCalibration == CameraMetadata.LENS_INFO_FOCUS_DISTANCE_CALIBRATION_CALIBRATED) {
                                suitableToLockFocalDistance = true
                            }
                        }
                    }
                }
                RsLog.logCamera(rsCamera.logTag + " after camera start. is suitableToLockFocalDistance : ${rsCamera.suitableToLockFocalDistance},minumDistance : ${rsCamera.minimumFocusDistance}")
            } catch (exc: Exception) {
                RsLog.logCamera(rsCamera.logTag + " Use case binding failed " + Log.getStackTraceString(exc))
                ToastUtil.showShortToast(RsBase.instance.getString(R.string.pan_open_camera_rein))
            }
        }
    }

    private val logTag = "RsCamera"
    /**
     * Instance copy of the camera service set by initCameraManager, separate from the companion's
     * cameraManager.
     */
    private var cameraSystemService: CameraManager? = null
    var cameraFilter: CameraFilter? = null
    /**
     * Written by the selector's filter during binding; currentCameraModel returns it.
     */
    var selectedCameraModel: CameraModel? = null
    var resolutionFilter: ResolutionFilter? = null
    /**
     * One shared object, overwritten on every completed capture and passed to paramsCallback.
     */
    val panCameraParams = PanCameraParams(null, null, null)

    /**
     * Set in bindUseCases and cleared by stopCamera.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    var camera: Camera? = null
        private set

    private var focusDistance = 0f
    private var maxResolution: Size? = null

    init {
        maxResolution = Size(3000, 4000)
    }

    fun currentCameraModel(): CameraModel? = selectedCameraModel

    /**
     * Resets per-session state and defers binding to the main executor until the CameraX provider
     * is ready, so it returns before any camera is bound.
     */
    @SuppressLint("RestrictedApi", "UnsafeExperimentalUsageError", "UnsafeOptInUsageError")
    fun startCamera(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        surfaceProvider: Preview.SurfaceProvider,
        lensFacing: Int,
        maxResolution: Size?,
        lockFocus: Boolean = false,
    ) {
        orientationHelper?.enable()
        isStart = true
        focusDistance = 0f
        this.maxResolution = maxResolution
        val cameraProviderFuture: ListenableFuture<ProcessCameraProvider> =
            ProcessCameraProvider.getInstance(context)
        cameraProviderFuture.addListener(
            {
                bindUseCases(
                    this@RsCamera,
                    cameraProviderFuture,
                    lockFocus,
                    lensFacing,
                    lifecycleOwner,
                    surfaceProvider
                )
            },
            ContextCompat.getMainExecutor(context)
        )
    }

    /**
     * focusLocked is cleared without taking focusLock, so a pending lock reports neither success
     * nor timeout after a stop.
     */
    fun stopCamera() {
        RsLog.logCamera("camera stop here")
        isStart = false
        focusLocked = false
        cameraProvider?.unbindAll()
        cameraProvider = null
        camera = null
        CameraHelper.releaseCamera()
    }

    fun takePhoto(context: Context, outFile: File) {
        captureToFile(outFile, context)
    }

    /**
     * Drops the capture and preview-ready callbacks and stops orientation tracking;
     * focusStateCallback and paramsCallback stay set, and the camera stays bound until stopCamera.
     */
    fun release() {
        callback = null
        previewReadyCallback = null
        orientationHelper?.disable()
    }

    /**
     * Starts one centre autofocus through the bound image capture's camera and passes null on
     * success or the error on failure; with no imageCapture it returns without calling back.
     */
    @SuppressLint("RestrictedApi")
    fun requestFocus(callback: (Throwable?) -> Unit) {
        val imageCapture = imageCapture ?: return
        // With a 1x1 surface factory, the point (0.5, 0.5) is the centre of the frame.
        val factory = SurfaceOrientedMeteringPointFactory(1f, 1f)
        val point = factory.createPoint(.5f, .5f)
        RsLog.logCamera("请求对焦")
        try {
            val meteringAction =
                FocusMeteringAction.Builder(point, FocusMeteringAction.FLAG_AF).run {
                    // After 3 seconds CameraX cancels the focus and metering automatically.
                    setAutoCancelDuration(3, TimeUnit.SECONDS)
                    build()
                }
            // If the image capture has no camera yet, the non-null assertion on the next line
            // throws and the catch passes that exception to callback.
            val future = imageCapture.camera?.cameraControl?.startFocusAndMetering(meteringAction)
            // onSuccess runs even when the result reports focus not achieved, so callback gets
            // null either way; directExecutor runs it on whichever thread completes the future.
            Futures.addCallback(future!!, object : FutureCallback<FocusMeteringResult> {
                override fun onSuccess(p0: FocusMeteringResult?) {
                    RsLog.logCamera("对焦完成")
                    callback(null)
                }

                override fun onFailure(p0: Throwable) {
                    RsLog.logCamera("error here when focus " + p0.message)
                    callback(p0)
                }
            }, CameraXExecutors.directExecutor())

        } catch (e: Exception) {
            RsLog.logCamera("error here when focus2 " + e.message)
            callback(e)
        }
    }

    /**
     * Saves a still to file and reports through callback on the main executor; it returns without
     * any report when the file has no parent, is a directory or no image capture is bound.
     */
    @SuppressLint("RestrictedApi")
    fun captureToFile(file: File, context: Context) {
        try {
            val path = file.parent ?: return
            // Missing parent directories are created before the capture.
            File(path).apply { if (!exists()) mkdirs() }
            if (file.isDirectory) {
                RsLog.logCamera("请传入文件！")
                return
            }
            val imageCapture = imageCapture ?: return
            // Target rotation comes from the orientation helper only for an Activity whose display
            // is at rotation 0 and whose helper reports a usable rotation; otherwise the capture
            // keeps its current rotation.
            if (context is Activity && context.windowManager.defaultDisplay.rotation == 0 && orientationHelper?.isRotationAvailable() == true) {
                imageCapture.setTargetRotation(orientationHelper?.currentRotation() ?: 0)
            }
            imageCapture.flashMode = if (flashEnabled) ImageCapture.FLASH_MODE_ON else ImageCapture.FLASH_MODE_OFF
            val photoFile = file
            val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()
            RsLog.logCamera("开始拍摄 filePath: ${photoFile.absolutePath}  ${photoFile.absoluteFile.name}")
            imageCapture.takePicture(outputOptions,
                ContextCompat.getMainExecutor(context),
                object : ImageCapture.OnImageSavedCallback {
                    override fun onError(exc: ImageCaptureException) {
                        RsLog.logCamera("$logTag Photo capture failed: ${exc.message} ${Log.getStackTraceString(exc)}")
                        callback?.onCaptureError(exc, false, false)
                    }

                    override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                        // The saved result is checked against the file on disk; a missing file is
                        // reported as an error instead.
                        if (File(photoFile.absolutePath).exists()) {
                            val msg = "Photo capture succeeded: ${Uri.fromFile(photoFile)}"
                            RsLog.logCamera("$logTag $msg")
                            callback?.onCaptureSaved(file, false, false, false)
                        }else{
                            callback?.onCaptureError(Exception("拍摄图片不存在"), false, false)
                        }
                    }
                })
        } catch (e: Exception) {
            // Failures while setting up the capture land here; failures during the capture itself
            // arrive through onError.
            callback?.onCaptureError(e, false, false)
        }
    }

    /**
     * Must run before startCamera: initCameraModel and the post-bind focus check use the
     * CameraManager stored here, and orientation tracking needs the helper.
     */
    @SuppressLint("RestrictedApi")
    fun initCameraManager(context: Context) {
        cameraSystemService = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        orientationHelper = OrientationHelper(context)
    }

    /**
     * Fills the given model in place from its id's characteristics and returns it, or null if the
     * stream map, focal lengths or sensor size is missing or any lookup throws.
     */
    fun initCameraModel(camera: CameraModel): CameraModel? {
        try {
            val cameraId = camera.cameraId
            val characteristics = cameraSystemService!!.getCameraCharacteristics(cameraId)
            val facing = characteristics.get(CameraCharacteristics.LENS_FACING)
            // Only a front-facing lens sets the flag; other facings leave it as it was.
            if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                camera.frontCamera = true
            }
            val configs =
                characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            configs ?: return null
            // Output sizes are the JPEG sizes from the stream configuration map.
            camera.outputSizes = configs.getOutputSizes(ImageFormat.JPEG)
            camera.imageFormat = ImageFormat.JPEG
            val maxFocus =
                characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
            maxFocus ?: return null
            val size = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)
            size ?: return null
            val w: Float = size.width
            val h: Float = size.height
            // The angles of the last listed focal length are kept
            for (focalLength in maxFocus) {
                // Field of view is 2 * atan(half the sensor side / focal length), both in mm; for
                // example a 6.4 mm wide sensor with a 4 mm lens gives 2 * atan(0.8), about 77.3
                // degrees.
                val horizontalAngle =
                    Math.toDegrees(2 * atan(w * 0.5 / focalLength)).toFloat()
                val verticalAngle =
                    Math.toDegrees(2 * atan(h * 0.5 / focalLength)).toFloat()
                camera.hfov = horizontalAngle
                camera.vfov = verticalAngle
            }
            return camera
        } catch (e: Exception) {
            RsLog.logDefault("initCameraModel e = $e msg = ${e.message} ")
            return null
        }
    }
}
