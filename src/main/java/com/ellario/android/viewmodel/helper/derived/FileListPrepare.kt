/*
 * Turns one project's local capture data into a list of ZipEntity upload units. Each unit names a
 * target file, a remote path, the db version stamp and, when archiving is needed, a ZipParams map
 * from source files to the archive they go into. prepareUploadEntities first raises the db
 * version, so every entity built after it copies the new stamp. It then branches on device type.
 * Poincare projects yield a JSON info file plus per-file product entries; other devices yield
 * per-scan archives or loose files for scans not yet uploaded, then resource files, then a txt.zip
 * of text descriptors. The companion holds vector helpers and the Poincare JSON builder, which
 * cuts a binary trajectory into per-floor time sections.
 */
package com.ellario.android.viewmodel.helper.derived

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.Settings
import android.util.Size

import com.lansaren.android.Material
import com.lansaren.android.base.Float2
import com.lansaren.android.base.RsBase
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.AnchorPointModel
import com.lansaren.android.model.CloseUpPointEuler
import com.lansaren.android.model.CloseUpPointMode
import com.lansaren.android.model.CloseUpPointPosition
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.DynamicScanModel
import com.lansaren.android.model.FeaturesUploadJsonModel
import com.lansaren.android.model.FloorModel
import com.lansaren.android.model.FloorRegionSectionModel
import com.lansaren.android.model.LabelInfo
import com.lansaren.android.model.PointControlJsonUploadListModel
import com.lansaren.android.model.PointControlJsonUploadModel
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.RegionTimeSectionsModel
import com.lansaren.android.model.ResourceUploadedInfo
import com.lansaren.android.model.RsException
import com.lansaren.android.model.ScanModel
import com.lansaren.android.model.TrimOverviewLineUploadJsonModel
import com.lansaren.android.model.TrimVerticalPlaneUploadJsonModel
import com.lansaren.android.model.TrimsUploadJsonModel
import com.lansaren.android.model.UploadedInfo
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.project.ProjectDataManagerMap
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.utils.BitmapUtils
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.FileUtils2
import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.MD5Util
import com.lansaren.android.utils.MatrixUtil
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.utils.UploadHelper
import com.lansaren.android.utils.toJson

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

import kotlin.math.abs
import kotlin.math.sqrt

import org.json.JSONArray
import org.json.JSONObject

/**
 * Bound to one project id. Every method reads, and updateDbVersion writes, the same projectModel
 * instance, so entities built in one call to prepareUploadEntities share a single db version.
 */
class FileListPrepare(val projectId: String) {

    /**
     * The `!!` makes construction throw when no model is stored for projectId, so every later
     * method can assume a non-null model.
     */
    val projectModel = ProjectDataManager.getProjectModel(projectId)!!

    /**
     * Root for the staging folders used below: tmp/<scanId> for phone scans, info for the text
     * files, txt.zip and manual_align_info.txt.
     */
    val workDir = ProjectFileManager.getProjectDir(projectModel.projectId)

    /**
     * updateDbVersion must run before any entity is built, because each ZipEntity copies
     * projectModel.dbVersion when it is constructed. For non-Poincare projects the list order is
     * scan entities, then resource entities, then txt.zip last. A RsException from any scan stops
     * the whole call and returns no partial list.
     */
    fun prepareUploadEntities(): List<ZipEntity> {
        updateDbVersion()
        val results = mutableListOf<ZipEntity>()
        if (projectModel.device_type == DeviceType.POINCARE.value) {
            results.add(preparePoincareInfo())
            val poincareDeviceFileZips = preparePoincareDynamicFiles()
            results.addAll(poincareDeviceFileZips)
        } else {
            // The same key drives the uploaded-scan lookup here and is passed on to prepareTxtZip
            // for the mosaic history in projectInfo.json.
            val cacheKey = UploadHelper.buildProjectKey(projectModel.serverProjectId)
            var uploadedScans = ProjectDataManager.getUploadedScans(cacheKey)
            // With no stored record, an empty UploadedInfo is used, so no scan is skipped as
            // already uploaded.
            if (uploadedScans == null) {
                uploadedScans = UploadedInfo()
            }
            for (scan in projectModel.scanModels) {
                val isDownloadScan = ProjectDataManager.isScanFromDownload(projectModel.serverProjectId, scan.scanId)
                RsLog.logUpload("点是否为下载点 ${scan.scanId} $isDownloadScan isDownloadProject ${projectModel.isDownloadProject}")
                // A scan is skipped if its id is in scansInfoNew, or the older path form is in
                // scansInfo, or it came from a download inside a downloaded project. Example: for
                // scan a1, scansInfo holding "/derived/a1.zip" is enough to skip it even when
                // scansInfoNew is empty.
                if (uploadedScans.scansInfoNew.contains(scan.scanId) ||
                    uploadedScans.scansInfo.contains("/derived/${scan.scanId}.zip") ||
                    (projectModel.isDownloadProject && isDownloadScan)
                ) {
                    continue
                }
                // Throws RsException for an empty id, an unknown scan, a missing scan folder or
                // too few high-resolution images; the exception is not caught here.
                val entities = prepareScanEntities(scan.scanId)
                results.addAll(entities)
            }

            val resourceEntities = prepareResourceEntities()
            results.addAll(resourceEntities)

            // Added even when every scan was skipped, so a non-Poincare upload always carries a
            // fresh txt.zip.
            val txtZip = prepareTxtZip(cacheKey)
            results.add(txtZip)
        }
        return results
    }

    /**
     * 小P 上传接口
     */
    fun preparePoincareInfo(): ZipEntity {
        // Uses the companion builder, which writes poincareInfo.txt into the project directory and
        // returns a single loose-file entity.
        return preparePoincareInfoFile(projectModel)
    }

    /**
     * 普通上传项目类型的上传文件准备
     */
    fun prepareScanEntities(scanId: String): List<ZipEntity> {
        // An empty id is reported through CaptureGlobal before the throw, tagged with the device
        // type.
        if (scanId.isEmpty()) {
            CaptureGlobal.reportError("ljrs_app",
                "ScanIdEmpty${projectModel.device_type}",
                "需要解决",
                "projectId=${projectId}",
                null)
            throw RsException(-10000, "点位id为空")
        }
        // The scan must be present in the in-memory model; a stale id throws instead of producing
        // an empty archive.
        val scanModel = projectModel.scanModels.firstOrNull { it.scanId == scanId }
            ?: throw RsException(-10000, "点位${scanId}不存在")

        // The target archive path is resolved by offline project id, scan id and device type; a
        // null path aborts the scan.
        val zipFile = ProjectFileManager.getScanZipFile(
            projectModel.projectOfflineId,
            scanModel.scanId,
            projectModel.deviceType
        ) ?: throw RsException(-10000, "zipFile为空")
        // A non-empty leftover archive is removed so the zip step starts fresh; a zero-length file
        // is left in place. A SecurityException from the delete becomes a RsException.
        if (zipFile.exists() && zipFile.length() > 0) {
            try {
                zipFile.delete()
            } catch (e: SecurityException) {
                throw RsException(-10000, "读取压缩包${zipFile}出问题")
            }
        }

        // Dispatch by device: GALOIS packs original files directly, PAN stages and packs,
        // OSCCAMERA stages with a fisheye or panorama choice, and PHONE uses loose files only when
        // the server already returned panorama and depth, otherwise the PAN path. Any other type
        // throws.
        return when (projectModel.device_type) {
            DeviceType.GALOIS.value -> {
                listOf(prepareGaloisZipEntity(scanModel, zipFile))
            }

            DeviceType.PHONE.value -> {
                // 手机采集在有服务端返回全景图和深度图的时候不再适用原有逻辑
                if (scanModel.isPanoAndDepthFromServer) {
                    preparePhoneZipFiles(scanModel, zipFile)
                } else {
                    listOf(preparePanZipEntity(scanModel, zipFile))
                }
            }

            DeviceType.PAN.value -> {
                listOf(preparePanZipEntity(scanModel, zipFile))
            }

            DeviceType.OSCCAMERA.value -> {
                listOf(prepareOscZipEntity(scanModel, zipFile))
            }

            else -> {
                throw RsException(-10000, "no matched device")
            }
        }
    }

