/*
 * Reports the stage of a cloud matrix request with float arrays keyed by string, plus an exception
 * argument that must be passed even when null.
 */
package com.ellario.android.viewmodel.model

import com.lansaren.android.model.RsException

data class CloudMatrixResult (
    val state: State,
    val data: Map<String, FloatArray>,
    val rsException: RsException?
    ){
    enum class State {
        STARTED, FAILED, SUCCESS
    }
}
