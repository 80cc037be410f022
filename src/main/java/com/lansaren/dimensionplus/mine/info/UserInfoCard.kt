/*
 * Binds one UserInfoModel into a row of the user-info list. The model's data style picks the row
 * background and whether the divider line shows, and the title decides between avatar mode and
 * text mode. The editable, isCopy and isSelected flags then set the edit icons, the copy icon and
 * the red dot. All views are looked up again on each bind, and every branch sets each view's
 * visibility. So what a bind shows never depends on an earlier bind of the same holder. A long
 * press is consumed on every row, but only the about row does anything with it.
 */
package com.lansaren.dimensionplus.mine.info

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lansaren.android.setVisibleOrGoneByFlag
import com.lansaren.android.view.CircleImageView
import com.lansaren.dimensionplus.App
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.activity.DebugActivity
import com.lansaren.dimensionplus.utils.ClipboardUtils
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

class UserInfoCard(private val cardContainer: ViewGroup) :
    RsHolder<UserInfoModel>(cardContainer, R.layout.layout_info_item_new) {
    override fun bindModel(adapter: RsAdapter?, model: UserInfoModel?, position: Int) {
        model ?: return
        itemView.findViewById<TextView>(R.id.tv_title)
            .setText(itemView.resources.getString(model.title))
        // dataStyle is the ordinal of the model's UserInfoType. For example, a model of type LIST
        // has ordinal 2, matches none of the three rounded cases and falls to the else branch: a
        // white background with the line visible. DIVIDE and TAB also land there.
        when (model.dataStyle) {
            UserInfoType.LIST_TOP.ordinal -> {
                itemView.findViewById<ConstraintLayout>(R.id.bg_view)
                    .setBackgroundResource(R.drawable.bg_user_center_item_radius_top)
                itemView.findViewById<View>(R.id.v_line).visibility = View.VISIBLE
            }
            UserInfoType.LIST_BOTTOM.ordinal -> {
                itemView.findViewById<ConstraintLayout>(R.id.bg_view)
                    .setBackgroundResource(R.drawable.bg_user_center_item_radius_bottom)
                itemView.findViewById<View>(R.id.v_line).visibility = View.INVISIBLE
            }
            UserInfoType.LIST_NORMAL.ordinal -> {
                itemView.findViewById<ConstraintLayout>(R.id.bg_view)
                    .setBackgroundResource(R.drawable.bg_user_center_item_radius_normal)
                itemView.findViewById<View>(R.id.v_line).visibility = View.INVISIBLE
            }
            else -> {
                itemView.findViewById<ConstraintLayout>(R.id.bg_view)
                    .setBackgroundResource(R.color.White)
                itemView.findViewById<View>(R.id.v_line).visibility = View.VISIBLE
            }
        }
        when (model.title) {
            // title is a string resource id, so the avatar row is recognised by comparing ids, not
            // displayed text.
            R.string.photo_image -> {
                itemView.findViewById<CircleImageView>(R.id.iv_photo).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_content).visibility = View.INVISIBLE
                itemView.findViewById<ImageView>(R.id.iv_right).visibility = View.INVISIBLE
                // In avatar mode, editable shows the change-avatar icon, while the arrow stays
                // invisible and keeps its space.
                itemView.findViewById<ImageView>(R.id.iv_change_avatar).visibility =
                    if (model.editable) View.VISIBLE else View.GONE
                // The ic_avatar placeholder shows in iv_photo until avaterUrl has loaded.
                Glide.with(cardContainer.context).load(model.avaterUrl)
                    .apply(RequestOptions().placeholder(R.drawable.ic_avatar))
                    .into(itemView.findViewById<CircleImageView>(R.id.iv_photo))
            }
            else -> {
                itemView.findViewById<CircleImageView>(R.id.iv_photo).visibility = View.INVISIBLE
                itemView.findViewById<TextView>(R.id.tv_content).visibility = View.VISIBLE
                // In text mode, editable controls the arrow instead. GONE takes the space away,
                // unlike the INVISIBLE used in avatar mode.
                itemView.findViewById<ImageView>(R.id.iv_right).visibility =
                    if (model.editable) View.VISIBLE else View.GONE
                itemView.findViewById<ImageView>(R.id.iv_change_avatar).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_content).text = model.description
            }
        }

        val ivCopy = itemView.findViewById<ImageView>(R.id.iv_copy)
        ivCopy.setVisibleOrGoneByFlag(model.isCopy)

        // Returning true consumes the long press on every row, including rows whose title is not
        // about_lansaren.
        itemView.setOnLongClickListener {
            if (model.title == R.string.about_lansaren) {
                if (TextUtils.equals("debug", "release")) {
                    itemView.context.startActivity(
                        Intent(
                            itemView.context,
                            DebugActivity::class.java
                        )
                    )
                }
                // Puts a fixed text, led by the channel from App.channel, on the clipboard through
                // ClipboardUtils.
                ClipboardUtils.copyText(it.context, "渠道 ${App.channel} 89e634b42/update version 3.54.2/Tue Jul 8 18:26:15 2025 +0800/builder01")
            }
            return@setOnLongClickListener true
        }

        // isSelected is the model's mutable field, so the dot reflects whatever was set on it
        // before this bind.
        itemView.findViewById<CircleImageView>(R.id.iv_red_point)
            .setVisibility(if (model.isSelected) View.VISIBLE else View.INVISIBLE)
    }
}
