/*
 * A horizontal scroll container that reveals hidden buttons on its right by swiping left, then
 * snaps fully open or closed when the finger lifts. onLayout sums the widths and margins of the
 * hide views into the open offset. dispatchTouchEvent records the down point before interception
 * or onTouchEvent sees the event, and onTouchEvent uses it to detect a rightward swipe. While
 * open, the view intercepts every touch so handleTouchUp can route a tap to the button under it or
 * close.
 */
package com.lansaren.dimensionplus.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import com.lansaren.android.dpToPxInt
import com.lansaren.android.log.RsLog
import kotlin.math.abs

class SlideButtonView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    companion object {}


    init {

        // Over-scroll is disabled so the content does not bounce past the closed or open position.
        overScrollMode = OVER_SCROLL_NEVER
    }



    /**
     * This is the scroll offset of the fully open position. It stays 0 until a changed layout
     * computes it, and while it is 0 a release always closes.
     */
    private var hideWidth = 0

    private var measured: Boolean = false

    //  是否侧滑打开了删除按钮
    private var opened = false

    /**
     * The down point is recorded in dispatchTouchEvent so it is set before onInterceptTouchEvent
     * or onTouchEvent run.
     */
    private var downX = 0f


    private var downY = 0f


    /**
     * This flag is set by a rightward move of more than 10dp; while set, a release while open only
     * closes and fires no click.
     */
    private var swiping = false


    /**
     * When this is false, onTouchEvent consumes every event without scrolling.
     */
    var scrollEnabled = true


    /**
     * Every entry needs a non-null hideView with MarginLayoutParams, since onLayout and
     * handleTouchUp use !! and a cast.
     */
    private var hideViewItems: MutableList<HideViewItem>? = mutableListOf()


    open class HideViewItem {
        /**
         * 隐藏按钮View
         */
        var hideView: View? = null

        /**
         * 点击事件
         */
        var onClick: (() -> Unit)? = null
    }

    private fun handleTouchUp(ev: MotionEvent) {
        if (!opened) {
            // A release opens once a fifth of the hidden width is revealed; with hideWidth 200, a
            // scrollX of 40 opens and 39 closes.
            if (hideWidth > 0 && abs(scrollX) >= hideWidth / 5) {
                open()
            } else {
                close()
            }
        } else {
            hideViewItems?.forEach {
                val view = it.hideView!!
                RsLog.logDefault(
                    "ev.x" + ev.x + "ev.y" + ev.y + "hideView.width"
                            + view.width + "hideView.height" + view.height + "hideView.left"
                            + view.left + "hideView.right" + view.right
                )

                // The touch x is shifted by the open offset before comparing it with the button
                // bounds, and half the right margin extends the hit area. With hideWidth 200 and a
                // button spanning 600 to 800, ev.x 450 maps to 650 and hits.
                if (!swiping && ev.x + hideWidth > view.left && ev.x + hideWidth < view.right + ((view.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin
                        ?: 0) / 2 && ev.y > view.top && ev.y < view.top + view.height
                ) {
                    //被点击到的删除按钮
                    it.onClick?.invoke()
                    close()
                    // Returning here means only the first matching button fires.
                    return
                }
            }
            // A tap outside every button closes the row.
            close()
        }
    }

    private fun close() {
        smoothScrollTo(0, 0)
        // The flag changes at once, while the scroll itself is animated.
        opened = false

    }

    private fun open() {
        smoothScrollTo(hideWidth, 0)
        opened = true
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
            }
            MotionEvent.ACTION_MOVE -> {
                if (abs(ev.x - downX) > abs(ev.y - downY)) {
                    // When horizontal movement dominates, the parent stops intercepting, so an
                    // enclosing vertical list does not steal the swipe.
                    parent.requestDisallowInterceptTouchEvent(true)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }


    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        //  已经左滑，禁止父控件拦截touch事件
        if (scrollX > 0) {
            parent.requestDisallowInterceptTouchEvent(true)
        }
        //  未打开时按默认逻辑处理
        if (!opened) {
            return super.onInterceptTouchEvent(ev)
        }
        //  已打开，拦截控件内部touch事件，保证删除按钮上的点击能执行
        return true
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (changed) {
            var hideWidth = 0
            // The hidden width is recalculated only when the bounds change, and the scroll returns
            // to the closed position.
            scrollTo(0, 0)
            hideViewItems?.forEach {
                val layoutParams = it.hideView!!.layoutParams as ViewGroup.MarginLayoutParams
                hideWidth += it.hideView!!.width + layoutParams.leftMargin + layoutParams.rightMargin
            }
            this.hideWidth = hideWidth
        }
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        if (!measured) {
            measured = true
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!scrollEnabled) {
            return true
        }
        when (ev.action) {
            MotionEvent.ACTION_MOVE -> {
                if (ev.x - downX > dpToPxInt(10)) {
                    swiping = true
                }
            }
            MotionEvent.ACTION_UP -> {
                // Returning true here keeps the superclass from settling or flinging the scroll
                // itself, which would override the open or close snap.
                handleTouchUp(ev)
                swiping = false
                return true
            }
            else -> {
                // Down, cancel and other actions clear the swipe flag.
                swiping = false
            }
        }
        return super.onTouchEvent(ev)
    }

}
