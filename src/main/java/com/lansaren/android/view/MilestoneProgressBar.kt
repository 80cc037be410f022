/*
 * Draws a thin horizontal track with evenly spaced milestone circles, and fills a gradient bar up
 * to progress. A layout listener sizes the track and builds its gradient once the view has a
 * width. onDraw rebuilds the progress rectangle and its shader on every frame from progress,
 * maxProgress and milestoneCount. startLoading runs a Timer that eases progress forward and
 * redraws, and stopLoading must be called to end that timer.
 */
package com.lansaren.android.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import com.lansaren.android.dpToPxInt
import com.lansaren.android.postWrapped
import java.util.Timer
import java.util.TimerTask

class MilestoneProgressBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private var progressPaint = Paint()
    private var trackPaint = Paint()
    private val trackRect = RectF()
    private val progressRect = RectF()

    /**
     * margin doubles as the circle radius and as the bar's vertical centre, so the circles sit on
     * the bar.
     */
    private val barHeight = dpToPxInt(1) * 1f
    private val margin = dpToPxInt(3) * 1f
    var progress = 0f  // 总进度
    /**
     * Must be at least 2, because onDraw divides by milestoneCount - 1.
     */
    var milestoneCount = 3
    var maxProgress = 100 // 终点

    init {
        progressPaint.isAntiAlias = true
        trackPaint.isAntiAlias = true
        // trackRect depends on width, so it is computed here after layout has given the view one.
        viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    //创建渐变
                    val colorArray = intArrayOf(Color.parseColor("#008A8A8A"),  Color.parseColor("#19FFFFFF"), Color.parseColor("#00525252"),
                        Color.parseColor("#008A8A8A"),  Color.parseColor("#19FFFFFF"), Color.parseColor("#00525252"))
                    // The stops match the colour list: two identical halves that meet at 0.49 and
                    // 0.51.
                    val positionArray = floatArrayOf(0.0f, 0.25f,0.49f,0.51f,0.75f,1.0f)
                    trackRect.left = margin
                    // The top sits half a bar above y = margin, so the bar is centred on the
                    // milestone circles.
                    trackRect.top = margin - barHeight / 2
                    trackRect.right = width - margin
                    trackRect.bottom = trackRect.top + barHeight
                    trackPaint.shader = LinearGradient(trackRect.left,trackRect.top,trackRect.right,trackRect.bottom,colorArray,positionArray, Shader.TileMode.MIRROR)
                    val colorArray2 = intArrayOf( Color.parseColor("#003d6eff"), Color.parseColor("#FF3d6eff"),  Color.parseColor("#003d6eff"), Color.parseColor("#FF3d6eff"))
                    // Removes a new, unregistered listener, so this one stays attached
                    viewTreeObserver.removeOnGlobalLayoutListener {
                    }
                }
            })

    }
    fun startLoading() {
        // Restarting cancels the old timer first, so two tasks never add to progress at the same
        // time.
        if (timer != null || task != null) {
            stopLoading()
        }
        task = object : TimerTask() {
            override fun run() {
                postWrapped {
                    // Each tick adds a share of the remaining gap. Below 50 it adds 0.8% of the
                    // distance to 50, so 0 becomes 0.4 and the value creeps toward 50 without
                    // passing it. From 50 upward it adds 1.5% of the distance to 100.
                    progress += if (progress < 50f) {
                        (50 - progress) * 0.008f
                    } else {
                        (100 - progress) * 0.015f
                    }
                    invalidate()
                }
            }
        }
        timer = Timer()
        // The first tick runs at once, then one runs every 60 ms.
        timer?.schedule(task, 0, 60)
    }

    fun stopLoading() {
        task?.cancel()
        task = null
        timer?.cancel()
        // purge drops the cancelled task from the timer's queue before the reference is cleared.
        timer?.purge()
        timer = null
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        // 画轨道
        canvas?.drawRoundRect(trackRect, barHeight / 2, barHeight / 2, trackPaint)

        // 画进度条
        progressRect.left = margin
        progressRect.top = margin - barHeight / 2
        // The right edge scales the full width by progress / maxProgress: for example, width 400
        // at progress 25 of 100 gives 100.
        progressRect.right = (width * (progress * 1f / maxProgress))
        progressRect.bottom = progressRect.top + barHeight
        // 进度的渐变
        progressPaint.shader = LinearGradient(progressRect.left,progressRect.top,progressRect.right,progressRect.bottom,Color.parseColor("#003d6eff"), Color.parseColor("#FF3d6eff"), Shader.TileMode.MIRROR)

        canvas?.drawRoundRect(progressRect, barHeight / 2, barHeight / 2, progressPaint)

        // 画里程碑(中点)
        val gap = (width - 2 * margin) / (milestoneCount - 1)
        // This is integer division: 100 / 2 gives thresholds 0, 50 and 100.
        val progressPerMilestone = maxProgress / (milestoneCount - 1)
        for (i in 0 until milestoneCount) {
            val milestoneX = margin + i * gap

            // 自该里程碑起，如果进度小于里程碑的progress，则显示一个空白圆，否则显示一个实心圆
            if (progress > i * progressPerMilestone) {
                canvas?.drawCircle(milestoneX, margin, margin, progressPaint)
            } else {
                canvas?.drawCircle(milestoneX, margin, margin, trackPaint)
            }
        }
    }

    var task: TimerTask? = null
    var timer: Timer? = null
}
