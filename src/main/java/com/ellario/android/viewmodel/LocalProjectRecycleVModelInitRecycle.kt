/*
 * Purges recycle-bin projects whose recycledTime has passed. It scans loadRecycledProjects and
 * deletes each expired project's directory. It then removes the record through ProjectDataManager
 * and publishes the expired list to _recycledProjects. Because it calls the @WorkerThread loader
 * and deletes files, it should run off the main thread.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.postWrapped
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.utils.FileUtils2

internal object LocalProjectRecycleVModelInitRecycle : () -> Unit {

    // 初始化检测是否回收
    override fun invoke() {
        val expired = mutableListOf<ProjectModel>()
        for (item in LocalProjectRecycleVModel.loadRecycledProjects()) {
            if (!item.isInRecycle) {
                continue
            }
            // recycledTime is treated as an epoch-millisecond deadline. With recycledTime 1,000
            // and now 1,001 the project expires; at exactly 1,000 it stays.
            val overTime = System.currentTimeMillis() > item.recycledTime
            if (overTime) {
                RsLog.logDefault("项目 ${item.projectId} 超过回收时间 ${item.recycledTime} ${LocalProjectRecycleVModel.dateFormat.format(item.recycledTime)}，进行删除")
                val pDir = ProjectFileManager.getProjectDir(item.projectId)
                if (pDir != null) {
                    try {
                        FileUtils2.deleteDirectory(pDir).let {
                            RsLog.logDefault("${item.projectId} 删除结果 $it")
                        }
                    } catch (e: Exception) {
                        RsLog.logDefault("${item.projectId} 删除异常 ${e.message}")
                    }
                }
                // The item is added even when the directory was missing or deletion threw, so its
                // record is still removed below.
                expired.add(item)
            }
        }
        // Observers get a value only when something expired, and they receive the expired
        // projects, not the remaining ones.
        if (expired.isNotEmpty()) {
            expired.forEach {
                ProjectDataManager.deleteProject(it.projectId, it.serverProjectId)
            }
            postWrapped {
                LocalProjectRecycleVModel._recycledProjects.setValue(expired)
            }
        }
    }
}
