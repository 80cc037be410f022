/*
 * Pairs a title with message text for one notification.
 */
package com.lansaren.android.model

data class ShowNotificationRequest(val title: String, val msg: String)
