/*
 * Maps projects, scans, logs and work files to paths under one root folder, which comes from the
 * Proxy when one is set and from defaultRoot otherwise. Most getters go through getProjectDir and
 * getScanDir, which create the root, project and scan folders while resolving a path. The
 * getExisting* methods mostly return null instead of creating the target, though
 * getExistingScanDir still creates the project folder through getProjectDir. Disk-usage methods
 * list the root's child folders and match each one to a project model loaded by folder name from
 * ProjectDataManager. Set a proxy or defaultRoot before other calls, because with neither set the
 * root-based getters return null.
 */
package com.lansaren.android.project

import com.lansaren.android.base.RsBase
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.ScanModel
import com.lansaren.android.utils.FileUtils2
import java.io.File
import java.io.IOException

/** 获取文件管理类 */
object ProjectFileManager {
    /**
     *  默认根目录，未设置 proxy 时使用
     */
    @JvmField
    var defaultRoot: File? = null

    @JvmField
    var proxy: Proxy? = null

    /**
     * Supplies the root folder on demand, so the root can change between calls without resetting
     * this object.
     */
    interface Proxy {
        fun getDirectory(): File?
    }

    fun setProxy(proxy: Proxy) {
        this.proxy = proxy
    }

    fun getRootDir(): File? {
        // Once a proxy is set, its result is used even when it is null; defaultRoot is then
        // ignored rather than used as a fallback.
        return if (proxy == null) defaultRoot else proxy!!.getDirectory()
    }

    /**
     * Creates nothing; returns null when no root is configured or the root folder is missing on
     * disk.
     */
    private fun getExistingRootDir(): File? {
        val rootDir = getRootDir() ?: return null
        if (!rootDir.exists()) {
            return null
        }
        return rootDir
    }

    /**
     * The root is returned even if mkdirs fails, so callers that need the folder, such as those
     * using takeIf { it.exists() }, check existence themselves.
     */
    fun getOrCreateRootDir(): File? {
        val rootDir = getRootDir() ?: return null
        if (!rootDir.exists()) {
            rootDir.mkdirs()
        }
        return rootDir
    }

    /**
     * Creates the parent and then the child, so a missing project folder is made before its scan
     * folder. getProjectDir also uses this with a project id as the child, e.g. parent /r and id
     * p1 give /r/p1.
     */
    fun getOrCreateChildDir(parentDir: File, scanId: String): File {
        if (!parentDir.exists()) {
            parentDir.mkdirs()
        }
        val file = File(parentDir, scanId)
        if (!file.exists()) {
            file.mkdirs()
        }
        return file
    }

    /**
     * Accepts a null id. getProjectDir creates the project folder, so the exists filter only
     * rejects a folder that could not be created; the returned file itself is not checked for
     * existence.
     */
    fun getExistingProjectFile(projectId: String?, fileName: String): File? {
        if (projectId.isNullOrEmpty()) return null
        val projectDir = getProjectDir(projectId)?.takeIf { it.exists() }
        return if (projectDir == null) null else File(projectDir, fileName)
    }

    /**
     * Unlike getProjectDir, nothing is created here; it returns null for an empty id, a missing
     * root, or a missing project folder.
     */
    fun getExistingProjectDir(projectId: String): File? {
        if (projectId.isEmpty()) return null
        val rootDir = getExistingRootDir()
        return if (rootDir == null) null else File(rootDir, projectId).let {
            if (!it.exists()) null else it
        }
    }

    /**
     * Returns root/projectId and creates both folders. The result is null only when the id is
     * empty or no root is configured.
     */
    fun getProjectDir(projectId: String): File? {
        if (projectId.isEmpty()) return null
        return getOrCreateRootDir()?.let {
            getOrCreateChildDir(it, projectId)
        }
    }

    /**
     * Returns root/projectId/scanId and creates all three levels; it is the base of most per-scan
     * getters below.
     */
    fun getScanDir(projectId: String, scanId: String): File? {
        return getProjectDir(projectId)?.let {
            getOrCreateChildDir(it, scanId)
        }
    }

    /**
     * The project folder is still created through getProjectDir, but the scan folder is only
     * looked up, never made.
     */
    fun getExistingScanDir(projectId: String, scanId: String): File? {
        return getProjectDir(projectId)?.takeIf {
            it.exists()
        }?.let {
            // This return sits inside an inline let, so it exits getExistingScanDir itself with
            // null.
            if (scanId.isEmpty()) return null
            File(it, scanId).let { scanDir ->
                if (scanDir.exists()) scanDir else null
            }
        }
    }

    /**
     * GALOIS projects use a folder named derived and all other types use tmp, created under the
     * project folder; getScanZipFile places scan archives here.
     */
    fun getTmpDir(projectId: String, deviceType: DeviceType): File? {
        return getProjectDir(projectId)?.takeIf {
            it.exists()
        }?.let {
            File(it, if (deviceType == DeviceType.GALOIS) "derived" else "tmp")
                .let { tmpDir ->
                    if (!tmpDir.exists()) {
                        tmpDir.mkdirs()
                    }
                    tmpDir
                }
        }
    }

    /** 获取项目缩略图 */
    fun getThumbnailFile(projectId: String): File? {
        // Only the path is built; whether thumbnail.png exists is left to the caller.
        return getProjectDir(projectId)?.let { File(it, "thumbnail.png") }
    }

    /** 获取秒显图 */
    fun getDisplayFile(projectId: String): File? {
        // Like the thumbnail, display.png is returned without an existence check.
        return getProjectDir(projectId)?.let { File(it, "display.png") }
    }

