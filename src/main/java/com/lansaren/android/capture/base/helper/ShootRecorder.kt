/*
 * Builds a multi-line header that describes a capture step and passes it to TimeRecorder.record
 * together with a step label. Every log call rebuilds the header, so the settings value, the
 * connected Wi‑Fi name and the device name are read at the moment of logging. The two tar download
 * methods use the download header, and every other method uses the shoot header. The end methods
 * pass an optional fail reason as a third argument, which defaults to empty.
 */
package com.lansaren.android.capture.base.helper

import android.os.Build

import com.lansaren.android.TimeRecorder
import com.lansaren.android.base.RsBase
import com.lansaren.android.model.DeviceType
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.utils.FileSizeUtils
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.OSUtils
import com.lansaren.android.utils.SPUtils

object ShootRecorder {
    /**
     * Returns the object itself, so ShootRecorder.instance.x and ShootRecorder.x make the same
     * call.
     */
    val instance get() = this

    /**
     * Joins five lines, each ending in a newline: a label chosen from the stored walkings setting,
     * the camera Wi‑Fi name, the project ID, the scan point ID, and the device name with the SDK
     * level. The setting is read from galois_settings with a default of 15. The value 15, which is
     * also what a missing setting gives, picks the first label, and any other value picks the
     * second. A stored value whose text is not an integer makes toInt throw NumberFormatException.
     */
    fun buildShootInfo(projectId: String, scanId: String): String {
        val cameraInfo = "伽罗华拍摄 ${if (SPUtils.get("walkings", 15, "galois_settings").toString().toInt() == 15) "低精" else "高精"}\n"
        val wifiName = "相机：${NetWorkUtil.getConnectedWifiName(RsBase.getApplication())}\n"
        val projectInfo = "项目ID：$projectId\n"
        val scanDataInfo = "点位ID：$scanId\n"
        val deviceInfo = "拍摄设备：${OSUtils.getDeviceName()} ${Build.VERSION.SDK_INT}\n"
        return cameraInfo + wifiName + projectInfo + scanDataInfo + deviceInfo
    }

    /**
     * Has the same layout and settings check as buildShootInfo and differs only in the first
     * line's prefix text.
     */
    fun buildDownloadInfo(projectId: String, scanId: String): String {
        val cameraInfo = "伽罗华tar下载 ${if (SPUtils.get("walkings", 15, "galois_settings").toString().toInt() == 15) "低精" else "高精"}\n"
        val wifiName = "相机：${NetWorkUtil.getConnectedWifiName(RsBase.getApplication())}\n"
        val projectInfo = "项目ID：$projectId\n"
        val scanDataInfo = "点位ID：$scanId\n"
        val deviceInfo = "拍摄设备：${OSUtils.getDeviceName()} ${Build.VERSION.SDK_INT}\n"
        return cameraInfo + wifiName + projectInfo + scanDataInfo + deviceInfo
    }

    fun logJudgeEnd(projectId: String, scanId: String, failReason: String = "") {
        TimeRecorder.record(buildShootInfo(projectId, scanId), "伽罗华判别结束", failReason)
    }

    fun logJudgeStart(projectId: String, scanId: String) {
        TimeRecorder.record(buildShootInfo(projectId, scanId), "伽罗华判别开始")
    }

    fun logDownloadEnd(projectId: String, scanId: String, failReason: String = "") {
        TimeRecorder.record(buildShootInfo(projectId, scanId), "伽罗华文件下载结束", failReason)
    }

    fun logDownloadStart(projectId: String, scanId: String) {
        TimeRecorder.record(buildShootInfo(projectId, scanId), "伽罗华文件下载开始")
    }

    fun logCloudEnd(projectId: String, scanId: String, failReason: String = "") {
        TimeRecorder.record(buildShootInfo(projectId, scanId), "伽罗生成点云结束", failReason)
    }

    fun logCloudStart(projectId: String, scanId: String) {
        TimeRecorder.record(buildShootInfo(projectId, scanId), "伽罗生成点云开始")
    }

    fun logCaptureStart(projectId: String, scanId: String) {
        TimeRecorder.record(buildShootInfo(projectId, scanId), "伽罗华拍摄开始")
    }

    fun logCaptureEnd(projectId: String, scanId: String, failReason: String = "") {
        TimeRecorder.record(buildShootInfo(projectId, scanId), "伽罗华拍摄结束", failReason)
    }

    fun logExecuteEnd(projectId: String, scanId: String, failReason: String = "") {
        TimeRecorder.record(buildShootInfo(projectId, scanId), "伽罗华执行拍摄", failReason)
    }

    fun logUserTap(projectId: String, scanId: String) {
        TimeRecorder.record(buildShootInfo(projectId, scanId), "用户点击拍摄")
    }

    /**
     * Appends the encrypted data file's formatted size to failReason with no separator. When the
     * file is null or absent, the size part is empty. A successful download whose file exists
     * therefore logs just the size.
     */
    fun logTarDownloadEndWithSize(projectId: String, scanId: String, failReason: String = "") {
        val dataFile = ProjectFileManager.getCryptedDataFile(projectId, scanId, DeviceType.GALOIS)
        val sizeInfo = if (dataFile != null && dataFile.exists()) FileSizeUtils.getFormattedSize(dataFile) else ""
        TimeRecorder.record(buildDownloadInfo(projectId, scanId), "伽罗华tar下载结束", failReason + sizeInfo)
    }

    fun logTarDownloadStart(projectId: String, scanId: String) {
        TimeRecorder.record(buildDownloadInfo(projectId, scanId), "伽罗华tar下载开始")
    }
}
