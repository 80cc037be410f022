package com.ellario.android.viewmodel.helper.derived

import com.lansaren.android.log.RsLog

/**
 * Queues its work on DerivedManager's handler thread, like the manager's entry points. An empty
 * projectId is ignored.
 */
class CancelAllTarTasksAction(private val projectId: String) : () -> Unit {
    override fun invoke() = DerivedManager.postToExeHandler {
        if (projectId.isEmpty()) {
            RsLog.logDefault("cancelDownloadTar projectId is empty")
            return@postToExeHandler
        }
        val taskManager: ProjectTaskManager = DerivedManager.getProjectTaskManager(projectId)
        taskManager.cancelAllTarTasks()
    }
}
