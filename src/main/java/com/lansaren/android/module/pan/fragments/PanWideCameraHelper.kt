/*
 * Reads each given camera through Camera2 and works out its horizontal and vertical field of view
 * from sensor size and focal length. It then picks the back camera with the widest view that has
 * JPEG sizes, and uses that view to plan a panorama: shots per turn, highest pitch, and a list of
 * gimbal steps. initialize must run first, because it sets the lateinit cameraManager and
 * selectedCamera, which the later getters read. The companion object keeps one helper per RsScope
 * and writes cover and row values through SPUtils.
 */
package com.lansaren.android.module.pan.fragments

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.Size

import com.lansaren.android.model.AngleEntity
import com.lansaren.android.model.Axis
import com.lansaren.android.module.pan.camera.CameraModel
import com.lansaren.android.utils.RsScope
import com.lansaren.android.utils.SPUtils

import kotlin.math.atan

internal class PanWideCameraHelper {
    lateinit var cameraManager: CameraManager
    private var wideMode = false

    var selectedCamera: CameraModel? = null
    val cameraModels: MutableList<CameraModel> = mutableListOf()

    /**
     * 水平方向上相邻图片重叠的比例, 1 - hOverlap是相邻图片水平方向上间隔角度除以视场角的比例
     */
    val hOverlap = 0.3F

    /**
     * 竖直方向上相邻图片重叠的比例, 1 - vOverlap是相邻图片竖直方向上间隔角度除以视场角的比例
     */
    private val vOverlap = 0.3F
    val defaultSize = Size(2224, 1448)

    fun initialize(
        context: Context,
        cameraIds: Set<String>,
        wideMode: Boolean
    ) {
        this.cameraManager =
            (context.getSystemService(Context.CAMERA_SERVICE) as CameraManager)
        this.wideMode = wideMode

        //初始化所有的相机信息
        loadCameras(cameraIds)
        // Stays null when no camera is usable; rowCount and maxPitch then return 0.
        this.selectedCamera = pickBestCamera(this.cameras)
    }

    val cameras: List<CameraModel>
        get() = cameraModels

    private fun pickBestCamera(cameraModels: List<CameraModel>): CameraModel? {
        if (cameraModels.isEmpty()) {
            return null
        }
        var bestCamera: CameraModel? = null
        for (cameraModel in cameraModels) {
            // The strict comparison means that, among cameras with equal hfov, the earlier one in
            // the list wins. A camera whose hfov is not above 0 is never chosen. A wider front
            // camera, or one without sizes, is skipped without raising the bar for the others.
            if (cameraModel.hfov > (if (bestCamera == null) 0f else bestCamera.hfov)) {
                // 跳过没有输出尺寸或前置的相机
                if (cameraModel.outputSizes == null || cameraModel.front) {
                    continue
                }
                bestCamera = cameraModel
            }
        }
        return bestCamera
    }

    /**
     * The widest usable back camera (null: none).
     */
    val wideCamera: CameraModel? get() = pickBestCamera(cameras)

    /**
     * The first usable back camera, the phone's main camera (null: none).
     */
    val normalCamera: CameraModel? get() = findFirstUsableCamera()

    fun findFirstUsableCamera(): CameraModel? {
        return if (cameraModels.isNotEmpty()) {
            cameraModels.firstOrNull { it.outputSizes != null && !it.front }
        } else null
    }

    /**
     * Null or empty input returns defaultSize.
     */
    fun findClosestSize(sizes: Array<Size>?): Size {
        var bestSize: Size = defaultSize
        if (sizes == null) {
            return bestSize
        }
        var deltaSize: Int = 1000000
        for (size in sizes) {
            // This is the squared distance to 2224x1448, and ties keep the first size. For
            // 1920x1080 it is 368² + 304² = 135424 + 92416 = 227840. Because the start value is
            // 1000000, a size more than 1000 px away in this measure is never picked, and
            // defaultSize is returned instead.
            val sizeDelta = (size.height - defaultSize.height) * (size.height - defaultSize.height) +
                    (size.width - defaultSize.width) * (size.width - defaultSize.width)
            if (sizeDelta < deltaSize) {
                deltaSize = sizeDelta
                bestSize = size
            }
        }
        return bestSize
    }

    val rowCount: Int
        get() {
            val camera = selectedCamera ?: return 0

            // This rounds 360 / (hfov * 0.7) up. For example, hfov 100 gives 360 / 70 = 5.14, so 6
            // shots per turn.
            val countFloat = 360 / (camera.hfov * (1 - this.hOverlap))
            val countInt = countFloat.toInt()
            return if (countFloat > countInt) {
                (countInt + 1)
            } else {
                countInt
            }
        }

    val maxPitch: Float
        get() {
            val camera = selectedCamera ?: return 0f
            // 获取最大的俯仰角
            val maxPitchFloat = camera.vfov * 2.4f
            // For example, vfov 60 gives 144, while vfov 70 gives 168, which is capped at 160.
            return if (maxPitchFloat >= 160f) 160f else maxPitchFloat
        }

