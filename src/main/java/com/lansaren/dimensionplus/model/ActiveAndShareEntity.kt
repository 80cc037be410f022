/*
 * Mutable holder pairing a space's project, VR link, cover picture and offline ID with its share
 * description, share picture and share items. Every field starts as an empty string or an empty
 * list rather than null.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep

@Keep
class ActiveAndShareEntity {
    var projectName: String = ""
    var vrUrl: String = ""
    var titlePictureUrl: String = ""
    var resourceCode: String = ""
    var createTime: String = ""
    var projectId: String = ""
    var offlineId: String = ""

    /**
     * 分享描述
     */
    var shareDescription: String = ""

    /**
     * 分享图片
     */
    var sharePictureUrl: String = ""

    /**
     * Starts as an empty list, so joinToString in toString has items to join even before anything
     * is assigned.
     */
    var shareItems: List<String> = emptyList()

    override fun toString(): String {
        // Prints every field for logging; shareItems is comma-joined, so an empty list prints as
        // shareItems=''.
        return "ActiveAndShareEntity(" +
                "projectName='$projectName', " +
                "vrUrl='$vrUrl', " +
                "titlePictureUrl='$titlePictureUrl', " +
                "resourceCode='$resourceCode', " +
                "createTime='$createTime', " +
                "projectId='$projectId', " +
                "offlineId='$offlineId', " +
                "shareDescription='$shareDescription', " +
                "sharePictureUrl='$sharePictureUrl'," +
                "shareItems='${shareItems.joinToString(",")}'" +
                ")"
    }
}
