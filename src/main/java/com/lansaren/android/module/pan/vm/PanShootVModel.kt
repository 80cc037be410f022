/*
 * Plans gimbal moves for a multi-row panorama shoot, processes each captured picture, and then
 * asks the algorithm module to stitch the result. generateRsAngleList sets the row count
 * (circleNum) and column count (panColumn) and returns the move lists. initProcessLatch sizes a
 * latch to the named shots. Each processShootPic call checks, rotates and downsizes one picture,
 * queues AVIF work and counts the latch down once. finishTake blocks until the latch reaches zero,
 * writes the IMU and info files, then reports progress through panShootResult. projectId and
 * shootScanId must be set first; with either one empty, file lookups return null and finishTake
 * reports an error.
 */
package com.lansaren.android.module.pan.vm

import android.graphics.Bitmap
import android.graphics.Matrix
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.device.PanMoveResult
import com.lansaren.android.device.PanShootResult
import com.lansaren.android.device.PanShotConfig
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.AngleEntity
import com.lansaren.android.model.Axis
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.PanShootDebugSetting
import com.lansaren.android.model.Quaternion
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.ModuleServer
import com.lansaren.android.module.pan.generatePanorama
import com.lansaren.android.module.pan.camera.PanCameraParams
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.postWrapped
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.structure.livedata.RsLiveData
import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.lansaren.android.structure.lazyModuleServer
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.BitmapUtils
import com.lansaren.android.utils.FileManager2
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.FileUtils2
import com.lansaren.android.utils.SPUtils
import com.ellario.android.viewmodel.AvifCompressVModel
import com.ellario.android.viewmodel.BaseAlgorithmModel
import com.ellario.android.viewmodel.CommonShootVModel
import com.ellario.android.viewmodel.algorithmGimbalAnomalyDetectionSync
import com.ellario.android.viewmodel.PanDeviceVModel
import com.ellario.android.viewmodel.model.ShootProcessResult
import com.lansaren.android.algorithm.GeneratePanoramaRequest
import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.infrastructure.cppinterface.RSTraceWrapper
import com.lansaren.infrastructure.panorama.PanoramaCreator
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CountDownLatch
import kotlin.Pair
import kotlin.Triple

/**
 * Lives in the module's ViewModelStore. The four sibling view models it uses are created on first
 * access from that same store, and onViewModelAvailable links their results to this class's AVIF
 * handling.
 */
class PanShootVModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {
    /**
     * generateRsAngleList reads the frame counts from here. When this or its params is null, both
     * counts fall back to 9 columns.
     */
    var shotConfig: PanShotConfig? = null
    var cameraParams: PanCameraParams? = null

    @Suppress("PrePropertyName")
    private val _circleNum by lazy { RsMutableLiveData<Int>() }
    /**
     * Holds 3 or 4 rows, chosen from the fov in generateRsAngleList, unless a debug row count
     * stored in SPUtils replaces it.
     */
    val circleNum: RsLiveData<Int> by lazy { _circleNum }
    /**
     * Throws if read before setCircleNum has run, so generateRsAngleList must come before
     * writeImuInfo, generateTopAndRecoverAngles or finishTake.
     */
    val circleNumValue: Int get() = circleNum.value!!

    @Suppress("PrePropertyName")
    private val _fov by lazy { RsMutableLiveData<Float>() }
    /**
     * Set by both angle generators; nothing in this class reads it back.
     */
    val fov: RsLiveData<Float> by lazy { _fov }

    @Suppress("PrePropertyName")
    private val _wideCameraSwitch by lazy { RsMutableLiveData<Boolean>() }
    /**
     * isWideCameraOn treats an unset value as off. When off, writeImuInfo copies the asset
     * info.txt files.
     */
    val wideCameraSwitch: RsLiveData<Boolean> by lazy { _wideCameraSwitch }


    @Suppress("PrePropertyName")
    private val _takeRoofSwitch by lazy { RsMutableLiveData<Boolean>() }
    private val takeRoofSwitch: RsLiveData<Boolean> by lazy { _takeRoofSwitch }


    @Suppress("PrePropertyName")
    private val _rotate by lazy { RsMutableLiveData<Int>() }
    /**
     * Holds 0 or 2. writeImuInfo writes 0 as "rotation right" and 2 as "rotation left", and the
     * stitching request receives the raw value.
     */
    val rotate: RsLiveData<Int> by lazy { _rotate }

    /**
     * Throws if read before any setRotate value has been stored.
     */
    val rotateValue: Int get() = rotate.value!!


    /**
     * An empty string means unset. getCameraPicFile then returns null and finishTake reports an
     * error instead of stitching.
     */
    private var shootScanId: String = ""
    private var projectId: String = ""

    /**
     * Created by initProcessLatch and counted down exactly once per processed picture, on success,
     * rejection or exception. awaitLatch requires it to exist.
     */
    private var latch: CountDownLatch? = null
    /**
     * Collects "name\nquaternion" for every picture passed to processShootPic, rejected ones
     * included. writeImuInfo adds the rotation and fov header in front before writing it out.
     */
    private var imuInfo: String = ""
    /**
     * Collects the same kind of record for the top shots only. clearTopImuInfo empties it, and
     * onFinishShootTop writes it out.
     */
    private var topImuInfo: String = ""

    var intervalMs: Long = 200
    /**
     * Holds the column count chosen by generateRsAngleList. generateTopAndRecoverAngles divides
     * 360 by it, so it must run after generateRsAngleList; at the initial 0 the division throws.
     */
    var panColumn = 0
        private set

    /**
     * The long side, in pixels, of the last picture processProcessShootPic loaded; -1 until the
     * first one.
     */
    var maxPicSize = -1
    val debugSetting: PanShootDebugSetting = PanShootDebugSetting()
    val isWideCameraOn get() = wideCameraSwitch.value == true

