/*
 * Builds a horizontal, clickable dropdown header: a shortened text label followed by an arrow
 * icon, with colors, sizes, padding and icon read from RsCustomView attributes in the constructor.
 * Each tap calls toggle(), which flips the expanded state. That recolors the label and icon at
 * once and then turns the arrow to 180° (open) or back to 0° (closed), animated or at once. The
 * selected tint shows whenever the filter is marked selected or the dropdown is open. Two
 * callbacks report to the owner: one when the expanded state changes, the other when the arrow has
 * finished turning.
 */
package com.lansaren.android.ui.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.lansaren.android.ui.R

class RsFilterDropdownView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var text: String = ""
    private var textColor: Int = Color.BLACK
    private var selectedTextColor: Int = Color.BLACK
    private var textSize: Float = 14f
    private var iconColor: Int = Color.GRAY
    private var selectedIconColor: Int = Color.GRAY
    private var iconSize: Float = 24f
    private var horizontalPadding: Float = 16f
    private var verticalPadding: Float = 12f
    private var iconDrawable: Drawable? = null

    private val textView: TextView
    private val iconView: ImageView

    /**
     * Holds the selected tint even while the dropdown is collapsed; it is combined with expanded
     * in updateColors.
     */
    private var filterSelected: Boolean = false

    /**
     * Drives both the arrow angle (180° when true) and, through updateColors, the tint.
     */
    private var expanded: Boolean = false
    private var rotationAnimator: ObjectAnimator? = null
    /**
     * Number of characters ellipsize keeps before appending "..."; it must not be negative, or
     * substring throws.
     */
    private var maxChars: Int = 3

    // 展开状态变化回调
    var onExpandStateChangeListener: ((Boolean) -> Unit)? = null
    // 动画完成回调
    var onAnimationCompleteListener: ((Boolean) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        visibility = View.VISIBLE
        setBackgroundColor(Color.TRANSPARENT)
        // 读取自定义属性
        context.obtainStyledAttributes(attrs, R.styleable.RsCustomView).apply {
            text = getString(R.styleable.RsCustomView_rsText) ?: ""
            textColor = getColor(R.styleable.RsCustomView_rsDropdownTextColor, Color.BLACK)
            // Defaults to the normal color, so if the attribute is not set, selection causes no
            // visible color change.
            selectedTextColor =
                getColor(R.styleable.RsCustomView_rsSelectedTextColor, textColor)
            // getDimension returns pixels, which is why the TextView size is set with
            // COMPLEX_UNIT_PX.
            textSize = getDimension(R.styleable.RsCustomView_rsTextSize, 42f)
            iconColor = getColor(R.styleable.RsCustomView_rsIconColor, Color.GRAY)
            selectedIconColor =
                getColor(R.styleable.RsCustomView_rsSelectedIconColor, iconColor)
            iconSize = getDimension(R.styleable.RsCustomView_rsIconSize, 48f)
            horizontalPadding =
                getDimension(R.styleable.RsCustomView_rsHorizontalPadding, 48f)
            verticalPadding = getDimension(R.styleable.RsCustomView_rsVerticalPadding, 36f)
            maxChars = getInteger(R.styleable.RsCustomView_rsMaxChars, 3)
            // A resource id of 0 means no icon was set, so the ImageView stays empty until
            // setIconDrawable or setIconResource is called.
            getResourceId(R.styleable.RsCustomView_rsIconSrc, 0).let { resId ->
                if (resId != 0) {
                    iconDrawable = ContextCompat.getDrawable(context, resId)
                }
            }
            // The TypedArray is recycled only after the last attribute read.
            recycle()
        }
        setPadding(
            horizontalPadding.toInt(),
            verticalPadding.toInt(),
            horizontalPadding.toInt(),
            verticalPadding.toInt()
        )
        // 文本部分
        textView = TextView(context).apply {
            // The label shown is shortened, e.g. "Price" with maxChars 3 becomes "Pri...".
            text = ellipsize(this@RsFilterDropdownView.text)
            setTextColor(textColor)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, this@RsFilterDropdownView.textSize)
            // Zero width with weight 1 gives the label the row's width left over after the icon;
            // the 24 px right margin separates it from the icon.
            layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply {
                rightMargin = 24
            }
            setVisibility(View.VISIBLE)
        }
        // 图标部分
        iconView = ImageView(context).apply {
            layoutParams = LayoutParams(iconSize.toInt(), iconSize.toInt())
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setVisibility(View.VISIBLE)
            iconDrawable?.let {
                setImageDrawable(it)
                // The initial tint is the unselected color because the view starts collapsed and
                // not selected.
                setColorFilter(iconColor)
            }
        }
        addView(textView)
        addView(iconView)
        // 设置点击事件
        setOnClickListener {
            toggle()
        }
        // 设置可点击状态
        isClickable = true
        isFocusable = true
        // 移除前景和背景
        background = null
        foreground = null
    }

    fun animateArrow() {
        // Cancelling the old animator makes it report its end too, so its listener fires with the
        // current expanded value. The new animation starts from the arrow's present angle, so
        // reversing in the middle of a turn continues without a jump.
        rotationAnimator?.cancel()
        val targetRotation = if (expanded) 180f else 0f
        rotationAnimator = ObjectAnimator.ofFloat(
            iconView,
            "rotation",
            iconView.rotation,
            targetRotation
        ).apply {
            duration = 200
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Reads expanded when the animation ends, not when it started.
                    onAnimationCompleteListener?.invoke(expanded)
                }
            })
            start()
        }
    }

    fun setExpanded(isExpanded: Boolean, animate: Boolean = true) {
        // Setting the same state again is a no-op and fires no callbacks.
        if (expanded != isExpanded) {
            expanded = isExpanded
            updateColors()
            if (animate) {
                animateArrow()
            } else {
                // Without animation the arrow jumps straight to its angle, and the completion
                // callback fires right away. Listeners therefore see the same sequence of calls
                // either way.
                iconView.rotation = if (expanded) 180f else 0f
                onAnimationCompleteListener?.invoke(expanded)
            }
            // Fires after the animation has started, so it runs before onAnimationCompleteListener
            // in the animated case.
            onExpandStateChangeListener?.invoke(expanded)
        }
    }

    fun toggle() {
        setExpanded(!expanded)
    }

    fun ellipsize(str: String): String {
        // Strings no longer than maxChars stay as they are; with maxChars 3, "Bed" is kept and
        // "Area" becomes "Are...".
        return if (str.length > maxChars) str.substring(0, maxChars) + "..." else str
    }

    fun updateColors() {
        val isSelected = filterSelected || expanded
        val textTint = if (isSelected) selectedTextColor else textColor
        val iconTint = if (isSelected) selectedIconColor else iconColor
        textView.setTextColor(textTint)
        iconView.setColorFilter(iconTint)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops a running rotation so it does not keep animating a view that is off screen.
        rotationAnimator?.cancel()
    }

    fun setFilterSelected(selected: Boolean) {
        if (filterSelected != selected) {
            filterSelected = selected
            updateColors()
        }
    }

    /**
     * Passing null clears the icon; the unselected icon color is applied only to a non-null
     * drawable.
     */
    fun setIconDrawable(drawable: Drawable?) {
        iconDrawable = drawable
        iconView.setImageDrawable(drawable)
        if (drawable != null) {
            iconView.setColorFilter(iconColor)
        }
    }

    fun setIconResource(iconRes: Int) {
        setIconDrawable(ContextCompat.getDrawable(context, iconRes))
    }

    /**
     * Returns the label as displayed, i.e. already shortened with "...", not the string passed to
     * setText.
     */
    fun getText(): String {
        return textView.text.toString()
    }

    fun setText(text: String) {
        this.text = text
        textView.text = ellipsize(text)
        (textView.layoutParams as? LayoutParams)?.apply {
            rightMargin = 24
        }
        textView.requestLayout()
    }

    /**
     * Each color setter calls updateColors, so a new color shows at once if its state is active.
     */
    fun setTextColor(color: Int) {
        textColor = color
        updateColors()
    }

    fun setSelectedTextColor(color: Int) {
        selectedTextColor = color
        updateColors()
    }

    fun setIconColor(color: Int) {
        iconColor = color
        updateColors()
    }

    fun setSelectedIconColor(color: Int) {
        selectedIconColor = color
        updateColors()
    }

    fun getMaxChars(): Int = maxChars

    fun setMaxChars(maxChars: Int) {
        this.maxChars = maxChars
        textView.text = ellipsize(text)
    }
}
