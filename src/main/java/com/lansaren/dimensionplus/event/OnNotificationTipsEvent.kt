/*
 * Event data saying whether notification tips should be shown.
 */
package com.lansaren.dimensionplus.event

data class OnNotificationTipsEvent(
    val show: Boolean
)
