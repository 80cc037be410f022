package com.lansaren.android.module.poincare.dialog

import com.lansaren.android.postWrapped
import java.util.TimerTask

/**
 * Timer task that dismisses [window] through postWrapped.
 */
internal class DropDownTopTimerTask : TimerTask() {
    /**
     * Must be assigned before the task runs, or the lateinit access throws.
     */
    lateinit var window: DeviceInfoWindow
    override fun run() {
        postWrapped {
            window.dismiss()
        }
    }
}
