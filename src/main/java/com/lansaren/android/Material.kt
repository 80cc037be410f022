/*
 * Manages the closeup material files kept in a project's Material directory and checks them
 * against limits read from CaptureGlobal's closeup config for the project's device type. Every
 * path is built by getMaterialDir plus a source name, and the existence checks, deletion and
 * listing all go through that path. The limit checks read singlePointMaxNum or projectMaxNum and
 * treat 0 as no limit. When a limit is reached they show the configured tip as a short toast and
 * return false. The binding checks walk the project's bindCloseupPoints, where each PointMedias
 * holds a scanId and its closeupPoints, and compare closeup names with the file names on disk.
 */
package com.lansaren.android

import android.os.Build
import android.os.Environment
import com.lansaren.android.base.RsBase
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.CloseupModel
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.PointMedias
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.utils.MD5Util
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.utils.saveImageToAlbum
import com.lansaren.android.utils.toJson
import java.io.File
import java.util.UUID

object Material {
    fun saveToAlbum(file: File) {
        // The file's own name becomes the album entry name, and getAlbumDir gives the destination.
        saveImageToAlbum(file, RsBase.instance.getApplication(), file.name , getAlbumDir())
    }

    fun getMaterialDir(projectId: String): String {
        // If getProjectDir returns null, the safe call yields null, and Kotlin string
        // concatenation turns that into a path starting with "null". The result always ends in
        // "/", so callers append a source name directly.
        return ProjectFileManager.getProjectDir(projectId)?.absolutePath + "/Material/"
    }

    /**
     * 新创建的特写资源名字
     * */
    fun newSourceName(): String {
        // The name joins a random UUID with the current time in milliseconds, so repeated calls
        // give distinct names. No file extension is added.
        return "source-android-${UUID.randomUUID()}-${System.currentTimeMillis()}"
    }

    /**
     * 特写命名采用文件的 md5
     * */
    fun renameToSourceName(file: File): String {
        // The name comes from the file content, so two files with identical bytes get the same
        // name in that directory. For example, "a.jpg" becomes "source-android-<md5>.jpg".
        val md5 = MD5Util.getFileMd5(file)
        val newName = "source-android-$md5.${file.extension}"
        val target = File(file.parent, newName)
        file.renameTo(target)
        return newName
    }

    /**
     * 当前扫描点是否可以添加新素材
     *     校验单个扫描点下绑定的素材数量
     * */
    fun canAddCloseup(
        scanId: String,
        addedCloseupSize: Int,
        projectModel: ProjectModel
    ): Boolean {
        val deviceType = projectModel.deviceType
        val config = CaptureGlobal.instance.getCloseupConfig(deviceType)
        // A limit of 0 means unlimited, so no lookup or toast happens.
        if (config.singlePointMaxNum == 0) {
            return true
        }
        val scanCloseups = getCloseupsForScan(scanId, projectModel)
        // Existing and pending closeups are counted together. With a max of 5 and 3 existing,
        // adding 3 gives 6 > 5, so it toasts and refuses. Adding 2 gives exactly 5, which is
        // allowed.
        if (scanCloseups.size + addedCloseupSize > config.singlePointMaxNum) {
            ToastUtil.showShortMessage(config.singlePointMaxNumTips)
            return false
        }
        return true
    }

    /**
     * 检查当前扫描点的素材容量
     * */
    fun hasCloseupSpace(scanId: String, projectModel: ProjectModel): Boolean {
        val deviceType = projectModel.deviceType
        val config = CaptureGlobal.instance.getCloseupConfig(deviceType)
        if (config.singlePointMaxNum == 0) {
            return true
        }
        val scanCloseups = getCloseupsForScan(scanId, projectModel)
        // There is no pending count here, so it refuses as soon as the count equals the max. With
        // a max of 5 and 5 existing, it returns false.
        if (scanCloseups.size >= config.singlePointMaxNum) {
            ToastUtil.showShortMessage(config.singlePointMaxNumTips)
            return false
        }
        return true
    }

