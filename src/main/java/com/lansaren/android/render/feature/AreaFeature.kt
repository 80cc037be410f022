/*
 * Lets the user edit a triangle on a Canvas by dragging handles. onDraw fills the triangle through
 * the three corners, draws handles at each corner and at the midpoints of edges 1-2 and 2-3, and
 * then resets a square hit area around each handle, so touches use the positions from the last
 * draw. On DOWN, onTouchEvent takes the first handle whose hit area holds the touch. On MOVE it
 * shifts corners by the raw-coordinate delta, in a way that depends on the handle. UP releases the
 * handle.
 */
package com.lansaren.android.render.feature

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.MotionEvent
import kotlin.math.abs

/**
 * 用于操作三角形的Feature
 */
class AreaFeature protected constructor() : BaseFeature("","") {

    /**
     * Each handle Point is paired with a RectF that updateHitRect rewrites on every draw.
     */
    private lateinit var corner1: Point
    private lateinit var corner1HitArea: RectF
    private lateinit var corner2: Point
    private lateinit var corner2HitArea: RectF
    private lateinit var corner3: Point
    private lateinit var corner3HitArea: RectF
    private lateinit var midPoint12: Point
    private lateinit var midPoint12HitArea: RectF
    private lateinit var midPoint23: Point
    private lateinit var midPoint23HitArea: RectF
    /**
     * Radius of the drawn handle circles; each hit area is a square with a side of four times this
     * value.
     */
    private var handleRadius = 0f

    /**
     * Handle taken on DOWN; MOVE matches it with when, which compares through equals, against the
     * midpoints and corner2.
     */
    private var touchedPoint: Point? = null
    /**
     * Holds the raw position of the last event, but during MOVE it briefly holds the delta
     * instead.
     */
    private var lastTouchX = 0f
    private var lastTouchY = 0f

    private lateinit var pointPaint: Paint
    private lateinit var linePaint: Paint
    private lateinit var fillPaint: Paint
    private lateinit var areaPath: Path

    override fun onDraw(canvas: Canvas) {
        // 绘制填充区域
        areaPath.reset()
        areaPath.moveTo(corner1.x, corner1.y)
        areaPath.lineTo(corner2.x, corner2.y)
        areaPath.lineTo(corner3.x, corner3.y)
        areaPath.close()
        canvas.drawPath(areaPath, fillPaint)

        // 绘制角点
        canvas.drawCircle(corner1.x, corner1.y, handleRadius, pointPaint)
        canvas.drawCircle(corner2.x, corner2.y, handleRadius, pointPaint)
        canvas.drawCircle(corner3.x, corner3.y, handleRadius, pointPaint)

        // 计算并绘制中点
        midPoint12.x = (corner1.x + corner2.x) / 2
        midPoint12.y = (corner1.y + corner2.y) / 2
        midPoint23.x = (corner3.x + corner2.x) / 2
        midPoint23.y = (corner3.y + corner2.y) / 2
        canvas.drawCircle(midPoint12.x, midPoint12.y, handleRadius, pointPaint)
        canvas.drawLine(corner1.x, corner1.y, corner2.x, corner2.y, linePaint)
        canvas.drawCircle(midPoint23.x, midPoint23.y, handleRadius, pointPaint)
        canvas.drawLine(corner2.x, corner2.y, corner3.x, corner3.y, linePaint)

        // 更新点击区域
        updateHitRect(corner1, corner1HitArea, handleRadius)
        updateHitRect(corner2, corner2HitArea, handleRadius)
        updateHitRect(corner3, corner3HitArea, handleRadius)
        updateHitRect(midPoint12, midPoint12HitArea, handleRadius)
        updateHitRect(midPoint23, midPoint23HitArea, handleRadius)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // 检查触摸点是否在角点或中点的矩形区域内
                val x = event.x
                val y = event.y
                lastTouchX = event.rawX
                lastTouchY = event.rawY

                // The first match wins where areas overlap, and corners are checked before
                // midpoints.
                if (isPointInRect(x, y, corner1HitArea)) {
                    touchedPoint = corner1
                    return true
                } else if (isPointInRect(x, y, corner2HitArea)) {
                    touchedPoint = corner2
                    return true
                } else if (isPointInRect(x, y, corner3HitArea)) {
                    touchedPoint = corner3
                    return true
                } else if (isPointInRect(x, y, midPoint12HitArea)) {
                    touchedPoint = midPoint12
                    return true
                } else if (isPointInRect(x, y, midPoint23HitArea)) {
                    touchedPoint = midPoint23
                    return true
                }
            }

            // The delta is the raw position minus the last raw position: a last position of
            // (200,300) and an event at (205,296) give (5,-4).
            MotionEvent.ACTION_MOVE -> {
                //判断触摸点
                when(touchedPoint){
                    null->{
                        return false
                    }
                    // Dragging midpoint 1-2 moves corner1 and corner2 together, so that edge
                    // shifts while corner3 stays put.
                    midPoint12->{
                        lastTouchX = event.rawX - lastTouchX
                        lastTouchY = event.rawY - lastTouchY
                        if(abs(lastTouchX) >0 || abs(lastTouchY) > 0  ){
                            corner1.x += lastTouchX
                            corner1.y += lastTouchY
                            corner2.x += lastTouchX
                            corner2.y += lastTouchY
                        }
                    }
                    // Dragging midpoint 2-3 moves corner2 and corner3, so that edge shifts while
                    // corner1 stays put.
                    midPoint23->{
                        lastTouchX = event.rawX - lastTouchX
                        lastTouchY = event.rawY - lastTouchY
                        if(abs(lastTouchX) >0 || abs(lastTouchY) > 0 ){
                            corner3.x += lastTouchX
                            corner3.y += lastTouchY
                            corner2.x += lastTouchX
                            corner2.y += lastTouchY
                        }
                    }
                    // Dragging corner2 moves all three corners, so the whole triangle shifts.
                    corner2->{
                        lastTouchX = event.rawX - lastTouchX
                        lastTouchY = event.rawY - lastTouchY
                        if(abs(lastTouchX) >0 || abs(lastTouchY) > 0 ){
                            corner3.x += lastTouchX
                            corner3.y += lastTouchY
                            corner2.x += lastTouchX
                            corner2.y += lastTouchY
                            corner1.x += lastTouchX
                            corner1.y += lastTouchY
                        }
                    }
                    else ->{
                        lastTouchX = event.rawX - lastTouchX
                        lastTouchY = event.rawY - lastTouchY
                        if(abs(lastTouchX) >0 || abs(lastTouchY) > 0 ){
                            touchedPoint?.apply {
                                x += lastTouchX
                                y += lastTouchY
                            }
                        }
                    }
                }
                // Stores the raw position again so the next MOVE measures from this event.
                lastTouchX = event.rawX
                lastTouchY = event.rawY
            }
            MotionEvent.ACTION_UP ->{
                touchedPoint = null
            }
        }
        // Only a DOWN on a handle returns true; every MOVE and UP returns false.
        return false;
    }
}
