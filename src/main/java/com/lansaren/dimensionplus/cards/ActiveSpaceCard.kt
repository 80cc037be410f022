/*
 * Binds one row of an active-space list and animates it between two looks: the item's picture with
 * its name and creation time, and its VR image with its offline id and project name. Each bind
 * first resets the row to the picture look, then, for a selected item, runs updateIconPhase and,
 * once that ends, updateSecondaryText. A click on a selected row clears the flag and runs the
 * reverse pair, updateIconSwap then updatePrimaryText. iconAnimator and textAnimator are shared by
 * bind and click, and clicks are ignored while either is running.
 */
package com.lansaren.dimensionplus.cards

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.model.ActiveSpaceListInfo
import com.lansaren.dimensionplus.utils.FontManager
import com.lansaren.dimensionplus.view.GradientColorTextView
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

class ActiveSpaceCard(viewGroup: ViewGroup) :
    RsHolder<ActiveSpaceListInfo.ActiveItem>(viewGroup, R.layout.layout_card_share_vip_normal) {

    /**
     * Drives the first stage, in which the iv_icon2 overlay grows and the text fades. It is
     * cancelled and cleared on every bind, and onContentClick checks it to drop taps.
     */
    private var iconAnimator: ValueAnimator? = null
    /**
     * Drives the second stage, the text fade. It is only created once the first stage reaches its
     * final frame.
     */
    private var textAnimator: ValueAnimator? = null

    /**
     * A null item returns at once, so the row keeps whatever a previous bind left in it.
     */
    override fun bindModel(adapter: RsAdapter?, item: ActiveSpaceListInfo.ActiveItem?, position: Int) {
        if (item == null) return
        FontManager.loadAssetTypeface("din-boldItalic.otf")?.also {
            itemView.findViewById<GradientColorTextView>(R.id.tv_n).typeface = it
        }
        // position is zero-based, so the first row shows "1".
        itemView.findViewById<GradientColorTextView>(R.id.tv_n).text = "${position + 1}"
        itemView.findViewById<TextView>(R.id.tv_name).text = item.name
        itemView.findViewById<TextView>(R.id.tv_time).text = item.createTime
        itemView.findViewById<TextView>(R.id.tv_name2).text = item.offlineId
        itemView.findViewById<TextView>(R.id.tv_time2).text = item.projectName
        val icon = itemView.findViewById<ImageView>(R.id.iv_icon)
        Glide.with(icon).load(item.pictureUrl).into(icon)
        val icon2 = itemView.findViewById<ImageView>(R.id.iv_icon2)
        Glide.with(icon2).load(item.vrUrl).into(icon2)

        itemView.findViewById<ImageView>(R.id.img_selected).setImageResource(getSelectIcon(item.selected))
        //默认动画处理 - 避免滑动过程中的干扰
        icon2.visibility = View.GONE
        // These alpha values reset the row to the picture look before any animation is chosen, so
        // a reused holder does not keep fades from the row it showed before.
        itemView.findViewById<TextView>(R.id.tv_name2).alpha = 0f
        itemView.findViewById<TextView>(R.id.tv_time2).alpha = 0f
        itemView.findViewById<TextView>(R.id.tv_name).alpha = 1f
        itemView.findViewById<TextView>(R.id.tv_time).alpha = 1f

        val contentView = itemView.findViewById<ConstraintLayout>(R.id.content_view)
        // The tag is cleared on every bind. onContentClick sets it to "inAnimate" when
        // deselecting, so that marker lasts only until the row is bound again.
        contentView.tag = ""
        contentView.setOnClickListener { onContentClick(item, it) }
        // The holder is reused, so listeners from an earlier bind must be stopped here. Otherwise
        // they would keep writing alphas into this row and, on their last frame, load the earlier
        // item's image into iv_icon.
        iconAnimator?.cancel()
        textAnimator?.cancel()
        iconAnimator = null
        textAnimator = null

        //选项卡刚进入边滑动情况
        if (item.selected) {
            Glide.with(icon2).load(item.vrUrl).into(icon2)
            // Every bind of a selected item replays the animation, including when the row scrolls
            // back into view.
            iconAnimator = ValueAnimator.ofFloat(0f, 1f)?.apply {
                duration = 500
                addUpdateListener { updateIconPhase(item, it) }
                start()
            }
        }
    }

    /**
     * Per frame, the name and time fade out while the VR overlay fades in and grows over the icon.
     */
    private fun updateIconPhase(
        item: ActiveSpaceListInfo.ActiveItem,
        animator: ValueAnimator
    ) {
        val process = animator.animatedValue as Float
        //开始渐显
        if (process == 0f) {
            // The overlay is made visible on the frame that reports exactly 0f.
            itemView.findViewById<ImageView>(R.id.iv_icon2).visibility = View.VISIBLE
        }
        //主体渐渐变透明
        itemView.findViewById<TextView>(R.id.tv_name).alpha = 1f - process
        itemView.findViewById<TextView>(R.id.tv_time).alpha = 1f - process

        //icon2 渐渐变大 渐渐显现
        val icon2 = itemView.findViewById<ImageView>(R.id.iv_icon2)
        icon2.alpha = process
        val icon1 = itemView.findViewById<ImageView>(R.id.iv_icon)
        // The pivot is set at x = iv_icon's width and y = 0, so the overlay grows from that
        // top-right point.
        icon2.pivotX = icon1.width * 1f
        icon2.pivotY = 0f
        val minScale = 0.3f
        val maxScale = 1f
        // Scale runs linearly from 0.3 to 1. For example, process 0.5 gives 0.3 + 0.7 * 0.5 =
        // 0.65.
        val scale = minScale + (maxScale - minScale) * process
        icon2.scaleX = scale
        icon2.scaleY = scale

        //动画终态
        if (process == 1f) {
            Glide.with(icon1).load(item.vrUrl).into(icon1)
            itemView.findViewById<ImageView>(R.id.iv_icon2).visibility = View.GONE
            iconAnimator?.cancel()
            textAnimator = ValueAnimator.ofFloat(0f, 1f)?.apply {
                duration = 500
                addUpdateListener { updateSecondaryText(it) }
                start()
            }
        }
    }

    //次信息渐显
    private fun updateSecondaryText(
        animator: ValueAnimator
    ) {
        // Fades in the offline id and project name lines, from alpha 0 to 1.
        val process = animator.animatedValue as Float
        itemView.findViewById<TextView>(R.id.tv_name2).alpha = process
        itemView.findViewById<TextView>(R.id.tv_time2).alpha = process
    }

    private fun onContentClick(
        item: ActiveSpaceListInfo.ActiveItem,
        view: View
    ) {
        // Taps during either stage are ignored, so selection can only change while the row is at
        // rest.
        if (iconAnimator?.isRunning == true) return
        if (textAnimator?.isRunning == true) return
        // The holder only handles deselection itself. For an unselected item it just forwards the
        // click and never sets selected to true.
        if (item.selected) {
            val contentView = itemView.findViewById<ConstraintLayout>(R.id.content_view)
            contentView.tag = "inAnimate"
            // The flag is cleared and the tag set before dispatching, so the click handler already
            // sees the deselected state.
            item.selected = false
            dispatchItemClick(item, contentView)
            itemView.findViewById<ImageView>(R.id.img_selected).setImageResource(getSelectIcon(false))
            //取消选中
            val icon2 = itemView.findViewById<ImageView>(R.id.iv_icon2)
            // The overlay now carries the original picture, which grows back in over the VR image.
            Glide.with(icon2).load(item.pictureUrl).into(icon2)
            iconAnimator = ValueAnimator.ofFloat(0f, 1f)?.apply {
                duration = 500
                addUpdateListener { updateIconSwap(item, it) }
                start()
            }

        } else {
            dispatchItemClick(item, itemView.findViewById<ConstraintLayout>(R.id.content_view))
        }
    }

    /**
     * Mirrors updateIconPhase in reverse. The secondary text fades out, and the overlay ends up
     * with its picture copied into iv_icon.
     */
    private fun updateIconSwap(
        item: ActiveSpaceListInfo.ActiveItem,
        animator: ValueAnimator
    ) {
        val process = animator.animatedValue as Float
        //开始渐显
        if (process == 0f) {
            itemView.findViewById<ImageView>(R.id.iv_icon2).visibility = View.VISIBLE
        }
        //次信息渐渐变透明
        itemView.findViewById<TextView>(R.id.tv_name2).alpha = 1f - process
        itemView.findViewById<TextView>(R.id.tv_time2).alpha = 1f - process

        //icon2 渐渐变大 渐渐显现
        val icon2 = itemView.findViewById<ImageView>(R.id.iv_icon2)
        icon2.alpha = process
        val icon1 = itemView.findViewById<ImageView>(R.id.iv_icon)
        icon2.pivotX = icon1.width * 1f
        icon2.pivotY = 0f
        val minScale = 0.3f
        val maxScale = 1f
        val scale = minScale + (maxScale - minScale) * process
        icon2.scaleX = scale
        icon2.scaleY = scale

        //动画终态
        if (process == 1f) {
            Glide.with(icon1).load(item.pictureUrl).into(icon1)
            itemView.findViewById<ImageView>(R.id.iv_icon2).visibility = View.GONE
            iconAnimator?.cancel()
            textAnimator = ValueAnimator.ofFloat(0f, 1f)?.apply {
                duration = 500
                addUpdateListener { updatePrimaryText(item, it) }
                start()
            }
        }
    }

    //主信息渐显
    private fun updatePrimaryText(
        item: ActiveSpaceListInfo.ActiveItem,
        animator: ValueAnimator
    ) {
        val process = animator.animatedValue as Float
        itemView.findViewById<TextView>(R.id.tv_name).alpha = process
        itemView.findViewById<TextView>(R.id.tv_time).alpha = process
        // This dispatches a second click for the same item after the reverse animation ends. A
        // deselection therefore sends two clicks, one at the start and one here.
        if (process == 1f) {
            dispatchItemClick(item, itemView.findViewById<ConstraintLayout>(R.id.content_view))
        }
    }

    /**
     * Maps the selection flag to the check-mark drawable.
     */
    private fun getSelectIcon(isSelected: Boolean): Int {
        return if (isSelected) R.drawable.icon_vip_select else R.drawable.ic_active_space_select_no
    }
}
