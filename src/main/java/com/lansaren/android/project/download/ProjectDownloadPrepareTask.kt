/*
 * Prepares a project download by fetching its info archive and building a ProjectModel from it.
 * The task asks the Dependency for download info, opens the request, derives a database index from
 * dbVersion and recreates the project's txt folder. It then downloads txt.zip there and loads and
 * completes the model. If the Dependency supplies a floor map, the task swaps in those floors and
 * renumbers each scan's floor.
 */
package com.lansaren.android.project.download

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.FloorModel
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.RsException
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.project.ProjectFileUtils
import com.lansaren.android.project.download.model.ProjectDownloadParam
import com.lansaren.android.utils.FileUtils2
import okhttp3.OkHttpClient
import java.io.File
import java.util.concurrent.Callable

/**
 * Runs as a Callable, so failures surface as the thrown exception, mostly RsException with a
 * numeric code.
 */
class ProjectDownloadPrepareTask(private val downloadParam: ProjectDownloadParam, val dependency: Dependency) : Callable<ProjectModel> {

    /**
     * Each task instance builds its own Downloader over a fresh OkHttpClient on first use.
     */
    private val downloader: Downloader by lazy {
        Downloader(OkHttpClient())
    }

    override fun call(): ProjectModel {
        try {
            RsLog.logDefault("prepareDownload $downloadParam")
            val downloadInfo = dependency.getProjectDownloadInfo(downloadParam)
            RsLog.logDefault("download info $downloadInfo")

            // Any request failure is rewrapped as RsException, keeping the original as the cause.
            val response = try {
                downloader.executeRequest(downloadInfo.url)
            } catch (e: Exception) {
                throw RsException(
                    msg = e.message ?: e.toString(),
                    throwable = e
                )
            }

            try {
            RsLog.logDefault("downloadInfo.dbVersion = ${downloadInfo.dbVersion}")
            // An empty dbVersion gives index 1. Otherwise the text before the first "-" is parsed,
            // so "12-abc" gives 12 and "7" gives 7.
            val dbIndex: Long = if (downloadInfo.dbVersion.isEmpty()) {
                1
            } else {
                downloadInfo.dbVersion.split("-").firstOrNull()?.toLong()
                    ?: run {
                        RsLog.logDefault("解析dbversion失败 ${downloadInfo.dbVersion}")
                        throw RsException(80005, "dbIndex is null")
                    }
            }
            RsLog.logDefault("解析出 dbindex = $dbIndex")
            val workDir: File? = ProjectFileManager.getProjectDir(downloadParam.offlineId)
            RsLog.logDefault("工作目录为 ${workDir?.absolutePath}")

            // Everything from here to the model's return sits inside the inner try, so any
            // failure, including these RsExceptions, closes the response before propagating.
            if (workDir == null) throw RsException(400006, "dir null")
            val txtDir = File(workDir, "txt")
            // Old txt contents are wiped first so the fresh archive is not mixed with a previous
            // download's files.
            if (!FileUtils2.deleteDirectory(txtDir)) {
                throw RsException(80003, "删除旧txt文件夹失败")
            }
            if (!txtDir.mkdirs()) {
                throw RsException(80004, "创建txt文件夹失败")
            }
            // Saved as txt.zip inside txtDir, which is the path read on the next line.
            downloader.downloadFile("下载info txt.zip", response, txtDir.absolutePath, "txt.zip", 0) {
            }
            val zipFile = File(txtDir, "txt.zip")
            val projectModel = ProjectFileUtils.loadProjectFromInfoZip(downloadParam.serverProjectId, zipFile, downloadInfo.dbVersion)
            ProjectModel.completeProjectModelFromDownload(projectModel, downloadParam, downloadInfo, dbIndex)

            // 替换楼层信息
            dependency.getFloorMap(downloadParam)?.let { floorMap ->
                projectModel.floors.clear()
                val newFloors = floorMap.newFloors.map {
                    FloorModel.of(it.key, floorName = it.name)
                }
                // Each scan's floorIndex is read as a 1-based position in newFloors: floorIndex 2
                // becomes newFloors[1].floor. An index of 0 or above newFloors.size throws
                // IndexOutOfBoundsException.
                projectModel.scanModels.forEach { scanModel ->
                    scanModel.floorIndex = newFloors[scanModel.floorIndex - 1].floor
                }
                projectModel.floors.addAll(newFloors)
            }
            return projectModel
            } catch (t: Throwable) {
                // Released only on failure; the success path returns without closing it here.
                response.close()
                throw t
            }
        } catch (e: RsException) {
            // RsException passes through unchanged. Other exceptions are not caught here and
            // propagate as they are.
            throw e
        }
    }
}
