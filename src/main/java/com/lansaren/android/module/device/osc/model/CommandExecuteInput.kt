/*
 * Generic command request: a name plus optional parameters, null when omitted.
 */
package com.lansaren.android.module.device.osc.model

import androidx.annotation.Keep

@Keep
data class CommandExecuteInput<Parameters>(val name: String, val parameters: Parameters? = null)
