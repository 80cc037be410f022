/*
 * Event reported for a multi-file download id: its state, its overall progress from 0 to 100, and
 * an error when it failed.
 */
package com.lansaren.android.utils.download

import androidx.annotation.Keep
import com.lansaren.android.model.RsException

@Keep
data class MultiFileDownloadResult(
    val state: State,
    val id: String,
    val progress: Int,
    val rsException: RsException? = null
) {
    enum class State {
        STARTED,
        PROGRESS,
        FAILED,
        SUCCESS
    }
}