    /** 获取场景全景图 */
    fun getPanoImage(
        projectId: String,
        scanId: String,
        deviceType: DeviceType
    ): File? {
        // Tries four names in order and keeps the first that exists. For GALOIS the order is
        // pano.jpg, pano.png, panoImage.jpg, panoImage.png. For other types it is panoImage.png,
        // panoImage.jpg, panoImage.jpg, panoImage.png, which gives only two distinct checks.
        val firstName = getPanoFileName(deviceType)
        val secondName = if (deviceType == DeviceType.GALOIS) {
            "pano.png"
        } else {
            "panoImage.jpg"
        }
        val thirdName = "panoImage.jpg"
        val fourthName = "panoImage.png"
        return getScanDir(projectId, scanId)?.let {
            var file = File(it, firstName)
            if (!file.exists()) file = File(it, secondName)
            if (!file.exists()) file = File(it, thirdName)
            // When no candidate exists, the last path, panoImage.png, is still returned, so
            // callers must check exists().
            if (!file.exists()) file = File(it, fourthName)
            file
        }
    }

    /**
     * Returns the same names that getPanoFile uses, so both agree on the primary capture file.
     */
    fun getPanoFileName(deviceType: DeviceType): String {
        return if (deviceType == DeviceType.GALOIS) {
            "pano.jpg"
        } else {
            "panoImage.png"
        }
    }

    /** 获取场景 pano 文件 */
    fun getPanoFile(
        projectId: String,
        scanId: String,
        deviceType: DeviceType
    ): File? {
        // Returns the primary pano path with no fallback chain, unlike getPanoImage and
        // getPanoImageFile.
        return getScanDir(projectId, scanId)?.let {
            File(it, if (deviceType == DeviceType.GALOIS) "pano.jpg" else "panoImage.png")
        }
    }

    /** 原始全景压缩包 */
    fun getOriginPanZipFile(
        projectId: String,
        scanId: String,
        deviceType: DeviceType
    ): File? {
        // Returns null for every type except PAN. The scan folder must already exist because
        // getExistingScanDir does not create it.
        return if (deviceType == DeviceType.PAN) {
            getExistingScanDir(projectId, scanId)?.let {
                if (!it.exists()) {
                    it.mkdirs()
                }
                File(it, "originP.zip")
            }
        } else {
            null
        }
    }

    /** 获取加密数据文件 */
    fun getCryptedDataFile(
        projectId: String,
        scanId: String,
        deviceType: DeviceType
    ): File? {
        // Only GALOIS gets a named archive here; getScanFiles calls this only for GALOIS projects
        // and checks existence before listing the file.
        return getScanDir(projectId, scanId)?.let {
            File(it, if (deviceType == DeviceType.GALOIS) "crypted_data.tar" else "")
        }
    }

    /** 获取 stream ply 文件 */
    fun getStreamPlyFile(
        projectId: String,
        scanId: String,
        deviceType: DeviceType
    ): File? {
        return getScanDir(projectId, scanId)?.let {
            File(it, if (deviceType == DeviceType.GALOIS) "stream_ply.data" else "")
        }
    }

    /** 获取 stream ply.data 文件  */
    @Throws(IOException::class)
    fun getStreamPlyDataFile(
        projectId: String,
        scanId: String
    ): File? {
        // Creates stream_ply.data as an empty file when it is missing. createNewFile can throw
        // IOException, which is declared, and the method returns null when createNewFile reports
        // false.
        return File(getScanDir(projectId, scanId), "stream_ply.data").let { file ->
            if (file.exists()) {
                file
            } else {
                if (file.createNewFile()) file else null
            }
        }
    }

    /** 获取 scan zip 文件  */
    fun getScanZipFile(
        projectId: String,
        scanId: String,
        deviceType: DeviceType
    ): File? {
        // The archive is named after the scan inside the tmp or derived folder. For example, scan
        // s1 on a non-GALOIS project gives <project>/tmp/s1.zip. The archive itself is not checked
        // for existence.
        return getTmpDir(projectId, deviceType)
            ?.takeIf { it.exists() }
            ?.let {
                File(it, "$scanId.zip")
            }
    }

    /** 获取高清图文件夹 */
    fun getPanoramasHigDir(projectId: String, scanId: String): File? {
        // Creates panoramas_hig under the scan folder; getCyclopsPanoFile and
        // getCyclopsPanoMaskFile build on it.
        return getScanDir(projectId, scanId)?.let {
            File(it, "panoramas_hig")
                .let { dir ->
                    if (!dir.exists()) {
                        dir.mkdirs()
                    }
                    dir
                }
        }
    }

    /**
     * Read-only counterpart of getPanoramasHigDir, used by getScanFiles so that measuring size
     * does not create folders.
     */
    fun getExistingPanoramasHigDir(projectId: String, scanId: String): File? {
        return getExistingScanDir(projectId, scanId)?.let {
            File(it, "panoramas_hig").let { dir ->
                if (dir.exists()) dir else null
            }
        }
    }

    /**
     * Looks up panoramas_hig_avif without creating it; null when either the scan folder or this
     * folder is missing.
     */
    fun getExistingPanoramasHigAvifDir(projectId: String, scanId: String): File? {
        return getExistingScanDir(projectId, scanId)?.let {
            File(it, "panoramas_hig_avif").let { dir ->
                if (dir.exists()) dir else null
            }
        }
    }

    /** 获取顶部贴图文件夹 */
    fun getTopPanoramasHigDir(projectId: String, scanId: String): File? {
        // Creates top_panoramas_hig along with any missing scan folder.
        return getScanDir(projectId, scanId)?.let {
            if (!it.exists()) {
                it.mkdirs()
            }
            File(it, "top_panoramas_hig").let { dir ->
                if (!dir.exists()) {
                    dir.mkdirs()
                }
                dir
            }
        }
    }

    /** 获取低清图片文件夹 */
    fun getPanoramasLowDir(projectId: String, scanId: String): File? {
        // Creates panoramas_low; the low-resolution cyclops pano and mask files live here.
        return getScanDir(projectId, scanId)?.let {
            if (!it.exists()) {
                it.mkdirs()
            }
            File(it, "panoramas_low").let { dir ->
                if (!dir.exists()) {
                    dir.mkdirs()
                }
                dir
            }
        }
    }

    /**
     * Read-only counterpart of getPanoramasLowDir, returning null instead of creating the folder.
     */
    fun getExistingPanoramasLowDir(projectId: String, scanId: String): File? {
        return getExistingScanDir(projectId, scanId)?.let {
            File(it, "panoramas_low").let { dir ->
                if (dir.exists()) dir else null
            }
        }
    }


