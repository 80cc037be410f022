/*
 * Binds a FloorCardModel into a list card that shows the floor name, a square marker, rename and
 * delete icons, and a selected style. bindModel sets every view from the model on each call and
 * covers both branches of each flag, so a recycled holder keeps nothing from its last item. Taps
 * on the delete icon, the rename icon and the card background all go to dispatchItemClick with the
 * model and the tapped view. When the model asks for animation, the card starts transparent and
 * fadeIn brings it to full opacity after a short delay.
 */
package com.lansaren.android.capture.base.card

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.lansaren.android.capture.base.R
import com.lansaren.android.capture.base.model.FloorCardModel
import com.lansaren.android.utils.SafeClickListener
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

class FloorCard(viewGroup: ViewGroup) : RsHolder<FloorCardModel>(viewGroup, R.layout.cbase_layout_card_floor) {
    override fun bindModel(adapter: RsAdapter?, e: FloorCardModel, i: Int) {
        // With animate set, alpha drops to 0 at once and the fade starts 100 ms later, so the card
        // shows blank first and then fades in over 300 ms.
        if (e.animate) {
            itemView.alpha = 0f
            itemView.postDelayed({
                fadeIn()
            }, 100)
        }
        itemView.findViewById<TextView>(R.id.tv_floor_name).text = e.floorName
        var drawable = ContextCompat.getDrawable(itemView.context,R.drawable.rs_icon_delete_simple)
        // INVISIBLE rather than GONE keeps the square's space in the layout, so nothing shifts
        // when scanSize is 0 or negative.
        itemView.findViewById<View>(R.id.view_square).visibility = if( e.scanSize > 0 ) View.VISIBLE else View.INVISIBLE
        // A deleteEnable of exactly 0 gets the White_a85 tint, and any other value, negatives
        // included, gets White_a20.
        if( e.deleteEnable == 0 ) {
            drawable?.setTint(itemView.context.getColor(R.color.White_a85))
            itemView.findViewById<ImageView>(R.id.iv_delete).setImageDrawable(drawable)
        }else {
            drawable?.setTint(itemView.context.getColor(R.color.White_a20))
            itemView.findViewById<ImageView>(R.id.iv_delete).setImageDrawable(drawable)
        }
        if (e.selected) {
            itemView.findViewById<ConstraintLayout>(R.id.layout_card_root).setBackgroundResource(R.drawable.rs_bg_blue6_a20_radius8_stroke)
            itemView.findViewById<TextView>(R.id.tv_floor_name).setTextColor(itemView.context.getColor(R.color.Blue_6))
            itemView.findViewById<TextView>(R.id.tv_floor_name).setTextAppearance(R.style.T16_Bold)
            itemView.findViewById<ImageView>(R.id.iv_right).visibility = View.VISIBLE
        } else {
            itemView.findViewById<ConstraintLayout>(R.id.layout_card_root).setBackgroundResource(R.drawable.rs_bg_gray9_radius8_stroke)
            itemView.findViewById<TextView>(R.id.tv_floor_name).setTextColor(itemView.context.getColor(R.color.White_a60))
            itemView.findViewById<TextView>(R.id.tv_floor_name).setTextAppearance(R.style.T16)
            itemView.findViewById<ImageView>(R.id.iv_right).visibility = View.GONE
        }
        // Listeners are set again on every bind, so each click reports the model bound last and
        // not one from an earlier position.
        itemView.findViewById<ImageView>(R.id.iv_delete).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                dispatchItemClick(e, v as ImageView)
            }
        })
        itemView.findViewById<ImageView>(R.id.iv_rename).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                dispatchItemClick(e, v as ImageView)
            }
        })
        itemView.findViewById<View>(R.id.view_card_bg).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                dispatchItemClick(e, v)
            }
        })
        // editable only toggles visibility, and the listeners above stay attached, but a GONE icon
        // cannot be tapped.
        if( e.editable ) {
            itemView.findViewById<ImageView>(R.id.iv_rename).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.iv_delete).visibility = View.VISIBLE
        }else {
            itemView.findViewById<ImageView>(R.id.iv_rename).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.iv_delete).visibility = View.GONE
        }
    }

    private fun fadeIn() {
        itemView
            .animate()
            .alpha(1f)
            .setDuration(300)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) { }

                // Alpha is forced to 1 on both end and cancel, so a cancelled fade never leaves
                // the card partly transparent.
                override fun onAnimationEnd(animation: Animator) {
                    itemView.alpha = 1f
                }

                override fun onAnimationCancel(animation: Animator) {
                    itemView.alpha = 1f
                }
            })
            .start()
    }
}
