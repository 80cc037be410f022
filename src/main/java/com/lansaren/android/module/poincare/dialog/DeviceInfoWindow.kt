/*
 * Popup that shows a battery level and a storage value and closes itself three seconds after each
 * show. Either setter may run before or after the views exist: each stores its value and redraws
 * only once started is true, and onShown redraws both. Each show cancels the previous Timer,
 * builds a new one and schedules a task that hands dismiss to postWrapped. On dismiss, the pending
 * task and the timer are cancelled and dismissAction is notified.
 */
package com.lansaren.android.module.poincare.dialog

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.poincare.R
import com.lansaren.android.postWrapped
import com.lansaren.android.widget.RsPopupWindow2
import java.util.Timer
import java.util.TimerTask

internal class DeviceInfoWindow(context: Context) : RsPopupWindow2(context) {
    interface DismissAction {
        fun onDismiss()
    }

    /**
     * A value of -1 means unknown; its text view then shows "_" instead of a number.
     */
    private var level = -1
    private var storage = -1F
    private var dismissTask: TimerTask? = null
    var dismissAction: DismissAction? = null
    @ColorInt
    private val colorHigh = Color.parseColor("#00E498")
    @ColorInt
    private val colorMid = Color.parseColor("#F58300")
    @ColorInt
    private val colorLow = Color.parseColor("#FF5959")
    /**
     * A new Timer is built on each show because a cancelled java.util.Timer cannot schedule again.
     */
    private var timer = Timer()
    fun setLevel(level: Int): DeviceInfoWindow {
        this.level = level
        updateLevelView()
        return this
    }

    @ColorInt
    private fun getColorForLevel(level: Int) = when {
        level <= 20 -> colorLow
        level <= 50 -> colorMid
        else -> colorHigh
    }

    fun setStorage(storage: Float): DeviceInfoWindow {
        this.storage = storage
        updateStorageView()
        return this
    }

    override fun getLayoutId(): Int = R.layout.poincare_layout_window_device_info

    override fun onShown(view: View) {
        RsLog.logDefault("updateBattery onViewCreated", this.started)
        // Registered on every show; it stops the pending auto-dismiss before notifying
        // dismissAction.
        setOnDismissCallback { dismissTask?.cancel();timer.cancel();dismissAction?.onDismiss() }
        updateLevelView()
        updateStorageView()
    }

    private fun updateLevelView() {
        if (this.started) {
            val levelStr = if (level >= 0) level.toString() else "_"
            // Text and color come from the same value, so an unknown level shows "_" in colorLow,
            // and tv_percent gets that color too.
            val levelInt = level
            (requireView(R.id.tv_desc) as TextView).text = levelStr
            val color = getColorForLevel(levelInt)
            (requireView(R.id.tv_desc) as TextView).setTextColor(color)
            (requireView(R.id.tv_percent) as TextView).setTextColor(color)
        }
    }

    private fun updateStorageView() {
        if (this.started) {
            (requireView(R.id.tv_storage_desc) as TextView).text = if (storage >= 0) storage.toString() else "_"
        }
    }

    override fun showAsDropDown(view: View, xoff: Int, yoff: Int) {
        super.showAsDropDown(view, xoff, yoff)
        val task = object : TimerTask() {
            override fun run() {
                // TimerTask.run executes on the Timer's own thread, so dismiss is handed to
                // postWrapped rather than called there.
                postWrapped {
                    dismiss()
                }
            }
        }
        dismissTask = task
        timer.cancel()
        timer = Timer()
        // 3 * 1000L is three seconds in milliseconds; the Long literal keeps the product a Long.
        timer.schedule(task, 3 * 1000L)
    }

    override fun showBelowCentered(view: View, yOffset: Int) {
        // Shows through the superclass showBelow, then schedules the same three-second dismissal
        // as showAsDropDown.
        super.showBelow(view, yOffset)
        val task = object : TimerTask() {
            override fun run() {
                postWrapped {
                    dismiss()
                }
            }
        }
        dismissTask = task
        timer.cancel()
        timer = Timer()
        timer.schedule(task, 3 * 1000L)
    }
}