    /** 获取 stream trace 文件 */
    fun getTraceFilePath(projectId: String, scanId: String): String {
        // The name is built from the scan id, e.g. s1 gives s1_trace.json. The scan folder is
        // created as a side effect, and only the absolute path string is returned.
        return File(getScanDir(projectId, scanId), "${scanId}_trace.json").absolutePath
    }

    /** 获取深度图 */
    fun getDepthFile(
        projectId: String,
        scanId: String,
        deviceType: DeviceType
    ): File? {
        // Looks in four places in order: predict10M/depth_image.png, predict10M/depth.png,
        // scan/depth_image.png, scan/depth.png. The last path is returned even if it is missing.
        // Calling getPredict10MDir creates the predict10M folder as a side effect.
        val depthName = getDepthImageFileName(deviceType)
        val predict10MDir = getPredict10MDir(projectId, scanId)
        val depthFile = File(predict10MDir, depthName)

        if (depthFile.exists()) {
            return depthFile
        }

        val predict10MDepthFile = File(predict10MDir, "depth.png")
        if (predict10MDepthFile.exists()) {
            return predict10MDepthFile
        }

        return getScanDir(projectId, scanId)?.let {
            File(it, depthName).let { file ->
                if (file.exists()) file else File(it, "depth.png")
            }
        }
    }

    /** 获取深度图名称 */
    fun getDepthImageFileName(deviceType: DeviceType): String {
        // Returns the same name for every device type, so getDepthFile's lookup does not vary with
        // the type.
        return "depth_image.png"
    }

    /** 获取深度图 */
    fun getDepthImageFile(
        projectId: String,
        scanId: String,
        deviceType: DeviceType
    ): File? {
        // GALOIS uses the remapped depth name; all other types use depth_image.png.
        return getScanDir(projectId, scanId)?.let {
            File(it, if (deviceType == DeviceType.GALOIS) "depth_image_remap.png" else "depth_image.png")
        }
    }

    /** 获取 ply 文件 */
    fun getPointCloudPlyFile(projectId: String, scanId: String): File? {
        // This file lives under the StraightOut tree, not the scan folder. For example, p1 and s1
        // give root/p1/StraightOut/p1-StraightOut/s1/pointcloud.ply. The s1 folder is created, and
        // the file is not checked for existence.
        return getStraightOutProjectDir(projectId)?.takeIf {
            it.exists()
        }?.let {
            File(it, scanId).let { child ->
                child.mkdirs()
                File(
                    child,
                    "pointcloud.ply"
                )
            }
        }
    }

    /** 获取 预览 ply 点云文件 */
    fun getPreviewPointCloudPlyFile(projectId: String, scanId: String, deviceType: DeviceType): File? {
        // Only GALOIS gets a named preview ply; the file is returned unchecked.
        return getScanDir(projectId, scanId)?.let {
            File(it, if (deviceType == DeviceType.GALOIS) "preview_point_cloud.ply" else "")
        }
    }

    /** 获取 预览 mpk 点云文件 */
    fun getPreviewPointCloudMpkFile(projectId: String, scanId: String, deviceType: DeviceType): File? {
        // Same pattern as the preview ply, using the mpk name for GALOIS.
        return getScanDir(projectId, scanId)?.let {
            File(it, if (deviceType == DeviceType.GALOIS) "preview_point_cloud.mpk" else "")
        }
    }

    /** 获取 ply 点云buffer文件 */
    fun getPointCloudBufferFile(projectId: String, scanId: String): File? {
        // File(project, scanId) is the same folder that getScanDir returns; mkdirs creates it
        // before pointcloud.buffer is resolved.
        return getProjectDir(projectId)?.takeIf {
            it.exists()
        }?.let {
            File(it, scanId).let { child ->
                child.mkdirs()
                File(child, "pointcloud.buffer")
            }
        }
    }

    /** 获取 轨迹点 buffer文件 */
    fun getTrajectoryBufferFile(projectId: String, scanId: String): File? {
        // Same project/scanId folder pattern as the point-cloud buffer, with trajectory.buffer.
        return getProjectDir(projectId)?.takeIf {
            it.exists()
        }?.let {
            File(it, scanId).let { child ->
                child.mkdirs()
                File(child, "trajectory.buffer")
            }
        }
    }

    /** 获取 轨迹点 buffer文件 */
    fun getTrajectoryV2BufferFile(projectId: String, scanId: String): File? {
        // Sits beside trajectory.buffer in the same scan folder and is resolved the same way.
        return getProjectDir(projectId)?.takeIf {
            it.exists()
        }?.let {
            File(it, scanId).let { child ->
                child.mkdirs()
                File(child, "trajectoryV2.buffer")
            }
        }
    }

    /** 获取 轨迹点 file */
    fun getTrajectoryFile(projectId: String, scanId: String): File? {
        // The file name has no extension; the scan folder is created, but the file is not.
        return getProjectDir(projectId)?.takeIf {
            it.exists()
        }?.let {
            File(it, scanId).let { child ->
                child.mkdirs()
                File(child, "trajectory")
            }
        }
    }

    /** 获取 结构 Json 文件 */
    fun getStructureJsonFile(projectId: String, scanId: String): File? {
        // structure.json is placed in the scan folder, which mkdirs creates first.
        return getProjectDir(projectId)?.takeIf {
            it.exists()
        }?.let {
            File(it, scanId).let { child ->
                child.mkdirs()
                File(child, "structure.json")
            }
        }
    }

    /** 获取 fisheyeDiagram 文件 */
    fun getFisheyeDiagramFiles(projectId: String, scanId: String, deviceType: DeviceType): List<File> {
        // Collects every direct child of the scan folder whose name contains fisheyeDiagram, files
        // and folders alike, in listFiles order. The list is empty when the scan folder is missing
        // or cannot be listed.
        val fisheyeDiagramFiles = arrayListOf<File>()
        val scanDir = getExistingScanDir(projectId, scanId)
        if (scanDir != null) {
            if (!scanDir.exists()) {
                scanDir.mkdirs()
            }
            scanDir.listFiles()?.forEach { file ->
                if (file.name.contains("fisheyeDiagram")) {
                    fisheyeDiagramFiles.add(file)
                }
            }
        }
        return fisheyeDiagramFiles
    }

