/*
 * A two-option toggle. Tapping a label recolours both labels, copies the chosen text into tv_fake,
 * slides the bg_select card under the chosen side, and then notifies switchListener. Selection
 * from code goes through performClick, so it takes the same path as a tap, including the listener
 * call.
 */
package com.lansaren.android.capture.base.view

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.lansaren.android.capture.base.R
import com.lansaren.android.dpToPxInt

class DimensionSwitch(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    interface SwitchListener {
        fun onDimensionChanged(dimension: Int)
    }

    enum class Dimension(val value: Int) {
        VERTICAL(1),
        HORIZONTAL(2),
    }

    /**
     * Holds Dimension.value codes: 1 for vertical and 2 for horizontal. init sets it to 2 without
     * calling updateDimensionUi, so the highlight stays where the layout placed it until the first
     * click.
     */
    var currentDimension: Int = 0

    var tv_vertical: TextView? = null
    var tv_horizontal: TextView? = null
    var tv_fake: TextView? = null
    var bg_select: CardView? = null

    var switchListener: SwitchListener? = null

    init {
        initViews(context, attrs)
        currentDimension = Dimension.HORIZONTAL.value
    }

    @SuppressLint("CustomViewStyleable")
    fun initViews(context: Context, attrs: AttributeSet) {
        val view = LayoutInflater.from(context).inflate(R.layout.cbase_layout_view_switch_dimension, this)
        tv_vertical = view.findViewById(R.id.tv_vertical)
        tv_horizontal = view.findViewById(R.id.tv_horizontal)
        tv_fake = view.findViewById(R.id.tv_fake)
        bg_select = view.findViewById(R.id.bg_select)
        // Fires the listener on every tap, even when that side was already selected.
        tv_vertical?.setOnClickListener {
            currentDimension = Dimension.VERTICAL.value
            updateDimensionUi(currentDimension)
            switchListener?.onDimensionChanged(currentDimension)
        }

        tv_horizontal?.setOnClickListener {
            currentDimension = Dimension.HORIZONTAL.value
            updateDimensionUi(currentDimension)
            switchListener?.onDimensionChanged(currentDimension)

        }
    }

    /**
     * Values other than 1 or 2 are ignored.
     */
    fun selectDimension(dimension: Int) {
        if (dimension == Dimension.VERTICAL.value) {
            tv_vertical?.performClick()
        } else if (dimension == Dimension.HORIZONTAL.value) {
            tv_horizontal?.performClick()
        }
    }

    /**
     * Passing 2 clicks vertical and passing 1 clicks horizontal; any other value, such as 0, also
     * clicks vertical. Posting defers the click to the UI queue, by which time tv_vertical may
     * have the measured width that updateDimensionUi reads.
     */
    fun clickDimensionLater(dimension: Int) {
        // 延后点击与传入方向相反的一侧
        tv_vertical?.post {
            if (dimension != Dimension.VERTICAL.value) {
                tv_vertical?.performClick()
            } else {
                tv_horizontal?.performClick()
            }
        }
    }

    fun <V : View> animateLeftMargin(view: V, leftMargin: Int) {
        // The cast throws ClassCastException unless the view's layout params are
        // FrameLayout.LayoutParams. The same params object is reassigned on every frame so that
        // the new margin triggers a layout pass.
        val params = view.layoutParams as FrameLayout.LayoutParams
        startValAnim(params.leftMargin, leftMargin, ValueAnimator.AnimatorUpdateListener { animator ->
            params.leftMargin = animator.animatedValue as Int
            view.layoutParams = params
        }, 300)
    }

    fun updateDimensionUi(dimension: Int) {
        bg_select?.let {
            // Any value other than 2 is drawn as vertical. For horizontal, the target margin is
            // tv_vertical's width minus 6dp: with tv_vertical 120px wide at density 3, that is 120
            // − 18 = 102px. Vertical uses a fixed 2dp margin (6px at the same density).
            when (dimension) {
                Dimension.HORIZONTAL.value -> {
                    tv_vertical?.setTextColor(context.getColor(R.color.sys_color_font_black_vs_black_medium_light))
                    tv_horizontal?.setTextColor(context.getColor(R.color.sys_color_font_white_vs_blue_high_light))
                    tv_fake?.text = tv_horizontal?.text
                    animateLeftMargin(it, tv_vertical!!.width - 6.dpToPxInt())
                }
                else -> {
                    tv_vertical?.setTextColor(context.getColor(R.color.sys_color_font_white_vs_blue_high_light))
                    tv_horizontal?.setTextColor(context.getColor(R.color.sys_color_font_black_vs_black_medium_light))
                    tv_fake?.text = tv_vertical?.text
                    animateLeftMargin(it, 2.dpToPxInt())
                }
            }
        }
    }

    companion object {
        /**
         * Each call starts its own animator from start to end over time ms, with a decelerating
         * curve.
         */
        fun startValAnim(start: Int, end: Int, listener: ValueAnimator.AnimatorUpdateListener, time: Long) {
            ValueAnimator.ofInt(start, end).apply {
                duration = time
                interpolator = DecelerateInterpolator()
                addUpdateListener(listener)
            }.start()
        }
    }
}
