/*
 * Decides whether one stored scan of a project is still usable by checking, in a fixed order, the
 * project, the scan record, the scan's files on disk and its pose string. checkScan is the entry
 * point: it loads the project, confirms the project and scan folders exist, then hands off by
 * device type to checkPanScan, checkOscCameraScan or checkGaloisScan. Each check returns at the
 * first failure, so a result reports only the earliest problem found. Small helpers test single
 * files or strings and return enums, which the device checks turn into a ScanCheckResultModel with
 * a numeric code (0 on success) and a message.
 */
package com.lansaren.android.manage.project.checker

import android.content.pm.PackageManager
import com.lansaren.android.base.RsBase
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.ScanModel
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.utils.FileUtils
import org.json.JSONException
import org.json.JSONObject
import java.io.File

/**
 * Holds no state, so its methods can be called in any order and from separate instances with the
 * same results for the same files on disk.
 */
internal class ProjectChecker {

    /**
     * 判断文件是否存在并且不为空（大小>0）
     */
    fun checkFileNotEmpty(file: File?): ImageCheckResult {
        // A null file and a missing file give the same NotExists result, so callers cannot tell
        // the two cases apart.
        if (file == null) {
            return ImageCheckResult.NotExists
        }
        if (!file.exists()) {
            return ImageCheckResult.NotExists
        }
        // The existence test runs first, so TooSmall here means the file exists but has zero
        // bytes.
        if (file.length() <= 0) {
            return ImageCheckResult.TooSmall
        }
        return ImageCheckResult.NoProblem
    }

    /**
     * 判断文件是否存在并且足够大时才认为文件正常（大小 >= 1000）
     */
    fun checkFileLargeEnough(file: File?): ImageCheckResult {
        if (file == null) {
            return ImageCheckResult.NotExists
        }
        if (!file.exists()) {
            return ImageCheckResult.NotExists
        }
        // The threshold is in bytes: a 999-byte file gives TooSmall and a 1000-byte file gives
        // NoProblem.
        if (file.length() < 1000) {
            return ImageCheckResult.TooSmall
        }
        return ImageCheckResult.NoProblem
    }

