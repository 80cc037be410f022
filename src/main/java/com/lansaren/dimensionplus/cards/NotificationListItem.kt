/*
 * Binds a NotificationModel into a swipeable list row. It picks the unread badge, the time and the
 * swipe setting by notification type, then fills the title, subtitle, icon and divider line the
 * same way for every row. Taps on the delete text and on the row body both reach dispatchItemClick
 * with the same model, so the adapter's listener tells them apart only by the view passed in.
 */
package com.lansaren.dimensionplus.cards

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.lansaren.android.setViewInvisible
import com.lansaren.android.showView
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.model.NotificationModel
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder
import kotlinx.android.synthetic.main.layout_item_notification.view.*

class NotificationListItem(rootView: ViewGroup) :
    RsHolder<NotificationModel>(rootView, R.layout.layout_item_notification) {

    override fun bindModel(adapter: RsAdapter?, e: NotificationModel?, position: Int) {

        when (e?.notificationType) {
            NotificationModel.NotificationTypeEnum.PROJECT -> {
                // 新项目消息
                if (e.unreadNumber in 1..99) {
                    itemView.iv_red_number.showView()
                    itemView.iv_red_number.text = e.unreadNumber.toString()
                } else if (e.unreadNumber > 99) {
                    itemView.iv_red_number.showView()
                    itemView.iv_red_number.text = "99+"
                } else {
                    itemView.iv_red_number.setViewInvisible()
                }
                itemView.iv_red_dot.setViewInvisible()
                itemView.tv_time.showView()
                itemView.tv_time.text = e.time
                // Project rows can't be swiped, so their swipe menu stays closed.
                itemView.swipe_menu_layout.setSwipeEnable(false)
            }
            NotificationModel.NotificationTypeEnum.CUSTOMER -> {
                // 客服的消息
                itemView.iv_red_number.setViewInvisible()
                itemView.iv_red_dot.setViewInvisible()
                itemView.tv_time.setViewInvisible()
                itemView.swipe_menu_layout.setSwipeEnable(false)
            }
            NotificationModel.NotificationTypeEnum.DEFAULT -> {
                // Default rows show only a red dot for any unread count above 0, never a number,
                // and this branch leaves the swipe setting as the row last had it.
                itemView.iv_red_number.setViewInvisible()
                if (e.unreadNumber > 0) {
                    itemView.iv_red_dot.showView()
                } else {
                    itemView.iv_red_dot.setViewInvisible()
                }
                itemView.tv_time.showView()
                itemView.tv_time.text = e.time
            }
            else -> {
                // Reached for other types or a null model; with a null model run is skipped and
                // the row keeps its earlier badges and time, otherwise it behaves like a project
                // row.
                e?.run {
                    if (e.unreadNumber in 1..99) {
                        itemView.iv_red_number.showView()
                        itemView.iv_red_number.text = e.unreadNumber.toString()
                    } else if (e.unreadNumber > 99) {
                        itemView.iv_red_number.showView()
                        itemView.iv_red_number.text = "99+"
                    } else {
                        itemView.iv_red_number.setViewInvisible()
                    }
                    itemView.iv_red_dot.setViewInvisible()
                    itemView.tv_time.showView()
                    itemView.tv_time.text = e.time
                    itemView.swipe_menu_layout.setSwipeEnable(false)
                }
            }
        }

        itemView.tv_title.text = e?.title
        itemView.tv_subtitle.text = e?.subtitle
        // A null icon URL is passed to Glide as an empty string.
        Glide.with(itemView.context)
            .load(e?.iconUrl ?: "")
            .into(itemView.iv_logo)
        // handle end line
        if (e?.noDivideLine == true) {
            itemView.divide_line.setViewInvisible()
        } else {
            itemView.divide_line.showView()
        }
        // handle delete

        itemView.tv_delete.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Passes the model, which may be null, along with the tapped delete text view.
                dispatchItemClick(e, v as TextView)
            }
        })

        itemView.layout_item.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                dispatchItemClick(e, v as ConstraintLayout)
            }
        })
    }
}
