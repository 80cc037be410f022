/*
 * Shows five star images and a text label, where setting selectStarNum repaints the stars and
 * label and then notifies the click listener. Touches on the view turn the finger's x position
 * into that number. Child views are looked up through findCachedView, which memoizes findViewById
 * results by id.
 */
package com.lansaren.dimensionplus.mine.feedback

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import com.lansaren.dimensionplus.R

class RatingBar(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Holds only successful lookups; ids that were not found are searched again on each call.
     */
    private var viewCache: MutableMap<Int, View> = mutableMapOf()


    /**
     * 点亮星星数量改变回调
     */
    var click: OnClickListener? = null

    /**
     * 点亮星星数量，设置时点亮对应星星
     */
    var selectStarNum = 0
        set(about) {
            // All five stars are reset to black first, so lowering the number darkens previously
            // lit stars. Each threshold below overwrites des, so the label ends on the highest one
            // reached: 3 lights stars 1 to 3 and shows 一般. Values above 5 act as 5, and 0 or less
            // leaves no star lit and an empty label.
            field = about
            (findCachedView(R.id.star1) as ImageView).setImageResource(R.drawable.ic_star_black)
            (findCachedView(R.id.star2) as ImageView).setImageResource(R.drawable.ic_star_black)
            (findCachedView(R.id.star3) as ImageView).setImageResource(R.drawable.ic_star_black)
            (findCachedView(R.id.star4) as ImageView).setImageResource(R.drawable.ic_star_black)
            (findCachedView(R.id.star5) as ImageView).setImageResource(R.drawable.ic_star_black)
            var des = "" //文字提示
            if (about >= 1) {
                (findCachedView(R.id.star1) as ImageView).setImageResource(R.drawable.ic_star_yellow)
                des = "非常差"
            }
            if (about >= 2) {
                (findCachedView(R.id.star2) as ImageView).setImageResource(R.drawable.ic_star_yellow)
                des = "差"
            }
            if (about >= 3) {
                (findCachedView(R.id.star3) as ImageView).setImageResource(R.drawable.ic_star_yellow)
                des = "一般"
            }
            if (about >= 4) {
                (findCachedView(R.id.star4) as ImageView).setImageResource(R.drawable.ic_star_yellow)
                des = "满意"
            }
            if (about >= 5) {
                (findCachedView(R.id.star5) as ImageView).setImageResource(R.drawable.ic_star_yellow)
                des = "非常满意"
            }
            (findCachedView(R.id.tv_des) as TextView).text = des //设置文字提示
            // Fires on every assignment, including the repeated ones from a single touch, and
            // passes a null view.
            click?.onClick(null) //调用点击回调事件
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_rating_bar, this)
        setOnTouchListener { view, event -> onTouchSelect(view, event) }
    }

    private fun onTouchSelect(view: View, event: MotionEvent?): Boolean {
        val touchX = event?.x ?: 0F
        val rootView = findCachedView(R.id.root_layout) as LinearLayout
        rootView.children.forEachIndexed { index, itemView ->
            if (itemView is ImageView) {
                // Every ImageView whose left edge lies left of the touch assigns its child index,
                // so the last such one wins; each assignment runs the setter and its callback.
                if (touchX > itemView.x) {
                    selectStarNum = index
                }
            }
        }
        // Consuming every event, moves included, lets dragging keep updating the rating.
        return true
    }

    /**
     *
     * 获取子View
     */
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
}
