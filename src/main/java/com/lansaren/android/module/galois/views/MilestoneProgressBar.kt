/*
 * Draws a thin rounded progress bar with evenly spaced milestone circles, each filled in the
 * progress colour once progress passes it. startLoading drives simulated progress with a 60 ms
 * Timer, posting each step and redrawing; stopLoading, also run on detach, cancels it. progress is
 * a plain property, so direct writes show only after the next redraw.
 */
package com.lansaren.android.module.galois.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.lansaren.android.dpToPxInt
import com.lansaren.android.postWrapped
import java.util.Timer
import java.util.TimerTask

class MilestoneProgressBar(
    context: Context, attrs: AttributeSet?
) : View(context, attrs) {

    var progress: Float = 0f
    private var progressPaint = Paint()
    private var backgroundPaint = Paint()
    private val progressRect: RectF = RectF()
    /**
     * Bar thickness is 1 dp; padding of 3 dp is also the circle radius, the y of the bar centre
     * and the inset of the first and last circles.
     */
    private val barHeight = 1.dpToPxInt() * 1.0f
    private val padding = 3.dpToPxInt() * 1.0f

    var timer: Timer? = null
    var task: TimerTask? = null

    /**
     * The circles split maxProgress into equal integer intervals.
     */
    var milestoneCount = 3
    var maxProgress = 100

    init {
        progressPaint.color = Color.parseColor("#5680FF")
        progressPaint.isAntiAlias = true
        backgroundPaint.color = Color.parseColor("#687299")
        backgroundPaint.isAntiAlias = true
    }

    /**
     * Any running ticker is stopped first; progress is not reset, so loading resumes from the
     * current value.
     */
    fun startLoading() {
        if (timer != null || task != null) {
            stopLoading()
        }

        task = object : TimerTask() {
            override fun run() {
                postWrapped {
                    // Eases toward 50 by 1% of the gap per tick, then toward 100 by 1.5%, so it
                    // never reaches 100 by itself; from 0 the first tick gives 0.5.
                    if (progress < 50) {
                        progress += (50 - progress) * 0.01f
                    } else {
                        progress += (100 - progress) * 0.015f
                    }
                    invalidate()
                }
            }
        }

        timer = Timer().apply { schedule(task, 0, 60L) }
    }

    fun stopLoading() {
        task?.cancel()
        task = null
        timer?.cancel()
        timer?.purge()
        timer = null
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopLoading()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The bar is centered on the milestone circles, which sit at y = padding
        progressRect.left = padding
        progressRect.top = padding - (barHeight / 2f)
        progressRect.right = width - padding
        progressRect.bottom = progressRect.top + barHeight
        canvas?.drawRoundRect(progressRect, barHeight / 2f, barHeight / 2f, backgroundPaint)

        // The foreground covers progress / maxProgress of the track width.
        progressRect.right = progressRect.left + progressRect.width() * (progress * 1f / maxProgress)
        canvas?.drawRoundRect(progressRect, barHeight / 2f, barHeight / 2f, progressPaint)

        // With width 206 px, padding 3 px and three milestones, circles sit at x = 3, 103 and 203;
        // interval uses integer division, so four milestones over 100 give 33.
        val distance = (width - 2 * padding) / (milestoneCount - 1)
        val interval = maxProgress / (milestoneCount - 1)
        for (i in 0 until milestoneCount) {
            val x = i * distance + padding
            // The strict comparison fills the first circle as soon as progress exceeds 0.
            if (progress > i * interval) {
                canvas?.drawCircle(x, padding, padding, progressPaint)
            } else {
                canvas?.drawCircle(x, padding, padding, backgroundPaint)
            }
        }
    }

}
