/*
 * Reads each camera's characteristics into CameraModel entries, chooses one back camera as
 * maxFovCamera, and turns its field of view, the overlap ratios and a row count into a plan of
 * pitch angles and shots per row. initWideCamera has to run first: it loads hCover, vCover and row
 * from SPUtils, fills cameraModels and chooses the camera. When no row was stored, it then takes
 * the camera, row count and fov from CollectParams, or derives the row count from the camera's
 * vertical fov. buildShootingModel, getFrameNum and getTotalVFov then read this shared singleton
 * state. The save methods only persist values for the next initWideCamera call.
 */
package com.lansaren.android.module.pan.phone.utils

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import android.util.Size
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.PhoneShootSetting
import com.lansaren.android.module.pan.camera.CameraModel
import com.lansaren.android.module.pan.phone.model.LineModel
import com.lansaren.android.module.pan.phone.model.ShootingModel
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.utils.SPUtils
import com.lansaren.dimensionplus.model.CollectParams
import com.lansaren.dimensionplus.model.ScanParams
import kotlin.math.atan

object PanWideCameraHelper {

    /**
     * 所有相机信息
     */
    var cameraModels: MutableList<CameraModel>? = null
        /**
         * Only initCameraModels replaces this list, so callers can read it but not reassign it.
         */
        private set

    /**
     * 是否 启用超广角相机
     */
    var wideEnabled = false

    /**
     * 超广角为 相邻图片水平方向重叠区域比例
     */
    var hCover: Float = 0.30f

    /**
     * 超广角为 相邻图片垂直方向重叠区域比例
     */
    var vCover: Float = 0.30f

    /**
     * 超广角垂直方向行数
     */
    var row: Int = 0

    /**
     * 超广角下视野最大的相机
     */
    var maxFovCamera: CameraModel? = null

    /**
     * Sets row without reading the stored row, using the same rules as the end of initWideCamera.
     * With params, the scan mode picks circle_num. Without params, a camera whose vertical fov is
     * under 90 degrees gets 2 rows in quick scan and 3 in complete scan; a missing camera counts
     * as 0 degrees. Other cameras get 1 and 2.
     */
    fun initRowFromParams(params: CollectParams?) {
        if (params != null) {
            row = when (ProjectDataManager.phoneShootSetting.scanMode) {
                PhoneShootSetting.ScanMode.QUICK_SCAN -> params.quick_scan.circle_num
                PhoneShootSetting.ScanMode.COMPLETE_SCAN -> params.complete_scan.circle_num
            }
        } else {
            row = when (ProjectDataManager.phoneShootSetting.scanMode) {
                PhoneShootSetting.ScanMode.QUICK_SCAN -> if ((maxFovCamera?.vfov
                                ?: 0f) < 90f
                ) 2 else 1
                PhoneShootSetting.ScanMode.COMPLETE_SCAN -> when {
                    (maxFovCamera?.vfov ?: 0f) < 90f -> {
                        3
                    }
                    else -> {
                        2
                    }
                }
            }
        }
    }


    /**
     * Keeps the size with the greatest width and ignores height; on equal widths the first one
     * wins. For 1920x1080, 4000x3000, 4000x2250 it returns 4000x3000. Null input, an empty array
     * or all widths of 0 give 0x0, not null.
     */
    fun findLargestSize(sizes: Array<Size>?): Size? {
        var largestSize: Size? = Size(0, 0)
        if (sizes == null) {
            return largestSize
        }
        for (size in sizes) {
            if (size.width > largestSize!!.width) {
                largestSize = size
            }
        }
        return largestSize
    }

