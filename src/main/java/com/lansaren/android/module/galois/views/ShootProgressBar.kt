/*
 * Pill-shaped horizontal bar whose fill eases toward destinationV on a 60 ms Timer started by
 * start(). Each tick goes through Executor.instance.postToMain, moves progress and invalidates.
 * stop() cancels the timer and resets destinationV and loading but leaves progress as drawn.
 */
package com.lansaren.android.module.galois.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.lansaren.android.execute.Executor
import java.util.Timer
import java.util.TimerTask
import kotlin.math.min

internal class ShootProgressBar(context: Context, attrs: AttributeSet?)
    : View(context, attrs) {

    private var backgroundPaint = Paint()
    private var foregroundPaint = Paint()
    private val barRect = RectF()

    var progress = 0f
    var maxProgress = 100

    var timer: Timer? = null
    var task: TimerTask? = null

    init {
        backgroundPaint.color = Color.parseColor("#2C2E33")
        backgroundPaint.isAntiAlias = true

        foregroundPaint.color = Color.parseColor("#3D6EFF")
        foregroundPaint.isAntiAlias = true
    }

    var destinationV = 0f
    var loading = false
    fun start() {
        // loading blocks a second timer; a leftover timer or task from an earlier run is cleared
        // first.
        if (loading) return
        if (timer != null || task != null) stop()
        task = object : TimerTask() {

            override fun run() {
                Executor.instance.postToMain {
                    // Closes 2% of the gap per tick and never overshoots: from 0 toward 100,
                    // progress goes to 2, then 3.96. It passes 99.5 and stops only when
                    // destinationV exceeds 99.5.
                    progress += (destinationV - progress) * 0.02f
                    progress = min(progress, destinationV)
                    if (progress > 99.5f) stop()
                    invalidate()
                }
            }
        }.also { task = it }
        // Each start needs a fresh Timer, since a cancelled one cannot be rescheduled.
        timer = Timer().apply { schedule(task, 0, 60) }
        loading = true
    }

    fun stop() {
        task?.cancel()
        task = null
        timer?.cancel()
        timer?.purge()
        timer = null
        destinationV = 0f
        loading = false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stop()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        barRect.left = 0f
        barRect.top = 0f
        barRect.right = width.toFloat()
        barRect.bottom = height.toFloat()
        canvas?.drawRoundRect(barRect, height / 2f, height / 2f, backgroundPaint)

        // Fill width scales with progress/maxProgress: a width of 200 at progress 50 of 100 gives
        // 100.
        barRect.right = barRect.width() * (progress * 1f / maxProgress)
        canvas?.drawRoundRect(barRect, height / 2f, height / 2f, foregroundPaint)
    }
}