    /** 获取 info.json 文件 */
    fun getExistingInfoFile(projectId: String, scanId: String): File? {
        // Returns info.json only when the scan folder and the file both exist; otherwise it
        // returns null.
        return getExistingScanDir(projectId, scanId)
            ?.let { dir ->
                if (dir.exists()) dir else null
            }?.let {
                File(it, "info.json").let { file ->
                    if (file.exists()) file else null
                }
            }
    }

    /** 获取 imu 记录文件 */
    fun getImuRecordFile(projectId: String, scanId: String, deviceType: DeviceType): File? {
        // GALOIS maps to imu_record.mpk. PAN, PHONE and OSCCAMERA return null at once, before any
        // folder lookup.
        val fileName = when (deviceType) {
            DeviceType.GALOIS -> {
                "imu_record.mpk"
            }
            DeviceType.PAN, DeviceType.PHONE, DeviceType.OSCCAMERA -> {
                return null
            }
            else -> {
                ""
            }
        }

        // The result is null unless the scan folder already exists and the chosen file exists
        // inside it.
        return getExistingScanDir(projectId, scanId)?.let {
            if (!it.exists()) {
                it.mkdirs()
            }
            File(it, fileName).let { file -> if (file.exists()) file else null }
        }
    }

    /** 低清 cyclops pano */
    fun getLowCyclopsPanoFile(projectId: String, scanId: String): File? {
        // Goes through getPanoramasLowDir, so the scan and panoramas_low folders are created
        // before the path is built.
        return getPanoramasLowDir(projectId, scanId)?.let {
            if (!it.exists()) {
                it.mkdirs()
            }
            File(it, "cyclops_pano.png")
        }
    }

    /**
     * High-resolution counterpart of getLowCyclopsPanoFile, in panoramas_hig under the same name.
     */
    fun getCyclopsPanoFile(projectId: String, scanId: String): File? {
        return getPanoramasHigDir(projectId, scanId)?.let {
            if (!it.exists()) {
                it.mkdirs()
            }
            File(it, "cyclops_pano.png")
        }
    }

    /**
     * PAN, PHONE and OSCCAMERA use the nested path predict10M/depth.png, and other types use
     * depth_image.png, both relative to the scan folder. The predict10M folder is not created
     * here.
     */
    fun getPredictDepthFile(projectId: String, scanId: String, deviceType: DeviceType): File? {
        val depthImageFileName = when (deviceType) {
            DeviceType.PAN, DeviceType.PHONE, DeviceType.OSCCAMERA -> {
                "predict10M/depth.png"
            }
            else -> {
                "depth_image.png"
            }
        }
        return getScanDir(projectId, scanId)?.let {
            File(it, depthImageFileName)
        }
    }

    /** 获取 netinfo 文件夹 */
    fun getNetInfoDir(projectId: String): File? {
        // Creates netinfo under the project folder; getExtrinsicsFile and getAlignedFile place
        // their text files there.
        return getProjectDir(projectId)
            ?.let {
                if (!it.exists()) {
                    it.mkdirs()
                }
                File(it, "netinfo").let { file ->
                    if (!file.exists()) {
                        file.mkdirs()
                    }
                    file
                }
            }
    }

    /** 置信图文件 */
    fun getConfidenceFile(projectId: String, scanId: String, deviceType: DeviceType): File? {
        // Checks predict10M and then predect for confidence.png and returns null if neither has
        // it. Looking up both folders creates them as a side effect.
        val confidenceFileName = "confidence.png"

        val predict10MDir = getPredict10MDir(projectId, scanId)
        val predictDir = getPredectDir(projectId, scanId)

        val file = File(predict10MDir, confidenceFileName)
        if (file.exists()) return file
        val file2 = File(predictDir, confidenceFileName)
        if (file2.exists()) return file2

        return null
    }

    /** 深度过滤图文件 */
    fun getDepthFilterFile(projectId: String, scanId: String): File? {
        // depth_filter.png in the scan folder, returned without an existence check.
        return getScanDir(projectId, scanId)?.let {
            File(it, "depth_filter.png")
        }
    }

    /** 外参文件 */
    fun getExtrinsicsFile(projectId: String): File? {
        // Project-level file, shared by all scans, inside netinfo.
        return getNetInfoDir(projectId)?.let {
            if (!it.exists()) {
                it.mkdirs()
            }
            File(it, "extrinsics.txt")
        }
    }

    /** 对齐文件 */
    fun getAlignedFile(projectId: String): File? {
        // Also project-level, next to extrinsics.txt in netinfo.
        return getNetInfoDir(projectId)?.let {
            if (!it.exists()) {
                it.mkdirs()
            }
            File(it, "aligned.txt")
        }
    }

    /** 获取 output ply 文件 */
    fun getOutputPlyFile(projectId: String, scanId: String, deviceType: DeviceType): File? {
        // output.ply in the scan folder; the file is returned whether or not it exists.
        return getScanDir(projectId, scanId)?.let {
            File(it, "output.ply")
        }
    }


    /** 获取 output filter ply 文件 */
    fun getOutputFilterPlyFile(projectId: String, scanId: String, deviceType: DeviceType): File? {
        // output_filter.ply next to output.ply; getOutputFilterPlyFileOrLog names its log beside
        // it.
        return getScanDir(projectId, scanId)?.let {
            File(it, "output_filter.ply")
        }
    }


    /** 获取 local ply 文件 */
    fun getLocalPlyFile(projectId: String, scanId: String): File? {
        // local.ply in the scan folder, unchecked.
        return getScanDir(projectId, scanId)?.let {
            File(it, "local.ply")
        }
    }

