/*
 * Builds a camera.takePicture command whose only parameter is the session id, wrapped in a
 * CommandExecuteInput.
 */
package com.lansaren.android.module.device.osc.model

import androidx.annotation.Keep

/**
 * 	Take a picture
 */
@Keep
data class TakePictureParameters(
    val sessionId: String = ""
) {
    companion object {
        fun toCommandExecuteInput(sessionId: String = ""): CommandExecuteInput<TakePictureParameters> {

            return CommandExecuteInput(
                name = "camera.takePicture",
                parameters = TakePictureParameters(
                    sessionId = sessionId
                )
            )
        }
    }
}
