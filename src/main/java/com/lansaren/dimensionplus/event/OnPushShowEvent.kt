/*
 * An event that carries a messageType string, empty by default, and is preserved by @Keep.
 */
package com.lansaren.dimensionplus.event

import androidx.annotation.Keep

@Keep
data class OnPushShowEvent(
    var messageType: String = ""
)
