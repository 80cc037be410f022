/*
 * Queue of the projects that BackendUploadServiceManager uploads in the background. Tasks wait
 * until the upload service is connected, then run one at a time through ProjectUploadVModel; when
 * one finishes the next starts, and once the queue is empty the service is stopped. The status
 * gives the position of the running task among the tasks of the current run (for the
 * notification's "n" in "n ... 40%").
 */
package com.ellario.android.viewmodel.backend

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.ProjectModel
import com.ellario.android.viewmodel.ProjectUploadVModel

object BackendUploadQueueManager {
    private const val logTag = "BackendUploadQueueManager"

    class UploadTask(
        val uploadModel: ProjectModel,
        val forceUpload: Boolean,
        val directUpload: Boolean,
        val auth: String?
    )

    class QueueStatus(private val runningIndex: Int, val pendingCount: Int) {
        fun getRunningIndex(): Int = runningIndex
    }

    private val pending = mutableListOf<UploadTask>()
    private var running: UploadTask? = null
    private var lastRunning: UploadTask? = null
    /** Tasks finished since the queue last ran empty. */
    private var finishedCount = 0

    @Synchronized
    fun addTaskToQueue(projectModel: ProjectModel, forceUpload: Boolean, directUpload: Boolean, auth: String?) {
        if (running?.uploadModel?.projectId == projectModel.projectId || pending.any { it.uploadModel.projectId == projectModel.projectId }) {
            RsLog.I("$logTag: 项目已在队列中 ${projectModel.projectId}")
            return
        }
        pending.add(UploadTask(projectModel, forceUpload, directUpload, auth))
        startNext()
    }

    @Synchronized
    fun removeProjectTaskFromQueue(projectId: String) {
        pending.removeAll { it.uploadModel.projectId == projectId }
    }

    @Synchronized
    fun onServiceConnected() {
        startNext()
    }

    @Synchronized
    fun onUploadFinished(projectModel: ProjectModel, success: Boolean) {
        RsLog.I("$logTag: 上传结束 ${projectModel.projectId} success=$success")
        if (running?.uploadModel?.projectId == projectModel.projectId) {
            running = null
            finishedCount++
        }
        startNext()
        if (running == null && pending.isEmpty()) {
            finishedCount = 0
            BackendUploadServiceManager.stopService()
        }
    }

    @Synchronized
    fun getQueueStatus(): QueueStatus = QueueStatus(finishedCount, pending.size)

    @Synchronized
    fun getLastRunning(): UploadTask? = running ?: lastRunning

    private fun startNext() {
        if (running != null || pending.isEmpty() || !BackendUploadServiceManager.isServiceBound()) return
        val task = pending.removeAt(0)
        running = task
        lastRunning = task
        RsLog.I("$logTag: 开始上传 ${task.uploadModel.projectId}")
        ProjectUploadVModel.startUploadTask(task.uploadModel, task.forceUpload, task.directUpload, task.auth)
    }
}
