/*
 * Receives the verify-generate result and does not act on it directly. It builds a
 * GenerateGateAction from that result and the stored block, project and server id, and passes it
 * to postWrapped.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.VerifyGenerateModel
import com.lansaren.android.postWrapped
import com.lansaren.dimensionplus.net.DataRepository

class GenerateGateResultHandler(
    private val generateBlock: () -> Unit,
    private val localProjectModel: ProjectModel,
    private val serverProjectId: String
) : (DataRepository.RsData<VerifyGenerateModel>) -> Unit {

    override fun invoke(result: DataRepository.RsData<VerifyGenerateModel>) {
        postWrapped(GenerateGateAction(result, generateBlock, localProjectModel, serverProjectId))
    }
}
