/*
 * Reply to a start-session command; done() is true only when state equals "done" exactly.
 */
package com.lansaren.android.module.device.osc.model

import androidx.annotation.Keep

@Keep
data class StartSessionOutput (
    val name: String,
    val state: String,
    val id: String,
    val results: StartSessionResults?,
) {
    fun done() = state == "done"
}
