/*
 * A seek bar whose touch handling tests each ACTION_DOWN against the thumb's current bounds
 * through isTouchOnThumb and passes every other event straight to the base class.
 */
package com.lansaren.android.render

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatSeekBar
import com.lansaren.android.dp2px2Int

class SeekBarWithoutClick : AppCompatSeekBar {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Moves the thumb bounds into view coordinates by subtracting thumbOffset and adding the
     * padding, then widens them by extra on every side; for example left 40, thumbOffset 10,
     * paddingLeft 16 and width 20 accept x from 46 to 66.
     */
    fun isTouchOnThumb(event: MotionEvent, thumbBounds: Rect): Boolean {
        val x = event.x
        val y = event.y
        val extra = 0.dp2px2Int
        val left = thumbBounds.left - thumbOffset + paddingLeft
        val right = left + thumbBounds.width()
        return x >= left - extra && x <= right + extra
                && y >= thumbBounds.top + paddingTop - extra && y <= thumbBounds.bottom + paddingTop + extra
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A press only starts a drag when it lands on the thumb; taps on the track are ignored
        if (event.action == MotionEvent.ACTION_DOWN) {
            // Returning false for ACTION_DOWN means the view is not sent the rest of that gesture,
            // so no later move can drag the thumb.
            if (!isTouchOnThumb(event, thumb.bounds)) return false
        }
        return super.onTouchEvent(event)
    }
}
