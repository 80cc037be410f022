/*
 * A two-option switch between 2D and 3D, built from an inflated layout with two labels and a card
 * that slides under the chosen one. A click on the unselected label stores the new value, restyles
 * both labels and moves the card through setDimension, then notifies the listener.
 * setDimensionForce takes the same restyling path later on the UI thread, with no animation and no
 * listener call. The card is moved by animating its left margin in startValAnim. Colors from
 * setSwitchType take effect only at the next setDimension.
 */
package com.lansaren.android.view

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.lansaren.android.base.R
import com.lansaren.android.base.RsBase
import com.lansaren.android.utils.dpToPx

class DimensionSwitch(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    /**
     * Holds 2 or 3 after a choice, or -1 before any.
     */
    private var dimension: Int
    var tv_2d: TextView? = null
    var tv_3d: TextView? = null
    var tv_fake: TextView? = null
    var bg_select: CardView? = null
    private var unselectedColor: Int
    private var selectedColor: Int

    private var switchListener: SwitchListener? = null

    fun interface SwitchListener {
        /**
         * 维度选择回调
         */
        fun onDimensionSelected(dimension: Int)
    }

    init {
        initViews(context, attrs)
        dimension = -1
        unselectedColor = Color.parseColor("#99FFFFFF")
        selectedColor = Color.parseColor("#D9FFFFFF")
    }

    /**
     * @param dimension 2 or 3
     */
    fun setDimension(dimension: Int, showAnim: Boolean = true) {
        // Without the indicator card nothing is restyled or moved.
        bg_select ?: return
        // Any value other than 2, for example -1, is styled as the 3D choice.
        if (dimension == DIMENSION_2D) {
            tv_2d?.setTextColor(selectedColor)
            tv_2d?.setTextAppearance(R.style.T12_Bold)
            tv_3d?.setTextColor(unselectedColor)
            tv_3d?.setTextAppearance(R.style.T12)
            tv_fake?.text = tv_2d?.text
            // In 2D the card sits at a fixed 2dp left margin.
            animateIndicator(this.bg_select!!, 2.dpToPx(), showAnim)
        } else {
            tv_2d?.setTextColor(unselectedColor)
            tv_2d?.setTextAppearance(R.style.T12)
            tv_3d?.setTextColor(selectedColor)
            tv_3d?.setTextAppearance(R.style.T12_Bold)
            tv_fake?.text = tv_3d?.text
            // At density 3, a 3D label at x=200px gives a margin of 200 - 6 = 194px. If the label
            // has not been positioned yet (x is 0), the margin falls back to tv_fake's width, or
            // to 43dp when tv_fake is missing.
            val targetX = tv_3d!!.x.toInt() - 2.dpToPx()
            val mLeft = if (tv_3d!!.x > 0) targetX else tv_fake?.width ?: 43.dpToPx()
            animateIndicator(bg_select!!, mLeft, showAnim)
        }
    }

    @SuppressLint("CustomViewStyleable")
    private fun initViews(
        context: Context,
        attrs: AttributeSet
    ) {
        val switchView = LayoutInflater.from(context)
            .inflate(R.layout.base_layout_view_switch_dimension, this)
        tv_2d = switchView.findViewById(R.id.tv_2d)
        tv_3d = switchView.findViewById(R.id.tv_3d)
        tv_fake = switchView.findViewById(R.id.tv_fake)
        bg_select = switchView.findViewById(R.id.bg_select)

        tv_2d?.setOnClickListener {
            // Repeat clicks on the selected label return early, so the listener fires only on a
            // change.
            if (dimension == DIMENSION_2D) return@setOnClickListener
            dimension = DIMENSION_2D
            setDimension(dimension)
            switchListener?.onDimensionSelected(dimension)
        }
        tv_3d?.setOnClickListener {
            if (dimension == DIMENSION_3D) return@setOnClickListener
            dimension = DIMENSION_3D
            setDimension(dimension)
            switchListener?.onDimensionSelected(dimension)
        }
    }

    fun getCurrentDimension(): Int {
        // Before any choice, this reports 2D and also stores it, so a later tap on the 2D label
        // returns early without calling the listener.
        if (dimension == -1) {
            dimension = DIMENSION_2D
        }
        return dimension
    }

    fun setLabels(text_2d: String, text_3d: String) {
        tv_2d?.text = text_2d
        tv_3d?.text = text_3d
    }

    private fun <V : View> animateIndicator(view: V, x: Int, showAnim: Boolean) {
        // The cast assumes the view sits in a FrameLayout. Each animation step writes the new left
        // margin and reassigns the params, so a relayout is requested every frame. A duration of 0
        // jumps straight to the target.
        val params = view.layoutParams as LayoutParams
        startValAnim(
            params.leftMargin,
            x,
            ValueAnimator.AnimatorUpdateListener {
                params.leftMargin = it.animatedValue as Int
                view.layoutParams = params
            },
            if (showAnim) 300 else 0)
    }

    fun performDimensionClick(dimension: Int) {
        // Goes through the click handlers, so nothing happens when that value is already selected.
        // Values other than 2 and 3 are ignored.
        when (dimension) {
            DIMENSION_2D -> {
                tv_2d?.performClick()
            }
            DIMENSION_3D -> {
                tv_3d?.performClick()
            }
        }
    }

    fun setDimensionForce(dimension: Int) {
        // This runs after the call returns, on the UI thread. The listener is not notified.
        post {
            if (this.dimension == dimension) {
                return@post
            }
            this.dimension = dimension
            setDimension(dimension, false)
        }
    }

    fun setSwitchListener(switchListener: SwitchListener) {
        this.switchListener = switchListener
    }

    /**
     * 设置不同样式下的颜色
     */
    fun setSwitchType(type: Int) {
        // Types other than 0 and 1 leave colors and background unchanged.
        when (type) {
            0 -> {
                unselectedColor = RsBase.instance.application.getColor(R.color.sys_color_font_white_vs_black_medium_dark)
                selectedColor = RsBase.instance.application.getColor(R.color.sys_color_font_white_vs_black_high_dark)
                // Any drawable background is cleared before the plain color is set.
                bg_select?.setBackgroundResource(0)
                bg_select?.setBackgroundColor(RsBase.instance.application.getColor(R.color.sys_color_layer_ter_dark))
            }
            1 -> {
                unselectedColor = RsBase.instance.application.getColor(R.color.sys_color_font_white_vs_black_medium_dark)
                selectedColor = RsBase.instance.application.getColor(R.color.sys_color_font_brand_highest_dark)
                bg_select?.setBackgroundResource(R.drawable.base_bg_switch_select_type1)
            }
        }
    }

    companion object {
        private const val DIMENSION_2D = 2
        private const val DIMENSION_3D = 3

        fun startValAnim(
            originVal: Int,
            targetVal: Int,
            updateListener: ValueAnimator.AnimatorUpdateListener,
            duration: Long
        ) {
            // Each call creates and starts its own animator, stepping integers from originVal to
            // targetVal with a decelerating curve.
            val dimenSonValAnimator = ValueAnimator.ofInt(originVal, targetVal).apply {
                this.duration = duration
                interpolator = DecelerateInterpolator()
                addUpdateListener(updateListener)
            }
            dimenSonValAnimator.start()
        }
    }
}
