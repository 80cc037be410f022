/*
 * An event object that carries a messageType string; @Keep keeps the class from being removed by
 * shrinking.
 */
package com.lansaren.dimensionplus.event

import androidx.annotation.Keep

@Keep
data class OnCloseUpdateDialogEvent(
    var messageType: String = ""
)
