/*
 * Drives a back-facing CameraX session that can preview, take full photos, record video, save a
 * later analysis frame, or save the preview bitmap as a JPEG. The companion's initCameraX fills
 * cameraIds, and can widen them with extra ids and a custom CameraXConfig, so it must run before
 * startCamera. initCameraManager must set the instance cameraManager, which initCameraModel and
 * bindCamera read. startCamera waits for ProcessCameraProvider on the main executor, and then
 * bindCamera builds per-camera CameraModel records, configures the use cases and binds one of
 * three use-case sets. Capture methods report through Callback or return ListenableFutures; frame
 * captures share one pending captureRequest that the analyzer consumes, and preview capture
 * results keep updating the shared params object.
 */
package com.lansaren.android.module.pan.camera

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.net.Uri
import android.os.Build
import android.util.Log
import android.util.Size
import androidx.annotation.RequiresApi
import androidx.camera.camera2.impl.Camera2ImplConfig
import androidx.camera.camera2.internal.Camera2DeviceSurfaceManager
import androidx.camera.camera2.internal.Camera2UseCaseConfigFactory
import androidx.camera.camera2.interop.Camera2Interop
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraX
import androidx.camera.core.CameraXConfig
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.FocusMeteringResult
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceOrientedMeteringPointFactory
import androidx.camera.core.impl.CameraDeviceSurfaceManager
import androidx.camera.core.impl.CameraFactory
import androidx.camera.core.impl.CameraInfoInternal
import androidx.camera.core.impl.CameraThreadConfig
import androidx.camera.core.impl.CaptureConfig
import androidx.camera.core.impl.UseCaseConfigFactory
import androidx.camera.core.impl.utils.executor.CameraXExecutors
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.Recorder
import androidx.camera.video.VideoCapture
import androidx.camera.view.PreviewView
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import com.lansaren.android.base.RsBase
import com.lansaren.android.execute.Executor
import com.lansaren.android.executor.RSExecutors
import androidx.camera.core.impl.utils.futures.FutureCallback
import androidx.camera.core.impl.utils.futures.Futures
import com.lansaren.android.camera.RsCamera2CameraFactory
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.pan.R
import com.lansaren.android.module.pan.camera.imagesaver.ImageSaver
import com.lansaren.android.module.pan.camera.imagesaver.OutputFileOptions
import com.lansaren.android.module.pan.camera.imagesaver.OutputFileResults
import com.lansaren.android.postWrapped
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.utils.CameraHelper
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.utils.ToastUtil
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import kotlin.math.atan

class RsCamera {
    /**
     * Set by bindCamera and kept after stopCamera. focusAtCenter returns early while it is null,
     * and takePhotoFuture fails at once.
     */
    private var imageCapture: ImageCapture? = null
    private var videoCapture: VideoCapture<Recorder>? = null
    /**
     * Its analyzer is the only reader of captureRequest, so frame captures are served only with
     * type 1, the only binding that includes analysis.
     */
    private var imageAnalysis: ImageAnalysis? = null
    var preview: Preview? = null
        private set
    var callback: Callback? = null
    /**
     * Becomes true in startCamera and false only in stopCamera, even when the later binding fails.
     */
    var started = false
        private set
    /**
     * Invoked from recordParams after each completed preview capture, always with the same params
     * instance.
     */
    var paramsListener: ((PanCameraParams) -> Unit)? = null

    /**
     * Mutated in place by recordParams, so holders of this object see the latest preview capture
     * values, not a snapshot.
     */
    val params = PanCameraParams(null, null, null)

    /**
     * Written by bindCamera only when the bound camera reports a non-zero minimum focus distance
     * (Camera2 gives it in diopters). Otherwise it keeps its previous value, which is 0 at start.
     */
    @Volatile
    private var minFocusDistance = 0f
    /**
     * Picks the single camera to bind from the models that bindCamera builds. A null filter, or a
     * null result, leaves CameraX's back-facing choice unfiltered.
     */
    var cameraFilter: CameraFilter? = null
    /**
     * Its size caps ImageCapture only when startCamera got a null maxResolution, and width and
     * height are swapped.
     */
    var resolutionFilter: ResolutionFilter? = null

    fun interface CameraFilter {
        fun filterCamera(cameraModels: List<CameraModel>): CameraModel?
    }

    fun interface ResolutionFilter {
        fun filterResolution(cameraModels: List<CameraModel>): Size?
    }

    private var cameraProvider: ProcessCameraProvider? = null

    private var camera: Camera? = null

    /**
     * Single pending frame request shared by captureFrame, captureFrameFuture and the analyzer.
     * Writers hold the RsCamera monitor. A new request replaces an unserved one, whose callback is
     * then never called.
     */
    @Volatile
    private var captureRequest: RsCaptureRequest? = null

