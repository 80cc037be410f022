package com.lansaren.android.module.device.osc.model

import androidx.annotation.Keep

/**
 * Close the session with this id (OSC 1).
 */
@Keep
data class CloseSessionParameters(
    val sessionId: String
)