    /**
     * 根据id，初始化相机信息
     * @param cameraModel CameraModel
     * @param cameraManager CameraManager
     * @return CameraModel?
     */
    fun initCameraModel(
            cameraModel: CameraModel,
            cameraManager: CameraManager
    ): CameraModel? {
        try {
            val cameraCharacteristics =
                    cameraManager.getCameraCharacteristics(cameraModel.cameraId)
            val facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING)
            // Front lenses are only flagged here and not excluded; selectMaxFovCamera skips them
            // later.
            if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                cameraModel.front = true
            }
            // A camera without a stream map, focal lengths or sensor size returns null and is left
            // out of cameraModels.
            val map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)?: return null
            // Only JPEG output sizes are recorded, and the format constant is also stored as
            // bufferSize.
            val bufferSize = ImageFormat.JPEG
            cameraModel.outputSizes = map.getOutputSizes(bufferSize)
            cameraModel.bufferSize = bufferSize
            val availableFocalLengths = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)?: return null
            val physicalSize = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)?: return null
            // Half the sensor side divided by the focal length is the tangent of half the view
            // angle, so fov = 2·atan(half side / f). A 6.4 mm wide sensor with f = 4 mm gives
            // 2·atan(0.8) ≈ 77.3 degrees.
            val physicalSizeWidth = physicalSize.width * 0.5f
            val physicalSizeHeight = physicalSize.height * 0.5f
            // With several focal lengths each pass overwrites hfov and vfov, so the last entry in
            // the array decides the stored values.
            for (f in availableFocalLengths) {
                val fovH =
                        Math.toDegrees(2 * atan(physicalSizeWidth / f.toDouble())).toFloat()
                val fovV = Math.toDegrees(2 * atan(physicalSizeHeight / f.toDouble()))
                        .toFloat()
                cameraModel.hfov = fovH
                cameraModel.vfov = fovV
            }
            return cameraModel

        } catch (e: Exception) {
            // Any exception is logged and the method then returns null, which keeps the camera out
            // of cameraModels.
            RsLog.logDefault("initCameraModel e = $e msg = ${e.message} ")
        }
        return null
    }

    /**
     * 初始化所有相机信息
     * @param cameraManager CameraManager
     * @param cameraIds Set<String>
     */
    private fun initCameraModels(cameraManager: CameraManager, cameraIds: Set<String>) {
        // Each call builds a new list, so cameras from an earlier call do not remain. Ids that
        // fail initCameraModel are skipped, and the list can end up empty.
        cameraModels = ArrayList()
        for (cameraId in cameraIds) {
            val cameraModel = CameraModel()
            cameraModel.cameraId = cameraId
            val result = initCameraModel(cameraModel, cameraManager)
            if (result != null) {
                cameraModels?.add(result)
            }
        }
    }


    fun initWideCamera(
            context: Context,
            cameraIds: Set<String>,
            wideEnabled: Boolean,
            params: CollectParams?,
    ) {
        // The parameter has the same name as the property, so the property is written through the
        // object name.
        PanWideCameraHelper.wideEnabled = wideEnabled
        // Stored overlap ratios replace the current values, which act only as defaults. A row of 0
        // means no row was stored.
        hCover = SPUtils.get("panWideCameraHCover", hCover) as Float
        vCover = SPUtils.get("panWideCameraVCover", vCover) as Float
        row = SPUtils.get("panWideCameraRow", 0) as Int
        val cameraManager: CameraManager = context.getSystemService(Context.CAMERA_SERVICE)
                as CameraManager
        initCameraModels(cameraManager, cameraIds)
        // initCameraModels has just assigned cameraModels, so the !! holds here. maxFovCamera is
        // still null if no camera qualifies.
        maxFovCamera = selectMaxFovCamera(cameraModels!!)
        RsLog.logPhone("spHcover = $hCover spVCover = $vCover spRow = $row")
        val defaultRow = row
            // A nonzero stored row skips the whole block below, so params is ignored and the
            // chosen camera keeps its computed fov.
            if (defaultRow == 0) {
                if (params != null) {
                    // 除这些机型外，使用后台下发的相机
                    if (!Build.MODEL.endsWith("CLT-AL") && !Build.MODEL.endsWith("EML-AL")) {
                        // If no listed camera has params.camera_id, maxFovCamera becomes null, and
                        // getMinFrameCount and getTotalVFov then return 0.
                        maxFovCamera = cameraModels?.find {
                            it.cameraId == params.camera_id.toString()
                        }
                    }
                    row = when (ProjectDataManager.phoneShootSetting.scanMode) {
                        PhoneShootSetting.ScanMode.QUICK_SCAN -> params.quick_scan.circle_num
                        PhoneShootSetting.ScanMode.COMPLETE_SCAN -> params.complete_scan.circle_num
                    }
                    // A positive phone_fov replaces the computed fovs: the wider axis gets
                    // phone_fov and the other axis three quarters of it. For example, phone_fov
                    // 100 with vfov ≥ hfov gives vfov 100 and hfov 75. The change is made on the
                    // object that is also in cameraModels.
                    if (params.phone_fov > 0f) {
                        maxFovCamera?.run {
                            if (vfov >= hfov) {
                                vfov = params.phone_fov
                                hfov = params.phone_fov * 0.75f
                            } else {
                                hfov = params.phone_fov
                                vfov = params.phone_fov * 0.75f
                            }
                        }
                    }
                } else {
                    // Same defaults as initRowFromParams without params.
                    row = when (ProjectDataManager.phoneShootSetting.scanMode) {
                        PhoneShootSetting.ScanMode.QUICK_SCAN -> if ((maxFovCamera?.vfov
                                        ?: 0f) < 90f
                        ) 2 else 1
                        PhoneShootSetting.ScanMode.COMPLETE_SCAN -> when {
                            (maxFovCamera?.vfov ?: 0f) < 90f -> {
                                3
                            }
                            else -> {
                                2
                            }
                        }
                    }
                }
            }
            RsLog.logPhone("final row $row maxFovCamera = $maxFovCamera")
    }


    /**
     * 获取超广角下视野最大的相机
     * @param cameraList List<CameraModel>
     * @return CameraModel
     */
    private fun selectMaxFovCamera(cameraList: List<CameraModel>): CameraModel? {
        //默认使用后置摄像头
        var maxFovCamera: CameraModel? = cameraList.find {
            // The first back camera with recorded output sizes is the starting choice. It is
            // returned unchanged when phoneShootDefaultCamera is set or on the listed models.
            it.outputSizes != null && !it.front
        }
        //优先使用默认相机
        val phoneShootDefaultCamera = SPUtils.get(
                "phoneShootDefaultCamera", false
        ) as Boolean
        RsLog.logPhone("maxFovCamera phoneShootDefaultCamera = $phoneShootDefaultCamera")
        if (phoneShootDefaultCamera) {
            return maxFovCamera
        } else if (Build.MODEL.endsWith("CLT-AL") || Build.MODEL.endsWith("EML-AL")) {
            // 这些机型不选择最大 fov的相机
        } else {
            // 超广角模式会选择最大 fov的相机
            for (cameraModel in cameraList) {
                // The comparison is strict, so among back cameras with equal widest hfov the
                // earliest stays. With hfov 65 and 103 the 103 camera is chosen. If no starting
                // camera was found, the null check keeps the result null.
                if (maxFovCamera != null
                        && cameraModel.hfov > maxFovCamera.hfov
                        && cameraModel.outputSizes != null && !cameraModel.front
                ) {
                    maxFovCamera = cameraModel
                }
            }
        }
        return maxFovCamera
    }

    /**
     * Each shot adds hfov·(1 − hCover) degrees of new horizontal coverage, so a full turn needs
     * the ceiling of 360 divided by that. For example, hfov 100 and hCover 0.3 give 360/70 ≈ 5.14,
     * which becomes 6. Without a camera the result is 0.
     */
    fun getMinFrameCount(): Int {
        val maxFovCamera = maxFovCamera ?: return 0
        val count = 360f / (maxFovCamera.hfov * (1f - hCover))
        val minCount: Int = count.toInt()
        return when {
            count > minCount -> minCount + 1
            else -> minCount
        }
    }

    /**
     * params.frame_num is used when params is given. Otherwise the result is one more than the
     * minimum, but at least 7: a minimum of 6 gives 7 and a minimum of 10 gives 11.
     */
    fun getFrameNum(params: ScanParams?): Int {
        return params?.frame_num ?: getMinFrameCount().let {
            if (it + 1 < 7) 7 else it + 1
        }
    }

    /**
     * 构建基础拍摄信息
     * @param params ScanParams?
     * @return 基础拍摄信息
     */
    fun buildShootingModel(params: ScanParams?): ShootingModel {
        // Each pitch angle becomes one row of frame_num shots, in the given order, and ballRadius
        // keeps its default.
        if (params != null) {
            val lineModels = ArrayList<LineModel>()
            val frameNum = params.frame_num
            val pitchAngle = params.pitch_angle
            for (i in pitchAngle.indices) {
                lineModels.add(LineModel(frameNum, pitchAngle[i]))
            }
            return ShootingModel(lineModels)
        } else {
            // Needs a camera chosen by initWideCamera; a null maxFovCamera throws here.
            val maxFovCamera = maxFovCamera!!
            val lineModels = ArrayList<LineModel>()
            val columns = getFrameNum(null)
            val vFovTotal: Float = getTotalVFov()
            // vAngleDu is the pitch step between rows, cut to whole degrees. initVAngle puts the
            // first row's upper edge at half the total span. With vfov 80, vCover 0.3 and row 3:
            // total 192, step 56, rows at 56, 0 and −56.
            val vAngleDu = (maxFovCamera.vfov * (1f - vCover)).toInt()
            val initVAngle = vFovTotal / 2f - maxFovCamera.vfov / 2f
            RsLog.logPhone(
                    "vCover = $vCover \nhCover = $hCover \nhFov = ${maxFovCamera.hfov} \nvFov = ${maxFovCamera.vfov} \ncolumns = $columns " +
                            "\nrow = $row \nvFovTotal = $vFovTotal \nvAngleDu = $vAngleDu \ninitVAngle = $initVAngle"
            )
            // A row value outside 1 to 4 adds no lines, so the model has an empty list.
            when (row) {
                1 -> {
                    // 单行
                    lineModels.add(LineModel(columns, initVAngle))
                }
                2 -> {
                    // 双行
                    lineModels.add(LineModel(columns, initVAngle))
                    lineModels.add(LineModel(columns, initVAngle - vAngleDu))
                }
                3 -> {
                    // 三行
                    lineModels.add(LineModel(columns, initVAngle))
                    lineModels.add(LineModel(columns, initVAngle - vAngleDu))
                    lineModels.add(LineModel(columns, initVAngle - vAngleDu * 2))
                }
                4 -> {
                    // 四行
                    lineModels.add(LineModel(columns, initVAngle))
                    lineModels.add(LineModel(columns, initVAngle - vAngleDu))
                    lineModels.add(LineModel(columns, initVAngle - vAngleDu * 2))
                    lineModels.add(LineModel(columns, initVAngle - vAngleDu * 3))
                }
            }
            return ShootingModel(lineModels)
        }
    }

    /**
     * 根据重叠比例和行数，获取超广角下视野最大的相机 总fov
     * @return Float
     */
    fun getTotalVFov(): Float {
        // Adjacent rows overlap by vCover·vfov at each of the row − 1 joins. For vfov 80, vCover
        // 0.3 and row 2 this gives 160 − 24 = 136.
        val maxFovCamera = maxFovCamera ?: return 0f
        return row * maxFovCamera.vfov - ((row - 1) * vCover) * maxFovCamera.vfov
    }


    /**
     * Writes the key initWideCamera reads. hCover itself is unchanged until that call.
     */
    fun saveHCover(value: Float) {
        SPUtils.put("panWideCameraHCover", value)
    }

    fun saveVCover(value: Float) {
        SPUtils.put("panWideCameraVCover", value)
    }

    /**
     * Saving 0 brings back the automatic row choice in initWideCamera.
     */
    fun saveRow(value: Int) {
        SPUtils.put("panWideCameraRow", value)
    }
}
