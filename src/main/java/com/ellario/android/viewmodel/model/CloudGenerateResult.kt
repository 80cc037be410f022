/*
 * Reports the stage of cloud generation for one scan. The exception defaults to null, so only
 * callers that pass one carry an error.
 */
package com.ellario.android.viewmodel.model

import com.lansaren.android.model.RsException

data class CloudGenerateResult (
    val state: State,
    val scanId: String,
    val rsException: RsException? = null
    ) {
    enum class State {
        STARTED, FAILED, SUCCESS
    }
}
