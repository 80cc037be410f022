/*
 * Checks the saved high-resolution panorama images of a PAN-device project on a background thread
 * and reports the scans that hold a .jpg BitmapUtils cannot read. checkFiles registers the
 * callback in pendingCallbacks under the project id, runs the scan, then looks the callback up
 * again to deliver a CheckResult. An id left in the map blocks later checks of that project until
 * removeCallback clears it.
 */
package com.lansaren.android

import android.os.Handler
import android.os.HandlerThread
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.utils.BitmapUtils
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * 项目文件完整性检查器
 * 
 * 用于检测项目中图片文件是否损坏，并提供检查结果
 */
object RSProjectFileChecker {
    val instance get() = this

    
    /**
     * 检查结果数据类
     * @param offlineId 项目离线ID
     * @param brokenScans 错误扫描ID列表
     */
    data class CheckResult(var offlineId: String, val brokenScans: List<String>)

    /**
     * Created on the first check. All checks then run one at a time on this one thread, in the
     * order they were posted.
     */
    private val exeHandler: Handler by lazy {
        val thread = HandlerThread("RSProjectFileChecker")
        thread.start()
        Handler(thread.looper)
    }

    /**
     * 检查项目文件是否完整
     * 
     * 仅处理 PAN 设备的项目，扫描所有图片文件，检测是否有损坏的图片
     * 
     * @param projectModel 项目模型
     * @param callback 检查结果回调
     */
    fun checkFiles(projectModel: ProjectModel, callback: (CheckResult) -> Unit) {
        if (projectModel.deviceType != DeviceType.PAN) {
            return
        }
        exeHandler.post {
            val offlineId = projectModel.projectId
            val list = mutableListOf<String>()
            try {
                val isContains = pendingCallbacks.contains(offlineId)
                RsLog.logDefault("checkFiles $offlineId $isContains")
                // An empty id, or one that is still registered, ends here without calling back.
                if (offlineId.isEmpty() || isContains) {
                    return@post
                }
                pendingCallbacks[offlineId] = callback
                val high = projectModel.scanModels.size - 1
                // Walks the scans from last to first: if scans 0 and 2 are broken, the list holds
                // scan 2's id, then scan 0's.
                for (i in high downTo 0) {
                    val it = projectModel.scanModels[i]
                    val dir = ProjectFileManager.getExistingPanoramasHigDir(projectModel.projectId, it.scanId)
                    // 第一张无法解析的 jpg 图片
                    val error: File? = dir?.listFiles()?.firstOrNull { file ->
                        file.name.endsWith(".jpg") && !BitmapUtils.isImageFile(file.absolutePath)
                    }
                    error?.let { f ->
                        RsLog.logDefault("checkFiles 发现损坏图片 ${it.scanId} ${f.absolutePath}")
                        list.add(it.scanId)
                    }
                }
            } catch (e: Exception) {
                RsLog.logDefault("checkFiles error ${e.message}")
            }
            // The callback is read from the map rather than the parameter, so a removeCallback
            // during the scan drops the result. After an exception, the scans found so far are
            // still reported.
            pendingCallbacks[offlineId]?.invoke(CheckResult(offlineId, list))
        }
    }

    /**
     * 移除指定项目的回调
     * @param offlineId 项目离线ID
     */
    fun removeCallback(offlineId: String) {
        pendingCallbacks.remove(offlineId)
    }

    private val pendingCallbacks = ConcurrentHashMap<String, (CheckResult) -> Unit>()
}
