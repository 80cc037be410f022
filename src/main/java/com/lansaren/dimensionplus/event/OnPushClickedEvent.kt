/*
 * A mutable push-click event in which every field has a default, so it can be built with no
 * arguments; webHasNav defaults to true.
 */
package com.lansaren.dimensionplus.event

import androidx.annotation.Keep

@Keep
data class OnPushClickedEvent(
    var id: Int = 0,
    var projectId: String = "",
    var messageType: String = "",
    var url: String = "",
    var webHasNav: Boolean = true,
    var isCurrentUserIdentity: Boolean = false
)
