/*
 * Row model for a project notification shown through IRsAdapterModel; every instance reports the
 * same constant data style from its companion object.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.calroto.android.rsadapter.IRsAdapterModel

/**
 * 项目通知
 */
@Keep
data class ProjectNotificationModel(
    val notificationId: Long,
    val projectId: String,
    val url: String,
    val webHasNav: Boolean,
    val projectName: String?,
    var deviceType: String?,
    val title: String,
    val subtitle: String,
    val time: String
) :
    IRsAdapterModel {
    companion object {
        val type = -540087547
    }

    override fun getDataStyle(): Int = type

    /**
     * Lists three notification kinds: processing success, processing failure and a cancelled
     * active project.
     */
    enum class ProjectNotificationTypeEnum {
        PROCESS_SUCCESS, PROCESS_FAIL, CANCEL_ACTIVE_PROJECT
    }


}
