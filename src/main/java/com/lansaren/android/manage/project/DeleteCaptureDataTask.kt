/*
 * When invoked, deletes every scan file of each scan model in the project and then reports a
 * ProjectDeleteResult for it to deleteCallback inside postWrapped.
 */
package com.lansaren.android.manage.project

import com.lansaren.android.model.ProjectModel
import com.lansaren.android.postWrapped
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.utils.FileUtils

class DeleteCaptureDataTask(private val projectModel: ProjectModel, private val deleteCallback: DeleteCallback) : () -> Unit {
    override fun invoke() {
        projectModel.scanModels.forEach { scanModel ->
            ProjectFileManager.getScanFiles(projectModel, scanModel).forEach {
                FileUtils.deletePath(it.absolutePath)
            }
        }
        // The result wraps only projectModel; what deletePath did with each file is not checked.
        postWrapped {
            deleteCallback.onProjectDeleted(ProjectDeleteResult(projectModel))
        }
    }
}
