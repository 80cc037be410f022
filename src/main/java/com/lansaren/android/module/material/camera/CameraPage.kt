/*
 * Hosts a back-camera preview page that takes a photo when the view model asks and reports each
 * saved photo back as a closeup item. When the view model becomes available it initialises CameraX
 * and the camera manager, wires the capture callbacks, the flash toggle and pinch zoom, then
 * starts the preview. A TakePic event disables the flash button, stores the source id and captures
 * to the given path. onCaptureSaved may copy the file to the album, compresses oversized files and
 * sends CameraShootFinish, and a TakeFinish event re-enables the flash button. The camera stops
 * while the page is hidden, restarts when it is shown again, and is released on destroy.
 */
package com.lansaren.android.module.material.camera

import android.util.Size
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.ImageView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCaptureException
import androidx.camera.view.PreviewView
import com.lansaren.android.Material
import com.lansaren.android.getFragmentDrawable
import com.lansaren.android.module.material.R
import com.lansaren.android.postWrapped
import com.lansaren.android.base.RsBase
import com.lansaren.android.camera.RsCamera
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.CloseupModel
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.FromType
import com.lansaren.android.model.MediaType
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.BasePage
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.FileUtils2
import com.lansaren.android.utils.OrientationHelper
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.ToastUtil
import com.ellario.android.viewmodel2.closeup.camera.CameraViewData
import com.ellario.android.viewmodel2.closeup.camera.CameraViewEvent
import com.ellario.android.viewmodel2.closeup.camera.CameraViewIntent
import com.ellario.android.viewmodel2.closeup.camera.CameraViewModel
import com.ellario.android.viewmodel2.closeup.camera.CameraViewState
import java.io.File
import kotlin.math.min

