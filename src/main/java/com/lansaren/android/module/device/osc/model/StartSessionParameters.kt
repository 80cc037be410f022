package com.lansaren.android.module.device.osc.model

import androidx.annotation.Keep

/**
 * Start a session (OSC 1); a null timeout lets the camera pick its own.
 */
@Keep
data class StartSessionParameters(
    val timeout: Int? = null
) {
    companion object {
        fun toCommandExecuteInput(): CommandExecuteInput<StartSessionParameters> =
            CommandExecuteInput(
                "camera.startSession",
                StartSessionParameters()
            )
    }
}
