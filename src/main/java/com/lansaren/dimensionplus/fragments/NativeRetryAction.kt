/*
 * Retries a project upload by reloading the project through its local id and passing it, with the
 * resume flag, to the shared upload view model.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.model.ProjectModel
import com.lansaren.android.project.ProjectDataManager
import com.ellario.android.viewmodel.ProjectUploadVModel

@Suppress("ktlint:standard:filename")
class NativeRetryAction(private val localProjectModel: ProjectModel, private val isResume: Boolean) : () -> Unit? {
    override fun invoke(): Unit? {
        // Returns null and skips the upload when no project is stored under that id.
        val projectModel = ProjectDataManager.getProjectModel(localProjectModel.projectId) ?: return null
        ProjectUploadVModel.instance.uploadProject(projectModel, isResume)
        return Unit
    }
}
