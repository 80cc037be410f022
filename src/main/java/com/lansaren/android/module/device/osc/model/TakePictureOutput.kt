/*
 * Reply to a take-picture command; progress and results may be null, and done() checks that state
 * equals "done".
 */
package com.lansaren.android.module.device.osc.model

import androidx.annotation.Keep

@Keep
data class TakePictureOutput (
    val name: String,
    val state: String,
    val id: String,
    val progress: TakePictureProgress?,
    val results: TakePictureResults?,
) {
    fun done() = state == "done"
}