    private val tag = "RsCamera"


    /**
     * Returns at once; binding happens later on the main thread, once the provider future
     * completes. A negative foc keeps autofocus, a null snapshotExp keeps auto exposure, and type
     * selects the use-case set. Calling it again rebinds, because bindCamera starts with
     * unbindAll.
     */
    @SuppressLint("RestrictedApi", "UnsafeExperimentalUsageError", "UnsafeOptInUsageError")
    fun startCamera(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        surfaceProvider: Preview.SurfaceProvider,
        type: Int,
        maxResolution: Size?,
        foc: Float = -1f,
        isPhone: Boolean = false,
        snapshotExp: Long? = null
    ) {
        started = true
        // Stored before binding because bindCamera reads this field, may replace a null value with
        // the resolution filter's size, and then caps ImageCapture with it.
        this.maxResolution = maxResolution
        val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
        cameraProviderFuture.addListener({ bindCamera(cameraProviderFuture, isPhone, foc, snapshotExp, type, lifecycleOwner, surfaceProvider) },
            ContextCompat.getMainExecutor(context))
    }

    /**
     * Runs on the main executor after the provider future is done. Failures while binding or
     * reading the bound camera's characteristics are logged and shown as a toast rather than
     * thrown.
     */
    private fun bindCamera(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>,
                           isPhone: Boolean,
                           foc: Float,
                           snapshotExp: Long?,
                           type: Int,
                           lifecycleOwner: LifecycleOwner,
                           surfaceProvider: Preview.SurfaceProvider) {
        val cameraModels = ArrayList<CameraModel>()
        // cameraIds is the companion's set, filled by initCameraX. initCameraModel drops ids whose
        // characteristics can't be read, so there may be fewer models than ids.
        for (cameraId in cameraIds) {
            val c = CameraModel()
            c.cameraId = cameraId
            val camera = initCameraModel(c)
            if (camera == null) {
                continue
            }
            cameraModels.add(camera)
            RsLog.logCamera("rsCamera camera = $camera")
        }
        val maxRes = Size(1500, 2000)
        resolutionFilter?.let { filter ->
            val size = filter.filterResolution(cameraModels)
            // The filter's size caps the capture only where the caller gave no maxResolution.
            if (size != null && maxResolution == null) {
                // The filter's size is swapped; for example, 4000x3000 from the filter becomes a
                // cap of 3000x4000.
                maxResolution = Size(size.height, size.width)
            }
        }
        // get() does not block here, because this runs from the future's own completion listener.
        cameraProvider = cameraProviderFuture.get()

        // Create an ImageAnalysis object
        val analysisBuilder: ImageAnalysis.Builder = if (isPhone) {
            // For phones, 1440x1080 is the default resolution with a 4:3 target ratio. Otherwise
            // 1440x1080 is the target and 2400x1800 the upper bound.
            ImageAnalysis.Builder()
                .setDefaultResolution(Size(1440, 1080))
                .setTargetAspectRatio(AspectRatio.RATIO_4_3)
        } else {
            ImageAnalysis.Builder()
                .setTargetResolution(Size(1440, 1080))
                .setMaxResolution(Size(2400, 1800))
        }
        val ext = Camera2Interop.Extender(analysisBuilder)
        // A negative foc, as with the default -1, leaves autofocus on. Any value from 0 upward
        // turns AF off and fixes the lens at that focus distance; the same pair of options is set
        // on preview and ImageCapture below.
        if (foc >= 0) {
            ext.setCaptureRequestOption(CaptureRequest.CONTROL_AF_MODE,
                CaptureRequest.CONTROL_AF_MODE_OFF)
            ext.setCaptureRequestOption(CaptureRequest.LENS_FOCUS_DISTANCE, foc)
            RsLog.logCamera("Analysis关闭自动对焦，设置焦距为 $foc")
        }

        imageAnalysis = analysisBuilder.build()
        // Frames are closed until a captureRequest exists and its deadline has passed. The first
        // frame after that goes to ImageSaver, which runs synchronously on this analyzer thread.
        // Example: captureFrame with a 500 ms window at t=1000 discards frames up to t=1500 and
        // saves the next one.
        imageAnalysis?.setAnalyzer(Executor.executorService) { image ->
            if (captureRequest != null) {
                val request = captureRequest!!
                if (System.currentTimeMillis() > request.takeDeadline) {
                    // Clears the request only if it is still the current one, so a newer request
                    // stored meanwhile stays pending for a later frame. Clearing before saving
                    // also keeps a second frame from serving the same request.
                    synchronized(this@RsCamera) { if (captureRequest === request) captureRequest = null }
                    RsLog.logCamera(">>>>>>>>>>>>> 开始处理图片 ${image.width} ${image.height} ${image.imageInfo.rotationDegrees} ${image.format == ImageFormat.JPEG}")
                    runLoggedSafely {
                        request.imageSavedCallback.onSaveStart(request.outputFileOptions)
                        val imageSaver = ImageSaver(
                            image,
                            request.outputFileOptions,
                            image.imageInfo.rotationDegrees,
                            RSExecutors.directExecutor(),
                            request.imageSavedCallback
                        )
                        imageSaver.run()
                    }
                } else {
                    // Each frame must be closed, or CameraX stops delivering new frames to the
                    // analyzer.
                    image.close()
                }
            } else {
                image.close()
            }
        }


        // Create the Preview use case to get a Surface
        val computer = Preview.Builder().setTargetAspectRatio(AspectRatio.RATIO_4_3)
        val extender = Camera2Interop.Extender(computer)
        if (foc >= 0) {
            extender.setCaptureRequestOption(CaptureRequest.CONTROL_AF_MODE,
                CaptureRequest.CONTROL_AF_MODE_OFF)
            extender.setCaptureRequestOption(CaptureRequest.LENS_FOCUS_DISTANCE, foc)
            RsLog.logCamera("预览关闭自动对焦，设置焦距为 $foc")
        }
        // With snapshotExp, the preview runs manual exposure: AE is off, the exposure time is
        // taken in nanoseconds as given, and ISO is fixed at 315.
        if (snapshotExp != null) {
            extender.setCaptureRequestOption(CaptureRequest.CONTROL_AE_MODE,
                CaptureRequest.CONTROL_AE_MODE_OFF)
            extender.setCaptureRequestOption(CaptureRequest.SENSOR_EXPOSURE_TIME,
                snapshotExp)
            extender.setCaptureRequestOption(CaptureRequest.SENSOR_SENSITIVITY, 315)
            RsLog.logCamera("预览设置曝光时间为，$snapshotExp")
        }
        // Each completed preview capture result goes to recordParams, which keeps params and
        // paramsListener current.
        extender.setSessionCaptureCallback(object : CameraCaptureSession.CaptureCallback() {
            override fun onCaptureCompleted(session: CameraCaptureSession,
                                            request: CaptureRequest,
                                            result: TotalCaptureResult) {
                super.onCaptureCompleted(session, request, result)
                recordParams(result)
            }
        })

        preview = computer.build().also {
            it.setSurfaceProvider(surfaceProvider)
        }

        val imageCaptureBuilder = ImageCapture.Builder()
        // ImageCapture receives the focus options as implementation options of its default
        // CaptureConfig, and they are attached only when foc is at least 0.
        val captureConfigBuilder = CaptureConfig.Builder()
        val camera2ConfigBuilder = Camera2ImplConfig.Builder()
        if (foc >= 0) {
            camera2ConfigBuilder.setCaptureRequestOption(CaptureRequest.CONTROL_AF_MODE,
                CaptureRequest.CONTROL_AF_MODE_OFF)
            camera2ConfigBuilder.setCaptureRequestOption(CaptureRequest.LENS_FOCUS_DISTANCE,
                foc)
            captureConfigBuilder.addImplementationOptions(camera2ConfigBuilder.build())
            RsLog.logCamera("ImageCapture关闭自动对焦，设置焦距为 $foc")
        }
        // The zero-shutter-lag template is set in every case, not only with manual focus.
        captureConfigBuilder.setTemplateType(CameraDevice.TEMPLATE_ZERO_SHUTTER_LAG)
        imageCaptureBuilder
            .setDefaultCaptureConfig(captureConfigBuilder.build())
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).setTargetAspectRatio(
                AspectRatio.RATIO_4_3)
        // startCamera always overwrites the 3000x4000 default, and a null maxResolution with no
        // resolution filter size leaves the capture size uncapped.
        maxResolution?.let {
            imageCaptureBuilder.setMaxResolution(it)
            RsLog.logCamera("ImageCapture设置最大Resolution，$it")
        }
        imageCapture = imageCaptureBuilder.build()
        // Built on every bind but used only by types 2 and 3.
        videoCapture = VideoCapture.withOutput(Recorder.Builder()
            .setAspectRatio(AspectRatio.RATIO_16_9)
            .build())