    /** 获取 local10M fusion ply 文件 */
    fun getLocal10MFusionPlyFile(projectId: String, scanId: String): File? {
        // local10M_fusion.ply in the scan folder, unchecked.
        return getScanDir(projectId, scanId)?.let {
            File(it, "local10M_fusion.ply")
        }
    }


    /** 获取 local10M ply 文件 */
    fun getLocal10MPlyFile(projectId: String, scanId: String): File? {
        // local10M.ply in the scan folder, unchecked.
        return getScanDir(projectId, scanId)?.let {
            File(it, "local10M.ply")
        }
    }

    /** 获取场景全景图预览图 */
    fun getPanoPreviewFile(
        projectId: String,
        scanId: String,
        deviceType: DeviceType
    ): File? {
        // Returns pano_preview.jpg when it exists. When it is missing, only PHONE falls back to
        // getPanoImageFile; other types still get the missing preview path.
        val panoPreviewFileName = "pano_preview.jpg"
        val scanDir = getScanDir(projectId, scanId) ?: return null
        val panoPreviewPath = File(scanDir, panoPreviewFileName)
        return if (!panoPreviewPath.exists() && deviceType == DeviceType.PHONE) {
            getPanoImageFile(projectId, scanId, deviceType)
        } else {
            panoPreviewPath
        }
    }

    /**
     * 依次查找按设备类型命名的全景图；
     * PHONE 设备都不存在时，先用 panoramas_low/resize_cyclops_pano.png，
     * 再用 panoramas_hig/resize_cyclops_pano.png
     */
    fun getPanoImageFile(projectId: String, scanId: String, deviceType: DeviceType): File? {
        // First candidate per type. For example, PHONE tries panoImagePreview.jpg, then
        // panoImage.jpg, then panoImage.png.
        val panoImageFirstFileName = when (deviceType) {
            DeviceType.GALOIS -> "pano.jpg"
            DeviceType.OSCCAMERA -> "pano.png"
            DeviceType.PHONE -> "panoImagePreview.jpg"
            else -> "panoImage.png"
        }
        // For GALOIS the second and third names are both pano.png, so only two distinct files are
        // checked for that type.
        val panoImageSecondFileName = when (deviceType) {
            DeviceType.GALOIS -> "pano.png"
            DeviceType.OSCCAMERA -> "pano.jpg"
            else -> "panoImage.jpg"
        }
        val panoImageThirdFileName = when (deviceType) {
            DeviceType.GALOIS -> "pano.png"
            DeviceType.OSCCAMERA -> "pano.jpg"
            DeviceType.PHONE -> "panoImage.png"
            else -> "panoImage.jpg"
        }
        return getScanDir(projectId, scanId)?.let {
            var file = File(it, panoImageFirstFileName)
            if (!file.exists()) file = File(it, panoImageSecondFileName)
            if (!file.exists()) file = File(it, panoImageThirdFileName)
            // Only PHONE goes past the three names. Looking up panoramas_low and panoramas_hig
            // creates those folders, and the high-resolution resize path is returned without an
            // existence check.
            if (!file.exists() && deviceType == DeviceType.PHONE) {
                val resizeCyclopsPhonePanoFileName = "resize_cyclops_pano.png"

                val panoramasLowDir = getPanoramasLowDir(projectId, scanId)
                val lowResizeCyclopsPanoFile = File(panoramasLowDir, resizeCyclopsPhonePanoFileName)
                // This return exits getPanoImageFile itself, since the enclosing let is inline.
                if (lowResizeCyclopsPanoFile.exists()) return lowResizeCyclopsPanoFile

                val panoramasHigDir = getPanoramasHigDir(projectId, scanId)
                return File(panoramasHigDir, resizeCyclopsPhonePanoFileName)
            }
            // For types other than PHONE, the third candidate is returned even when it does not
            // exist.
            file
        }
    }

    /** 低清 cyclops pano mask */
    fun getLowCyclopsPanoMaskFile(projectId: String, scanId: String): File? {
        // Mask for the low-resolution cyclops pano, created alongside panoramas_low.
        return getPanoramasLowDir(projectId, scanId)?.let {
            if (!it.exists()) {
                it.mkdirs()
            }
            File(it, "cyclops_pano_mask.png")
        }
    }

    /** cyclops pano mask */
    fun getCyclopsPanoMaskFile(projectId: String, scanId: String): File? {
        // Mask for the high-resolution cyclops pano, in panoramas_hig.
        return getPanoramasHigDir(projectId, scanId)?.let {
            if (!it.exists()) {
                it.mkdirs()
            }
            File(it, "cyclops_pano_mask.png")
        }
    }

    /**
     * getScanDir has already tried to create the scan folder, so the exists check only returns
     * null when that creation failed.
     */
    fun getProductFilesDir(projectId: String, scanId: String): File? {
        val scanDir = getScanDir(projectId, scanId) ?: return null

        if (!scanDir.exists()) return null

        val directory = File(scanDir, "productFiles")

        if (!directory.exists()) {
            directory.mkdirs()
        }
        return directory
    }


    /** 产品文件 Index */
    fun getProductIndexJsonFile(projectId: String, scanId: String): File? {
        // Returns product_index.json in the scan folder without checking that the file exists.
        return getScanDir(projectId, scanId)?.takeIf {
            it.exists()
        }?.let {
            File(it, "product_index.json")
        }
    }

    /** 项目数据 磁盘占用 */
    fun getNativeProjectDiskUsage(localProjectId: String): Long {
        // Sums the size of every root child folder whose model, loaded by folder name, has this
        // local projectId. Several folders can match. Folders without a model are skipped, and a
        // missing root yields 0.
        var size = 0L
        if(localProjectId.isEmpty()) return size
        val rootDir = getRootDir() ?: return size
        rootDir.listFiles()?.forEach { dir ->
            ProjectDataManager.getProjectModel(dir.name)?.let { projectModel ->
                if (projectModel.projectId == localProjectId) {
                    size += FileUtils2.getDirectorySize(dir)
                }
            }
        }
        return size
    }