    /**
     * Provides the orientation recorded for each picture. When unset, pictures are recorded with
     * an all-zero quaternion, and writeImuInfo keeps the low-resolution info.txt.
     */
    private var quaternionSupplier: (() -> Quaternion?)? = null

    fun setQuaternionSupplier(function: () -> Quaternion?) {
        quaternionSupplier = function
    }

    /**
     * Builds "<fileName>.jpg" inside the high-resolution directory for the scan, or inside its
     * top-panorama variant when topPanorama is set. For example, "1_2-0" maps to "1_2-0.jpg". It
     * returns null and logs the cause when the name or either id is empty, or when
     * ProjectFileManager returns no directory.
     */
    fun getCameraPicFile(fileName: String, topPanorama: Boolean = false): File? {
        if (fileName.isEmpty()) return null
        if (shootScanId.isEmpty()) {
            RsLog.logPan("getCameraPicSavedFile shootingScanId is empty")
            return null
        } else if (projectId.isEmpty()) {
            RsLog.logPan("getCameraPicSavedFile projectId is empty")
            return null
        } else {
            return if (topPanorama) {
                val dir = ProjectFileManager.getTopPanoramasHigDir(projectId, shootScanId)
                return if (dir != null) {
                    File(dir, "$fileName.jpg")
                } else {
                    RsLog.logPan("getCameraPicSavedFile getHighPanoramaDir is null")
                    null
                }
            } else {
                val dir = ProjectFileManager.getPanoramasHigDir(projectId, shootScanId)
                return if (dir != null) {
                    File(dir, "$fileName.jpg")
                } else {
                    RsLog.logPan("getCameraPicSavedFile getHighPanoramaDir is null")
                    null
                }
            }
        }
    }

    //同步调用算法模块
    fun resolveWorkspacePath(workspace: String, path: String?): String {
        return moduleServer.invokeSync(
            algorithmGimbalAnomalyDetectionSync.param.call(workspace, path ?: ""),
            algorithmGimbalAnomalyDetectionSync.reply
        )
    }

