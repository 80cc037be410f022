/*
 * Reports one initialisation step as a message and one of three stages, with an exception that is
 * null unless given.
 */
package com.lansaren.android.device

import androidx.annotation.Keep
import com.lansaren.android.model.RsException

@Keep
data class InitResult(
    val msg: String,
    val stage: Stage,
    val exception: RsException? = null
) {
    enum class Stage {
        STARTED,
        SUCCESS,
        FAILED
    }
}