    /**
     * pan为1个zip
     */
    fun preparePanZipEntity(
        scanModel: ScanModel,
        zipFile: File
    ): ZipEntity {
        // The scan folder is required here. The files copied below are looked up there, or through
        // ProjectFileManager by the same project and scan ids.
        val scanFolder = ProjectFileManager.getExistingScanDir(projectModel.projectId, scanModel.scanId)
            ?: throw RsException(400006, "pan scanFolder null")

        // zipFileMap maps each source to the archive it belongs in, and renameFileMap gives the
        // name it takes in staging. Nesting is expressed by chaining: the high-resolution folder
        // maps to originP.zip, and originP.zip maps to zipFile.
        val zipFileMap = mutableMapOf<File, File>()
        val renameFileMap = mutableMapOf<File, String>()

        val deviceInfoFile = File(scanFolder, "deviceInfo.txt")
        if (deviceInfoFile.exists()) {
            zipFileMap[deviceInfoFile] = zipFile
        }

        //高清图zip文件
        val originPZipFile = File(zipFile.parentFile, "${scanModel.scanId}/originP.zip")
        // originPZipFile sits inside the staging folder fileTransit built below, so its staged
        // path equals its own path. After fileTransit is cleared it does not exist, the copy loop
        // skips it, and its zipMap entry is left for the zip step to fill.
        RsLog.logTrace("originPZipFile = $originPZipFile")

        //高清图文件夹
        var highFile: File? =
            ProjectFileManager.getExistingPanoramasHigAvifDir(projectModel.projectId, scanModel.scanId)
        // Two candidate sources for high-resolution images: the plain folder here and the avif
        // folder just above; either may be null.
        var higDir = ProjectFileManager.getExistingPanoramasHigDir(projectModel.projectId, scanModel.scanId)

        // The avif folder is the fallback when the plain folder is missing; with neither, the scan
        // fails with 400006.
        if (higDir == null) {
            if (highFile != null) {
                higDir = highFile
            } else {
                throw RsException(400006, "high pixel file null")
            }
        }
        // The avif folder replaces the plain one only when it holds more than 5 entries. Example:
        // 6 avif files replace it, 5 do not.
        if (highFile != null) {
            // avif文件夹中文件足够时优先使用
            if (highFile.listFiles().size > 5) {
                RsLog.logUpload("-----高清文件夹替换为avif文件夹")
                higDir = highFile
            }
        }
        // -1 stands for a folder that cannot be listed. It falls under the check below just like
        // an empty folder does.
        val higSize = higDir.listFiles()?.size ?: -1
        RsLog.logUpload("高清文件夹下，图片数量为$higSize")
        // Three or fewer entries is treated as a failed capture: it is reported and thrown as
        // 400021. Example: 3 images fail and 4 pass.
        if (higSize <= 3) {
            CaptureGlobal.reportError(
                "UploadPrepare", "panShootOriginFileEmpty", "需要解决",
                "origin files is empty projectId = ${projectModel.serverProjectId}",
                null
            )
            throw RsException(
                400021,
                "high pixel file size is $higSize"
            )
        }
        // The chain that packs the high-resolution folder into originP.zip and originP.zip into
        // the scan archive.
        zipFileMap[higDir] = originPZipFile
        zipFileMap[originPZipFile] = zipFile

        // The preview and the low-resolution mask are optional. When present they are staged under
        // the fixed names pano.jpg and pano_mask.png, whatever their source names are.
        val previewFile = ProjectFileManager.getPanoPreviewFile(
            projectModel.projectId,
            scanModel.scanId,
            DeviceType.PAN
        )
        if (previewFile != null && previewFile.exists()) {
            zipFileMap[previewFile] = zipFile
            renameFileMap[previewFile] = "pano.jpg"
        }

        val panoMaskFile = ProjectFileManager.getLowCyclopsPanoMaskFile(
            projectModel.projectId,
            scanModel.scanId
        )
        if (panoMaskFile != null && panoMaskFile.exists()) {
            zipFileMap[panoMaskFile] = zipFile
            renameFileMap[panoMaskFile] = "pano_mask.png"
        }

        val gpsFile = File(
            ProjectFileManager.getExistingScanDir(projectModel.projectId, scanModel.scanId),
            "gps.txt"
        )
        if (gpsFile.exists()) {
            zipFileMap[gpsFile] = zipFile
        }
        // Staging is rebuilt on every call, so files from an earlier attempt for this scan cannot
        // slip into the new archive.
        val fileTransit = File(zipFile.parentFile, scanModel.scanId)
        if (fileTransit.exists()) {
            FileUtils2.deleteDirectory(fileTransit)
        }
        fileTransit.mkdirs()

        val zipMap = mutableMapOf<File, File>()
        // Each source is copied under its original or renamed name, with folders copied whole. The
        // zipMap entry is recorded even when the source does not exist, which is how originP.zip
        // stays in the map.
        for ((file, zip) in zipFileMap) {
            val fileName = file.name
            var targetTransitorFile = File(fileTransit, fileName)
            if (renameFileMap.containsKey(file)) {
                targetTransitorFile = File(fileTransit, renameFileMap[file]!!)
            }
            if (file.exists()) {
                if (!file.isDirectory) {
                    FileUtils.copyFile(file, targetTransitorFile)
                } else {
                    FileUtils.copyDirectory(file, targetTransitorFile)
                }
            }
            zipMap[targetTransitorFile] = zip
        }

        // 补天
        val topHigPath = ProjectFileManager.getTopPanoramasHigDir(projectModel.projectId, scanModel.scanId)
        // Top-up images are added only when there are at least 2 of them. They are copied into the
        // staged high-resolution folder, named after higDir, so they end up inside originP.zip and
        // need no zipMap entry of their own.
        val size = topHigPath?.listFiles()?.size ?: -1
        RsLog.logUpload("----补天文件中数量 $size")
        if (size >= 2) {
            topHigPath!!.listFiles()!!.forEach {
                val df = File(fileTransit, higDir.name) // 高清目录
                RsLog.logUpload("-----补天文件拷贝 ${it.absolutePath}")
                val destPath =
                    File(df, FileUtils.getFileName(it.absolutePath)) // 高清中的位置
                FileUtils.copyFile(it, destPath)
            }
        }

        // needValidate keeps only staged files whose archive is zipFile. The staged
        // high-resolution folder is left out, because its archive is originP.zip, which is itself
        // on the list. The archive is marked for deletion after upload.
        return ZipEntity(
            zipParams = ZipParams(isOverwrite = false, zipMap),
            targetFile = zipFile,
            id = scanModel.scanId,
            s3Path = "/derived/" + scanModel.scanId + ".zip",
            dbVersion = projectModel.dbVersion,
            scanId = scanModel.scanId,
            deleteWhenUploadFinish = true,
            needValidate = zipMap.filter {
                it.value == zipFile
            }.keys.toList()
        )
    }