    // 通过 ModuleScope 构造 ViewModel 并绑定当前的 ViewModelStore
    private fun createViewModelFactory(): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            try {
                val model = modelClass.getConstructor(ModuleScope::class.java).newInstance(moduleScope)
                modelClass.getMethod("bindStore", ViewModelStore::class.java).invoke(model, storeByLazy().value)
                return model
            } catch (e: InstantiationException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: IllegalAccessException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            }
        }
    }

    /**
     * All four delegates resolve through storeByLazy with the reflective factory. Repeated access
     * therefore returns the instance already held in that store instead of creating a new one.
     */
    private val commonShootVModel: CommonShootVModel by ViewModelLazy(
        CommonShootVModel::class,
        { storeByLazy().value },
        { createViewModelFactory() }
    )
    private val panDeviceVModel: PanDeviceVModel by ViewModelLazy(
        PanDeviceVModel::class,
        { storeByLazy().value },
        { createViewModelFactory() }
    )
    private val algorithmModel: BaseAlgorithmModel by ViewModelLazy(
        BaseAlgorithmModel::class,
        { storeByLazy().value },
        { createViewModelFactory() }
    )
    private val avifCompressVModel: AvifCompressVModel by ViewModelLazy(
        AvifCompressVModel::class,
        { storeByLazy().value },
        { createViewModelFactory() }
    )
    private val moduleServer: ModuleServer by lazyModuleServer()

    //根据 yaw 设置旋转方向，并返回调整后的角度
    fun adjustRotateByYaw(yaw: Float): Float {
        return if (yaw >= 0f) {
            setRotate(0)
            yaw - 90
        } else {
            setRotate(2)
            -90 - yaw
        }
    }

    //写入拍摄记录文件
    fun writeImuInfo(
        fov: Float,
        lowPixelDirectory: File,
        higPixelDirectory: File,
        isHd: Boolean
    ) {
        val cn = circleNumValue
        val r = rotateValue
        var rotationData = ""
        val widCamera = isWideCameraOn
        if (cn == 3 && r == 0) {
            if (!widCamera) {
                FileManager2.copyAssetToFile("pan_info_three_right.txt", File(lowPixelDirectory, "info.txt"))
                FileManager2.copyAssetToFile("pan_info_three_right.txt", File(higPixelDirectory, "info.txt"))
            }
            rotationData = "rotation right\n"
        } else if (cn == 3 && r == 2) {
            if (!widCamera) {
                FileManager2.copyAssetToFile("pan_info_three_left.txt", File(lowPixelDirectory, "info.txt"))
                FileManager2.copyAssetToFile("pan_info_three_left.txt", File(higPixelDirectory, "info.txt"))
            }
            rotationData = "rotation left\n"
        } else if (cn == 4 && r == 0) {
            if (!widCamera) {
                FileManager2.copyAssetToFile("pan_info_four_right.txt", File(lowPixelDirectory, "info.txt"))
                FileManager2.copyAssetToFile("pan_info_four_right.txt", File(higPixelDirectory, "info.txt"))
            }
            rotationData = "rotation right\n"
        } else if (cn == 4 && r == 2) {
            if (!widCamera) {
                FileManager2.copyAssetToFile("pan_info_four_left.txt", File(lowPixelDirectory, "info.txt"))
                FileManager2.copyAssetToFile("pan_info_four_left.txt", File(higPixelDirectory, "info.txt"))
            }
            rotationData = "rotation left\n"
        } else {
            //不存在，不写
        }

        // The header goes in front of the picture records. For rows 3, rotate 0, fov 65 and HD it
        // reads "UltraResolution\nrotation right\nfov 65.0\n" followed by the records, and the
        // same text is appended to imu.txt in both directories.
        imuInfo = "${rotationData}fov ${fov}\n$imuInfo"
        if (isHd) {
            imuInfo = "UltraResolution\n$imuInfo"
        }
        FileUtils.appendStringToFileInDir(
            imuInfo,
            higPixelDirectory.absolutePath,
            "imu.txt"
        )
        FileUtils.appendStringToFileInDir(
            imuInfo,
            lowPixelDirectory.absolutePath,
            "imu.txt"
        )
        // Removes only the low-resolution info.txt, and only when the current quaternion has both
        // x and z non-zero. The high-resolution copy stays in place.
        quaternionSupplier?.invoke()?.let {
            if (it.x != 0f && it.z != 0f) {
                FileUtils.deletePath(lowPixelDirectory.absolutePath + File.separator + "info.txt")
            }
        }
    }

    fun setShootScanId(s: String?) {
        shootScanId = s ?: ""
    }

    fun setProjectId(projectId: String) {
        this.projectId = projectId
    }

    /**
     * While CaptureGlobal.isBinding is set, the requested direction is ignored and 0 is stored.
     */
    fun setRotate(i: Int) {
        RsLog.logDefault("setRotate $i")
        if (CaptureGlobal.isBinding) {
            RsLog.logDefault("setRotate panRotateAlwaysRight")
            _rotate.postValue(0)
        } else {
            _rotate.postValue(i)
        }
    }

    fun setCircleNum(i: Int) {
        // Set at once: generateRsAngleList reads circleNumValue right after setting it.
        _circleNum.setValue(i)
    }

    fun setWideCameraSwitch(value: Boolean) {
        _wideCameraSwitch.postValue(value)
    }

    /**
     * Starts true and is only ever set to false. After one picture finds the device unavailable,
     * AVIF encoding is skipped for every later picture handled by this instance.
     */
    private var avifEnabled = true

    /**
     * A failed pan move cancels the AVIF group for the current scan. Shoot processing that starts
     * pauses all AVIF work, and any other state resumes it, so compression does not run during
     * capture.
     */
    override fun onViewModelAvailable() {
        super.onViewModelAvailable()
        panDeviceVModel.moveResult.observeForever { onPanMoveResult(it) }
        commonShootVModel.shootProcessResult.observeForever { onShootProcessResult(it) }
    }

    private fun onPanMoveResult(it: PanMoveResult?) {
        if (it != null && it.state == PanMoveResult.State.FAILED) {
            avifCompressVModel.cancelGroup(shootScanId)
        }
    }

    private fun onShootProcessResult(it: ShootProcessResult) {
        if (it.state == ShootProcessResult.State.STARTED) {
            avifCompressVModel.pauseAll()
        } else {
            avifCompressVModel.resumeAll()
        }
    }

    /**
     * Counts only entries with a file name; unnamed yaw or pitch moves take no picture. Each
     * processed picture counts down once, and awaitLatch blocks until all have done so. A picture
     * rejected by the ratio check or failing with an error counts down too. Also resets imuInfo so
     * a new shoot starts empty.
     */
    fun initProcessLatch(angles: List<AngleEntity>) {
        imuInfo = ""
        latch = CountDownLatch(angles.count { it.fileName.isNotEmpty() })
    }

    fun clearTopImuInfo() {
        topImuInfo = ""
    }

    /**
     * Records the picture's quaternion first, so imuInfo lists even pictures that are later
     * rejected; the name is the text before the first dot, so "1_2-0.jpg" becomes "1_2-0". The
     * callback is posted as soon as the ratio check decides, before any rotation or resizing. The
     * file is then turned to portrait, a small PNG goes into the low-resolution directory, and
     * AVIF encoding may be queued.
     */
    fun processShootPic(
        file: File,
        snapshot: Boolean,
        is16K: Boolean,
        function: (RsException?) -> Unit,
    ) {
        val quaternion = quaternionSupplier?.invoke() ?: Quaternion(0f, 0f, 0f, 0f)
        val picName = file.name.split(".")[0]
        imuInfo += "$picName\n$quaternion"

        runLoggedSafely {
            try {
            RSTraceWrapper.sharedInstance()
                .beginScope(
                    "拍摄",
                    "处理照片",
                    ""
                )
            //图片角度
            val degree = FileUtils2.getExifRotation(file.absolutePath)

            var bitmap = BitmapUtils.loadBitmapFromFile(file.absolutePath)
            // Sets maxPicSize from the long side whichever way the picture is oriented: 4000x3000
            // and 3000x4000 both give 4000.
            this.maxPicSize = if (bitmap.width > bitmap.height) {
                bitmap.width
            } else {
                bitmap.height
            }

            //长边与短边之比 ×10
            val imgTargetRatio = if (bitmap.width > bitmap.height) {
                (bitmap.width * 1.0f / bitmap.height * 10).toInt()
            } else {
                (bitmap.height * 1.0f / bitmap.width * 10).toInt()
            }
            RsLog.logPan("-----图片旋转信息 $degree w = ${bitmap.width} h = ${bitmap.height} ratio = $imgTargetRatio")
            // 13 == 4:3
            if (imgTargetRatio != 13) {
                // A rejected picture gets its error callback and counts the latch down here, then
                // leaves before any file is written.
                postWrapped { function.invoke(RsException(400021, "ratio is not 4:3")) }
                latch?.countDown()
                return@runLoggedSafely
            }
            postWrapped { function.invoke(null) }

            // Snapshot pictures that are wider than tall are turned -90 degrees whatever their
            // EXIF value, rewritten as JPEG at quality 95, and then resized by PanoramaCreator
            // into a .png of the same base name.
            if (snapshot) {
                if (bitmap.width > bitmap.height) {
                    bitmap = BitmapUtils.rotateBitmap(bitmap, -90)
                    file.delete()
                    FileOutputStream(file).use { os -> bitmap.compress(Bitmap.CompressFormat.JPEG, 95, os) }
                }
                val lowDir = ProjectFileManager.getPanoramasLowDir(projectId, shootScanId)
                PanoramaCreator.resizePicture(file.absolutePath, File(lowDir, file.name.replace(".jpg", ".png")).absolutePath, 270, 360)


                val isImage = BitmapUtils.isImageFile(file.absolutePath)
                RsLog.logDefault("isImage $picName $isImage")
            } else {
                // Camera pictures turn by the EXIF rotation minus 90. EXIF 90 gives 0, and EXIF 0
                // gives -90. Pictures already taller than wide keep their file untouched.
                if (bitmap.width > bitmap.height) {
                    val newDegree = degree - 90
                    bitmap = BitmapUtils.rotateBitmap(bitmap, newDegree)
                    file.delete()
                    FileOutputStream(file).use { os -> bitmap.compress(Bitmap.CompressFormat.JPEG, 95, os) }
                }
                val lowDir = ProjectFileManager.getPanoramasLowDir(projectId, shootScanId)
                // The low-resolution PNG is scaled to 300 pixels high from the bitmap in memory,
                // which may already be rotated, rather than from the rewritten file.
                val small =
                    scaleToHeight300(bitmap)
                val pngFile = File(lowDir, file.name.replace(".jpg", ".png"))
                // For PNG, Bitmap.compress ignores the quality argument, so the value 1 loses no
                // detail.
                pngFile.outputStream().use { small.compress(Bitmap.CompressFormat.PNG, 1, it) }
                val isImage = BitmapUtils.isImageFile(pngFile.absolutePath)
                RsLog.logDefault("isImage $picName $isImage")

                val isImageLow = BitmapUtils.isImageFile(pngFile.absolutePath)
                RsLog.logDefault("isImageLow $picName $isImageLow")
            }
            // 16K shots only require the pan device to be online, while other shots require it to
            // be calibrated.
            val avifAvailable = if (is16K) {
                CaptureGlobal.isDeviceOnline(DeviceType.PAN)
            } else {
                CaptureGlobal.isDeviceCalibrated(DeviceType.PAN)
            }
            RsLog.logPan("processShootPic is16K = $is16K isAvif = $avifAvailable $avifEnabled")
            if (avifAvailable && avifEnabled) {
                encodeAvifFile(file)
            } else {
                avifEnabled = false
            }
            // Recycled after AVIF work is queued, since encodeAvifFile reads the file, not the
            // bitmap.
            bitmap.recycle()
            } catch (e: Throwable) {
                latch?.countDown()
                throw e
            }
            // The success path counts down here and ends the trace scope with status 1. The count
            // logged next is the number of pictures still outstanding.
            latch!!.countDown()
            RsLog.logShoot("process low success count = ${latch!!.count}")
            RSTraceWrapper.sharedInstance()
                .endScope(
                    "拍摄",
                    "处理照片",
                    1,
                    ""
                )
        }

    }

    //横向图片按 exif 角度旋转为竖向后覆盖原文件
    fun rotatePicFile(file: File, snapshot: Boolean) {
        var degree = FileUtils2.getExifRotation(file.absolutePath)
        val bitmap = BitmapUtils.loadBitmapFromFile(file.absolutePath)
        if (snapshot) {
            if (bitmap.width > bitmap.height) {
                val rotated = BitmapUtils.rotateBitmap(bitmap, -90)
                file.delete()
                FileOutputStream(file).use { rotated.compress(Bitmap.CompressFormat.JPEG, 95, it) }
            }
        } else if (bitmap.width > bitmap.height) {
            degree -= 90
            val rotated = BitmapUtils.rotateBitmap(bitmap, degree)
            file.delete()
            FileOutputStream(file).use { rotated.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        }
    }

    fun appendTopImuInfo(file: File) {
        // Records the top shot's name, the text before the first dot, with its quaternion; there
        // is no all-zero fallback in writeImuInfo's deletion check for these.
        val quaternion = quaternionSupplier?.invoke() ?: Quaternion(0f, 0f, 0f, 0f)
        topImuInfo += "${file.name.split(".")[0]}\n$quaternion"
    }

    /**
     * Does nothing unless the scan's high-resolution directory already exists. It then copies that
     * imu.txt into the top-panorama directory and writes topImuInfo into the copy. The top
     * directory must resolve, or this throws.
     */
    fun onFinishShootTop() {
        RsLog.logDefault("onFinishShootTop $shootScanId $topImuInfo")
        ProjectFileManager.getExistingPanoramasHigDir(
            projectId,
            shootScanId
        )?.let {
            val imuTxt = File(it, "imu.txt")
            val dir = ProjectFileManager.getTopPanoramasHigDir(projectId, shootScanId)!!
            val toFile = File(dir, "imu.txt")
            FileUtils2.copyFile(imuTxt, toFile)
            FileUtils2.writeTextToFile(topImuInfo, dir.absolutePath, "imu.txt")
        }
    }

    /**
     * Blocks the calling thread until every named shot from initProcessLatch has been processed. A
     * latch built from a list with no named entries returns at once.
     */
    fun awaitLatch() {
        RsLog.logShoot("await process low count = ${latch!!.count}")
        latch!!.await()
    }

    /**
     * Uses the integer part of the start angle. For 3 rows, a start of 20.7 becomes 20 and then
     * -90, giving [YAW 360/panColumn, PITCH -90 "top_0", PITCH 40 "top_1"] and the compensation
     * list [PITCH 85]. Every other row count uses the offsets 102, 24 and 93; with 9 columns the
     * yaw step is 40.
     */
    fun generateTopAndRecoverAngles(startRsAngle: Float): Pair<List<AngleEntity>, List<AngleEntity>> {
        var startRsAngle = startRsAngle.toInt()
        RsLog.logDefault("generateRsAngleListForTopAndRecoverWithSensor startRsAngle:$startRsAngle")

        val zenithCompensation = mutableListOf<AngleEntity>()
        val topAngleList = mutableListOf<AngleEntity>()
        val yawAngleStep = 360 / panColumn

        topAngleList.add(AngleEntity(Axis.YAW, yawAngleStep, ""))

        if (circleNumValue == 3) {
            startRsAngle -= 110
            topAngleList.add(AngleEntity(Axis.PITCH, startRsAngle, "top_0"))
            topAngleList.add(AngleEntity(Axis.PITCH, 40, "top_1"))

            zenithCompensation.add(AngleEntity(Axis.PITCH, 85, ""))
        } else {
            startRsAngle -= 102
            topAngleList.add(AngleEntity(Axis.PITCH, startRsAngle, "top_0"))
            topAngleList.add(AngleEntity(Axis.PITCH, 24, "top_1"))

            zenithCompensation.add(AngleEntity(Axis.PITCH, 93, ""))
        }

        return Pair(topAngleList, zenithCompensation)
    }

    /**
     * 生成拍摄角度列表
     * @param startRsAngle 起始角度
     **/
    fun generateRsAngleList(
        autoStart90: Boolean,
        startRsAngle: Float,
        fov: Float,
        hdShootEnable: Boolean
    ): Triple<List<AngleEntity>, List<AngleEntity>, List<AngleEntity>> {
        val startRsAngle = startRsAngle.toInt()
        RsLog.logDefault("lqlog generateRsAngleList fov:$fov;sensorAngle:$startRsAngle")

        _fov.postValue(fov)

        if (fov > 61) {
            //3圈
            setCircleNum(3)
        } else {
            //4圈
            setCircleNum(4)
        }
        // The HD and normal frame counts come from the server config; with no config, either one
        // is 9.
        val column: Int = if (hdShootEnable) {
            shotConfig?.params?.hd_frame_num ?: 9
        } else {
            shotConfig?.params?.frame_num ?: 9
        }

        RsLog.logDefault("generateRsAngleList --- 服务端下发的serverColumn = $column, hdShootEnable=$hdShootEnable")

        // An empty stored string means no override. A non-numeric string is logged and the server
        // column count is kept, while the stored row string replaces the fov-based row count
        // whenever it parses.
        val debugSaveColumn = SPUtils.get("panShootColumn", "").toString()
        RsLog.logDefault("generateRsAngleList --- debug设置的saveColumn = $debugSaveColumn")

        //处理debug设置之后的初始化
        val saveRow = SPUtils.get("panShootRow", "").toString()
        RsLog.logDefault("generateRsAngleList --- saveRow=：$saveRow")
        if (saveRow.isNotEmpty()) {
            try {
                setCircleNum(saveRow.toInt())
            } catch (e: Exception) {
                RsLog.logDefault("generateRsAngleList --- saveRow转Int异常：${e.message}")
            }
        }

        val finalColumn: Int = if (debugSaveColumn.isNotEmpty()) {
            try {
                debugSaveColumn.toInt()
            } catch (e: Exception) {
                RsLog.logDefault("generateRsAngleList --- saveColumn转Int异常：${e.message}")
                column
            }
        } else {
            column
        }

        // finalColumn must be positive, because fillShootAngles divides 360 by it.
        panColumn = finalColumn
        val cameraCount = circleNumValue
        val primaryOuterList = mutableListOf<AngleEntity>()
        val primaryInnerList = mutableListOf<AngleEntity>()
        val secondaryOuterList = mutableListOf<AngleEntity>()


        // With 3 rows: margin 0, step 36, recover start -117, offset 27. With any other row count:
        // -12, 30, -111 and 21.
        val hdStartMarginAngle = if (cameraCount == 3) 0 else -12
        val hdCircleAngle = if (cameraCount == 3) 36 else 30
        val recoverStartAngle = if (cameraCount == 3) -117 else -111
        val spv3RecoverOffset = if (cameraCount == 3) 27 else 21

        val circleAngle = 15
        // Used below as a loop bound. Its value 3 yields the extra entries "top_1" and "top_2",
        // and (3 - 1) times the offset in the recovery angle.
        val spv3FourCircleStartAngleCompensation = 3


        fillShootAngles(
            primaryOuterList,
            primaryInnerList,
            secondaryOuterList,
            cameraCount,
            finalColumn,
            startRsAngle,
            circleAngle,
            hdStartMarginAngle,
            hdCircleAngle,
            autoStart90,
            recoverStartAngle,
            spv3RecoverOffset,
            spv3FourCircleStartAngleCompensation
        )

        return Triple(primaryOuterList, secondaryOuterList, primaryInnerList)
    }

    /**
     * Fills the lists in a zigzag. Even columns step pitch by +hdCircleAngle and odd columns by
     * -hdCircleAngle, and each entry named "row_column-0" is one picture. For 3 rows, 9 columns
     * and a start of 20, the yaw step is 40. Column 0 is PITCH -16 "0_0-0", +36 "1_0-0", +36
     * "2_0-0", and column 1 is YAW 40 "2_1-0", -36 "1_1-0", -36 "0_1-0". That gives 27 named
     * shots.
     */
    private fun fillShootAngles(
        primaryOuterList: MutableList<AngleEntity>,
        primaryInnerList: MutableList<AngleEntity>,
        secondaryOuterList: MutableList<AngleEntity>,
        cameraCount: Int,
        finalColumn: Int,
        startRsAngle: Int,  //起始角度
        circleAngle: Int,
        hdStartMarginAngle: Int,
        hdCircleAngle: Int,
        autoStart90: Boolean,
        recoverStartAngle: Int,
        spv3RecoverOffset: Int,
        spv3FourCircleStartAngleCompensation: Int
    ) {

        val yawAngleStep = 360 / finalColumn

        for (column in 0 until finalColumn) {
            if (column % 2 == 0) {
                // Column 0 has no yaw move, because it is shot from the starting yaw.
                if (column != 0) {
                    primaryOuterList.add(AngleEntity(Axis.YAW, yawAngleStep, "0_$column-0"))
                }
                primaryOuterList.add(AngleEntity(Axis.PITCH, hdCircleAngle, "1_$column-0"))
                primaryOuterList.add(AngleEntity(Axis.PITCH, hdCircleAngle, "2_$column-0"))
                if (cameraCount == 4) {
                    primaryOuterList.add(AngleEntity(Axis.PITCH, hdCircleAngle, "3_$column-0"))
                }
            } else {
                // 奇数列反向拍摄，pitch 为负数
                if (cameraCount == 3) {
                    primaryOuterList.add(AngleEntity(Axis.YAW, yawAngleStep, "2_$column-0"))
                    primaryOuterList.add(AngleEntity(Axis.PITCH, -hdCircleAngle, "1_$column-0"))
                    primaryOuterList.add(AngleEntity(Axis.PITCH, -hdCircleAngle, "0_$column-0"))
                } else {
                    primaryOuterList.add(AngleEntity(Axis.YAW, yawAngleStep, "3_$column-0"))
                    primaryOuterList.add(AngleEntity(Axis.PITCH, -hdCircleAngle, "2_$column-0"))
                    primaryOuterList.add(AngleEntity(Axis.PITCH, -hdCircleAngle, "1_$column-0"))
                    primaryOuterList.add(AngleEntity(Axis.PITCH, -hdCircleAngle, "0_$column-0"))
                }
            }
        }

        // Inserted at index 0 so it becomes the first move. With 3 rows it is start - 36; with 4
        // rows it is start - 30 - 15 - 12, which is start - 57.
        if (cameraCount == 3) {
            primaryOuterList.add(
                0,
                AngleEntity(
                    Axis.PITCH,
                    startRsAngle + -hdCircleAngle + hdStartMarginAngle,
                    "0_0-0"
                )
            ) //开始时profile初始角度
        } else {
            primaryOuterList.add(
                0,
                AngleEntity(
                    Axis.PITCH,
                    startRsAngle + -hdCircleAngle + (-hdCircleAngle / 2) + hdStartMarginAngle,
                    "0_0-0"
                )
            ) //开始时profile初始角度
        }

        // Both row counts add one yaw step, "top_0", then "top_1" and "top_2" at spv3RecoverOffset
        // each, plus one recovery pitch. With 3 rows, "top_0" is -81 for an even column count or
        // -153 for an odd one, and the recovery pitch is 117 - 54 + 15 = 78. With 4 rows, "top_0"
        // is -54 or -144, and the recovery pitch is 111 - 42 + 15 = 84.
        if (autoStart90) {
            //第一张top
            primaryInnerList.add(AngleEntity(Axis.YAW, yawAngleStep, ""))
            if (cameraCount == 3) {
                if (finalColumn % 2 == 0) {
                    primaryInnerList.add(
                        AngleEntity(
                            Axis.PITCH,
                            hdCircleAngle - hdStartMarginAngle + recoverStartAngle,
                            "top_0"
                        )
                    )
                } else {
                    primaryInnerList.add(
                        AngleEntity(
                            Axis.PITCH,
                            -hdCircleAngle - hdStartMarginAngle + recoverStartAngle,
                            "top_0"
                        )
                    )
                }
                for (i in 1 until spv3FourCircleStartAngleCompensation) {
                    primaryInnerList.add(AngleEntity(Axis.PITCH, spv3RecoverOffset, "top_$i"))
                }
                secondaryOuterList.add(AngleEntity(Axis.PITCH, -recoverStartAngle - (spv3FourCircleStartAngleCompensation - 1) * spv3RecoverOffset + circleAngle, ""))
            } else {
                if (finalColumn % 2 == 0) {
                    primaryInnerList.add(
                        AngleEntity(
                            Axis.PITCH,
                            hdCircleAngle + (hdCircleAngle / 2) - hdStartMarginAngle + recoverStartAngle,
                            "top_0"
                        )
                    )
                } else {
                    primaryInnerList.add(
                        AngleEntity(
                            Axis.PITCH,
                            -hdCircleAngle + (-hdCircleAngle / 2) - hdStartMarginAngle + recoverStartAngle,
                            "top_0"
                        )
                    )
                }
                for (i in 1 until spv3FourCircleStartAngleCompensation) {
                    primaryInnerList.add(AngleEntity(Axis.PITCH, spv3RecoverOffset, "top_$i"))
                }
                secondaryOuterList.add(AngleEntity(Axis.PITCH, -recoverStartAngle - (spv3FourCircleStartAngleCompensation - 1) * spv3RecoverOffset + circleAngle, ""))
            }
        } else {
            // Without the automatic top shots, the inner list stays empty and the secondary list
            // gets one yaw step and one return pitch. That pitch is 51 for 3 rows with an even
            // column count, 72 for 4 rows even, -21 for 3 rows odd and -18 for 4 rows odd.
            if (finalColumn % 2 == 0) { //偶数时，最后一张为内圈
                if (cameraCount == 3) {
                    secondaryOuterList.add(AngleEntity(Axis.YAW, yawAngleStep, ""))
                    secondaryOuterList.add(
                        AngleEntity(
                            Axis.PITCH,
                            hdCircleAngle - hdStartMarginAngle + circleAngle,
                            ""
                        )
                    ) //回正角度
                } else {
                    secondaryOuterList.add(AngleEntity(Axis.YAW, yawAngleStep, ""))
                    secondaryOuterList.add(
                        AngleEntity(
                            Axis.PITCH,
                            (hdCircleAngle / 2) + hdCircleAngle - hdStartMarginAngle + circleAngle,
                            ""
                        )
                    ) //回正角度
                }
            } else { //奇数时，最后一张拍摄为外圈时
                if (cameraCount == 3) {
                    secondaryOuterList.add(AngleEntity(Axis.YAW, yawAngleStep, ""))
                    secondaryOuterList.add(
                        AngleEntity(
                            Axis.PITCH,
                            -(hdCircleAngle + hdStartMarginAngle) + circleAngle,
                            ""
                        )
                    ) //回正角度
                } else {
                    secondaryOuterList.add(AngleEntity(Axis.YAW, yawAngleStep, ""))
                    secondaryOuterList.add(
                        AngleEntity(
                            Axis.PITCH,
                            -(hdCircleAngle / 2 + hdCircleAngle + hdStartMarginAngle) + circleAngle,
                            ""
                        )
                    )
                }
            }
        }
    }

    /**
     * 生成安装前检测所需要拍摄的角度
     * @param startRsAngle
     * @param fov
     */
    fun generateInstallInspectionAngles(startRsAngle: Float, fov: Float)
    : List<AngleEntity> {
        val startRsAngle = startRsAngle.toInt()
        RsLog.logDefault("generateRsAngleListForInstallInspection, startRsAngle:$startRsAngle, fov:$fov;")
        _fov.postValue(fov)

        val sourceAngles = mutableListOf<AngleEntity>()

        sourceAngles.add(AngleEntity(Axis.PITCH, startRsAngle, "0_0-0"))
        for (i in 0 until 8) {
            sourceAngles.add(AngleEntity(Axis.YAW, 90, "0_${i + 1}-0"))
        }

        //pitch为正数
        val circleAngle = if (fov > 61) 36 else 45
        sourceAngles.add(AngleEntity(Axis.PITCH, circleAngle, "1_0-0"))
        for (i in 0 until 12) {
            sourceAngles.add(AngleEntity(Axis.YAW, 30, "1_${i + 1}-0"))
        }

        //pitch为负数
        sourceAngles.add(AngleEntity(Axis.PITCH, -circleAngle, "2_0-0"))
        for (i in 0 until 6) {
            sourceAngles.add(AngleEntity(Axis.PITCH, 15, "2_${i + 1}-0"))
        }
        for (i in 0 until 6) {
            sourceAngles.add(AngleEntity(Axis.PITCH, -15, "3_$i-0"))
        }

        sourceAngles.add(AngleEntity(Axis.PITCH, 0, "4_0-0"))
        for (i in 0 until 7) {
            sourceAngles.add(AngleEntity(Axis.PITCH, -15, "4_${i + 1}-0"))
        }
        for (i in 0 until 7) {
            sourceAngles.add(AngleEntity(Axis.PITCH, 15, "4_${i + 1 + 7}-0"))
        }

        return sourceAngles
    }


    /**
     * Runs on the calling thread and blocks in waitLatch until every picture is processed. It
     * saves deviceInfo, publishes RECORD_INFO, and on success starts the stitch. A failed save
     * publishes RECORD_INFO carrying the exception and closes both trace scopes with status 0.
     */
    fun finishTake(deviceInfo: String, cameraFov: Float, is16K: Boolean) {
        // Returns early when either id is empty.
        if (shootScanId.isEmpty() || projectId.isEmpty()) {
            _panShootResult.postValue(
                PanShootResult(
                    PanShootResult.State.RECORD_INFO,
                    projectId,
                    shootScanId,
                    0f,
                    exception = RsException(400005, "$shootScanId $projectId")
                )
            )
            return
        }
        runLoggedSafely {
            RSTraceWrapper.sharedInstance()
                .beginScope(
                    "全景图拼接",
                    "",
                    ""
                )
            RSTraceWrapper.sharedInstance()
                .beginScope(
                    "全景图拼接",
                    "准备低清图信息",
                    ""
                )
            RsLog.logPan("finishTake per point info:$deviceInfo")
            RsLog.logTimeStart("saveDeviceInfo")
            val saveDeviceInfoException = saveDeviceInfo(deviceInfo)
            if (saveDeviceInfoException == null) {
                RsLog.logTimeEnd("saveDeviceInfo")
                _panShootResult.setValue(
                    PanShootResult(
                        PanShootResult.State.RECORD_INFO,
                        projectId, shootScanId, 0f
                    )
                )
                // Both directories must resolve, or this throws once deviceInfo has already been
                // written.
                val lowPanoramaDir =
                    ProjectFileManager.getPanoramasLowDir(
                        projectId,
                        shootScanId
                    )!!
                RsLog.logPan("getLowPanoramaDir ok")
                val higPanoramaDir =
                    ProjectFileManager.getPanoramasHigDir(
                        projectId,
                        shootScanId
                    )!!
                waitLatch(lowPanoramaDir, higPanoramaDir, cameraFov, is16K)
            } else {
                _panShootResult.setValue(
                    PanShootResult(
                        PanShootResult.State.RECORD_INFO,
                        projectId, shootScanId, 0f, exception = saveDeviceInfoException
                    )
                )
                RSTraceWrapper.sharedInstance()
                    .endScope(
                        "全景图拼接",
                        "准备低清图信息",
                        0,
                        ""
                    )
                RSTraceWrapper.sharedInstance()
                    .endScope(
                        "全景图拼接",
                        "",
                        0,
                        ""
                    )
            }
        }
    }

    /**
     * The order matters. Waiting first lets every picture add its quaternion to imuInfo before
     * writeImuInfo writes it. LOW_PIC_GENERATE is published next, then the stitching request is
     * sent carrying circleNum, rotate and the wide camera flag. The asynchronous reply publishes
     * OSC_PIC_GENERATE with the module error, the algorithm failure, or the score and quality
     * fields.
     */
    private fun waitLatch(
        lowPanoramaDir: File,
        higPanoramaDir: File,
        fov: Float,
        is16K: Boolean
    ) {
        awaitLatch()
        RsLog.logTimeStart("createImu")
        writeImuInfo(fov, lowPanoramaDir, higPanoramaDir, is16K)
        RsLog.logTimeEnd("createImu")
        _panShootResult.setValue(
            PanShootResult(
                PanShootResult.State.LOW_PIC_GENERATE,
                projectId, shootScanId, 0f
            )
        )
        RsLog.logPan("getHighPanoramaDir ok")
        avifCompressVModel.startGroup(projectId)
        // The low cyclops file and the pano image file must both resolve; the request receives
        // their paths as its second and third directory arguments.
        val source = ProjectFileManager.getLowCyclopsPanoFile(projectId, shootScanId)!!
        val dest = ProjectFileManager.getPanoImage(projectId, shootScanId,
            DeviceType.PAN)
        RsLog.logTimeStart("createPanorama")
        RSTraceWrapper.sharedInstance()
            .endScope(
                "全景图拼接",
                "准备低清图信息",
                1,
                ""
            )
        RSTraceWrapper.sharedInstance()
            .beginScope(
                "全景图拼接",
                "生成全景图",
                ""
            )
        val lowDir = lowPanoramaDir.absolutePath
        val afterDir = source.absolutePath
        val higDir = dest!!.absolutePath
        val params = GeneratePanoramaRequest(
            projectId, DeviceType.PAN, shootScanId,
            lowDir, afterDir, higDir,
            circleNumValue, rotateValue, isWideCameraOn
        )
        RsLog.logPan("getPanPanoPicFileFromLowDir")
        val functionApi = generatePanorama.param.call(params)
        moduleServer.invokeAsync(
            functionApi,
            generatePanorama.reply.toCallback { result, exception ->
                RsLog.logPan("getPanPanoPicFileFromLowDir $result $exception")
                if (exception != null) {
                    _panShootResult.setValue(
                        PanShootResult(
                            PanShootResult.State.OSC_PIC_GENERATE,
                            projectId, shootScanId, 0f,
                            exception = RsException(
                                exception.code,
                                exception.msg
                            )
                        )
                    )
                    RSTraceWrapper.sharedInstance()
                        .endScope(
                            "全景图拼接",
                            "生成全景图",
                            0,
                            ""
                        )
                    RSTraceWrapper.sharedInstance()
                        .endScope(
                            "全景图拼接",
                            "",
                            0,
                            ""
                        )
                    return@toCallback
                }
                // When no exception is reported, the result is expected to be non-null. Each
                // outcome handled here closes both open trace scopes, with status 1 on success and
                // 0 on failure.
                if (result!!.algorithmState == AlgorithmState.Failed) {
                    RsLog.logTimeEnd("createPanorama")
                    _panShootResult.setValue(
                        PanShootResult(
                            PanShootResult.State.OSC_PIC_GENERATE,
                            projectId, shootScanId, 0f,
                            exception = result.exception,
                            algorithmErrorCode = result.algorithmErrorCode
                        )
                    )
                    RSTraceWrapper.sharedInstance()
                        .endScope(
                            "全景图拼接",
                            "生成全景图",
                            0,
                            ""
                        )
                    RSTraceWrapper.sharedInstance()
                        .endScope(
                            "全景图拼接",
                            "",
                            0,
                            ""
                        )
                } else if (result.algorithmState == AlgorithmState.Success) {
                    RsLog.logTimeEnd("createPanorama")
                    _panShootResult.setValue(
                        PanShootResult(
                            PanShootResult.State.OSC_PIC_GENERATE,
                            projectId, shootScanId, result.score,
                            gimbalOperationState = result.gimbalOperationState,
                            qualityCheckResult = result.qualityCheckResult,
                            qualityErrorOrientation = result.qualityErrorOrientation,
                            qualityCheckErrorJson = result.qualityCheckErrorJson
                        )
                    )
                    RSTraceWrapper.sharedInstance()
                        .endScope(
                            "全景图拼接",
                            "生成全景图",
                            1,
                            ""
                        )
                    RSTraceWrapper.sharedInstance()
                        .endScope(
                            "全景图拼接",
                            "",
                            1,
                            ""
                        )
                }
            })
    }

    @Suppress("PrePropertyName")
    private val _panShootResult by lazy { RsMutableLiveData<PanShootResult>() }
    /**
     * In a successful run, observers see RECORD_INFO, then LOW_PIC_GENERATE, then
     * OSC_PIC_GENERATE.
     */
    val panShootResult: RsLiveData<PanShootResult> by lazy { _panShootResult }


    /**
     * Returns null after writing deviceInfo.txt into the scan directory. It returns an exception
     * when the text is empty or the write reports failure.
     */
    private fun saveDeviceInfo(deviceInfo: String): RsException? {
        if (deviceInfo.isEmpty()) {
            return RsException(-10000, "deviceInfo is empty")
        }
        val scanDir = ProjectFileManager.getScanDir(projectId, shootScanId)
        val absolutePath = scanDir?.absolutePath
        if (!FileUtils.writeStringToFile(deviceInfo, File(absolutePath, "deviceInfo.txt").absolutePath)) {
            return RsException(-10000, "write deviceInfo error")
        }
        return null
    }


    /**
     * Scales uniformly, so the aspect ratio is kept. A 3000x4000 portrait gives a scale of 0.075
     * and an output of 225x300.
     */
    private fun scaleToHeight300(bitmap: Bitmap): Bitmap {
        val w = bitmap.width
        val h = bitmap.height

        val scale = 300f / bitmap.height
        val matrix: Matrix = Matrix()
        matrix.postScale(scale, scale)


        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true)
    }

    /**
     * A missing file is logged and skipped. Otherwise the file on disk, not a bitmap, is handed to
     * the compressor under the current project and scan ids.
     */
    private fun encodeAvifFile(file: File) {
        if (!file.exists()) {
            RsLog.logPan("-----avif encoder error: ${file.absolutePath} 原始图片不存在")
            return
        }
        avifCompressVModel.compressImage(projectId, shootScanId, file, false)
    }
}
