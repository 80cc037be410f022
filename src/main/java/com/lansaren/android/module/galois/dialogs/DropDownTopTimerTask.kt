/*
 * Timer task that dismisses its window through postWrapped; window must be assigned before it
 * runs.
 */
package com.lansaren.android.module.galois.dialogs

import com.lansaren.android.postWrapped
import java.util.TimerTask

class DropDownTopTimerTask : TimerTask() {

    lateinit var window: BatteryInfoDialog

    override fun run() {
        postWrapped { window.dismiss() }
    }

}
