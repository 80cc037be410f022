/*
 * Draws a point's closeup and cover bitmaps stacked above a screen anchor, and reports taps on the
 * cover. setBundleAndAnchor stores both values and posts a redraw. onDraw and onTouchEvent each
 * derive the cover rectangle from the anchor in the same way, so the layout and the hit area must
 * change together. Nothing is drawn until both bundle and anchor are set.
 */
package com.lansaren.android.render

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.lansaren.android.base.Float3
import com.lansaren.android.model.PointCloseupBundle
import com.lansaren.android.utils.dpToPx
import kotlin.jvm.JvmOverloads

/**
 * 展示点位特写的View
 */
class Closeup2DView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var bundle: PointCloseupBundle? = null
    private var anchor: Float3? = null

    /**
     * Receives the current bundle when a touch ends with ACTION_UP inside the cover rectangle.
     */
    var onImageClickListener: ((bundle: PointCloseupBundle) -> Unit)? = null

    //特写的图像宽高
    private val closeupWidth = dpToPx(58)
    private val closeupHeight = dpToPx(58)

    //封面图像宽高
    private val coverWidth = dpToPx(60)
    private val coverHeight = dpToPx(64)

    private val paint = Paint().apply {
        isAntiAlias = true
        // PorterDuff.Mode.SRC_IN --> 只保留与目标相交部分的源内容，背景部分就去除了
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    }

    /**
     * postInvalidate lets callers on any thread queue a redraw.
     */
    fun invalidateView() {
        postInvalidate()
    }

    fun setBundleAndAnchor(bundle: PointCloseupBundle?, anchor: Float3?) {
        this.bundle = bundle
        // Clearing the bundle also drops the anchor, so onTouchEvent stops claiming touches over
        // the old cover area.
        if (bundle == null) {
            this.anchor = null
        } else {
            this.anchor = anchor
        }
        invalidateView()
    }

    /**
     * RectF objects are allocated on every frame, hence the suppression.
     */
    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        val bundle = bundle ?: return
        val anchor = anchor ?: return

        val anchorX = anchor.x
        val anchorY = anchor.y

        //封面底边距锚点20dp, 特写图底边再上移4dp
        val coverMarginBottom = dpToPx(20)
        val closeupGap = dpToPx(4)

        val closeupBitmap = bundle.closeupBitmap
        if (closeupBitmap != null) {
            // With anchor (200, 300) and 1dp = 1px, the closeup spans x 171..229 and y 276
            // (300-20-4) up to 218.
            val left = anchorX - closeupWidth / 2
            val bottom = anchorY - coverMarginBottom - closeupGap
            val top = bottom - closeupHeight
            val right = anchorX + closeupWidth / 2
            val closeupContentRectF = RectF(left, top, right, bottom)
            canvas?.drawBitmap(closeupBitmap, null, closeupContentRectF, null)
        }

        val coverBitmap = bundle.coverBitmap
        if (coverBitmap != null) {
            // For the same anchor, the cover spans x 170..230 and y 280 up to 216. It is drawn
            // after the closeup, so it paints over it where they overlap.
            val left = anchorX - coverWidth / 2
            val bottom = anchorY - coverMarginBottom
            val top = bottom - coverHeight
            val right = anchorX + coverWidth / 2
            val closeupContentRectF = RectF(left, top, right, bottom)
            canvas?.drawBitmap(coverBitmap, null, closeupContentRectF, null)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With no anchor, the default View touch handling applies.
        val anchor = anchor ?: return super.onTouchEvent(event)
        val anchorX = anchor.x
        val anchorY = anchor.y
        val coverMarginBottom = dpToPx(20)
        val coverLeft = anchorX - coverWidth / 2
        val coverBottom = anchorY - coverMarginBottom
        val coverTop = coverBottom - coverHeight
        val coverRight = anchorX + coverWidth / 2
        val coverItemRectF = RectF(coverLeft, coverTop, coverRight, coverBottom)
        // Every event inside the cover is consumed, including ACTION_DOWN, so the rest of the
        // gesture is delivered here, but only ACTION_UP fires a click. Touches outside the cover
        // return false.
        if (coverItemRectF.contains(event.x, event.y)) {
            if (event.action == MotionEvent.ACTION_UP) {
                performClick()
            }
            return true
        }
        return false
    }

    override fun performClick(): Boolean {
        super.performClick()
        // The listener is called only while a bundle is set, and the click is reported as handled
        // either way.
        bundle?.let { onImageClickListener?.invoke(it) }
        return true
    }
}
