/*
 * A list-adapter notification entry whose style constant lives in the companion, so getDataStyle
 * and getType always agree and either can identify these rows.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.calroto.android.rsadapter.IRsAdapterModel

/**
 * subtitle, time, unreadNumber and noDivideLine are mutable so a row can change in place, and as
 * constructor properties they also count in data-class equality.
 */
@Keep
data class NotificationModel(val projectId: String, val previewUrl: String,
    val previewHasNav: Boolean,val notificationId: Long,
                             val title: String, var subtitle: String,var time:String,
                             val iconUrl: String, var unreadNumber: Int,
                             val notificationType: NotificationTypeEnum,
var noDivideLine:Boolean=false) : IRsAdapterModel {
    enum class NotificationTypeEnum {
        PROJECT,
        CUSTOMER,// 客户通知
        DEFAULT,// 默认
        VR_MESSAGE// VR消息
    }

    companion object {
        private val type = -1944937250
        fun getType(): Int {
            return type
        }
    }


    override fun getDataStyle(): Int {
        return type
    }

}
