/*
 * Merges progress from a native upload and a server upload of one project into one percentage.
 * Each callback stores the latest result under its tag. Updates return null once any stored result
 * has failed or been cancelled. Otherwise they overwrite the reported result's progress with a
 * blend weighted by the share of scans that support raw data.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.ProjectUploadResult
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.utils.UploadHelper
import com.ellario.android.viewmodel.helper.derived.listeners.MixUploadListener

class ProjectMixUpload : MixUploadListener {

    private var resultsByTag = mutableMapOf<String, ProjectUploadResult>()

    override fun onUploadAdded(tag: String, projectUploadResult: ProjectUploadResult): ProjectUploadResult? {
        resultsByTag[tag] = projectUploadResult
        return projectUploadResult
    }

    override fun onUploadRemoved(tag: String, projectUploadResult: ProjectUploadResult): ProjectUploadResult? {
        resultsByTag[tag] = projectUploadResult
        return projectUploadResult
    }

    override fun onUploadUpdated(tag: String, projectUploadResult: ProjectUploadResult, speed: Long): ProjectUploadResult? {
        RsLog.logDefault("庞加莱上传进度更新 tag=$tag, projectUploadResult=$projectUploadResult")
        resultsByTag[tag] = projectUploadResult
        if (resultsByTag.values.any {
                it.state == ProjectUploadResult.State.FAIL
                    || it.state == ProjectUploadResult.State.CANCEL
            })
            return null
        val clientProjectId = UploadHelper.instance.extractProjectId(projectUploadResult.uploadProjectId)
        val project = ProjectDataManager.getProjectModel(ProjectDataManager.getMappedProjectId(clientProjectId))

        // With no project found, the total is 1 and the local count is 0, so the ratio falls to
        // 0.01.
        val totalScanCount = project?.dynamicScanModels?.size ?: 1
        val localScanCount = project?.dynamicScanModels?.count { it.isSupportProductRawData } ?: 0
        // Example: 2 of 8 scans local gives 0.25. Native 40 and server 80 then give 40*0.25 +
        // 80*0.75 = 70.
        val localScanRatio = if (localScanCount == 0) 0.01f else localScanCount / totalScanCount.toFloat()

        val apkDoneTask = resultsByTag[ProjectMixUploadHelper.nativeUploadTag]
        var localUploadProgress = resultsByTag[ProjectMixUploadHelper.nativeUploadTag]?.progress ?: 0
        val serverUploadProgress = resultsByTag[ProjectMixUploadHelper.serverUploadTag]?.progress ?: 0

        // && binds tighter than ||. Native counts as done when its task succeeded, or when there
        // are no local scans and a server result exists.
        if (localScanCount == 0 && resultsByTag[ProjectMixUploadHelper.serverUploadTag] != null
            || apkDoneTask?.state == ProjectUploadResult.State.SUCCESS) {
            localUploadProgress = 100
        }
        val mixProgress = (localUploadProgress * localScanRatio + serverUploadProgress * (1 - localScanRatio)).toInt()
        RsLog.logDefault("庞加莱上传进度更新 localUploadProgress=$localUploadProgress, serverUploadProgress=$serverUploadProgress, mixProgress=$mixProgress")
        // Changes the caller's object in place and returns that same object.
        projectUploadResult.progress = mixProgress
        return projectUploadResult
    }
}
