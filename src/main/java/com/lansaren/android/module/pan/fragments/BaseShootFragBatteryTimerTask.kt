/*
 * Timer task that passes a BatteryInfoDialogAction for the dialog to postWrapped.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.module.pan.views.BatteryInfoDialog
import com.lansaren.android.postWrapped
import java.util.TimerTask

internal class BaseShootFragBatteryTimerTask(
    private val dialog: BatteryInfoDialog
) : TimerTask() {
    override fun run() {
        postWrapped(BatteryInfoDialogAction(dialog))
        // Cancelling stops any repeat if the task was scheduled periodically.
        cancel()
    }
}
