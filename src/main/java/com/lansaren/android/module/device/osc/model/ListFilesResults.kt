package com.lansaren.android.module.device.osc.model

import androidx.annotation.Keep

/**
 * Data class representing the results part of the output of the "camera.listFiles" command
 *
 * @param totalEntries Total number of entries.
 * @param entries
 */
@Keep
data class ListFilesResults(
    val totalEntries: Int,
    val entries: List<ListFilesEntry> = emptyList()) {
}
