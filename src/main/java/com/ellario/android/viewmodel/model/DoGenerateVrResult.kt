/*
 * Reports the stage of VR generation for a project, carrying its id and model; the exception
 * defaults to null when omitted.
 */
package com.ellario.android.viewmodel.model

import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.RsException

data class DoGenerateVrResult (
    val state: State,
    val projectId: String,
    val projectModel: ProjectModel,
    val rsException: RsException? = null
    ){
    enum class State {
        STARTED, SUCCESS, FAILED
    }
}
