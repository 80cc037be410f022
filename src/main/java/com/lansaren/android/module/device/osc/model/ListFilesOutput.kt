/*
 * Pairs a command's name and state with its ListFilesResults payload.
 */
package com.lansaren.android.module.device.osc.model

import androidx.annotation.Keep

@Keep
data class ListFilesOutput(
    val name: String,
    val state: String,
    val results: ListFilesResults
) {
}
