/*
 * Builds a camera.getOptions command input that asks for a fixed set of option names.
 */
package com.lansaren.android.module.device.osc.model

import androidx.annotation.Keep

// 获取相机属性 Parameters
@Keep
data class GetOptionsParameters(
    val optionNames: List<String>
) {
    companion object {
        /**
         * Takes no arguments; the requested names come only from CommandConst.
         */
        fun toCommandExecuteInput(): CommandExecuteInput<GetOptionsParameters> =
            CommandExecuteInput(
                "camera.getOptions",
                GetOptionsParameters(CommandConst.Options.optionNames)
            )
    }
}