    /** 项目数据 磁盘占用 */
    fun getServerProjectDiskUsage(serverProjectId: String): Long {
        // Same walk as getNativeProjectDiskUsage, but it matches on serverProjectId.
        var size = 0L
        if (serverProjectId.isEmpty()) return size
        val rootDir = getRootDir() ?: return size
        rootDir.listFiles()?.forEach { dir ->
            ProjectDataManager.getProjectModel(dir.name)?.let { projectModel ->
                if (projectModel.serverProjectId == serverProjectId) {
                    size += FileUtils2.getDirectorySize(dir)
                }
            }
        }
        return size
    }

    /**
     * Creates the folder named predect under the scan folder; getConfidenceFile uses it as its
     * second lookup place.
     */
    fun getPredectDir(projectId: String, scanId: String): File? {
        return getScanDir(projectId, scanId)?.let {
            if (!it.exists()) {
                it.mkdirs()
            }
            val dir = File(it, "predect")
            if (!dir.exists()) {
                dir.mkdirs()
            }
            dir
        }
    }

    /**
     * Creates predict10M under the scan folder; the depth and confidence lookups check this folder
     * first.
     */
    fun getPredict10MDir(projectId: String, scanId: String): File? {
        return getScanDir(projectId, scanId)?.let {
            if (!it.exists()) {
                it.mkdirs()
            }
            File(it, "predict10M").let { dir ->
                if (!dir.exists()) {
                    dir.mkdirs()
                }
                dir
            }
        }
    }

    /** 获取某个场景数据 磁盘占用 */
    fun getLocalProjectScanSize(localProjectId: String): Long {
        // Unlike getNativeProjectDiskUsage, this counts only the entries getScanFiles lists for
        // each scan model. Plain files add their length, and folders add
        // FileUtils2.getDirectorySize.
        if (localProjectId.isEmpty()) return 0L
        var size = 0L
        val rootDir = getRootDir() ?: return size
        rootDir.listFiles()?.forEach { projectDir ->
            ProjectDataManager.getProjectModel(projectDir.name)?.let { projectModel ->
                if (projectModel.projectId == localProjectId) {
                    projectModel.scanModels.forEach { scanModel ->
                        getScanFiles(projectModel, scanModel).forEach {
                            if (it.isFile) {
                                size += it.length()
                            } else if (it.isDirectory) {
                                size += FileUtils2.getDirectorySize(it)
                            }
                        }
                    }
                }
            }
        }
        return size
    }

    /** 获取场景的文件列表 */
    fun getScanFiles(projectModel: ProjectModel, scanModel: ScanModel): List<File> {
        // Paths are built from projectOfflineId, not projectId. Every returned entry existed when
        // it was checked.
        val files = ArrayList<File>()
        val deviceType = projectModel.deviceType
        when (deviceType) {
            // PAN scans contribute the high- and low-resolution panorama folders plus originP.zip,
            // each only if present.
            DeviceType.PAN -> {
                // 高清
                getExistingPanoramasHigDir(
                    projectModel.projectOfflineId,
                    scanModel.scanId
                )?.let {
                    if (it.exists()) {
                        files.add(it)
                    }
                }

                // 低清
                getExistingPanoramasLowDir(
                    projectModel.projectOfflineId,
                    scanModel.scanId
                )?.let {
                    if (it.exists()) {
                        files.add(it)
                    }
                }

                // 全景
                getOriginPanZipFile(
                    projectModel.projectOfflineId,
                    scanModel.scanId,
                    projectModel.deviceType
                )?.let {
                    if (it.exists()) {
                        files.add(it)
                    }
                }

            }
            // GALOIS scans contribute only crypted_data.tar, if present.
            DeviceType.GALOIS -> {
                val cryptedDataFile = getCryptedDataFile(
                    projectModel.projectOfflineId,
                    scanModel.scanId,
                    projectModel.deviceType
                )
                if (cryptedDataFile?.exists() == true) {
                    files.add(cryptedDataFile)
                }
            }
            else -> {

            }
        }

        // 数据压缩包
        getScanZipFile(projectModel.projectOfflineId, scanModel.scanId, projectModel.deviceType)?.let {
            // Runs for every device type, adding the scan archive from tmp or derived. getTmpDir
            // creates that folder as a side effect.
            if (it.exists()) {
                files.add(it)
            }
        }
        return files
    }

    /**
     * Builds root/galoisLog/projectId/sn without creating it, and returns null when either id is
     * empty. Every call writes a log line.
     */
    fun getGaloisLogFile(projectId: String, sn: String): File? {
        RsLog.logDefault("获取伽罗华日志 projectId = $projectId sn = $sn")
        return if (projectId.isNotEmpty() && sn.isNotEmpty()) {
            getRootDir()?.let {
                File(it, "galoisLog/$projectId/$sn")
            }
        } else {
            null
        }
    }

    /**
     * galoisLog, with no s, is a different folder from galoisLogs, which getGaloisLogsDir and
     * getGaloisLogSnDir use.
     */
    fun getGaloisLogDir(): File? {
        RsLog.logDefault("获取伽罗华日志")
        return getRootDir()?.let {
            File(it, "galoisLog")
        }
    }

    /**
     * Creates galoisLogs and then the per-sn folder inside it.
     */
    fun getGaloisLogSnDir(sn: String): File {
        return File(getRootDir(), "galoisLogs").let {
            if (!it.exists()) {
                it.mkdirs()
            }
            File(it, sn).let { snFile ->
                if (!snFile.exists()) {
                    snFile.mkdirs()
                }
                snFile
            }
        }
    }

    /**
     * Creates galoisLogs if needed and returns it.
     */
    fun getGaloisLogsDir(): File {
        return File(getRootDir(), "galoisLogs").let {
            if (!it.exists()) {
                it.mkdirs()
            }
            it
        }
    }

    /**
     * Same layout as getGaloisLogSnDir, under poincareLogs.
     */
    fun getPoincareLogDir(sn: String): File {
        return File(getRootDir(), "poincareLogs").let {
            if (!it.exists()) {
                it.mkdirs()
            }
            File(it, sn).let { snFile ->
                if (!snFile.exists()) {
                    snFile.mkdirs()
                }
                snFile
            }
        }
    }


