/*
 * Divider row for the notification center list; RsHolder inflates the layout and bindModel ignores
 * the model, so every such row looks the same.
 */
package com.lansaren.dimensionplus.cards

import android.view.ViewGroup

import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.model.NotificationItemDivideModel
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

class NotificationCenterDivideItem(rootView: ViewGroup) : RsHolder<NotificationItemDivideModel>(rootView, R.layout.layout_item_notification_center_divide) {
    override fun bindModel(adapter: RsAdapter?, model: NotificationItemDivideModel?, position: Int) {

    }



}
