/*
 * Holder for a divider row in the new-project notification list; it only inflates its layout, and
 * bindModel reads nothing from the adapter, model or position.
 */
package com.lansaren.dimensionplus.cards

import android.view.ViewGroup

import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.model.NotificationItemDivideModel
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

class NewProjectNotificationDivideItem(rootView: ViewGroup) : RsHolder<NotificationItemDivideModel>(rootView, R.layout.layout_item_new_project_notification_divide) {
    override fun bindModel(adapter: RsAdapter?, model: NotificationItemDivideModel?, position: Int) {

    }



}
