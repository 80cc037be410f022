/*
 * Receives the verify-generate result and builds a VerifyGenerateAction from it together with the
 * project, fragment, optional local project and server id. It passes that action to postWrapped,
 * so all branching happens in the action.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.VerifyGenerateModel
import com.lansaren.android.postWrapped
import com.lansaren.dimensionplus.net.DataRepository

class VerifyGenerateResultHandler(
    private val projectModel: ProjectModel,
    private val fragment: ProjectListFragment,
    private val localProjectModel: ProjectModel?,
    private val serverProjectId: String
) : (DataRepository.RsData<VerifyGenerateModel>) -> Unit {

    override fun invoke(result: DataRepository.RsData<VerifyGenerateModel>) {
        postWrapped(VerifyGenerateAction(result, projectModel, fragment, localProjectModel, serverProjectId))
    }
}