    fun getAlbumDir(): String {
        // On Android Q and above the result is a path relative to the Pictures directory. Below Q
        // it is an absolute external-storage path when storage is mounted, otherwise a path under
        // the app's filesDir.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return Environment.DIRECTORY_PICTURES + File.separator + "/" + RsBase.instance.getApplication().packageName + "/Material/album/"
        } else if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            return Environment.getExternalStorageDirectory().absolutePath + "/" + RsBase.instance.getApplication().packageName + "/Material/album/"
        }
        return RsBase.instance.getApplication().filesDir.path + "/Material/album/"
    }

    /**
     * 当前项目是否达到上限, 再添加资源
     * */
    fun canAddProject(projectModel: ProjectModel): Boolean {
        return canAddProjectOfType(projectModel.projectId, projectModel.deviceType)
    }

    /**
     * 项目素材数量是否达到该设备类型的上限
     * */
    fun canAddProjectOfType(projectId: String, deviceType: DeviceType): Boolean {
        val config = CaptureGlobal.instance.getCloseupConfig(deviceType)
        if (config.projectMaxNum == 0) {
            return true
        }
        // Every entry in the Material directory is counted. A missing directory makes listFiles
        // return null, which counts as 0. With a max of 10, 9 files give true, and 10 give a toast
        // and false.
        val files = File(getMaterialDir(projectId)).listFiles()?.toList() ?: emptyList()
        if (files.size < config.projectMaxNum) {
            return true
        }
        ToastUtil.showShortMessage(config.projectMaxNumTips)
        return false
    }

    fun deleteSource(projectId: String, sourceName: String) {
        val path = getSourcePath(projectId, sourceName)
        val file = File(path)
        // A missing file is ignored, and the result of delete is not reported to the caller.
        if (file.exists()) {
            file.delete()
        }
    }

    fun getSourcePath(projectId: String, sourceName: String): String {
        // Relies on getMaterialDir ending with "/".
        return getMaterialDir(projectId) + sourceName
    }

    /**
     * 判断素材是否已经删除
     * */
    fun isSourceMissing(projectId: String, sourceName: String): Boolean {
        return !File(getSourcePath(projectId, sourceName)).exists()
    }

    fun getAllCloseups(pointMedias: LinkedHashSet<PointMedias>): List<CloseupModel> {
        val allCloseups = mutableListOf<CloseupModel>()
        for (pm in pointMedias) {
            // Keeps the set's iteration order and does not drop duplicate names that appear under
            // several points.
            allCloseups.addAll(pm.closeupPoints)
        }
        return allCloseups
    }

    fun getCloseupsForScan(scanId: String, projectModel: ProjectModel): List<CloseupModel> {
        val scanCloseups = mutableListOf<CloseupModel>()
        val scans = projectModel.bindCloseupPoints
        for (pm in scans) {
            // Only the first PointMedias with a matching scanId is used, and any later entry with
            // the same scanId is ignored. With no match, the result is an empty list.
            if (pm.scanId == scanId) {
                scanCloseups.addAll(pm.closeupPoints)
                break
            }
        }
        return scanCloseups
    }

    fun getUnboundCloseups(projectModel: ProjectModel): List<CloseupModel> {
        val unboundCloseups = mutableListOf<CloseupModel>()
        for (pm in projectModel.bindCloseupPoints) {
            for (closeup in pm.closeupPoints) {
                // Collects every closeup listed in bindCloseupPoints whose file still exists under
                // the Material directory. Entries whose file is gone are left out.
                if (!Material.isSourceMissing(projectModel.projectId, closeup.name)) {
                    unboundCloseups.add(closeup)
                }
            }
        }
        return unboundCloseups
    }

    /**
     * 项目下资源文件
     * */
    fun listProjectFiles(projectId: String): List<File> {
        val files = File(getMaterialDir(projectId)).listFiles()?.toMutableList() ?: mutableListOf()
        // Sorts newest first by modification time. A missing directory gives an empty list.
        if (files.size > 1) {
            files.sortByDescending { it.lastModified() }
        }
        return files
    }

    fun isCloseupBound(name: String, bindCloseupPoints: LinkedHashSet<PointMedias>): Boolean {
        var isBind = false
        // 遍历全部点位，每个点位都输出查找结果
        bindCloseupPoints.forEach {
            // Matching is by exact name. isBind is never reset, so one match in any point makes
            // the result true.
            val closeup = it.closeupPoints.find { closeupModel -> closeupModel.name == name }
            RsLog.logDefault("Material checkCloseup isBind name:$name find:${closeup?.name}")
            if (closeup != null) {
                isBind = true
            }
        }
        return isBind
    }

    fun getCloseupNames(pointMedias: List<PointMedias>): List<String> {
        // Names are flattened in point order, and duplicates are kept.
        return pointMedias.flatMap { points -> points.closeupPoints.map { it.name } }
    }

    /**
     * 检测全部素材是否绑定
     * */
    fun isAllCloseupBound(projectModel: ProjectModel): Boolean {
        val allSources = listProjectFiles(projectModel.projectId)
        if (allSources.isEmpty()) { // 如果不存在素材则直接返回正确
            RsLog.logDefault("Material checkAllCloseupBindFinish 当前项目没有特写")
            return true
        }
        RsLog.logDefault("Material checkAllCloseupBindFinish 所有素材列表:$allSources")

        // 复制全部素材，再去掉已绑定的，剩下的即为没绑定的
        val bindCloseupPoints = projectModel.bindCloseupPoints
        RsLog.logDefault("Material checkAllCloseupBindFinish 点位和素材关系列表:${bindCloseupPoints.toJson()}")
        val copyList = allSources.copyList()

        RsLog.logDefault("Material checkAllCloseupBindFinish 所有素材:${copyList.toJson()}")
        // File.name includes the extension, so a closeup name matches only if it is stored with
        // the same extension. removeIf drops every entry with that name.
        allSources.forEach { source ->
            val bound = isCloseupBound(source.name, bindCloseupPoints)
            if (bound) {
                copyList.removeIf { source.name == it.name }
            }
        }
        RsLog.logDefault("Material checkAllCloseupBindFinish 去重后数量:${copyList.size} ${copyList.toJson()}")
        // True only when every file in the Material directory is bound to at least one point.
        return copyList.size == 0
    }

    fun getMaxSourceSize(deviceType: DeviceType): Long {
        val closeupConfig = CaptureGlobal.instance.getCloseupConfig(deviceType)
        // The config's maxSize is widened to Long. Its unit is whatever the config uses.
        return closeupConfig.maxSize.toLong()
    }
}
