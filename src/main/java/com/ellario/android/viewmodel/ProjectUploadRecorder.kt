/*
 * Tracks upload sessions per project and mirrors each one in the preference store
 * "projectUploadRecordList", so uploads left unfinished can be read back later.
 * loadUnfinishedRecords subscribes to the upload results and routes each through
 * dispatchUploadResult, which calls one handler per state. INIT creates a record keyed by a
 * session id built from the project id and its init timestamp. STARTED and PROGRESS update that
 * record's state, while SUCCESS, FAIL and CANCEL delete it from memory and storage. Records read
 * from storage at load go into unfinishedRecords, kept apart from sessionRecords of the current
 * run.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.base.RsBase
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.ProjectUploadResult
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.utils.UploadHelper
import com.ellario.android.viewmodel.model.ProjectUploadRecord

object ProjectUploadRecorder {
    /**
     * Project id to the time of its latest INIT; feeds buildSessionId, so each new INIT gives the
     * project a new session id.
     */
    private var initTimeMap = mutableMapOf<String, Long>()
    /**
     * Project id to the time of its latest STARTED.
     */
    private var startTimeMap = mutableMapOf<String, Long>()
    /**
     * Session id to record, for uploads begun in this process.
     */
    var sessionRecords = mutableMapOf<String, ProjectUploadRecord>()
    /**
     * Storage key to record loaded from preferences; no handler here changes it.
     */
    var unfinishedRecords = mutableMapOf<String, ProjectUploadRecord>()

    internal fun dispatchUploadResult(projectUploadResult: ProjectUploadResult) {
        // Any state not listed below is ignored.
        when (projectUploadResult.state) {
            ProjectUploadResult.State.INIT -> {
                recordInit(projectUploadResult)
            }
            ProjectUploadResult.State.STARTED -> {
                recordStart(projectUploadResult)
            }
            ProjectUploadResult.State.PROGRESS -> {
                updateProgress(projectUploadResult)
            }
            ProjectUploadResult.State.CANCEL -> {
                handleCancel(projectUploadResult)
            }
            ProjectUploadResult.State.SUCCESS -> {
                handleSuccess(projectUploadResult)
            }
            ProjectUploadResult.State.FAIL -> {
                handleFailed(projectUploadResult)
            }
            else -> {
            }
        }
    }

    fun getStartTime(projectId: String): Long {
        // Returns -1 when no STARTED has been seen for the project.
        return startTimeMap[projectId] ?: -1L
    }

    fun buildSessionId(projectId: String): String {
        // Example: project "p1" initialised at 1000 gives "p1_1000"; without an INIT the id is
        // "p1_-1", which matches no record created here.
        return "${projectId}_${initTimeMap[projectId] ?: -1}"
    }

    fun getInitTime(projectId: String): Long {
        return initTimeMap[projectId] ?: -1
    }

    fun loadUnfinishedRecords() {
        // observeForever takes no lifecycle owner, so this observer stays registered, and each
        // call adds another one.
        ProjectUploadVModel.instance.projectData.observeForever { projectUploadResult ->
            dispatchUploadResult(projectUploadResult)
        }

        RsLog.logTrace("未完成上传的项目如下：")
        SPUtils.getAll(RsBase.instance.application, "projectUploadRecordList").forEach { entry ->
            if (entry.value == null) return@forEach
            RsLog.logTrace(entry.value.toString())
            try {
                val record = JsonUtil.fromJson(entry.value.toString(), ProjectUploadRecord::class.java)
                unfinishedRecords[entry.key] = record
            } catch (e: Exception) {
                RsLog.logTrace("获取未完成的上传记录失败 ${e.message} ${entry.key}")
            }
        }
    }

    fun hasOffLineRecord(offLineId: String): Boolean {
        // Searches only sessionRecords, not unfinishedRecords.
        return sessionRecords.values.any { it.offLineId == offLineId }
    }

    private fun handleCancel(projectUploadResult: ProjectUploadResult) {
        val projectId = UploadHelper.instance.extractProjectId(projectUploadResult.uploadProjectId)
        // The session id is rebuilt from the latest init time, so a result for an older session of
        // the same project finds no match once a newer INIT has run.
        val sessionId = buildSessionId(projectId)
        if (sessionRecords.containsKey(sessionId)) {
            sessionRecords.remove(sessionId)
            SPUtils.remove(sessionId, "projectUploadRecordList")
        } else {
            RsLog.logTrace("没有找到对应的上传记录-onUploadCancel")
        }
    }

    private fun handleFailed(projectUploadResult: ProjectUploadResult) {
        val projectId = UploadHelper.instance.extractProjectId(projectUploadResult.uploadProjectId)
        val sessionId = buildSessionId(projectId)
        if (sessionRecords.containsKey(sessionId)) {
            sessionRecords.remove(sessionId)
            SPUtils.remove(sessionId, "projectUploadRecordList")
        } else {
            RsLog.logTrace("没有找到对应的上传记录-onUploadFailed")
        }
    }

    private fun recordInit(projectUploadResult: ProjectUploadResult) {
        val projectId = UploadHelper.instance.extractProjectId(projectUploadResult.uploadProjectId)
        // Set before buildSessionId below, so the record's sessionId carries this timestamp.
        initTimeMap[projectId] = System.currentTimeMillis()
        // A model must exist for the mapped id; the assertion below throws otherwise, before
        // anything is stored.
        val projectModel = ProjectDataManager.getProjectModel(ProjectDataManager.getMappedProjectId(projectId))
        val uploadRecord = ProjectUploadRecord().apply {
            state = projectUploadResult.state
            uploadId = projectUploadResult.uploadProjectId
            startTime = System.currentTimeMillis()
            this.projectId = projectId
            this.offLineId = ProjectDataManager.getMappedProjectId(projectId)
            this.sessionId = buildSessionId(projectId)
            this.deviceType = projectModel!!.deviceType.value
        }
        RsLog.logTrace("记录上传init ${uploadRecord}")
        // The record is written to storage before it is added to memory.
        SPUtils.put(uploadRecord.sessionId, JsonUtil.toJson(uploadRecord), "projectUploadRecordList")
        sessionRecords[uploadRecord.sessionId] = uploadRecord
    }

    private fun updateProgress(projectUploadResult: ProjectUploadResult) {
        val projectId = UploadHelper.instance.extractProjectId(projectUploadResult.uploadProjectId)
        val sessionId = buildSessionId(projectId)
        if (sessionRecords.containsKey(sessionId)) {
            // Only the state is copied from the result; nothing else about progress is kept.
            val actions = sessionRecords[sessionId]!!
            actions.state = projectUploadResult.state
            SPUtils.put(actions.sessionId, JsonUtil.toJson(actions), "projectUploadRecordList")
        } else {
            RsLog.logTrace("没有找到对应的上传记录-onUploadProgress")
        }
    }

    private fun recordStart(projectUploadResult: ProjectUploadResult) {
        val projectId = UploadHelper.instance.extractProjectId(projectUploadResult.uploadProjectId)
        val sessionId = buildSessionId(projectId)
        // The start time is recorded even when no matching session record exists.
        startTimeMap[projectId] = System.currentTimeMillis()
        if (sessionRecords.containsKey(sessionId)) {
            val actions = sessionRecords[sessionId]!!
            actions.state = projectUploadResult.state
            SPUtils.put(actions.sessionId, JsonUtil.toJson(actions), "projectUploadRecordList")
        } else {
            RsLog.logTrace("没有找到对应的上传记录-onUploadStart")
        }
    }

    private fun handleSuccess(projectUploadResult: ProjectUploadResult) {
        val projectId = UploadHelper.instance.extractProjectId(projectUploadResult.uploadProjectId)
        val sessionId = buildSessionId(projectId)
        if (sessionRecords.containsKey(sessionId)) {
            // Success clears the record exactly as cancel and failure do.
            sessionRecords.remove(sessionId)
            SPUtils.remove(sessionId, "projectUploadRecordList")
        } else {
            RsLog.logTrace("没有找到对应的上传记录-onUploadSuccess")
        }
    }

    fun removeRecord(sessionId: String) {
        // Removes only the stored entry; sessionRecords and unfinishedRecords keep their copies.
        SPUtils.remove(sessionId, "projectUploadRecordList")
    }
}