        //camera selector
        val cameraSelector = CameraSelector.Builder()
            // LENS_FACING_BACK：后置摄像头（相对于用户屏幕）
            .requireLensFacing(CameraSelector.LENS_FACING_BACK)
            .addCameraFilter { cameras: List<CameraInfo> ->
                RsLog.logCamera("lqlog it.cameraId:" + (cameras.first() as CameraInfoInternal).cameraId)
                // Without a filter, or when the filter picks no model, every camera passed in
                // stays a candidate.
                val filterGroup = cameraFilter?.filterCamera(cameraModels) ?: return@addCameraFilter ArrayList(cameras)
                RsLog.logCamera("rsCamera filter camera = $filterGroup")
                val filterCameras = ArrayList<CameraInfo>()
                val filterCameraModels = LinkedHashSet<CameraModel>()
                // The chosen model is matched to CameraX's list by camera id. If none matches, the
                // returned list is empty, and binding fails into the catch below.
                val filterCamera: CameraInfo? = cameras.firstOrNull {
                    filterGroup.cameraId == (it as CameraInfoInternal).cameraId
                }
                if (filterCamera != null) {
                    filterCameras.add(filterCamera)
                    filterCameraModels.add(filterGroup)
                }
                return@addCameraFilter filterCameras
            }
            .build()
        try {
            // Drops any earlier binding first, so repeated startCamera calls replace the use cases
            // instead of adding to them.
            cameraProvider!!.unbindAll()
            // Type 1 binds preview, photo capture and analysis; type 2 binds preview and video;
            // type 3 binds preview, photo and video. Any other value binds nothing after the
            // unbind and leaves camera as it was.
            if (type == 1) {
                camera = cameraProvider!!.bindToLifecycle(lifecycleOwner,
                    cameraSelector,
                    preview,
                    imageCapture,
                    imageAnalysis)
            } else if (type == 2) {
                camera = cameraProvider!!.bindToLifecycle(lifecycleOwner,
                    cameraSelector,
                    preview,
                    videoCapture)
            } else if (type == 3) {
                camera = cameraProvider!!.bindToLifecycle(lifecycleOwner,
                    cameraSelector,
                    preview,
                    imageCapture,
                    videoCapture)
            }
            camera?.let {
                val cameraId = (it.cameraInfo as CameraInfoInternal).cameraId
                // This is the instance cameraManager from initCameraManager, not the companion
                // one.
                val temp = cameraManager!!.getCameraCharacteristics(cameraId)

                // Camera2 reports a minimum focus distance of 0 for fixed-focus lenses. That case,
                // like missing keys, leaves minFocusDistance unchanged.
                if (temp.keys.contains(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE)
                    && temp.keys.contains(CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION)
                    && temp.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE) != 0f
                ) {
                    val minumDistance =
                        temp.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE)!!
                    minFocusDistance = minumDistance
                }
            }
            RsLog.logCamera("$tag after camera start. is suitableToLockFocalDistance : minumDistance : $minFocusDistance")
        } catch (exc: Exception) {
            RsLog.logCamera(tag + " Use case binding failed " + Log.getStackTraceString(exc))
            ToastUtil.showShortToast(RsBase.application.getString(R.string.pan_open_camera_rein))
        }
    }

    /**
     * Unbinds every use case and drops the provider and camera. The built use cases are kept, so
     * imageCapture stays non-null afterwards.
     */
    fun stopCamera() {
        RsLog.logCamera("camera stop here")
        started = false
        cameraProvider?.unbindAll()
        cameraProvider = null
        camera = null
        CameraHelper.releaseCamera()
    }


    /**
     * Adapts takePhotoFuture to Callback: onStart and onSaved fire together only after the file is
     * written, with all flags false, and failures go to onError. The callback runs directly on the
     * thread that completes the future, which is the main executor passed to takePicture.
     */
    fun capturePhoto(context: Context, outFile: File) {
        val captureFuture = takePhotoFuture(outFile, context)
        Futures.addCallback(captureFuture, object : FutureCallback<File> {
            override fun onSuccess(file: File?) {
                callback?.onStart(); callback?.onSaved(outFile, false, false, false)
            }

            override fun onFailure(t: Throwable) {
                callback?.onError(t, false, false)
            }
        }, RSExecutors.directExecutor())
    }


    /**
     * Only queues the request and returns. The analyzer saves the first frame that arrives after
     * now plus exposureWindow milliseconds and calls onStart on the analysis thread when it picks
     * that frame up. Nothing is saved unless analysis is bound, which happens only with type 1.
     */
    fun captureFrame(outFile: File, exposureWindow: Long) {
        RsLog.logDefault(">>>>>>>>>>>>> 抽帧拍摄")
        val fileOutputOptions = OutputFileOptions.Builder(outFile).build()
        val onImageSavedCallback: ImageSaver.OnImageSavedCallback = object : ImageSaver.OnImageSavedCallback {
            override fun onSaveStart(options: OutputFileOptions?) {
                callback?.onStart()
            }

            override fun onError(
                saveError: ImageSaver.SaveError?,
                saveMessage: String,
                cause: Throwable?
            ) {
                // A missing cause is replaced by a Throwable that carries the save message.
                callback?.onError(cause ?: Throwable(saveMessage), false, false)
            }

            override fun onImageSaved(output: OutputFileResults) {
                RsLog.logDefault(">>>>>>>>>>>>> 处理成功图片")
                callback?.onSaved(outFile, false, false, false)
            }
        }
        // Holding the monitor pairs with the analyzer's compare-and-clear, so a frame that served
        // an older request never erases this new one.
        synchronized(this) { captureRequest = RsCaptureRequest(System.currentTimeMillis() + exposureWindow, fileOutputOptions, onImageSavedCallback) }
    }

    @SuppressLint("RestrictedApi")
    fun takeSnapshot(context: Context, outFile: File, preview: PreviewView, isFocused: Boolean) {
        RsLog.logCamera("截图拍照")
        val future = takeSnapshotFuture(context, outFile, preview, isFocused)
        Futures.addCallback(future, object : FutureCallback<File> {
            override fun onSuccess(result: File?) {
                callback?.onStart()
                callback?.onSaved(outFile, false, true, false)
            }

            override fun onFailure(t: Throwable) {
                callback?.onError(t, false, false)
            }
        }, RSExecutors.directExecutor())
    }

    @SuppressLint("RestrictedApi")
    fun focusAtCenter(onResult: (error: Throwable?) -> Unit) {

        val imageCapture = imageCapture ?: return
        val meteringPoint =
            SurfaceOrientedMeteringPointFactory(1.0f, 1.0f)
                .createPoint(.5f, .5f)

        RsLog.logCamera("请求对焦")
        try {
            val autoFocusAction =
                FocusMeteringAction.Builder(meteringPoint, FocusMeteringAction.FLAG_AF)
                    .apply {
                        setAutoCancelDuration(3, TimeUnit.SECONDS)
                    }
                    .build()

            // camera is null when imageCapture isn't bound; the !! below then throws, and the
            // catch reports it through onResult.
            val future = imageCapture.camera?.cameraControl?.startFocusAndMetering(autoFocusAction)
            val javaFuture = future!!
            androidx.camera.core.impl.utils.futures.Futures.addCallback(javaFuture, object : androidx.camera.core.impl.utils.futures.FutureCallback<FocusMeteringResult> {
                override fun onSuccess(result: FocusMeteringResult?) {
                    RsLog.logCamera("对焦完成")
                    onResult.invoke(null)
                }

                override fun onFailure(t: Throwable) {
                    RsLog.logCamera("error here when focus " + t.message)
                    onResult.invoke(t)
                }
            }, CameraXExecutors.directExecutor())

        } catch (e: Exception) {
            RsLog.logCamera("error here when focus2 " + e.message)
            onResult.invoke(e)
        }
    }

    /**
     * Future form of captureFrame that uses the same pending-request slot, so a request from
     * either method replaces an unserved one. The future completes with outFile once ImageSaver
     * saves it, or fails with the save message and cause message joined.
     */
    fun captureFrameFuture(outFile: File, exposureWindow: Long): ListenableFuture<File> {
        RsLog.logCamera("抽帧拍摄")
        return CallbackToFutureAdapter.getFuture { completer: CallbackToFutureAdapter.Completer<File> ->
            RsLog.logDefault(">>>>>>>>>>>>> doFrameShoot")
            val fileOutputOptions = OutputFileOptions.Builder(outFile).build()
            val onImageSavedCallback: ImageSaver.OnImageSavedCallback = object : ImageSaver.OnImageSavedCallback {
                override fun onSaveStart(options: OutputFileOptions?) {}
                override fun onError(
                    saveError: ImageSaver.SaveError?,
                    saveMessage: String,
                    cause: Throwable?
                ) {
                    completer.setException(Exception("$saveMessage ${cause?.message}"))
                }

                override fun onImageSaved(output: OutputFileResults) {
                    RsLog.logDefault(">>>>>>>>>>>>> 处理成功图片")
                    completer.set(outFile)
                }
            }
            synchronized(this@RsCamera) {
                captureRequest =
                    RsCaptureRequest(System.currentTimeMillis() + exposureWindow, fileOutputOptions, onImageSavedCallback)
            }
            ""
        }
    }

    /**
     * Writes a full ImageCapture photo to outFile. Fails at once when imageCapture is null;
     * otherwise it completes on the main executor of context. A save reported as successful still
     * fails if outFile does not exist.
     */
    fun takePhotoFuture(outFile: File, context: Context): ListenableFuture<File> {
        RsLog.logCamera("正常拍照")
        return CallbackToFutureAdapter.getFuture { completer: CallbackToFutureAdapter.Completer<File> ->
            try {
                imageCapture?.run {
                    val outputOptions = ImageCapture.OutputFileOptions.Builder(outFile).build()
                    RsLog.logCamera("开始拍摄 filePath: ${outFile.absolutePath}  ${outFile.absoluteFile.name}")
                    takePicture(outputOptions,
                        ContextCompat.getMainExecutor(context),
                        object : ImageCapture.OnImageSavedCallback {

                            override fun onError(exc: ImageCaptureException) {
                                RsLog.logCamera(tag + " Photo capture failed: "
                                        + exc.message + " " + Log.getStackTraceString(exc))
                                completer.setException(exc)
                            }

                            override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                                if (!outFile.exists()) {
                                    completer.setException(Exception("拍摄图片不存在"))
                                    return
                                }
                                val msg = "Photo capture succeeded: " + Uri.fromFile(outFile)
                                RsLog.logCamera("$tag $msg")
                                completer.set(outFile)
                            }
                        })
                } ?: let {
                    // The string returned from the resolver serves only as its debug tag.
                    completer.setException(Exception("imageCapture is null"))
                    "fail"
                }
            } catch (exc: Exception) {
                // Exceptions that takePicture throws synchronously fail the future instead of
                // escaping getFuture.
                completer.setException(exc)
            }
        }
    }

    /**
     * The resolver runs immediately on the calling thread, so the wait in takePreviewSnapshot for
     * a streaming preview blocks the caller.
     */
    fun takeSnapshotFuture(
        context: Context,
        outFile: File,
        preview: PreviewView,
        isFocused: Boolean
    ): ListenableFuture<File> {
        RsLog.logCamera("截图拍照")

        return CallbackToFutureAdapter.getFuture { completer ->
            takePreviewSnapshot(preview, isFocused, this@RsCamera, outFile, completer)
        }
    }

    /**
     * Waits for a STREAMING preview, then inside postWrapped optionally focuses at the centre and
     * writes preview.bitmap to outFile as JPEG at quality 98. The focus result is ignored: the
     * bitmap is taken whether focusing succeeded or failed.
     */
    @SuppressLint("RestrictedApi")
    private fun takePreviewSnapshot(
        preview: PreviewView,
        doFocus: Boolean,
        camera: RsCamera,
        outFile: File,
        completer: CallbackToFutureAdapter.Completer<File>) {
        runLoggedSafely {
            RsLog.logCamera("PreviewView.StreamState is ${preview.previewStreamState.value}")
            // Busy-waits until the preview is streaming
            while (preview.previewStreamState.value != PreviewView.StreamState.STREAMING) {
            }
            RsLog.logCamera("after while , PreviewView.StreamState is ${preview.previewStreamState.value}")
            postWrapped {
                val shoot = {
                    val bitmap = preview.bitmap
                    runLoggedSafely {
                        try {
                            // preview.bitmap can be null, and the future then fails without a file
                            // being written.
                            if (bitmap == null) {
                                completer.setException(Exception("preview bitmap is null"))
                            } else {
                                // use closes the stream even if compress throws.
                                FileOutputStream(outFile).use {
                                    bitmap.compress(Bitmap.CompressFormat.JPEG,
                                        98,
                                        it)
                                }
                                completer.set(outFile)
                            }
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                            completer.setException(e)
                        }
                    }
                }
                if (doFocus) {
                    camera.focusAtCenter { shoot.invoke() }
                } else {
                    shoot.invoke()
                }
            }
        }
    }

    /**
     * Instance manager set by initCameraManager. Inside this class it shadows the companion's
     * cameraManager, and bindCamera and initCameraModel dereference it with !!.
     */
    private var cameraManager: CameraManager? = null
    private var maxResolution: Size? = Size(3000, 4000)

    @SuppressLint("RestrictedApi")
    fun initCameraManager(context: Context) {
        cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    }

    /**
     * Fills in cameraModel from the camera's characteristics and returns it. Returns null when the
     * id can't be read or lacks a stream configuration map, focal lengths or physical sensor size.
     */
    fun initCameraModel(cameraModel: CameraModel): CameraModel? {
        try {
            val cameraId = cameraModel.cameraId
            val temp = cameraManager!!.getCameraCharacteristics(cameraId)
            val lensFacing = temp.get(CameraCharacteristics.LENS_FACING)
            if (lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
                cameraModel.front = true
            }
            val streamConfigurationMap =
                temp.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                    ?: return null
            // Stores only JPEG output sizes; bufferSize receives the ImageFormat.JPEG constant.
            val outputSizes = streamConfigurationMap.getOutputSizes(ImageFormat.JPEG)
            cameraModel.outputSizes = outputSizes
            cameraModel.bufferSize = ImageFormat.JPEG
            //焦距 mm,镜头物理尺寸 mm
            val focalLen =
                temp.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
                    ?: return null
            val physicalSize = temp.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)
                ?: return null
            val width = physicalSize.width
            val height = physicalSize.height
            // Field of view is 2*atan(sensor size / 2 / focal length) in degrees. Example: a 6.4 x
            // 4.8 mm sensor with a 4 mm lens gives hfov 2*atan(0.8), about 77.3, and vfov
            // 2*atan(0.6), about 61.9. With several focal lengths, each pass overwrites the last,
            // so the last one wins.
            for (i in focalLen) {
                val hfov =
                    Math.toDegrees(2 * atan(width * .5f / i.toDouble())).toFloat()
                val vfov =
                    Math.toDegrees(2 * atan(height * .5f / i.toDouble())).toFloat()
                cameraModel.hfov = hfov
                cameraModel.vfov = vfov
            }
            return cameraModel
        } catch (e: Exception) {
            RsLog.logCamera("initCameraModel e = $e msg = ${e.message} ")
            return null
        }
    }

    /**
     * Copies exposure time, aperture, sensitivity and focus distance from the preview result into
     * the deadline, fov, quality and ratio fields of params, as named there. Keys the device
     * doesn't report become null.
     */
    private fun recordParams(captureResult: TotalCaptureResult) {
        params.deadline = captureResult.get(CaptureResult.SENSOR_EXPOSURE_TIME)
        params.fov = captureResult.get(CaptureResult.LENS_APERTURE)
        params.quality = captureResult.get(CaptureResult.SENSOR_SENSITIVITY)
        params.ratio = captureResult.get(CaptureResult.LENS_FOCUS_DISTANCE)
        paramsListener?.invoke(params)
    }

    /**
     * onStart has a no-op default. The needCrop, highResolution and depth flags are set by
     * whichever capture method calls it.
     */
    interface Callback {
        fun onStart() {}
        fun onError(error: Throwable, needCrop: Boolean, highResolution: Boolean)
        fun onSaved(file: File, needCrop: Boolean, highResolution: Boolean, depth: Boolean)
    }

    // ------------------ static ------------------
    companion object {
        /**
         * Set by initCameraX and read by systemCameraIds; unrelated to the instance field of the
         * same name.
         */
        lateinit var cameraManager: CameraManager
        /**
         * Holds the system camera ids plus any extra ids accepted by initCameraX; bindCamera
         * builds its camera models from this set.
         */
        val cameraIds: MutableSet<String> = mutableSetOf()

        /**
         * Ids from "0" to "10" that initCameraX tries beyond the system list.
         */
        private val candidateCameraIds = setOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10")
        /**
         * Extra ids that passed initCameraX; createDeviceSurfaceManager registers a surface
         * combination for each one.
         */
        private val expandedCameraIds = mutableListOf<String>()

        /**
         * Supplies the RsCamera2CameraFactory plus explicit surface-manager and use-case
         * factories; used only through ProcessCameraProvider.configureInstance in initCameraX.
         */
        private fun createCameraXConfig(): CameraXConfig {
            val cameraFactoryProvider = CameraFactory.Provider { context, threadConfig, _, _, _, _ -> createCameraFactory(context, threadConfig) }
            val deviceSurfaceManagerProvider = CameraDeviceSurfaceManager.Provider { context, cameraManager, availableCameraIds -> createDeviceSurfaceManager(context, cameraManager, availableCameraIds) }
            val useCaseFactoryProvider = UseCaseConfigFactory.Provider { context -> createUseCaseConfigFactory(context) }
            return CameraXConfig.Builder()
                .setCameraFactoryProvider(cameraFactoryProvider)
                .setDeviceSurfaceManagerProvider(deviceSurfaceManagerProvider)
                .setUseCaseConfigFactoryProvider(useCaseFactoryProvider)
                .build()
        }

        private fun createCameraFactory(context: Context, threadConfig: CameraThreadConfig): CameraFactory = RsCamera2CameraFactory(context, threadConfig)

        /**
         * WARNING: 访问了内部结构“Camera2DeviceSurfaceManager”
         */
        private fun createDeviceSurfaceManager(context: Context, cameraManager: Any?, availableCameraIds: Set<String>): CameraDeviceSurfaceManager {
            // Built only with the ids CameraX passes in. The reflection below adds a
            // SupportedSurfaceCombination for each expandedCameraIds entry to the manager's
            // private per-id map, reusing its CamcorderProfileHelper.
            val deviceSurfaceManager = Camera2DeviceSurfaceManager(context, cameraManager, availableCameraIds)
            // reflect 出 mCamcorderProfileHelper 、 mCameraSupportedSurfaceCombinationMap
            try {
                // The class and member names must match the library's private members. Any lookup
                // or construction failure is logged, and the manager is returned without the
                // remaining entries.
                val deviceSurfaceManagerClass = Class.forName("androidx.camera.camera2.internal.Camera2DeviceSurfaceManager")
                val mCamcorderProfileHelperField = deviceSurfaceManagerClass.getDeclaredField("mCamcorderProfileHelper")
                mCamcorderProfileHelperField.isAccessible = true
                val mCameraSupportedSurfaceCombinationMapField = deviceSurfaceManagerClass.getDeclaredField("mCameraSupportedSurfaceCombinationMap")
                mCameraSupportedSurfaceCombinationMapField.isAccessible = true
                val mCamcorderProfileHelper = mCamcorderProfileHelperField[deviceSurfaceManager]
                val mCameraSupportedSurfaceCombinationMap = mCameraSupportedSurfaceCombinationMapField[deviceSurfaceManager] as HashMap<String, Any>
                // reflect SupportedSurfaceCombination 的构造函数
                val supportedSurfaceCombinationClass = Class.forName("androidx.camera.camera2.internal.SupportedSurfaceCombination")
                val supportedSurfaceCombinationConstructor = supportedSurfaceCombinationClass.getDeclaredConstructor(Context::class.java, String::class.java, Class.forName(
                    "androidx.camera.camera2.internal.CamcorderProfileHelper"))
                supportedSurfaceCombinationConstructor.isAccessible = true
                // expandedCameraIds must already be filled, which initCameraX does before it calls
                // configureInstance.
                for (expandedCameraId in expandedCameraIds) {
                    val supportedSurfaceCombination = supportedSurfaceCombinationConstructor.newInstance(context, expandedCameraId, mCamcorderProfileHelper)
                    mCameraSupportedSurfaceCombinationMap[expandedCameraId] = supportedSurfaceCombination
                }
            } catch (e: Exception) {
                RsLog.logDefault(Log.getStackTraceString(e))
            }
            return deviceSurfaceManager
        }

        private fun createUseCaseConfigFactory(context: Context): UseCaseConfigFactory {
            // Camera2UseCaseConfigFactory serves the defaults of all use cases (analysis, capture,
            // video, preview).
            return Camera2UseCaseConfigFactory(context)
        }

        @SuppressLint("RestrictedApi")
        fun initCameraX(context: Context) {
            cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            RsLog.logCamera("初始化相机")
            RsLog.logCamera("系统可用相机id为 ${systemCameraIds().joinToString(",")}")
            // A repeated call adds to cameraIds instead of replacing it; because it is a set,
            // duplicates are ignored.
            cameraIds.addAll(systemCameraIds())

            val debug = SPUtils.get("use_expand_camera", false, "debug_options_share_data") as Boolean
            RsLog.logDefault("--------是否使用扩展相机 $debug")
            // The remaining steps run only when the debug preference is set. For example, system
            // ids {0,1} lead to tries of "2".."10". ProcessCameraProvider.configureInstance with the custom config also
            // happens only here.
            if (debug) {
                // 扩充相机
                val expandedCameraIds = mutableSetOf<String>()  // 待扩展的id集合
                // Works on a local set that shadows the companion list of the same name; the
                // companion list is reached below as this.expandedCameraIds.
                expandedCameraIds.addAll(cameraIds)
                expandedCameraIds.addAll(candidateCameraIds)
                expandedCameraIds.removeAll(cameraIds)

                RsLog.logCamera("尝试扩充相机 ${expandedCameraIds.joinToString(",")}")
                expandedCameraIds.forEach {
                    try {
                        // 相机可用性检查
                        val available = Build.VERSION.SDK_INT >= 30 && isExpandedCameraAvailable(it)
                        // Below API 30, every extra id is rejected. At 30 and above,
                        // isExpandedCameraAvailable returns true, so the real test is
                        // getCameraCharacteristics, which throws for an unknown id into the catch.
                        if (!available) {
                            RsLog.logCamera("扩充相机" + it + "失败,原因：相机不可用")
                            return@forEach
                        }
                        val rsCameraCharacteristics = cameraManager.getCameraCharacteristics(it)
                        RsLog.logCamera("扩充相机" + it + "成功," + rsCameraCharacteristics)
                        cameraIds.add(it)
                        this.expandedCameraIds.add(it)
                    } catch (ex: Exception) {
                        RsLog.logCamera("扩充相机${it}失败,原因 $ex ${ex.message}")
                    }
                }
                RsLog.logCamera("最终可用相机id为 ${cameraIds.joinToString(",")}")
                // The provider here just wraps createCameraXConfig.
                val cameraXConfig = CameraXConfig.Provider { createCameraXConfig() }.cameraXConfig
                ProcessCameraProvider.configureInstance(cameraXConfig)
            }
        }

        /**
         * Needs cameraManager from initCameraX; an earlier call throws for the uninitialized
         * lateinit.
         */
        fun systemCameraIds(): Set<String> = cameraManager.cameraIdList.toSet()

        /**
         * Returns true for any id; its only caller reaches it on API 30 and above.
         */
        @SuppressLint("MissingPermission")
        @RequiresApi(30)
        fun isExpandedCameraAvailable(expandedCameraId: String): Boolean {
            return true
        }
    }
}
