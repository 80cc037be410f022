package com.ellario.android.viewmodel.helper.derived

import com.lansaren.android.log.RsLog

/**
 * Runs on the caller's thread, not the handler thread. An empty projectId is ignored.
 */
class CancelAllTarTasksAction(private val projectId: String) : () -> Unit {
    override fun invoke() {
        if (projectId.isEmpty()) {
            RsLog.logDefault("cancelDownloadTar projectId is empty")
            return
        }
        val taskManager: ProjectTaskManager = DerivedManager.getProjectTaskManager(projectId)
        taskManager.cancelAllTarTasks()
    }
}
