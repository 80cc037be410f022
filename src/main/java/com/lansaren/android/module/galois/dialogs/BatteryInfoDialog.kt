/*
 * Popup that shows a battery percentage, coloured by level, and closes itself three seconds after
 * each drop-down or below-anchor show. setBatteryLevel stores the level but updates the views only
 * once the popup has started, and onShown applies it again, so the level can be set before or
 * after showing. Each show replaces both the Timer and its TimerTask. Dismissal cancels both and
 * then calls dismissAction.
 */
package com.lansaren.android.module.galois.dialogs

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.galois.R
import com.lansaren.android.postWrapped
import com.lansaren.android.widget.RsPopupWindow2
import java.util.Timer
import java.util.TimerTask

/**
 * A new timer is created for each show. Only the most recently scheduled task is kept in task,
 * and the task and timer are cancelled when the popup is dismissed.
 */
class BatteryInfoDialog(context: Context) : RsPopupWindow2(context) {

    private var timer = Timer()
    private var task: TimerTask? = null

    private var colorHigh = Color.parseColor("#00E498")
    private var colorMid = Color.parseColor("#F58300")
    private var colorLow = Color.parseColor("#FF5959")

    /**
     * Stays -1 until setBatteryLevel is called; any negative level shows "_" as the text and gets
     * colorLow.
     */
    private var batteryLevel = -1

    fun setBatteryLevel(level: Int): BatteryInfoDialog {
        batteryLevel = level
        updateBattery()
        return this
    }

    /**
     * Each band includes its upper bound: 20 or below is low, 21 to 50 is mid, and above 50 is
     * high, so -1 also maps to colorLow.
     */
    private fun getColorForLevel(level: Int): Int {
        return when {
            level <= 20 -> colorLow
            level <= 50 -> colorMid
            else -> colorHigh
        }
    }

    var dismissAction: DismissAction? = null

    interface DismissAction {
        fun onDismiss()
    }

    fun updateBattery() {
        RsLog.logDefault("updateBattery: %s", started)
        if (started) {
            val text = if (batteryLevel >= 0) batteryLevel.toString() else "_"
            RsLog.logDefault("updateBattery: %s", text)
            (findView(R.id.tv_desc) as TextView).text = text
            val color = getColorForLevel(batteryLevel)
            (findView(R.id.tv_desc) as TextView).setTextColor(color)
            (findView(R.id.tv_percent) as TextView).setTextColor(color)
        }
    }

    override fun getLayoutId() = R.layout.galois_layout_dialog_battery_info

    override fun onShown(view: View) {
        RsLog.logDefault("updateBattery onViewCreated", started)
        // Registered on every show. Cancelling here stops a pending auto-dismiss from firing after
        // the popup has already closed.
        setOnDismissCallback {
            task?.cancel()
            timer.cancel()
            dismissAction?.onDismiss()
        }
        updateBattery()
    }

    override fun showAsDropDown(viewAnchor: View, offsetX: Int, offsetY: Int) {
        super.showAsDropDown(viewAnchor, offsetX, offsetY)
        // Dismiss automatically after three seconds
        task = object : TimerTask() {
            override fun run() {
                // run executes on the Timer's own background thread, so dismiss is routed through
                // postWrapped.
                postWrapped { dismiss() }
            }

        }
        // A cancelled java.util.Timer rejects new tasks, so a fresh one is needed. Cancelling the
        // old one first drops any earlier countdown, so only the latest show's three seconds
        // apply.
        timer.cancel()
        timer = Timer()
        timer.schedule(task, 3000L)
    }

    override fun showBelow(viewAnchor: View, offsetY: Int) {
        super.showBelow(viewAnchor, offsetY)

        // Dismiss automatically after three seconds
        task = object : TimerTask() {
            override fun run() {
                postWrapped { dismiss() }
            }

        }
        timer.cancel()
        timer = Timer()
        timer.schedule(task, 3000L)
    }
}
