/*
 * Pairs a list of file URLs with the camera.delete command name.
 */
package com.lansaren.android.module.device.osc.model

import androidx.annotation.Keep

@Keep
data class DeleteParameters(
    val fileUrls: List<String>
) {
    companion object {
        /**
         * The list passes through unchanged; an empty list is not rejected here.
         */
        fun toCommandExecuteInput(fileUrls: List<String>): CommandExecuteInput<DeleteParameters> =
            CommandExecuteInput(
                "camera.delete",
                DeleteParameters(fileUrls = fileUrls)
            )
    }
}
