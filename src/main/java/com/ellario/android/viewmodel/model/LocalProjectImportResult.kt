/*
 * Reports the import of a local project, with counts for progress, for example 3 finished out of
 * 10 total; the counts default to zero and the exception to null.
 */
package com.ellario.android.viewmodel.model

import com.lansaren.android.model.RsException

data class LocalProjectImportResult(
    val state: State,
    val finishedScanCount: Int = 0,
    val totalScanCount: Int = 0,
    val exception: RsException? = null
) {
    enum class State {
        STATED, PREPARING, PROGRESS, FAILED, SUCCESS
    }
}