    /**
     * 手机影像的文件列表
     * 服务端已返回全景图和深度图时，逐个文件上传，不打包
     */
    fun preparePhoneZipFiles(
        scanModel: ScanModel,
        zipFile: File
    ): List<ZipEntity> {
        // Shares the PAN error code for a missing scan folder. From here on, staging goes into
        // workDir/tmp/<scanId> and no archive is built.
        val scanFolder = ProjectFileManager.getExistingScanDir(projectModel.projectId, scanModel.scanId)
            ?: throw RsException(400006, "pan scanFolder null")
        // Any failure while staging, including the bitmap work, is logged and rethrown as
        // RsException -10000, so the caller never gets a half-staged scan.
        try {
            val tempDir = File(
                workDir, "tmp"
            )
            val panoFile = File(scanFolder, "panoImage.jpg")
            val maskFile = ProjectFileManager.getLowCyclopsPanoMaskFile(
                projectModel.projectId,
                scanModel.scanId
            )
            val deviceInfoFile = File(scanFolder, "deviceInfo.txt")
            val cGPSFile = File(scanFolder, "gps.txt")
            //处理完后的文件夹
            val panoDir_tmp = File(tempDir, scanModel.scanId)
            //如果存在该点，删除
            if (panoDir_tmp.exists()) {
                FileUtils2.deleteDirectory(panoDir_tmp)
            }
            panoDir_tmp.mkdirs()
            FileUtils.copyFile(panoFile, File(panoDir_tmp, "pano.jpg"))
            if (maskFile != null && maskFile.exists()) {
                RsLog.logUpload("开始准备上传用的 pano_mask.png")
                // The mask is scaled to width 1280 and keeps its aspect ratio. Example: 4096x2048
                // becomes 1280x640. A mask that fails to decode is skipped and gets no upload
                // entity.
                val bitmap = BitmapFactory.decodeFile(maskFile.absolutePath)
                if (bitmap != null) {
                    RsLog.logUpload("原始 pano_mask 读取成功")
                    val scaleSize = Size(
                        1280, (bitmap.height.toFloat() / bitmap.width * 1280f).toInt()
                    )
                    val newBitmap = BitmapUtils.scaleBitmap(
                        bitmap, scaleSize.width.toDouble(), scaleSize.height.toDouble()
                    )
                    if (newBitmap != null) {
                        RsLog.logUpload("原始 pano_mask 压缩到 1280 成功")
                        val maskResizedFile = File(
                            panoDir_tmp, "pano_mask.png"
                        )
                        val bmpStream = ByteArrayOutputStream()
                        // For PNG the platform ignores the quality value, so the file stays
                        // lossless. The bytes are buffered in memory before they are written.
                        newBitmap.compress(Bitmap.CompressFormat.PNG, 90, bmpStream)
                        // Removes any earlier staged mask first, so the FileOutputStream writes
                        // the resized image into a fresh file.
                        maskResizedFile.delete()
                        FileOutputStream(maskResizedFile).use { it.write(bmpStream.toByteArray()) }
                        RsLog.logUpload("原始 pano_mask 压缩到 1280 + 写入 tmp 文件夹成功")
                    }
                    // Both bitmaps are recycled after the file is written, so their pixel memory
                    // is released before the next scan is prepared.
                    newBitmap?.recycle()
                }
                bitmap?.recycle()
            }
            if (deviceInfoFile.exists()) {
                FileUtils.copyFile(
                    deviceInfoFile, File(
                        panoDir_tmp, "deviceInfo.txt"
                    )
                )
            }
            if (cGPSFile.exists()) {
                FileUtils.copyFile(cGPSFile, File(panoDir_tmp, "gps.txt"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            RsLog.logUpload("${DeviceType.PHONE}单点位准备数据中断${scanModel.scanId} 遇到了异常${e.message}")
            throw RsException(-10000, "${DeviceType.PHONE} error ${e.message}")
        }

        // Paths are rebuilt from the staging folder. The mask, deviceInfo and gps entities are
        // returned only when staging wrote the file.
        val panoFile = File(workDir, "tmp/${scanModel.scanId}/pano.jpg")
        // These paths are the fixed names staging writes, so the existence checks below reflect
        // what this call actually produced.
        val maskFile = File(workDir, "tmp/${scanModel.scanId}/pano_mask.png")
        val deviceInfoFile = File(workDir, "tmp/${scanModel.scanId}/deviceInfo.txt")
        val gpsFile = File(workDir, "tmp/${scanModel.scanId}/gps.txt")
        // Each loose file goes to /derived/<scanId>/<name> with no zip parameters. None is deleted
        // after upload, so the staged copies stay in tmp.
        val panZipEntity = ZipEntity(
            zipParams = null,
            id = scanModel.scanId,
            targetFile = panoFile,
            scanId = scanModel.scanId,
            s3Path = "/derived/" + scanModel.scanId + "/${panoFile.name}",
            dbVersion = projectModel.dbVersion,
            deleteWhenUploadFinish = false,
            needValidate = null
        )

        val maskFileEntity = ZipEntity(
            zipParams = null,
            id = scanModel.scanId,
            targetFile = maskFile,
            scanId = scanModel.scanId,
            s3Path = "/derived/" + scanModel.scanId + "/${maskFile.name}",
            dbVersion = projectModel.dbVersion,
            deleteWhenUploadFinish = false,
            needValidate = null
        )

        val deviceFileEntity = ZipEntity(
            zipParams = null,
            id = scanModel.scanId,
            targetFile = deviceInfoFile,
            scanId = scanModel.scanId,
            s3Path = "/derived/" + scanModel.scanId + "/${deviceInfoFile.name}",
            dbVersion = projectModel.dbVersion,
            deleteWhenUploadFinish = false,
            needValidate = null
        )

        // The panorama entity is always first and is added without an existence check; the
        // optional entities follow.
        val resultList = arrayListOf(
            panZipEntity
        )
        if (maskFile.exists()) {
            resultList.add(maskFileEntity)
        }
        if (deviceInfoFile.exists()) {
            resultList.add(deviceFileEntity)
        }

        if (gpsFile.exists()) {
            val gpsFileEntity = ZipEntity(
                zipParams = null,
                id = scanModel.scanId,
                targetFile = gpsFile,
                scanId = scanModel.scanId,
                s3Path = "/derived/" + scanModel.scanId + "/${gpsFile.name}",
                dbVersion = projectModel.dbVersion,
                deleteWhenUploadFinish = false,
                needValidate = null
            )
            resultList.add(gpsFileEntity)
        }
        return resultList
    }

    /**
     * 拟真相机产品上传逻辑是一个ScanModel对应一个Zip文件
     */
    fun prepareOscZipEntity(
        scanModel: ScanModel,
        zipFile: File
    ): ZipEntity {
        // Same staging scheme as PAN, with a single archive level; fisheye images can stand in for
        // the panorama.
        val scanFolder = ProjectFileManager.getExistingScanDir(
            projectModel.projectId,
            scanModel.scanId
        ) ?: throw RsException(400006, "osc scanFolder null")
        val zipFileMap = mutableMapOf<File, File>()
        val renameFileMap = mutableMapOf<File, String>()
        // The presence of deviceInfo.txt also gates the fisheye branch below.
        val originPadFile = File(scanFolder, "deviceInfo.txt")
        if (originPadFile.exists()) {
            zipFileMap[originPadFile] = zipFile
        }
        val oscDt = DeviceType.OSCCAMERA
        var previewFile = ProjectFileManager.getPanoImage(
            projectModel.projectId,
            scanModel.scanId,
            DeviceType.OSCCAMERA
        )
        val compressFile = File(scanFolder, "panoImage.avif")
        val fisheyeFiles = ProjectFileManager.getFisheyeDiagramFiles(
            projectModel.projectId,
            scanModel.scanId,
            projectModel.deviceType
        )
        RsLog.logUpload("发现鱼眼图 FileListPrepare ${fisheyeFiles.joinToString { it.name }}")
        // Fisheye images are used only when there are some and deviceInfo.txt exists; then no
        // panorama is required. Otherwise a panorama must be found or the scan fails with -10001.
        if (fisheyeFiles.isNotEmpty() && originPadFile.exists()) {
            fisheyeFiles.forEach { file ->
                zipFileMap[file] = zipFile
            }
        } else {
            // Panorama choice: the avif file when the OSC device is calibrated and the file
            // exists, else the regular panorama staged as panoImage.jpg, else none.
            previewFile = if (CaptureGlobal.isDeviceCalibrated(oscDt) && compressFile.exists()) {
                compressFile
            } else if (previewFile != null && previewFile.exists()) {
                renameFileMap[previewFile] = "panoImage.jpg"
                previewFile
            } else {
                null
            }
            if (previewFile != null && previewFile.exists()) {
                zipFileMap[previewFile] = zipFile
            } else {
                CaptureGlobal.reportError(
                    "UploadPrepare",
                    "oscShootPanoNotExit",
                    "需要解决",
                    "panoFile not exist projectId = ${projectModel.serverProjectId}, scanId:${scanModel.scanId}",
                    null
                )
                throw RsException(
                    -10001,
                    "drived ${scanModel.scanId} panoFile not found"
                )
            }
        }
        // The preview is added in both branches when present and is staged as pano.jpg.
        val oscCompressFile = ProjectFileManager.getPanoPreviewFile(
            projectModel.projectId,
            scanModel.scanId,
            DeviceType.OSCCAMERA
        )
        if (oscCompressFile != null && oscCompressFile.exists()) {
            zipFileMap[oscCompressFile] = zipFile
            renameFileMap[oscCompressFile] = "pano.jpg"
        }
        val gpsFile = File(
            ProjectFileManager.getExistingScanDir(projectModel.projectId, scanModel.scanId),
            "gps.txt"
        )
        if (gpsFile.exists()) {
            zipFileMap[gpsFile] = zipFile
        }
        // fileTransit is the <scanId> folder next to the archive; it is deleted and recreated so
        // only files from this call are packed.
        val fileTransit = File(zipFile.parentFile, scanModel.scanId)
        if (fileTransit.exists()) {
            FileUtils2.deleteDirectory(fileTransit)
        }
        fileTransit.mkdirs()
        val zipMap = mutableMapOf<File, File>()
        zipFileMap.forEach { (file, zip) ->
            val fileName = file.name
            var targetTransitorFile = File(fileTransit, fileName)
            if (renameFileMap.containsKey(file)) {
                targetTransitorFile = File(fileTransit, renameFileMap[file]!!)
            }
            if (file.exists()) {
                if (!file.isDirectory) {
                    FileUtils.copyFile(file, targetTransitorFile)
                } else {
                    FileUtils.copyDirectory(file, targetTransitorFile)
                }
            }
            zipMap[targetTransitorFile] = zip
        }
        // Every staged file maps to zipFile here, so needValidate lists every staged file.
        return ZipEntity(
            zipParams = ZipParams(isOverwrite = false, zipMap),
            targetFile = zipFile,
            id = scanModel.scanId,
            s3Path = "/derived/" + scanModel.scanId + ".zip",
            dbVersion = projectModel.dbVersion,
            scanId = scanModel.scanId,
            deleteWhenUploadFinish = true,
            needValidate = zipMap.filter {
                it.value == zipFile
            }.keys.toList()
        )
    }

    /**
     * Galois 设备为1个zip
     */
    fun prepareGaloisZipEntity(
        scanModel: ScanModel,
        zipFile: File
    ): ZipEntity {

        // The panorama, depth and encrypted data files are mandatory. A null or missing one throws
        // -10001 with its name, or "null" when the lookup itself returned null.
        val besFiles = listOf(
            ProjectFileManager.getPanoImage(
                projectModel.projectId,
                scanModel.scanId,
                DeviceType.GALOIS
            ),
            ProjectFileManager.getDepthFile(
                projectModel.projectId,
                scanModel.scanId,
                DeviceType.GALOIS
            ),
            ProjectFileManager.getCryptedDataFile(
                projectModel.projectId,
                scanModel.scanId,
                DeviceType.GALOIS
            ),
        )
        // gps.txt and the IMU record are optional and are silently left out when missing.
        val macroFiles = listOf(
            File(
                ProjectFileManager.getExistingScanDir(
                    projectModel.projectId,
                    scanModel.scanId
                ), "gps.txt"
            ),
            ProjectFileManager.getImuRecordFile(
                projectModel.projectId,
                scanModel.scanId,
                DeviceType.GALOIS
            )
        )
        // No staging for Galois: original files go straight into the archive under their own
        // names, and every one is validated.
        val totalMap = mutableMapOf<File, File>()

        val driveDeviceFile = File(
            ProjectFileManager.getExistingScanDir(
                projectModel.projectId,
                scanModel.scanId
            ),
            "deviceInfo.txt"
        )
        if (driveDeviceFile.exists()) {
            totalMap[driveDeviceFile] = zipFile
        }

        for (file in besFiles) {
            if (file != null && file.exists()) {
                totalMap[file] = zipFile
            } else {
                throw RsException(
                    -10001, "drived ${file?.name} not found"
                )
            }
        }
        for (file in macroFiles) {
            if (file != null && file.exists()) {
                totalMap[file] = zipFile
            }
        }
        return ZipEntity(
            zipParams = ZipParams(isOverwrite = false, totalMap),
            targetFile = zipFile,
            id = scanModel.scanId,
            s3Path = "/derived/" + scanModel.scanId + ".zip",
            dbVersion = projectModel.dbVersion,
            scanId = scanModel.scanId,
            deleteWhenUploadFinish = true,
            needValidate = totalMap.keys.toList()
        )
    }

    fun preparePoincareDynamicFiles(): List<ZipEntity> {

        val dynamicScanModels = projectModel.dynamicScanModels
        // groupBy keeps the order in which each scan id first appears, which fixes the order of
        // the returned entities.
        val uniqueByScanId = dynamicScanModels
            .groupBy { it.scanId }

        val results = mutableListOf<ZipEntity>()
        // One model per scan id: the first that supports raw product data, else the first in the
        // group. Example: a group holding A without support and B with support picks B.
        for (dynamicScanModel in uniqueByScanId.values.map { models -> models.firstOrNull { it.isSupportProductRawData } ?: models.first() }) {
            val scanId = dynamicScanModel.scanId
            val scanFolder = ProjectFileManager.getExistingScanDir(projectModel.projectId, scanId)
            // deviceInfo.txt is queued for every scan, supported or not. It goes under
            // /<dbVersion>/ with an empty per-entity dbVersion and is kept after upload.
            val deviceInfo = File(scanFolder, "deviceInfo.txt")
            if (deviceInfo.exists()) {
                results.add(
                    ZipEntity(
                        zipParams = null,
                        targetFile = deviceInfo,
                        id = deviceInfo.name,
                        scanId = scanId,
                        s3Path = "/${projectModel.dbVersion}/${deviceInfo.name}",
                        dbVersion = "",
                        deleteWhenUploadFinish = false,
                        needValidate = null,
                        isPoincareDeviceProduct = true
                    )
                )
            }

            // A failure inside one scan is logged and the loop moves on. Entries already added for
            // that scan, such as deviceInfo, stay in the result.
            try {
                // 判断是否支持原始数据上传
                if (!dynamicScanModel.isSupportProductRawData) {
                    RsLog.logUpload("dynamicScanModel.isSupportProductRawData = false, scanId=${scanId}, go next")
                    continue
                }
                // 获取所有的产品文件
                val productFolder = ProjectFileManager.getProductFilesDir(projectModel.projectId, scanId)
                // A missing folder or one with no entries skips the scan. When listing returns
                // null the check passes, and the forEach below then does nothing.
                if (productFolder == null || !productFolder.exists() || (productFolder.listFiles()?.isEmpty() == true)) {
                    RsLog.logUpload("productFilesDir is not exist, scanId=${scanId}, productFilesDir=${productFolder}")
                    continue
                }
                productFolder.listFiles()?.forEach {
                    val fileName = it.name
                    // The per-file uploaded flag makes a retry send only what has not yet
                    // succeeded.
                    val isUploaded = ProjectDataManager.getPoincareDeviceFileIsUploaded(
                        projectModel.projectId,
                        scanId,
                        fileName
                    )
                    if (isUploaded) {
                        RsLog.logUpload("${it.absolutePath} is exist but uploaded, next")
                        return@forEach
                    }
                    // info.json is the only product file placed under the db version folder; every
                    // other file goes to the root path /<name>.
                    val uploadMachineLocation =
                        if (it.name == "info.json") "/${projectModel.dbVersion}/${it.name}" else "/${it.name}"
                    val zipEntity = ZipEntity(
                        zipParams = null,
                        targetFile = it,
                        id = it.name,
                        scanId = scanId,
                        s3Path = uploadMachineLocation,
                        dbVersion = "",
                        deleteWhenUploadFinish = false,
                        needValidate = null,
                        isPoincareDeviceProduct = true
                    )
                    // The absolute path is recorded in deleteWhenUploadSuccess, separately from
                    // deleteWhenUploadFinish, which stays false.
                    zipEntity.deleteWhenUploadSuccess.add(it.absolutePath)
                    results.add(zipEntity)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                RsLog.logUpload("preparePoincareDeviceProductFiles throw exception, continue, scanId=${scanId}, e=${e.message}")
            }
        }
        return results
    }

    fun prepareResourceEntities(): List<ZipEntity> {
        val result = mutableListOf<ZipEntity>()
        val cacheKey = UploadHelper.buildProjectKey(projectModel.serverProjectId)
        // A missing record counts as nothing uploaded, so every closeup and mask is queued.
        val uploadedResources = ProjectDataManager.getUploadedResource(cacheKey) ?: ResourceUploadedInfo()
        for (pointMedia in projectModel.bindCloseupPoints) {
            for (closeup in pointMedia.closeupPoints) {
                // A closeup is skipped if its name appears in either the server-side or the
                // locally uploaded set.
                if (uploadedResources.serviceResource.contains(closeup.name) ||
                    uploadedResources.uploadedResource.contains(closeup.name) ) {
                    continue
                }
                // The file's existence is not checked here, unlike the mosaic masks below.
                val resourcePath = Material.getSourcePath(projectId, closeup.name)
                result.add(ZipEntity(zipParams = null,
                    targetFile = File(resourcePath),
                    id = closeup.name,
                    scanId = null,
                    s3Path = "/resource/" + closeup.name,
                    dbVersion = projectModel.dbVersion,
                    deleteWhenUploadFinish = false,
                    needValidate = null,))
            }
        }
        for (scanModel in projectModel.scanModels) {
            // Scans without mosaic data are skipped. Each cube_mask value is a path relative to
            // the project directory, reused as the remote suffix under /resource/.
            val mosaicModel = scanModel.mosaic ?: continue
            for (value in mosaicModel.cube_mask.entries) {
                val resourceRelatePath = value.value
                // The `!!` throws when the project directory is missing, which aborts the whole
                // resource list.
                val resourcePag = ProjectFileManager.getExistingProjectDir(projectId)!!.absolutePath + "/" + resourceRelatePath
                // Upload state is tracked per scan and per mask entry, so one changed face is
                // re-sent without repeating the others.
                val uploaded = ProjectDataManager.isMosaicCubeMaskUploaded(cacheKey, scanModel.scanId, value)
                RsLog.logUpload("mosaic 马赛克mask ${scanModel.scanId} uploaded $uploaded path $resourcePag")
                if (uploaded) { continue }
                val resource = File(resourcePag)
                if (!resource.exists()) {
                    RsLog.logUpload("马赛克遮罩不存在 $resourcePag")
                    continue
                }
                // The id is empty. The mask is identified by scanId plus the map entry passed in
                // mosaicCubeMaskEntity.
                result.add(ZipEntity(zipParams = null,
                    targetFile = resource,
                    id = "",
                    scanId = scanModel.scanId,
                    s3Path = "/resource/" + resourceRelatePath,
                    dbVersion = projectModel.dbVersion,
                    deleteWhenUploadFinish = false,
                    needValidate = null,
                    mosaicCubeMaskEntity = value))
            }
        }
        return result
    }

    /**
     * Writes one text file per key of txtFiles into workDir/info, along with the JSON files, and
     * returns an entity that packs the whole folder into txt.zip with overwrite enabled.
     */
    fun prepareTxtZip(cacheKey: String?): ZipEntity {
        //拷贝到文件夹内
        val transFile = File(workDir, "info")
        // extrinsics 外参
        // aligned 对齐点云
        // unaligned 未对齐点云
        // aligned_floors 对齐到楼层
        // aligned_floor_region 每个点所属的楼
        // deleteScans 删除点云
        // floor_connect 链接关系
        // videos 视频
        // 360View.txt 我们一般不收集
        // outdoor.txt 我们一般不收集
        val txtFiles = mutableMapOf(
            Pair("360View", StringBuilder()),
            Pair("aligned", StringBuilder()),
            Pair("aligned_floor_region", StringBuilder()),
            Pair("aligned_floors", StringBuilder()),
            Pair("deleteScans", StringBuilder()),
            Pair("extrinsics", StringBuilder()),
            Pair("extrinsics_origin", StringBuilder()),
            Pair("floor_connect", StringBuilder()),
            Pair("outdoor", StringBuilder()),
            Pair("unaligned", StringBuilder()),
            Pair("videos", StringBuilder()),
            Pair("object_points_2d", StringBuilder()),
            Pair("feature_inverted_up_down", StringBuilder()),
        )

        // deleteScans always holds the single value 0; the other fixed keys start empty unless
        // filled below.
        txtFiles["deleteScans"]!!.append("0")
        // The floors are the distinct floorIndex values of the scans minus FLOOR_ALL. With more
        // than one they are sorted, nulls first, and a floor's position in this list is the index
        // used in every per-floor file name. Example: floors {2, 0, FLOOR_ALL} give [0, 2], so
        // floor 2 writes files ending in _1.
        val floorList = mutableListOf<Int?>()
        val floorMap = projectModel.scanModels.groupBy { it.floorIndex }
        floorList.addAll(floorMap.keys)
        floorList.remove(FloorModel.FLOOR_ALL)
        if (floorList.size > 1) {
            floorList.sortWith(nullsFirst())
        }
        // Per-floor placeholders holding 0, so every index has a file even when the feature pass
        // below writes nothing for it.
        for ((index, floor) in floorList.withIndex()) {
            RsLog.logShoot("prepareUpload floor = $floor index = $index")
            /**
             * 按排序后的楼层顺序生成递增索引
             */
            txtFiles["glass3d_${index}"] = StringBuilder().append("0")
            txtFiles["mirrors_${index}"] = StringBuilder().append("0")
            txtFiles["cornerWalls_${index}"] = StringBuilder().append("0")
            txtFiles["windows_${index}"] = StringBuilder().append("0")
            txtFiles["planes_${index}"] = StringBuilder().append("0")
            txtFiles["scissor3d_${index}"] = StringBuilder().append("0")
            txtFiles["trims_${index}"] = StringBuilder().append("0")
        }
        // The header is the number of scans whose floor is in floorList.
        val extrinsicsCount = projectModel.scanModels.count { floorList.contains(it.floorIndex) }
        // extrinsics and extrinsics_origin start with a count line and then one transposed matrix
        // per counted scan, so the header always matches the body.
        txtFiles["extrinsics"]!!.append(extrinsicsCount).appendLine()
        txtFiles["extrinsics_origin"]!!.append(extrinsicsCount).appendLine()
        // Example: scans on floors 0, 2 and FLOOR_ALL give 3 lines in aligned but only 2 in
        // aligned_floors, aligned_floor_region and each extrinsics body.
        for (scan in projectModel.scanModels) {
            /**
             * 不管是否对齐 所有点都统计到aligned中
             */
            txtFiles["aligned"]!!.append(scan.scanId).appendLine()
            val floorIndex = floorList.indexOf(scan.floorIndex)
            RsLog.logShoot("prepareUpload2 floor = ${scan.floorIndex} index = $floorIndex")
            if (floorIndex != -1) {
                txtFiles["aligned_floor_region"]!!.append(floorIndex.toString()).appendLine()
                txtFiles["aligned_floors"]!!.append(floorIndex.toString()).appendLine()
                val m = scan.matrixArray
                txtFiles["extrinsics"]!!.append(MatrixUtil.transposeMatrixString(m))
                txtFiles["extrinsics_origin"]!!.append(MatrixUtil.transposeMatrixString(m))
            }
        }

        for (scan in projectModel.scanModels) {
            val scanId = scan.scanId
            /**
             * 统计物体标注数据
             */
            val labelJson = SPUtils.get("label_${projectId}_${scanId}", "", "panorama_label") as String
            if (JsonUtil.isEmptyJson(labelJson)) {
                continue
            }
            val labelListModel = JsonUtil.listFromJson(labelJson, LabelInfo::class.java)
            if (labelListModel.isEmpty()) {
                continue
            }
            txtFiles["object_points_2d"]!!.append(scanId).append(" ").append(labelListModel.size).appendLine()
            for (labelModel in labelListModel) {
                val labelNameID = labelModel.labelNameId
                val photoX = labelModel.photoX
                val photoY = labelModel.photoY
                txtFiles["object_points_2d"]!!.append(labelNameID).append(" ").append(photoX).append(" ").append(photoY).appendLine()
            }
        }

        val invertedFeatures = projectModel.localInvertedUpDownFeatureIds
        // When no feature ids are inverted, the file exists but is empty.
        if (invertedFeatures != null && invertedFeatures.isNotEmpty()) {
            txtFiles["feature_inverted_up_down"]?.append(JsonUtil.toJson(projectModel.localInvertedUpDownFeatureIds))
        }

        // 读取特征模块的内容
        RsLog.logUpload("开始写入特征数据")
        // Features are grouped by floor value but written under that floor's position in
        // floorList.
        val featureMap = projectModel.featureModels.groupBy { it.floorIndex }
        for ((index, floorIndex) in floorList.withIndex()) {
            // Only position 1000 of floorList is skipped; the placeholders written earlier stay
            // for it.
            if (index == 1000) {  // 1000 : No floor
                continue
            }
            RsLog.logUpload("写入楼层$index 特征 floorIndex = $floorIndex")

            var windowsNum = 0
            var glass3dNum = 0
            var mirrorsNum = 0
            var trimsNum = 0
            var scissor3dNum = 0
            var bearingWallsNum = 0     // 承重墙

            val glass3dStringSB = StringBuilder()       // 3D玻璃
            var scissor3dStringSB = StringBuilder()     // 3D剪刀
            var windowsString = StringBuilder()         // 窗户
            var trimsString = StringBuilder()           // 剪刀
            var mirrorsString = StringBuilder()         // 镜子
            var bearingWallsString = StringBuilder()    // 承重墙

            val floorFeatures = featureMap[floorIndex]
            floorFeatures?.forEach {
                val tempMatrix: String = it.getMatrixStr()
                // Type codes: 1 mirrors, 2 glass3d, 3 windows, 4 trims, 5 scissor3d, 6
                // bearingWalls. Any other type is left out of all counts.
                when (it.featureType) {
                    4 -> {
                        RsLog.logUpload("写入剪刀特征，楼层$floorIndex $tempMatrix")
                        trimsString.appendLine(tempMatrix)
                        trimsNum ++
                    }
                    3 -> {
                        RsLog.logUpload("写入窗户特征，楼层$floorIndex $tempMatrix")
                        windowsString.appendLine(tempMatrix)
                        windowsNum ++
                    }
                    5 -> {
                        RsLog.logUpload("写入3D剪刀特征，楼层$floorIndex $tempMatrix")
                        scissor3dStringSB.appendLine(tempMatrix)
                        scissor3dNum ++
                    }
                    6 -> {
                        RsLog.logUpload("写入承重墙特征，楼层$floorIndex $tempMatrix")
                        bearingWallsString.appendLine(tempMatrix)
                        bearingWallsNum ++
                    }
                    1 -> {
                        RsLog.logUpload("写入镜子特征，楼层$floorIndex $tempMatrix")
                        mirrorsString.appendLine(tempMatrix)
                        mirrorsNum ++
                    }
                    2 -> {
                        RsLog.logUpload("写入3D镜子特征，楼层$floorIndex $tempMatrix")
                        glass3dStringSB.appendLine(tempMatrix)
                        glass3dNum ++
                    }
                    else -> {
                        return@forEach
                    }
                }
            }
            // Each file is a count line followed by one matrix per line. Example: two windows on
            // floor index 0 give windows_0 = "2", then two matrix lines. bearingWalls files exist
            // only for the positions this loop reaches, and cornerWalls is always 0.
            txtFiles["trims_${index}"] = StringBuilder().append(trimsNum.toString()).append("\n").append(trimsString.toString())      // 剪刀
            txtFiles["scissor3d_${index}"] = StringBuilder().append(scissor3dNum.toString()).append("\n").append(scissor3dStringSB.toString())
            txtFiles["windows_${index}"] = StringBuilder().append(windowsNum.toString()).append("\n").append(windowsString.toString())
            txtFiles["mirrors_${index}"] =  StringBuilder().append(mirrorsNum.toString()).append("\n").append(mirrorsString.toString())
            txtFiles["glass3d_${index}"] =  StringBuilder().append(glass3dNum.toString()).append("\n").append(glass3dStringSB.toString())
            txtFiles["bearingWalls_${index}"] =  StringBuilder().append(bearingWallsNum.toString())
                .append('\n')
                .append(bearingWallsString.toString())
            txtFiles["cornerWalls_${index}"] =  StringBuilder().append("0")
        }

        /**
         * 写入对应的txt文件
         */
        for ((k, v) in txtFiles) {
            // The old file is deleted first so the append call writes fresh content rather than
            // adding to the last run.
            File(transFile.absolutePath, "$k.txt").let {
                if (it.exists()) {
                    it.delete()
                }
            }
            FileUtils.appendStringToFileInDir(v.toString(), transFile.absolutePath, "$k.txt")
        }

        // manual_align_info.txt is copied into info when present. The source is then passed to
        // deleteFileByFile in every case, so it is taken into one upload only.
        File(workDir!!.absolutePath, "manual_align_info.txt").let { srcFile ->
            File(transFile.absolutePath, "manual_align_info.txt").let { dstFile ->
                if (srcFile.exists()) {
                    if (dstFile.exists()) {
                        dstFile.delete()
                    }
                    FileUtils.copyFile(srcFile, dstFile)
                }
                FileUtils.deleteFileByFile(srcFile)
            }
        }

        // Failure to build or write projectInfo.json is only logged, and txt.zip is still produced
        // without it.
        try {
            val projectInfoJsonString = createProjectJson(cacheKey, projectModel)
            File(transFile.absolutePath, "projectInfo.json").let {
                if (it.exists()) {
                    it.delete()
                }
            }
            FileUtils.appendStringToFileInDir(projectInfoJsonString, transFile.absolutePath, "projectInfo.json")
        } catch (e: Exception) {
            RsLog.logUpload("write projectInfo error = ${e.message}")
        }

        try {
            val extendedJson = JSONObject()
            // floorsCount is the size of floorList, so FLOOR_ALL is not counted.
            extendedJson.put("floorsCount", floorList.size)
            File(transFile.absolutePath, "extended_info.json").let {
                if (it.exists()) {
                    it.delete()
                }
            }
            FileUtils.appendStringToFileInDir(extendedJson.toString(), transFile.absolutePath, "extended_info.json")
        } catch (e: Exception) {
            RsLog.logUpload("write extendedJson e = ${e.message}")
        }

        //目标压缩包位置
        val dstTxtFile = File(workDir, "txt.zip")
        // The whole info folder is packed into txt.zip, and overwrite is set because the archive
        // is rebuilt on every upload.
        val map = mapOf<File, File>(Pair(transFile, dstTxtFile))
        val params = ZipParams(isOverwrite = true, map)

        // needValidate is the current listing of info. If that listing is null the call throws, so
        // a txt.zip entity never carries an empty check list.
        return ZipEntity(
            zipParams = params,
            targetFile = dstTxtFile,
            id = "txt",
            s3Path = "/info/" + "${projectModel.dbVersion}/txt.zip",
            dbVersion = projectModel.dbVersion,
            scanId = null,
            deleteWhenUploadFinish = true,
            needValidate = transFile.listFiles()?.toList()
                ?: throw RsException(-10000, "${transFile}下文件为空")
        )
    }

    /**
     * Builds {"closeup": [...], "anchor": [], "mosaic": [...]}. anchor is always an empty array.
     * Each mosaic item has scan_id and cube_mask, plus cube_mask_last when the stored mosaic
     * upload info under cacheKey has an entry for that scan.
     */
    fun createProjectJson(cacheKey: String?, project: ProjectModel): String {
        val mosaicUploadedInfo = ProjectDataManager.getMosaicUploadedInfo(cacheKey)
        val closeupList = project.bindCloseupPoints
        val projectJson = JSONObject()
        val closeupArray = JSONArray()
        val anchorArray = JSONArray()
        val mosaicArray = JSONArray()
        for (i in closeupList) {
            closeupArray.put(JSONObject(i.toJson()))
        }
        projectJson.put("closeup", closeupArray)
        // anchor
        projectJson.put("anchor", anchorArray)
        // mosaic
        for (scanModel in project.scanModels) {
            scanModel.mosaic ?: continue
            val mosaicModel = JSONObject()
            mosaicModel.put("scan_id", scanModel.scanId)
            mosaicModel.put("cube_mask", JSONObject(JsonUtil.toJson(scanModel.mosaic!!.cube_mask)))
            if (mosaicUploadedInfo != null) {
                val lastMosaicInfo = mosaicUploadedInfo.mosaicList?.get(scanModel.scanId)
                if (lastMosaicInfo != null) {
                    mosaicModel.put("cube_mask_last", JSONObject(JsonUtil.toJson(lastMosaicInfo.cube_mask)))
                }
            }
            mosaicArray.put(mosaicModel)
        }
        projectJson.put("mosaic", mosaicArray)
        val projectJsonString = projectJson.toString()
        RsLog.logDefault("Material mosaic createProjectJson $projectJsonString")
        return projectJsonString
    }

    /**
     * The new stamp is "<stored index + 1>-Android-<md5>". Example: stored index 4 gives
     * "5-Android-<hash>". The hash is of the device's ANDROID_ID, or of info/extrinsics.txt from a
     * previous prepareTxtZip when that id is empty. Each call raises the index again, in memory
     * and through the project's data manager when one is registered.
     */
    fun updateDbVersion() {
        val id = Settings.Secure.getString(RsBase.getContext().contentResolver, "android_id")
        val userId = if (id.isNullOrEmpty()) {
            val extrinsics = File(File(workDir, "info").absolutePath, "extrinsics.txt")
            // 读取外参，算md5
            MD5Util.getFileMd5(extrinsics)
        } else {
            MD5Util.getStringMd5(id!!)
        }

        val version = ProjectDataManager.getProjectDbVersionIndex(projectModel.projectId) + 1
        val dbVersion = "$version-Android-$userId"
        projectModel.dbVersionIndex = version
        projectModel.dbVersion = dbVersion
        // Both updates are skipped without error when no data manager is registered; the in-memory
        // model is still changed.
        ProjectDataManagerMap.getDataManager(projectModel.projectId)?.updateDbVersionIndex(projectModel.projectId, version)
        ProjectDataManagerMap.getDataManager(projectModel.projectId)?.updateDbVersion(projectModel.projectId, dbVersion)
    }

    companion object {
        // 计算法向量的方法
        fun Float2.normalizedPerpendicular(other: Float2): Float2 {
            // point 1-2
            val deltaX = other.x - this.x
            // Returns the unit vector (dy, -dx) / length for the segment from this point to other.
            val deltaY = other.y - this.y
            // normalized
            val length = sqrt(deltaX * deltaX + deltaY * deltaY)
            // counterclockwise rotation
            val perpendicularX = deltaY / length
            // Example: from (0,0) to (2,0) the delta is (2,0) and the length 2, giving (0,-1). Two
            // identical points give length 0, and float division then yields NaN components.
            val perpendicularY = -deltaX / length

            return Float2(perpendicularX, perpendicularY)
        }

        /*
         * 计算两个三维向量的叉积
         */
        fun crossProduct(a: List<Float>, b: List<Float>): List<Float> {
            // Only the first three elements of each list are read, so shorter lists throw an index
            // error.
            val u1 = a[0]
            val u2 = a[1]
            val u3 = a[2]
            val v1 = b[0]
            val v2 = b[1]
            val v3 = b[2]

            var result1 = u2 * v3 - u3 * v2
            var result2 = u3 * v1 - u1 * v3
            var result3 = u1 * v2 - u2 * v1

            // The result is scaled to unit length. Example: (1,0,0) × (0,1,0) = (0,0,1). Parallel
            // inputs give norm 0 and NaN components.
            val norm = sqrt((result1 * result1 + result2 * result2 + result3 * result3).toDouble()).toFloat()
            result1 /= norm
            result2 /= norm
            result3 /= norm

            return listOf(result1, result2, result3)
        }

        /**
         * Reads the scan's binary trajectory and records a break point whenever the height crosses
         * into another floor, giving the break-point timestamps plus, for each floor that has any,
         * the indexes into that timestamp list. Returns null when the trajectory file is missing
         * or reading fails.
         */
        fun preparePoincareFloorModel(project: ProjectModel, dynamicScanModel: DynamicScanModel): RegionTimeSectionsModel? {
            // 楼层底部高度，以及轨迹进入该楼层时的断点索引
            class FloorData(
                val floor: Int,
                var bottomYHeight: Float,
                val breakPointsIndexs: MutableList<Int> = mutableListOf()
            )

            val rawDataFile = ProjectFileManager.getTrajectoryV2BufferFile(project.projectId, dynamicScanModel.scanId)
            if (rawDataFile == null || !rawDataFile.exists()) {
                RsLog.logUpload("preparePoincareFloorFiles failed, scanId=${dynamicScanModel.scanId}, trajectoryBufferFile is null")
                return null
            }
            val floorData = mutableListOf<FloorData>()
            project.floors.sortedBy {
                it.floor
            }.forEach {
                // A floor without its own bottom height uses the project's minPointCloudH, else
                // Float.MIN_VALUE. That is the smallest positive float, so such a floor's bottom
                // sits just above zero.
                floorData.add(FloorData(it.floor, it.floorBottomYHeight ?: project.minPointCloudH ?: Float.MIN_VALUE))
            }
            // 1000层放在最上端
            floorData.forEach {
                if (it.floor == FloorModel.FLOOR_ALL) {
                    // With a bottom of Float.MAX_VALUE, no finite height ever moves the trajectory
                    // onto the FLOOR_ALL entry.
                    it.bottomYHeight = Float.MAX_VALUE
                }
            }
            val timestampList = mutableListOf<Float>()
            var bufferedInputStream: BufferedInputStream? = null
            try {
                val fileInputStream = FileInputStream(rawDataFile)
                bufferedInputStream = BufferedInputStream(fileInputStream)
                // The whole file is loaded, copied into a native-order direct buffer and read as
                // floats.
                val dstByteArray = bufferedInputStream.readBytes()
                val directBuffer = ByteBuffer.allocateDirect(dstByteArray.size).order(ByteOrder.nativeOrder())
                directBuffer.position(0)
                directBuffer.put(dstByteArray)
                directBuffer.position(0)
                val floatBuffer = directBuffer.asFloatBuffer()
                var floorIndex = 0
                // Records are 8 floats each; any trailing floats past a multiple of 8 are ignored.
                // Example: 80 floats give 10 records.
                for (index in 0..<floatBuffer.limit() / 8) {
                    val offset = index * 8
                    // Float 2 of a record is the height and float 7 the timestamp, which is
                    // divided by 1000 to get seconds.
                    val currentHeight = floatBuffer.get(offset + 2) // z
                    val timeStamp = floatBuffer.get(offset + 7) / 1000f // timestamp 单位：秒
                    // For the first record the floor is the last one whose bottom is at or below
                    // the height, or 0 if it is below every floor. Example: bottoms [0, 3, 6] and
                    // height 4 give floor index 1.
                    if (timestampList.isEmpty()) {
                        floorIndex = 0
                        for (floorIndex1 in 0..<floorData.size) {
                            if (currentHeight < floorData[floorIndex1].bottomYHeight) {
                                break
                            }
                            floorIndex = floorIndex1
                        }
                        floorData[floorIndex].breakPointsIndexs.add(timestampList.size)
                        timestampList.add(timeStamp)
                    } else {
                        // Later records move at most one floor per record: up when the height
                        // reaches the next bottom, down when it falls below the current bottom.
                        // Each move stores the current timestamp-list size as that floor's break
                        // point. Example with bottoms [0, 3, 6] and heights 1, 1, 3.5, 3.5, 2:
                        // floor 0 gets [0, 2] and floor 1 gets [1].
                        if (floorIndex + 1 < floorData.size && currentHeight >= floorData[floorIndex + 1].bottomYHeight) {
                            floorIndex++
                            floorData[floorIndex].breakPointsIndexs.add(timestampList.size)
                            timestampList.add(timeStamp)
                        } else if (floorIndex > 0 && currentHeight < floorData[floorIndex].bottomYHeight) {
                            floorIndex--
                            floorData[floorIndex].breakPointsIndexs.add(timestampList.size)
                            timestampList.add(timeStamp)
                        }
                    }
                }
                // 最后一个数据的时间戳总是加入断点
                val lastOffset = (floatBuffer.limit() - 8) / 8 * 8
                // The start of the last record is (limit - 8) / 8 * 8, so 80 floats give 72. Its
                // timestamp is always appended, so the list is one longer than the number of break
                // points. With zero floats the offset is -8 and position() throws, and with 1 to 7
                // floats the read underflows; both are caught below and return null.
                val lastData = FloatArray(8)
                floatBuffer.position(lastOffset)
                floatBuffer.get(lastData)
                floatBuffer.position(0)
                timestampList.add(lastData[7] / 1000f)

                // Despite its name, this local holds the result model, and break_points keeps the
                // timestamps in seconds.
                val projectModel = RegionTimeSectionsModel()
                projectModel.break_points = timestampList
                val regions: MutableList<FloorRegionSectionModel> = mutableListOf()
                var regionIndex = 0
                // FLOOR_ALL is dropped, and the rest are ordered by bottom height. Floors without
                // break points are trimmed only from the two ends; empty floors in between keep a
                // region with empty time_sections. Example: [empty, [0], empty, [1]] gives three
                // regions, indexed 0 to 2.
                val floorDataList: MutableList<FloorData> = ArrayList<FloorData>()
                for (temData in floorData) {
                    if (temData.floor != FloorModel.FLOOR_ALL) {
                        floorDataList.add(temData)
                    }
                }
                val floorRegionSort = floorDataList.sortedBy { it.bottomYHeight }.toMutableList()
                while (floorRegionSort.isNotEmpty() && floorRegionSort.last().breakPointsIndexs.isEmpty()) {
                    floorRegionSort.removeAt(floorRegionSort.lastIndex)
                }
                while (floorRegionSort.isNotEmpty() && floorRegionSort.first().breakPointsIndexs.isEmpty()) {
                    floorRegionSort.removeAt(0)
                }

                floorRegionSort.forEach {
                    val sectionModel = FloorRegionSectionModel()
                    sectionModel.global_region_index = regionIndex++
                    sectionModel.time_sections = it.breakPointsIndexs
                    regions.add(sectionModel)
                }
                projectModel.regions = regions
                return projectModel
            } catch (e: Exception) {
                // The error is logged and control falls through to return null. The finally block
                // closes the buffered stream, which also closes the file stream it wraps.
                RsLog.logUpload("preparePoincareFloorFiles failed, scanId=${dynamicScanModel.scanId}, e.message=${e.message}, e={${e}}")
            } finally {
                bufferedInputStream?.close()
            }
            return null
        }

        /**
         * Builds one scan entry per distinct dynamic scan id, holding anchors from point controls,
         * closeup points and floor time sections. It adds trim features when any exist, writes the
         * JSON to poincareInfo.txt in the project directory and returns it as a loose-file entity
         * at /poincareInfo.txt.
         */
        fun preparePoincareInfoFile(projectModel: ProjectModel): ZipEntity {
            val dynamicScanModels = projectModel.dynamicScanModels
            val uniqueDynamicScanModels = dynamicScanModels
                .groupBy { it.scanId }
            val pointControls = projectModel.pointControls
            val uniquePointControls = pointControls
                .groupBy { it.scanId }
            val closeupPoints = projectModel.deviceCloseupPoints
            val uniqueCloseupPoints = closeupPoints
                .groupBy { it.scanId }

            val scanList = mutableListOf<PointControlJsonUploadModel>()
            uniqueDynamicScanModels.forEach {
                val scanId = it.key
                // s1 动点列表
                val dynamicScanModelsList = it.value
                // s2 锚点列表
                val anchorPoints = mutableListOf<AnchorPointModel>()
                // Each point control for this scan becomes an anchor with its name as anchorId and
                // its time as timestamp.
                if (uniquePointControls.get(scanId) != null) {
                    uniquePointControls.get(scanId)?.forEach { pointControlModel ->
                        val anchorPointModel = AnchorPointModel()
                        anchorPointModel.anchorId = pointControlModel.name
                        anchorPointModel.timeStamp = pointControlModel.time
                        anchorPoints.add(anchorPointModel)
                    }
                }
                // s3 换分辨率点/逃生点列表
                val closeUpPoints = mutableListOf<CloseUpPointMode>()
                uniqueCloseupPoints.get(scanId)?.forEach { deviceCloseupModel ->
                    val position = deviceCloseupModel.position
                    // Position and rotation use their first three elements; a missing list or a
                    // shorter one leaves the missing parts null.
                    val position1 = CloseUpPointPosition(position?.getOrNull(0), position?.getOrNull(1), position?.getOrNull(2))
                    val rotate = deviceCloseupModel.rotate
                    val rotate1 = CloseUpPointEuler(rotate?.getOrNull(0), rotate?.getOrNull(1), rotate?.getOrNull(2))
                    // img_name is only the file name taken from the closeup URL, and resize_scale
                    // defaults to 0.25 when unset.
                    val closeUpPointMode = CloseUpPointMode(
                        index = deviceCloseupModel.index,
                        timeStamp = deviceCloseupModel.timestamp,
                        position = position1,
                        img_name = File(deviceCloseupModel.url).name,
                        euler = rotate1,
                        resize_scale = deviceCloseupModel.resize_scale ?: 0.25f
                    )
                    closeUpPoints.add(closeUpPointMode)
                }
                // s4 region_time_sections
                val region_time_sections = preparePoincareFloorModel(project = projectModel, dynamicScanModel = dynamicScanModelsList.first())

                val scanListItem = PointControlJsonUploadModel()
                scanListItem.scanId = scanId
                scanListItem.anchorPoint = anchorPoints
                scanListItem.closeUpPoints = closeUpPoints
                scanListItem.region_time_sections = region_time_sections
                scanList.add(scanListItem)
            }
            RsLog.logUpload("scanList = " + scanList.toJson() + "}")

            val jsonModel = PointControlJsonUploadListModel()
            jsonModel.scanList = scanList
            if (projectModel.featureModels.isNotEmpty()) {
                val trimModel = TrimsUploadJsonModel()
                val overviewLine = mutableListOf<TrimOverviewLineUploadJsonModel>()
                val verticalPlane = mutableListOf<TrimVerticalPlaneUploadJsonModel>()
                // last() throws on an empty list, so features are only written when at least one
                // dynamic scan exists. Every feature uses the trajectory file of that last scan.
                val lastScan = projectModel.dynamicScanModels.last()
                val trajectoryFile = ProjectFileManager.getTrajectoryV2BufferFile(projectModel.projectId, lastScan.scanId)
                projectModel.featureModels.forEach {
                    // A feature needs both matrices; elements 12 and 14 of each are used as the
                    // two 2D endpoints of its line.
                    val mA = it.matrixArray2
                    val mB = it.matrixArray1
                    if (mA == null || mB == null) {
                        return@forEach
                    }
                    val floors = projectModel.floors
                    val floor = floors.filter { featureFloor ->
                        featureFloor.floor == it.floorIndex
                    }.firstOrNull()
                    // Without a trajectory file, or without a floor record whose number matches
                    // the feature's floor, the feature is written as a flat line at height 0.
                    // Otherwise it becomes a bounded vertical plane.
                    if (trajectoryFile == null || !trajectoryFile.exists() || floor == null) { // 不存在轨迹或者是楼高，说明没法算上下高度
                        val modelItem = TrimOverviewLineUploadJsonModel()
                        modelItem.start = listOf(mA[12], mA[14], 0.0f)
                        modelItem.end = listOf(mB[12], mB[14], 0.0f)
                        // The delete direction is the unit perpendicular of the line, and it is
                        // negated when the feature is marked as inverted up and down.
                        val plane = Float2(mA[12], mA[14]).normalizedPerpendicular(Float2(mB[12], mB[14]))
                        if (it.localIsInvertedUpDown) {
                            plane.x = -plane.x
                            plane.y = -plane.y
                        }
                        modelItem.delete_direction = listOf(plane.x, plane.y, 0.0f)
                        overviewLine.add(modelItem)
                    } else {
                        val upperFloor = floors.filter { featureFloor ->
                            featureFloor.floor == it.floorIndex + 1
                        }.firstOrNull()
                        val minHeight = floor.floorBottomYHeight ?: Float.MIN_VALUE
                        // The plane spans from the feature floor's bottom to the bottom of the
                        // floor numbered one higher. With no such floor the top is
                        // Float.MAX_VALUE.
                        val maxHeight = upperFloor?.floorBottomYHeight ?: Float.MAX_VALUE
                        val modelItem = TrimVerticalPlaneUploadJsonModel()
                        val p1 = listOf(mA[12], mA[14], 0.0f)
                        val p2 = listOf(mB[12], mB[14], 0.0f)
                        // Example: endpoints (0,0) and (4,2), bottom 0 and upper bottom 3 give
                        // center (2, 1, 1.5) and half_size (2, 1, 1.5).
                        modelItem.center = listOf((p1[0] + p2[0]) / 2f, (p1[1] + p2[1]) / 2f, (minHeight + maxHeight) / 2f)
                        modelItem.half_size = listOf(abs(p1[0] - p2[0]) / 2f, abs(p1[1] - p2[1]) / 2f, abs(minHeight - maxHeight) / 2f)
                        val plane = Float2(mA[12], mA[14]).normalizedPerpendicular(Float2(mB[12], mB[14]))
                        if (it.localIsInvertedUpDown) {
                            plane.x = -plane.x
                            plane.y = -plane.y
                        }
                        modelItem.delete_direction = listOf(plane.x, plane.y, 0.0f)
                        modelItem.z_axis = listOf(0.0f,0.0f,1.0f)
                        modelItem.x_axis = modelItem.delete_direction
                        // The axes form a frame: x is the delete direction, z points up, and y is
                        // their normalized cross product. Example: x = (0,-1,0) and z = (0,0,1)
                        // give y = (-1,0,0).
                        modelItem.y_axis = crossProduct(modelItem.x_axis!!, modelItem.z_axis!!)
                        verticalPlane.add(modelItem)
                    }

                }
                // Empty lists are not assigned, so the serialized trims model only carries the
                // kinds of entries that exist.
                if (overviewLine.isNotEmpty()) {
                    trimModel.overview_line = overviewLine
                }
                if (verticalPlane.isNotEmpty()) {
                    trimModel.vertical_plane = verticalPlane
                }
                val features = FeaturesUploadJsonModel()
                features.trims = trimModel
                jsonModel.features = features
            }

            val json = JsonUtil.toJson(jsonModel)
            val workDir = ProjectFileManager.getProjectDir(projectModel.projectId)
            val jsonFile = File(workDir, "poincareInfo.txt")
            // The JSON is written with writeStringToFile rather than the append helper used for
            // the txt files. The entity is kept after upload and uses the project's current db
            // version.
            FileUtils.writeStringToFile(json, jsonFile.absolutePath)
            return ZipEntity(
                zipParams = null,
                targetFile = jsonFile,
                id = "poincareInfo",
                scanId = null,
                s3Path = "/poincareInfo.txt",
                dbVersion = projectModel.dbVersion,
                deleteWhenUploadFinish = false,
                needValidate = null,
            )
        }
    }
}