class CameraPage :
    BasePage<CameraViewModel, CameraViewState, CameraViewData, CameraViewEvent, CameraViewIntent>() {

    companion object {
        /**
         * Together with MIN_PIC_HEIGHT, passed as the target Size(3000, 4000) when startPreview
         * starts the camera.
         */
        const val MIN_PIC_WIDTH = 3000
        const val MIN_PIC_HEIGHT = 4000
    }

    private val rsCamera: RsCamera by lazy { RsCamera() }
    private var scaleDetector: ScaleGestureDetector? = null
    private var orientationHelper: OrientationHelper? = null
    /**
     * Set by takePicture before each capture; onCaptureSaved drops any saved file while this is
     * null or empty, so nothing is sent to the view model.
     */
    private var sourceId: String? = null

    // Views of layout_closeup_camera_page (were kotlinx synthetic properties).
    private val camera_flash: ImageView get() = findViewById(R.id.camera_flash)
    private val container: View get() = findViewById(R.id.container)

    override fun createViewModel(): CameraViewModel {
        return CameraViewModel(getFragmentModuleScope())
    }

    override fun onViewModelAvailable(view: View) {
        super.onViewModelAvailable(view)
        //  CameraX
        RsCamera.initCameraX(RsBase.application)
        rsCamera.initCameraManager(requireContext())
        //  ZoomGesture
        initZoomGesture()

        rsCamera.callback = object : RsCamera.Callback {
            //  onCaptureError
            override fun onCaptureError(e: Throwable, hasTakePic: Boolean, isCameraRunning: Boolean) {
                // An ImageCaptureException shows nothing; any other error shows the shoot-error
                // toast.
                when (e) {
                    is ImageCaptureException -> {

                    }
                    else -> {
                        ToastUtil.showShortMessage(getString(R.string.rs_text_closeup_camera_shoot_error))
                    }
                }
            }

            //  onCaptureSaved
            override fun onCaptureSaved(file: File, isStopByUser: Boolean, isFrontCamera: Boolean, hasTakePic: Boolean) {
                if (sourceId.isNullOrEmpty()) {
                    RsLog.logCamera("take pic error sourceId is null")
                    return
                }
                RsLog.logDefault("CameraPage  file degree :" + FileUtils2.getExifRotation(file.absolutePath))
                // Reads the album preference with a default of false and casts the result to
                // Boolean.
                val isSaveToAlbum = SPUtils.get("is_save_photo_to_album", false) as Boolean
                //  保存到相册
                if (isSaveToAlbum) {
                    Material.saveToAlbum(file)
                }
                // The rotation is read before compressImageToSize can rewrite the file.
                val degree = FileUtils.getExifRotation(file.absolutePath)
                // Integer division truncates to whole megabytes, e.g. 6,291,455 bytes gives 6143
                // KB and then 5 MB.
                val fileSize = file.length() / 1024 / 1024;
                val maxResourceSize = Material.getMaxSourceSize(DeviceType.GALOIS);
                // Compresses only when 1 <= limit < fileSize. For example, a limit of 5 compresses
                // a 6 MB file but not a 5 MB one, and a limit of 0 or less never compresses.
                if (maxResourceSize in 1 until fileSize) {
                    RsLog.logCamera("compressImageToFile  ${file.absolutePath}  maxResourceSize:$maxResourceSize  fileSize: ${fileSize} ")
                    FileUtils.compressImageToSize(file.absolutePath, maxResourceSize);
                }
                RsLog.logCamera("take pic finished " + file.absolutePath)
                // The timestamp is the save time, not the time of the shot. If
                // currentCameraModel() returns null, Kotlin's nullable toString makes the field of
                // view the string "null".
                val closeupModel = CloseupModel(
                    MediaType.IMAGE.type,
                    null,
                    null,
                    System.currentTimeMillis(),
                    degree,
                    file.name,
                    rsCamera.currentCameraModel()?.hfov.toString(),
                    FromType.PHONE.from
                )
                sendIntent(CameraViewIntent.CameraShootFinish(closeupModel))
            }
        }
        // The CameraReady intent goes through postWrapped instead of being sent directly from
        // inside the camera callback.
        rsCamera.previewReadyCallback = {
            postWrapped { sendIntent(CameraViewIntent.CameraReady) }
        }

        camera_flash.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // The new state is the inverse of the current flag; the icon is swapped first and
                // the flag is set after it.
                val needOn = !rsCamera.flashEnabled
                camera_flash.run { if (needOn) setImageDrawable(getFragmentDrawable(R.drawable.ic_camera_flash_open)) else setImageDrawable(getFragmentDrawable(R.drawable.ic_camera_flash_close)) }
                rsCamera.flashEnabled = needOn

            }
        })

        //  消费点击事件
        container.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
            }
        })

        //  相机预览
        startPreview()
        // Enabled in onResume and disabled in onDestroyView; because the field is nullable, an
        // onResume that runs before this assignment enables nothing.
        orientationHelper = OrientationHelper(requireContext())
    }

    private fun initZoomGesture() {
        scaleDetector = ScaleGestureDetector(requireContext(), object : ScaleGestureDetector.OnScaleGestureListener {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                // New ratio = current ratio (1 if unknown) times the gesture's scale factor,
                // capped at 2; e.g. 1.5 × 1.6 = 2.4 is set as 2.
                rsCamera.camera?.cameraControl?.setZoomRatio(
                    min(
                        (rsCamera.camera?.cameraInfo?.zoomState?.value?.zoomRatio
                            ?: 1F) * detector.scaleFactor, 2F
                    )
                )
                // Returning true tells the detector the factor was used, so the next scaleFactor
                // is measured from this event rather than from the gesture start.
                return true
            }

            override fun onScaleBegin(detector: ScaleGestureDetector?): Boolean = true

            override fun onScaleEnd(detector: ScaleGestureDetector?) = Unit
        })
    }


    //  拍照
    private fun takePicture(sourceId: String?, filePath: String) {
        this.sourceId = sourceId
        rsCamera.takePhoto(requireContext(), File(filePath))
    }

    override fun layoutRes(): Int {
        return R.layout.layout_closeup_camera_page
    }

    override fun renderState(viewState: CameraViewState) {
    }

    override fun renderData(viewData: CameraViewData) {
    }

    override fun handleEvent(viewEvent: CameraViewEvent) {
        when (viewEvent) {
            //  拍照
            is CameraViewEvent.TakePic -> {
                // The flash button stays disabled from TakePic until a TakeFinish event arrives.
                camera_flash.setEnabled(false);
                takePicture(viewEvent.sourceId, viewEvent.filePath)
            }
            //  拍照结束
            is CameraViewEvent.TakeFinish -> {
                camera_flash.setEnabled(true);
            }

        }
    }

    private fun startPreview() {
        // The isStart guard stops a second start when the page is shown again while the camera is
        // still running.
        if (rsCamera.isStart) return
        val mCameraPreview = findViewById<PreviewView>(R.id.camera_preview)
        //  兼容性：优先使用 TextureView
        mCameraPreview.implementationMode = PreviewView.ImplementationMode.COMPATIBLE
        rsCamera.startCamera(requireContext().applicationContext, this@CameraPage, mCameraPreview.surfaceProvider,
            CameraSelector.LENS_FACING_BACK, Size(MIN_PIC_WIDTH, MIN_PIC_HEIGHT))
        // Every touch on the preview is consumed and fed to the pinch detector; the listener is
        // set again on each successful start.
        mCameraPreview.setOnTouchListener { _, event ->
            scaleDetector?.onTouchEvent(event)
            true
        }
    }

    /**
     * The camera is released here, while the orientation helper is already disabled in
     * onDestroyView.
     */
    override fun onDestroy() {
        super.onDestroy()
        //  释放相机
        rsCamera.release()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        orientationHelper?.disable()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding stops the camera; showing the page again goes through startPreview, which
        // restarts it only if it is not already running.
        if (hidden){
            rsCamera.stopCamera()
        }else{
            startPreview()
        }
    }

    override fun onResume() {
        super.onResume()
        orientationHelper?.enable()
    }

}