    /**
     * @param startPitch 起始俯仰角
     */
    fun buildAngleList(startPitch: Float): List<AngleEntity> {
        val list = mutableListOf<AngleEntity>()

        // 最大垂直角是(wideVFov * 2.4f), 垂直上相邻有重叠. 取0.7个相邻图片间隔为云台移动角度, 以保证重叠
        val pitchAddAngle = ((((maxPitch / 2.4f) * 0.7f)).toInt())
        // 起始角度向上偏移10度
        val startAngle = (startPitch.toInt() - pitchAddAngle) - 10
        // rows is used as a divisor and a modulus below, so it must be positive, which needs a
        // selected camera.
        val rows = rowCount

        // Each of the 3 pitch layers adds one PITCH entry and then rows - 1 YAW entries of 360 /
        // rows, giving 3 * rows + 1 entries in total. Yaw is never reset between layers, so the
        // label's yaw part is the running position modulo rows. With 6 rows, layer 1 is named
        // 1_5-0, then 1_0-0 through 1_4-0.
        for (pitchIndex in 0 until pitchCount) {
            // 每一列的俯仰角不一样
            if (pitchIndex == 0) {
                list.add(AngleEntity(Axis.PITCH, startAngle, "${pitchIndex}_0-0"))
            } else {
                list.add(
                    AngleEntity(
                        Axis.PITCH,
                        pitchAddAngle,
                        "${pitchIndex}_${(0 - pitchIndex + rows) % rows}-0"
                    )
                )
            }

            for (yawIndex in 1 until rows) {
                list.add(
                    AngleEntity(
                        Axis.YAW,
                        360.div(rows),
                        "${pitchIndex}_${(yawIndex - pitchIndex + rows) % rows}-0"
                    )
                )
            }
        }
        // 最后横向回到起始位置
        list.add(AngleEntity(Axis.YAW, 360.div(rows) * pitchCount, ""))
        return list
    }

    private val pitchCount: Int
        get() {
            // 俯仰方向固定拍摄3层
            return 3
        }

    private fun loadCameras(cameraIds: Set<String>) {
        for (id in cameraIds) {
            loadCamera(id)
        }
    }

    private fun loadCamera(cameraId: String) {
        val camera = CameraModel()
        camera.cameraId = cameraId

        // A camera without a stream map, focal lengths or sensor size is left out of cameraModels.
        loadCameraCharacteristics(camera)?.let { cameraModels.add(it) }
    }

    private fun loadCameraCharacteristics(oneCam: CameraModel): CameraModel? {
        val cameraId = oneCam.cameraId

        // Get the characteristics for the camera.
        val characteristics = cameraManager.getCameraCharacteristics(cameraId)

        // Get the direction of the camera.
        val facing = characteristics.get(CameraCharacteristics.LENS_FACING)
        // Front cameras are still kept, but the pickers skip them.
        if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
            oneCam.front = true
        }

        val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            ?: return null

        oneCam.outputSizes = map.getOutputSizes(ImageFormat.JPEG)
        oneCam.bufferSize = 256

        // Get the field-of-view for the camera.
        val focalLengths: FloatArray =
            characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
                ?: return null
        var sensorSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)
            ?: return null

        // Half of the sensor size is used, so the view angle is 2 * atan(half / focal). A sensor
        // 6.4 mm wide with a 4.0 mm lens gives 2 * 38.66 = 77.3 degrees.
        val sensorWidth = sensorSize.width * 0.5f
        val sensorHeight = sensorSize.height * 0.5f
        // In case there are multiple focal lengths available, the last one wins.
        for (focalLength in focalLengths) {
            val hfov = Math.toDegrees((2.0 * atan(sensorWidth / focalLength.toDouble())).toDouble())
                .toFloat()
            val vfov = Math.toDegrees((2.0 * atan(sensorHeight / focalLength.toDouble())).toDouble())
                .toFloat()
            oneCam.hfov = hfov
            oneCam.vfov = vfov
        }
        return oneCam
    }

    companion object {
        /**
         * These store values under fixed keys; the hOverlap and vOverlap constants above do not
         * read them.
         */
        fun updateHCover(hcover: Float) {
            SPUtils.put("panWideCameraHCover", hcover)
        }

        fun updateVCover(vcover: Float) {
            SPUtils.put("panWideCameraVCover", vcover)
        }

        fun updateRow(row: Int) {
            SPUtils.put("panWideCameraRow", row)
        }


        /**
         * There is one helper per scope, held until destroy removes it, after which get returns
         * null.
         */
        private val instances = mutableMapOf<RsScope, PanWideCameraHelper>()
        operator fun get(scope: RsScope): PanWideCameraHelper? {
            return instances[scope]
        }

        fun put(scope: RsScope, helper: PanWideCameraHelper) {
            // Removing first moves a re-put scope to the end of the map's insertion order.
            instances.remove(scope)
            instances[scope] = helper
        }

        fun destroy(scope: RsScope) {
            instances.remove(scope)
        }
    }
}
