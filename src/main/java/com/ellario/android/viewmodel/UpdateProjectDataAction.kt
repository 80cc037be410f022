/*
 * Publishes one upload result to the view model: first to the shared _projectData, then to the
 * LiveData of the mapped project id when a mapping exists.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.ProjectUploadResult
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.utils.UploadHelper

internal class UpdateProjectDataAction(private val result: ProjectUploadResult) :
    () -> Unit {
    override fun invoke() {
        var vModel = ProjectUploadVModel
        vModel._projectData.value = result
        var projectId =
            UploadHelper.extractProjectId(result.uploadProjectId)
        var mappedProjectId = ProjectDataManager.getMappedProjectId(projectId)
        // An empty mapping skips the per-project update and only logs; _projectData has already
        // received the result.
        if (mappedProjectId.isNotEmpty()) {
            vModel.getOrCreateProjectLiveData(mappedProjectId).value = result
        } else {
            RsLog.logDefault("updateProjectData projectId empty $projectId")
        }
    }
}
