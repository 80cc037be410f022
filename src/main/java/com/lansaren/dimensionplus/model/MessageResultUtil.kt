/*
 * Maps a message type string onto a notification category.
 */
package com.lansaren.dimensionplus.model

object MessageResultUtil {
    fun toNotificationType(message_type: String): NotificationModel.NotificationTypeEnum {
        // Matching is exact and case-sensitive, so "comment" becomes VR_MESSAGE while "Project" or
        // any unlisted value falls back to DEFAULT.
        return when (message_type) {
            "project" -> NotificationModel.NotificationTypeEnum.PROJECT
            "customer" -> NotificationModel.NotificationTypeEnum.CUSTOMER
            "comment" -> NotificationModel.NotificationTypeEnum.VR_MESSAGE
            else -> NotificationModel.NotificationTypeEnum.DEFAULT
        }
    }
}
