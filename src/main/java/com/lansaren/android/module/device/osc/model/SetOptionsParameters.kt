/*
 * Builds the payload for a camera.setOptions command by pairing an optional session id with the
 * options to apply, then wrapping both in a CommandExecuteInput.
 */
package com.lansaren.android.module.device.osc.model

import androidx.annotation.Keep

/**
 * 	Set camera parameter options
 */
@Keep
data class SetOptionsParameters(
    val sessionId:String? = null,
    val options:BaseParameters
){
    companion object {
        fun toCommandExecuteInput(option: BaseParameters,sessionId: String="")
        : CommandExecuteInput<SetOptionsParameters> {

            return CommandExecuteInput(
                name = "camera.setOptions",
                parameters = SetOptionsParameters(
                    sessionId = if(sessionId == "") null else sessionId,
                    options = option
                )
            )
        }
    }
}
