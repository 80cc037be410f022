/*
 * Binds one PermissionModel into a list row. It sets the icon and title, then styles the row by
 * whether the permission is already gained. Row clicks go to the adapter's item-click dispatch
 * through a SafeClickListener.
 */
package com.lansaren.android.card

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.lansaren.android.base.R
import com.lansaren.android.model.PermissionModel
import com.lansaren.android.setViewInvisible
import com.lansaren.android.showView
import com.lansaren.android.utils.SafeClickListener
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

class PermissionItemCard(viewGroup: ViewGroup) :
    RsHolder<PermissionModel>(viewGroup, R.layout.base_layout_card_permission) {

    override fun bindModel(adapter: RsAdapter, data: PermissionModel, position: Int) {
        itemView.findViewById<ImageView>(R.id.iv_icon).setImageResource(data.icon)
        itemView.findViewById<TextView>(R.id.tv_title).text = data.openTile
        // Gained rows drop to 30% opacity on a transparent background and call showView on the
        // right-hand icon; other rows return to full opacity and hide that icon. Both branches set
        // all three properties, so a row rebound with the other state is fully restyled.
        if (data.gained) {
            itemView.findViewById<ConstraintLayout>(R.id.view_root)
                .setBackgroundResource(R.drawable.base_bg_transparent)
            itemView.findViewById<ConstraintLayout>(R.id.view_root).alpha = 0.3f
            itemView.findViewById<ImageView>(R.id.iv_right).showView()
        } else {
            itemView.findViewById<ConstraintLayout>(R.id.view_root)
                .setBackgroundResource(R.drawable.base_bg_permission_on)
            itemView.findViewById<ConstraintLayout>(R.id.view_root).alpha = 1f
            itemView.findViewById<ImageView>(R.id.iv_right).setViewInvisible()
        }
        // The listener is set again on every bind, so a click always carries this row's current
        // data and its root layout.
        itemView.findViewById<ConstraintLayout>(R.id.view_root).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                dispatchItemClick(data, v as ConstraintLayout)
            }
        })
    }
}