    /**
     * 检查 json 文件是否存在某些字段
     */
    fun checkJsonKeys(file: File?, keys: List<String>): JsonCheckResultModel {
        if (file == null) {
            return JsonCheckResultModel(JsonCheckResult.NotExists)
        }
        if (!file.exists()) {
            return JsonCheckResultModel(JsonCheckResult.NotExists)
        }
        val jsonString = FileUtils.readFileContent(file)
        // An unreadable file (null content) and an empty file both give CanNotReadString.
        if (jsonString.isNullOrEmpty()) {
            return JsonCheckResultModel(JsonCheckResult.CanNotReadString)
        }
        try {
            // The JSONObject constructor throws JSONException for text that is not a JSON object,
            // for example a JSON array; that exception is caught and reported as CanNotDecodeJson.
            val jsonObject = JSONObject(jsonString)
            // Keys are checked in list order, and the first missing key is returned together with
            // the whole parsed object as text. An empty key list passes as long as the file
            // parses.
            for (key in keys) {
                if (!jsonObject.has(key)) {
                    return JsonCheckResultModel(JsonCheckResult.CheckKeyNotExists, key, jsonObject.toString())
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            return JsonCheckResultModel(JsonCheckResult.CanNotDecodeJson)
        }
        return JsonCheckResultModel(JsonCheckResult.NoProblem)
    }

    /**
     * 检查字符串是否为空
     */
    fun checkStringNotEmpty(string: String?): MatrixCheckResult {
        if (string == null) {
            return MatrixCheckResult.NotExists
        }
        if (string.isEmpty()) {
            return MatrixCheckResult.NotExists
        }
        return MatrixCheckResult.NoProblem
    }

    /**
     * 检查 Galois 的点位是否可用
     */
    fun checkGaloisScan(project: ProjectModel, scan: ScanModel): ScanCheckResultModel {
        // The Galois order is: scan folder (1400), panorama (1401), depth file (1402), then pose
        // matrix (1403). Both files must be at least 1000 bytes.
        val projectDir = ProjectFileManager.getScanDir(project.projectOfflineId, scan.scanId)
        if (projectDir == null || !projectDir.exists()) {
            return ScanCheckResultModel(
                checkResult = ScanCheckResult.NeedDeleteScan,
                errorCode = 1400,
                errorMsg = "点位文件夹不存在，点位不可用",
                extraInfo = null
            )
        }
        // 检查 panoImage
        val panoImageResult = checkFileLargeEnough(
            ProjectFileManager.getPanoImage(
                projectId = project.projectOfflineId,
                scanId = scan.scanId,
                deviceType = project.deviceType,
            )
        )
        if (panoImageResult != ImageCheckResult.NoProblem) {
            return ScanCheckResultModel(
                checkResult = ScanCheckResult.NeedDeleteScan,
                errorCode = 1401,
                errorMsg = "点位全景图不可用(${panoImageResult.name})，点位不可用",
                extraInfo = null
            )
        }
        // 检查 depthImage
        val depthFileResult = checkFileLargeEnough(
            ProjectFileManager.getDepthFile(
                projectId = project.projectOfflineId,
                scanId = scan.scanId,
                deviceType = project.deviceType
            )
        )
        if (depthFileResult != ImageCheckResult.NoProblem) {
            return ScanCheckResultModel(
                checkResult = ScanCheckResult.NeedDeleteScan,
                errorCode = 1402,
                errorMsg = "点位深度图不可用(${depthFileResult.name})，点位不可用",
                extraInfo = null
            )
        }
        // 检查 matrix
        val matrixCheckResult = checkStringNotEmpty(scan.matrix)
        if (matrixCheckResult != MatrixCheckResult.NoProblem) {
            return ScanCheckResultModel(
                checkResult = ScanCheckResult.NeedDeleteScan,
                errorCode = 1403,
                errorMsg = "点位位姿不可用(${matrixCheckResult.name})，点位不可用",
                extraInfo = null
            )
        }
        // Success always carries code 0 and an empty message, matching the other device checks.
        return ScanCheckResultModel(
            checkResult = ScanCheckResult.NoProblem,
            errorCode = 0,
            errorMsg = "",
            extraInfo = null
        )
    }

    /**
     * 检查 OscCamera 的点位是否可用
     */
    fun checkOscCameraScan(project: ProjectModel, scan: ScanModel): ScanCheckResultModel {
        // 检查扫描根文件夹
        val scanDir = ProjectFileManager.getScanDir(project.projectOfflineId, scan.scanId)
        // The OscCamera checks run in this order: scan folder (1300), panorama of at least 1000
        // bytes (1301), pose matrix (1303), deviceInfo JSON (1304), and, on newer app versions
        // only, confidence.png (1305).
        if (scanDir == null || !scanDir.exists()) {
            return ScanCheckResultModel(
                checkResult = ScanCheckResult.NeedDeleteScan,
                errorCode = 1300,
                errorMsg = "点位文件夹不存在，点位不可用",
                extraInfo = null
            )
        }
        val panoImageFile = ProjectFileManager.getPanoImage(
            projectId = project.projectOfflineId,
            scanId = scan.scanId,
            deviceType = project.deviceType
        )
        // 检查全景图
        val panoImageResult = checkFileLargeEnough(panoImageFile)
        if (panoImageResult != ImageCheckResult.NoProblem) {
            return ScanCheckResultModel(
                checkResult = ScanCheckResult.NeedDeleteScan,
                errorCode = 1301,
                errorMsg = "点位全景图不可用(${panoImageResult.name})，点位不可用",
                extraInfo = null
            )
        }
        // 检查 matrix
        val matrixCheckResult = checkStringNotEmpty(scan.matrix)
        if (matrixCheckResult != MatrixCheckResult.NoProblem) {
            return ScanCheckResultModel(
                checkResult = ScanCheckResult.NeedDeleteScan,
                errorCode = 1303,
                errorMsg = "点位位姿不可用(${matrixCheckResult.name})，点位不可用",
                extraInfo = null
            )
        }
        // 检查 deviceInfo 是否正常
        val deviceInfoFile = File(scanDir, "deviceInfo.txt")
        // deviceInfo.txt must parse as a JSON object that contains "DeviceModel". On failure,
        // extraInfo holds the data-class text of the JSON result, which includes the missing key
        // and the raw JSON when those were set.
        val checkDeviceInfoModel = checkJsonKeys(deviceInfoFile, listOf("DeviceModel"))
        if (checkDeviceInfoModel.result != JsonCheckResult.NoProblem) {
            return ScanCheckResultModel(
                checkResult = ScanCheckResult.NeedDeleteScan,
                errorCode = 1304,
                errorMsg = "点位 deviceInfo 不可用(${checkDeviceInfoModel.result.name})，点位不可用",
                extraInfo = checkDeviceInfoModel.toString()
            )
        }
        // This stays false if the package lookup throws, so in that case the confidence.png check
        // is skipped rather than failing the scan.
        var hasIECheckSFMAndOpen = false
        try {
            // The app reads its own installed versionCode, so whether confidence.png is required
            // depends on the running build, not on the project.
            hasIECheckSFMAndOpen = RsBase.application.packageManager.getPackageInfo(
                RsBase.application.packageName, 0
            ).versionCode >= 301200
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // 版本号 >= 301200 时检查 confidence.png
        if (hasIECheckSFMAndOpen) {
            val predict10mDir = ProjectFileManager.getPredict10MDir(
                projectId = project.projectOfflineId,
                scanId = scan.scanId
            )
            val confidenceFile = File(predict10mDir, "confidence.png")
            // confidence.png only needs to exist with more than zero bytes, unlike the panorama,
            // which must be at least 1000 bytes.
            val confidenceCheckResult = checkFileNotEmpty(confidenceFile)
            if (confidenceCheckResult != ImageCheckResult.NoProblem) {
                return ScanCheckResultModel(
                    checkResult = ScanCheckResult.NeedDeleteScan,
                    errorCode = 1305,
                    errorMsg = "点位文件夹中confidence.png不可用(${confidenceCheckResult.name})，点位不可用",
                    extraInfo = null
                )
            }
        }
        return ScanCheckResultModel(
            checkResult = ScanCheckResult.NoProblem,
            errorCode = 0,
            errorMsg = "",
            extraInfo = null
        )
    }

    /**
     * 检查 pan 和 phone 的点位是否可用
     */
    fun checkPanScan(project: ProjectModel, scan: ScanModel): ScanCheckResultModel {
        // 检查 panoramas_low 文件夹
        val lowDir = ProjectFileManager.getPanoramasLowDir(project.projectOfflineId, scan.scanId)
        // Pan and phone scans start from the panoramas_low subfolder instead of the scan folder.
        // Code 1200 covers both a null path and a folder that is not on disk.
        if (lowDir == null || !lowDir.exists()) {
            return ScanCheckResultModel(
                checkResult = ScanCheckResult.NeedDeleteScan,
                errorCode = 1200,
                errorMsg = "点位文件夹中的 panoramas_low 文件夹不存在，点位不可用",
                extraInfo = null
            )
        }
        // 检查全景图
        val panoImageFile =
            ProjectFileManager.getLowCyclopsPanoFile(project.projectOfflineId, scan.scanId)
        // The low-resolution panorama and its mask (next step) must each be at least 1000 bytes;
        // codes 1201 and 1202 tell which one failed.
        val panoImageResult = checkFileLargeEnough(panoImageFile)
        if (panoImageResult != ImageCheckResult.NoProblem) {
            return ScanCheckResultModel(
                checkResult = ScanCheckResult.NeedDeleteScan,
                errorCode = 1201,
                errorMsg = "点位文件夹中全景图不可用(${panoImageResult.name})，点位不可用",
                extraInfo = null
            )
        }
        // 检查全景图 mask
        val panoImageMaskFile =
            ProjectFileManager.getLowCyclopsPanoMaskFile(project.projectOfflineId, scan.scanId)
        val panoImageMaskResult = checkFileLargeEnough(panoImageMaskFile)
        if (panoImageMaskResult != ImageCheckResult.NoProblem) {
            return ScanCheckResultModel(
                checkResult = ScanCheckResult.NeedDeleteScan,
                errorCode = 1202,
                errorMsg = "点位文件夹中全景图 mask 不可用(${panoImageMaskResult.name})，点位不可用",
                extraInfo = null
            )
        }

        // 检查 matrix
        val matrixCheckResult = checkStringNotEmpty(scan.matrix)
        // A null matrix and an empty matrix both give NotExists here, reported as 1203.
        if (matrixCheckResult != MatrixCheckResult.NoProblem) {
            return ScanCheckResultModel(
                checkResult = ScanCheckResult.NeedDeleteScan,
                errorCode = 1203,
                errorMsg = "点位位姿不可用(${matrixCheckResult.name})，点位不可用",
                extraInfo = null
            )
        }
        // This path is not checked for existence here. If the folder is missing, deviceInfo.txt
        // cannot exist either, so the problem is reported as 1204 with NotExists.
        val scanDir = ProjectFileManager.getScanDir(project.projectOfflineId, scan.scanId)
        // 检查 deviceInfo 是否正常
        val deviceInfoFile = File(scanDir, "deviceInfo.txt")
        val checkDeviceInfoModel = checkJsonKeys(deviceInfoFile, listOf("DeviceModel"))
        if (checkDeviceInfoModel.result != JsonCheckResult.NoProblem) {
            return ScanCheckResultModel(
                checkResult = ScanCheckResult.NeedDeleteScan,
                errorCode = 1204,
                errorMsg = "点位 deviceInfo 不可用(${checkDeviceInfoModel.result.name})，点位不可用",
                extraInfo = checkDeviceInfoModel.toString()
            )
        }

        val predict10mDir =
            ProjectFileManager.getPredict10MDir(project.projectOfflineId, scan.scanId)
        var hasIECheckSFMAndOpen = false
        try {
            // This is the same version gate as in checkOscCameraScan, with the same 301200
            // threshold and the same fallback to false.
            hasIECheckSFMAndOpen = RsBase.application.packageManager.getPackageInfo(
                RsBase.application.packageName, 0
            ).versionCode >= 301200
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // 版本号 >= 301200 时检查 confidence.png
        if (hasIECheckSFMAndOpen) {
            val predict10mDir = ProjectFileManager.getPredict10MDir(
                projectId = project.projectOfflineId,
                scanId = scan.scanId
            )
            val confidenceFile = File(predict10mDir, "confidence.png")
            // A failure here is reported as 1205, following the same non-empty rule as the
            // OscCamera branch.
            val confidenceCheckResult = checkFileNotEmpty(confidenceFile)
            if (confidenceCheckResult != ImageCheckResult.NoProblem) {
                return ScanCheckResultModel(
                    checkResult = ScanCheckResult.NeedDeleteScan,
                    errorCode = 1205,
                    errorMsg = "点位文件夹中confidence.png不可用(${confidenceCheckResult.name})，点位不可用",
                    extraInfo = null
                )
            }
        }
        return ScanCheckResultModel(
            checkResult = ScanCheckResult.NoProblem,
            errorCode = 0,
            errorMsg = "",
            extraInfo = null
        )
    }

    /**
     * 检查点位是否完整
     */
    fun checkScan(localProjectId: String, scanId: String): ScanCheckResultModel {
        // If the project model cannot be loaded, the result is ProjectNotAvaiable with code 1025,
        // before any file is read.
        val project = ProjectDataManager.getProjectModel(localProjectId)
            ?: return ScanCheckResultModel(
                checkResult = ScanCheckResult.ProjectNotAvaiable,
                errorCode = 1025,
                errorMsg = "项目无法加载，项目不可用",
                extraInfo = null
            )

        // 检查项目根文件夹
        val projectDir = ProjectFileManager.getProjectDir(project.projectOfflineId)
        // Codes 1025 and 1026 are the only ones that report ProjectNotAvaiable; every later
        // failure reports NeedDeleteScan.
        if (projectDir == null || !projectDir.exists()) {
            return ScanCheckResultModel(
                checkResult = ScanCheckResult.ProjectNotAvaiable,
                errorCode = 1026,
                errorMsg = "项目文件夹不存在，项目不可用",
                extraInfo = null
            )
        }

        // 查找当前点位
        val scan = project.scanModels.firstOrNull {
            // firstOrNull takes the first scan whose id matches, so if several scans share an id,
            // only the earliest one in the list is checked.
            it.scanId == scanId
        }
        if (scan == null) {
            return ScanCheckResultModel(
                checkResult = ScanCheckResult.NeedDeleteScan,
                errorCode = 1100,
                errorMsg = "点位数据无法加载，点位不可用",
                extraInfo = null
            )
        }
        // The null-or-missing test below reports a folder that is not on disk without creating
        // it.
        val scanDir: File? = File(projectDir, scanId)
        // 检查 scanDir 文件夹是否存在
        if (scanDir == null || !scanDir.exists()) {
            // 点位文件夹不存在，需删除当前点位
            return ScanCheckResultModel(
                checkResult = ScanCheckResult.NeedDeleteScan,
                errorCode = 1101,
                errorMsg = "点位文件夹不存在，点位不可用",
                extraInfo = null
            )
        }

        // 按设备类型分别检查
        return when (project.deviceType) {
            // PAN and PHONE share one check. Any other device type falls to the else branch, which
            // returns NeedDeleteScan with code 1027.
            DeviceType.PAN,
            DeviceType.PHONE -> {
                checkPanScan(project, scan)
            }
            DeviceType.OSCCAMERA -> {
                // The scan folder was already confirmed to exist under the project folder above;
                // checkOscCameraScan looks it up again through ProjectFileManager.getScanDir and
                // tests it a second time.
                checkOscCameraScan(project, scan)
            }
            DeviceType.GALOIS -> {
                checkGaloisScan(project, scan)
            }
            else -> {
                // 未知的设备类型
                return ScanCheckResultModel(
                    checkResult = ScanCheckResult.NeedDeleteScan,
                    errorCode = 1027,
                    errorMsg = "未知的拍摄类型，项目不可用",
                    extraInfo = null
                )
            }
        }
    }

    /**
     * Returned by checkStringNotEmpty, where null and "" both map to NotExists. Callers put the
     * constant's name into their error message.
     */
    enum class MatrixCheckResult(value: Int) {
        NoProblem(0),
        NotExists(1)
    }

    /**
     * Produced by checkFileNotEmpty and checkFileLargeEnough. The device checks embed the
     * constant's name, such as TooSmall, in the error message.
     */
    enum class ImageCheckResult(value: Int) {
        NoProblem(0),
        NotExists(1),
        TooSmall(2)
    }

    /**
     * errorKey and extraInfo are filled only for CheckKeyNotExists; every other outcome leaves
     * both null.
     */
    data class JsonCheckResultModel(
        val result: JsonCheckResult,
        val errorKey: String? = null,
        val extraInfo: String? = null,
    )

    /**
     * The constants follow the order of the steps in checkJsonKeys: file lookup, reading the text,
     * parsing, then the key search.
     */
    enum class JsonCheckResult(value: Int) {
        NoProblem(0),
        NotExists(1),
        CanNotReadString(2),
        CanNotDecodeJson(3),
        CheckKeyNotExists(4)
    }

    enum class ImuCheckResult(value: Int) {
        NoProblem(0),
        NotExists(1)
    }

    /**
     * Unlike the other result models, its fields are var, so a holder can be changed after it is
     * created.
     */
    data class ImuCheckResultModel(
        var result: ImuCheckResult,
        var errorMsg: String?,
        var extraInfo: String?
    )

}