    /**
     * Creates poincareLogs if needed and returns it.
     */
    fun getPoincareLogsDir(): File {
        return File(getRootDir(), "poincareLogs").let {
            if (!it.exists()) {
                it.mkdirs()
            }
            it
        }
    }

    /**
     * Creates the project folder's StraightOut folder; the other StraightOut getters build on it.
     */
    fun getStraightOutDir(projectId: String): File? {
        if (projectId.isEmpty()) return null
        return getProjectDir(projectId)?.let {
            if (!it.exists()) {
                it.mkdirs()
            }
            File(it, "StraightOut").let { straightOutDir ->
                if (!straightOutDir.exists()) {
                    straightOutDir.mkdirs()
                }
                straightOutDir
            }
        }
    }

    /**
     * The child folder name repeats the project id, e.g. p1 gives StraightOut/p1-StraightOut.
     */
    fun getStraightOutProjectDir(projectId: String): File? {
        if (projectId.isEmpty()) return null
        return getStraightOutDir(projectId)?.let {
            if (!it.exists()) {
                it.mkdirs()
            }
            File(it, "$projectId-StraightOut").let { snFile ->
                if (!snFile.exists()) {
                    snFile.mkdirs()
                }
                snFile
            }
        }
    }

    /**
     * Sits beside the p1-StraightOut folder as p1-StraightOut.zip; the file is not created.
     */
    fun getStraightOutZipFile(projectId: String): File? {
        if (projectId.isEmpty()) return null
        return getStraightOutDir(projectId)?.let {
            if (!it.exists()) {
                it.mkdirs()
            }
            File(it, "$projectId-StraightOut.zip")
        }
    }

    /**
     * Same naming as the zip, with a .log suffix.
     */
    fun getStraightOutLogFile(projectId: String): File? {
        if (projectId.isEmpty()) return null
        return getStraightOutDir(projectId)?.let {
            if (!it.exists()) {
                it.mkdirs()
            }
            File(it, "$projectId-StraightOut.log")
        }
    }

    /** 获取本地上传文件夹 */
    fun getLocalUploadDir(): File {
        // Unlike the project paths, this folder lives in the app's external cache folder,
        // independent of the root or proxy.
        return File(RsBase.getApplication().externalCacheDir, "localupload")
            .let {
                if (!it.exists()) {
                    it.mkdirs()
                }
                it
            }
    }

    fun getProjectZipFile(projectId: String): File? {
        // For example, p1 gives <externalCache>/localupload/zip_p1/project.zip. The zip_p1 folder
        // is not created here.
        return getLocalUploadDir().let {
            File(it.absolutePath + "/zip_" + projectId).let { zipFileDir ->
                File(zipFileDir, "project.zip")
            }
        }
    }

    /** 获取新增资源增量资源文件夹 */
    fun getIncrementalSourceDir(): File {
        // Lives in the app's internal files folder, not under the project root.
        return File(RsBase.getApplication().filesDir, "IncrementalSource")
            .let {
                if (!it.exists()) {
                    it.mkdirs()
                }
                it
            }
    }

    /** 获取系统垃圾文件夹 */
    fun getTrashDir(): File? {
        // Trash is created as a sibling of the root folder, inside its parent, after the root
        // itself is created.
        return getOrCreateRootDir()?.let {
            File(it.parentFile, "trash").let { trashDir ->
                if (!trashDir.exists()) {
                    trashDir.mkdirs()
                }
                trashDir
            }
        }
    }


    /** 是否存在全景图 */
    fun hasPanoImage(projectId: String, scanId: String): Boolean {
        // Accepts panoImage.jpg, .png, .avif or the name with no extension, in that order. These
        // names differ from the lookup chain in getPanoImageFile. The project folder is still
        // created through getExistingScanDir.
        val scanDir = getExistingScanDir(projectId, scanId)
        if (scanDir != null) {
            val panoImage1 = File(scanDir, "panoImage.jpg")
            if (panoImage1.exists()) {
                RsLog.logDefault("panoImage 存在")
                return true
            }
            val panoImage2 = File(scanDir, "panoImage.png")
            if (panoImage2.exists()) {
                RsLog.logDefault("panoImage2 存在")
                return true
            }
            val panoImage3 = File(scanDir, "panoImage")
            if (panoImage3.exists()) {
                RsLog.logDefault("panoImage3 存在")
                return true
            }
            val panoImage4 = File(scanDir, "panoImage.avif")
            if (panoImage4.exists()) {
                RsLog.logDefault("panoImage4 存在")
                return true
            }
        }
        return false
    }

    /** 是否存在 项目 */
    fun hasProject(projectId: String): Boolean {
        // Only checks whether root/projectId exists; it creates nothing and returns false when no
        // root is set.
        return getRootDir()?.let {
            File(it, projectId).exists()
        } ?: false
    }

    /**
     * Creates avif_tmp inside the scan folder.
     */
    fun getAvifTmpDir(projectId: String, scanId: String): File? {
        return getScanDir(projectId, scanId)?.let {
            if (!it.exists()) {
                it.mkdirs()
            }
            File(it, "avif_tmp").let { avif_tmp_file ->
                if (!avif_tmp_file.exists()) {
                    avif_tmp_file.mkdirs()
                }
                avif_tmp_file
            }
        }
    }

    /**
     * Second scratch folder, avif_tmp2, created the same way.
     */
    fun getAvifTmp2Dir(projectId: String, scanId: String): File? {
        return getScanDir(projectId, scanId)?.let {
            if (!it.exists()) {
                it.mkdirs()
            }
            File(it, "avif_tmp2").let { avif_tmp_file ->
                if (!avif_tmp_file.exists()) {
                    avif_tmp_file.mkdirs()
                }
                avif_tmp_file
            }
        }
    }

