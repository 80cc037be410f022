package com.lansaren.android.module.device.osc.model

import androidx.annotation.Keep

/**
 * Data class representing the parameters part of the input of the "camera.listFiles" command
 *
 * @param fileType
 * @param startPosition Start index of requested entries.
 * @param entryCount Max number of requested entries.
 * @param maxThumbSize Maximum thumbnail size.
 */
@Keep
data class ListFilesParameters(
    val fileType: String,
    val startPosition: Int = 0,
    val entryCount: Int, // Max number of requested entries
    val maxThumbSize: Int? = null) {

    /**
     * Pairs this object with the fixed command name "camera.listFiles"; startPosition defaults to
     * 0 and maxThumbSize to null.
     */
    fun toCommandExecuteInput(): CommandExecuteInput<ListFilesParameters> {
        return CommandExecuteInput("camera.listFiles",this)
    }

}
