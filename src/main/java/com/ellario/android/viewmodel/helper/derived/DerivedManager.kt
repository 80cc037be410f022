/*
 * Queues project download, upload and cancel requests on one background HandlerThread and hands
 * each to that project's ProjectTaskManager. Each request method posts a block. The block logs and
 * drops the request when projectId is empty, and otherwise gets or creates the manager. Posted
 * blocks run one at a time in posting order, so these blocks reach projectTasks one after another.
 */
package com.ellario.android.viewmodel.helper.derived

import android.os.Handler
import android.os.HandlerThread

import com.lansaren.android.log.RsLog
import com.lansaren.android.wrapWithExceptionLog
import com.ellario.android.viewmodel.helper.derived.params.ShootFileDownloadParam
import com.ellario.android.viewmodel.helper.derived.params.TarDownloadParam

object DerivedManager : Caller {
    /**
     * Returns this same singleton object.
     */
    val shared get() = this


    /**
     * Logs the description, then queues the block, and returns before the block runs.
     */
    override fun run(description: String, block: () -> Unit) {
        RsLog.logDefault("DerivedManager run $description")
        postToExeHandler(block)
    }

    const val uploadSuccessAction = "PROJECT_UPLOAD_SUCCESS"
    val zipFailAction = "ZIP_FAIL"

    /**
     * Holds one ProjectTaskManager per projectId, and nothing here removes an entry. The map is
     * unsynchronized and is reached from the handler thread.
     */
    private val projectTasks: MutableMap<String, ProjectTaskManager> by lazy {
        mutableMapOf()
    }

    fun downloadTar(tarDownloadParam: TarDownloadParam) {
        postToExeHandler {
            if (tarDownloadParam.projectId.isEmpty()) {
                RsLog.logDefault("downloadTar projectId is empty")
                return@postToExeHandler
            }
            getProjectTaskManager(tarDownloadParam.projectId).downloadTar(tarDownloadParam, this)
        }
    }

    fun downloadShootFiles(shootFileDownloadParam: ShootFileDownloadParam) {
        postToExeHandler {
            RsLog.logDefault("下载预览文件2 ${shootFileDownloadParam.scanId}")
            if (shootFileDownloadParam.projectId.isEmpty()) {
                RsLog.logDefault("downloadShootFiles projectId is empty")
                return@postToExeHandler
            }
            getProjectTaskManager(shootFileDownloadParam.projectId).downloadShootFiles(
                shootFileDownloadParam
            )
        }
    }

    fun cancelDownloadTar(projectId: String, scanId: String) {
        postToExeHandler {
            if (projectId.isEmpty()) {
                RsLog.logDefault("cancelDownloadTar projectId is empty")
                return@postToExeHandler
            }
            getProjectTaskManager(projectId).cancelTarTask(scanId)
        }
    }

    fun uploadShootFiles(projectId: String, uploadProjectId: String) {
        postToExeHandler {
            if (projectId.isEmpty()) {
                RsLog.logDefault("downloadShootFiles projectId is empty")
                return@postToExeHandler
            }
            val taskManager = getProjectTaskManager(projectId)
            // The manager is looked up by projectId, while the upload itself receives
            // uploadProjectId.
            taskManager.uploadFiles(uploadProjectId)
        }
    }

    fun cancelUpload(projectId: String) {
        postToExeHandler {
            if (projectId.isEmpty()) {
                RsLog.logDefault("cancelUpload projectId is empty")
                return@postToExeHandler
            }
            val taskManager = getProjectTaskManager(projectId)
            taskManager.cancelProjectTasks()
        }
    }

    /**
     * Gets or creates the manager. The first call for "p1" builds and stores a new manager, and
     * later calls return that same instance. On a hit the store is repeated without effect.
     */
    fun getProjectTaskManager(projectId: String): ProjectTaskManager {
        val taskManager = projectTasks[projectId] ?: ProjectTaskManager(projectId)
        projectTasks[projectId] = taskManager
        return taskManager
    }

    /**
     * The handler is created lazily, so the thread named DerivedManagerExeHandler starts on the
     * first post.
     */
    private val exeHandler by lazy {
        HandlerThread("DerivedManagerExeHandler").let {
            it.start()
            Handler(it.looper)
        }
    }

    internal fun postToExeHandler(block: () -> Unit) {
        // Returns at once, and the wrapped block runs later on the handler thread.
        exeHandler.post(wrapWithExceptionLog(block))
    }

}
