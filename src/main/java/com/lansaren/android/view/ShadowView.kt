/*
 * Draws a rounded, shadowed, translucent white rectangle on top of the children of this
 * FrameLayout. Layout attributes control the corner radius, shadow color, blur, vertical offset,
 * and how far each edge is inset.
 */
package com.lansaren.android.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import com.lansaren.android.base.R
import com.lansaren.android.dpToPxInt

class ShadowView : FrameLayout {
    /**
     * Each default is replaced only when its attribute is present in XML.
     */
    private var mCardRadius: Float = dpToPxInt(16).toFloat()
    private var shadowColor: Int = Color.BLACK
    /**
     * Read with getFloat, not getDimension, so this blur radius is used as given and is not
     * converted from dp.
     */
    private var shadowRadius = 15f
    private var shadowYOffset = dpToPxInt(3).toFloat()
    private var leftPadding: Float = dpToPxInt(0).toFloat()
    private var topPadding: Float = dpToPxInt(0).toFloat()
    private var rightPadding: Float = dpToPxInt(0).toFloat()
    private var bottomPadding: Float = dpToPxInt(0).toFloat()

    /**
     * Only this constructor reads the XML attributes; the three-argument constructor keeps the
     * defaults.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.loadAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    private fun loadAttributes(context: Context, attrs: AttributeSet?) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.ShadowView)
        try {
            mCardRadius = a.getDimension(R.styleable.ShadowView_cardRadius, mCardRadius)

            shadowColor = a.getColor(R.styleable.ShadowView_shadowColor, shadowColor)
            shadowRadius = a.getFloat(R.styleable.ShadowView_shadowRadius, shadowRadius)
            leftPadding = a.getDimension(R.styleable.ShadowView_shadowLeftHeight, leftPadding)
            topPadding = a.getDimension(R.styleable.ShadowView_shadowTopHeight, topPadding)
            rightPadding = a.getDimension(R.styleable.ShadowView_shadowRightHeight, rightPadding)
            bottomPadding = a.getDimension(R.styleable.ShadowView_shadowBottomHeight, bottomPadding)
            shadowYOffset = a.getDimension(R.styleable.ShadowView_shadowOffsetY, shadowYOffset)
        } finally {
            // The typed array is recycled in finally, so it is released even if reading an
            // attribute throws.
            a.recycle()
        }
    }

    override fun dispatchDraw(canvas: Canvas?) {
        // The rectangle is drawn after the children are drawn, so it lies over them.
        super.dispatchDraw(canvas)
        val paint = Paint()
        paint.color = Color.parseColor("#19FFFFFF")
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true

        val left = leftPadding
        val top = topPadding
        // The right and bottom insets are subtracted from the view size, so a 200px-wide view with
        // 10px side insets draws from x=10 to x=190.
        val right = width - rightPadding
        val bottom = height - bottomPadding


        // The shadow is offset only vertically, by shadowYOffset.
        paint.setShadowLayer(shadowRadius, 0f, shadowYOffset, shadowColor)
        //内容区域
        val rectF = RectF(left, top, right, bottom)
        canvas!!.drawRoundRect(rectF, mCardRadius, mCardRadius, paint)
        canvas.save()
    }
}