    /** 获取本地项目下某一文件夹 */
    fun getProjectSubDir(projectId: String?, dirName: String) :File?{
        // dirName may contain slashes. mkdirs then creates each level, e.g.
        // installInspection/front.
        if (projectId.isNullOrEmpty()) return null
        return getProjectDir(projectId)?.takeIf {
            it.exists()
        }?.let {
            File(it, dirName).let { dir->
                if (!dir.exists()) {
                    dir.mkdirs()
                }
                dir
            }
        }
    }

    /** 获取本地项目下align日志*/
    fun getAlignLogDir(projectId: String?): File? {
        // Returns null when the project folder is missing, and the align_log folder is not
        // created.
        if (projectId.isNullOrEmpty()) return null
        return getExistingProjectDir(projectId)?.let {
            File(it, "align_log")
        }
    }

    /**
     * Without the rename, this property's JVM getter would have the same signature as
     * getIncrementalSourceDir() and the class could not compile.
     */
    @get:JvmName("incrementalSourceDirValue")
    val incrementalSourceDir: File
        get() = getIncrementalSourceDir()

    /**
     * Alias of hasProject.
     */
    fun isProjectFileExist(projectId: String) = hasProject(projectId)

    /**
     * Alias that creates the project folder, unlike getProjectFilesDir.
     */
    fun getProjectDataDir(projectId: String) = getProjectDir(projectId)

    /**
     * Alias that returns null instead of creating the project folder.
     */
    fun getProjectFilesDir(projectId: String) = getExistingProjectDir(projectId)

    /** 根目录下的工作目录，如项目目录、firmware */
    fun getWorkDir(name: String) = getProjectDir(name)

    /**
     * Passes name as the scan id, so the result is an existing child folder of the project, or
     * null.
     */
    fun getFile(projectId: String, name: String) = getExistingScanDir(projectId, name)

    fun createScanDir(projectId: String, scanId: String) = getScanDir(projectId, scanId)

    fun getLocalLogDir(projectId: String, sn: String) = getGaloisLogFile(projectId, sn)

    /**
     * Alias of getPanoFile.
     */
    fun getCapturePanoFile(projectId: String, scanId: String, deviceType: DeviceType) =
        getPanoFile(projectId, scanId, deviceType)

    /**
     * Alias of getDepthImageFile.
     */
    fun getGaloisDepthFile(projectId: String, scanId: String, deviceType: DeviceType) =
        getDepthImageFile(projectId, scanId, deviceType)

    /**
     * Alias of getPanoImageFile, including its PHONE fallbacks.
     */
    fun getPanoImageForPly(projectId: String, scanId: String, deviceType: DeviceType) =
        getPanoImageFile(projectId, scanId, deviceType)

    /**
     * Alias of getOutputPlyFile.
     */
    fun getPlyFile(projectId: String, scanId: String, deviceType: DeviceType) =
        getOutputPlyFile(projectId, scanId, deviceType)

    /** 默认深度图 */
    fun getDefaultDepthFile(projectId: String, scanId: String, deviceType: DeviceType): File? {
        // depth.png in the scan folder, the final fallback name that getDepthFile also uses.
        return getScanDir(projectId, scanId)?.let {
            File(it, "depth.png")
        }
    }

    /** 获取 原始 ply 文件 */
    fun getOriginPlyFile(projectId: String, scanId: String): File? {
        // origin.ply in the scan folder, unchecked.
        return getScanDir(projectId, scanId)?.let {
            File(it, "origin.ply")
        }
    }

    /** 获取 临时 ply 文件 */
    fun getTempPlyFile(projectId: String, scanId: String): File? {
        // temp.ply in the scan folder, unchecked.
        return getScanDir(projectId, scanId)?.let {
            File(it, "temp.ply")
        }
    }

    /** 获取 Poincare ply 文件 */
    fun getPoincarePlyFile(projectId: String, scanId: String): File? {
        // Uses the productFiles folder, so the file lands in scan/productFiles/pointcloud.ply
        // rather than in the StraightOut tree.
        return getProductFilesDir(projectId, scanId)?.let {
            File(it, "pointcloud.ply")
        }
    }

    /** output filter ply 的日志路径 */
    fun getOutputFilterPlyFileOrLog(projectId: String, scanId: String): String {
        // Returns an empty string instead of null when no scan folder can be resolved.
        return getScanDir(projectId, scanId)?.let {
            File(it, "output_filter.log").absolutePath
        } ?: ""
    }

    /** 获取 最终轨迹点 buffer文件 */
    fun getFinalTrajectoryBufferFile(projectId: String, scanId: String): File? {
        // Same project/scanId folder pattern as the other buffer files.
        return getProjectDir(projectId)?.takeIf {
            it.exists()
        }?.let {
            File(it, scanId).let { child ->
                child.mkdirs()
                File(child, "final_trajectory.buffer")
            }
        }
    }

    /** RTK 数据文件，不存在时创建 */
    fun createRtkDataFile(projectId: String, scanId: String): File? {
        // Creates rtk_data.txt as an empty file when it is missing. Any exception from
        // createNewFile reaches the caller.
        return getScanDir(projectId, scanId)?.let {
            File(it, "rtk_data.txt").apply {
                if (!exists()) {
                    createNewFile()
                }
            }
        }
    }

    /** 设备配置位置: the Galois device module takes the project's folder as its work folder */
    fun getConfigFile(projectId: String): File? {
        // Returns the project folder itself, created if needed, rather than a file inside it.
        return getProjectDir(projectId)
    }

    /** 打码遮罩目录 */
    fun getMosaicMaskDir(projectId: String) = getProjectSubDir(projectId, "mosaic_mask")

    /** 安装检查拍摄目录 */
    fun getInstallInspectionDir(projectId: String, shootName: String) =
        getProjectSubDir(projectId, "installInspection/$shootName")

    /** 安装检查拼接图 */
    fun getInstallInspectionFile(projectId: String, shootName: String): File? {
        // For example, shootName front gives <project>/installInspection/front/front.jpg. Only the
        // folder is created.
        return getInstallInspectionDir(projectId, shootName)?.let {
            File(it, "$shootName.jpg")
        }
    }
}
