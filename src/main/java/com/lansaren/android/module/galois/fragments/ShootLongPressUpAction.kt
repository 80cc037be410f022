/*
 * Undoes the long-press-down state on release. Recording pauses first, then the tips show the
 * continue prompts, the tip state updates and the background returns to #17181F, the color
 * ShootStopAction also uses.
 */
package com.lansaren.android.module.galois.fragments

import android.widget.TextView
import com.lansaren.android.module.galois.R

class ShootLongPressUpAction(private val port: ShootFragPort) : () -> Unit {
    override fun invoke() {
        port.deviceModelOf().pauseRecording()
        port.findOptionalViewById<TextView?>(R.id.tv_shoot_tip)?.apply {
            text = port.getString(R.string.rs_text_galois_shoot_tip_long_press_to_stop)
        }
        port.requireViewById<TextView>(R.id.tv_scan_count)?.apply {
            text = port.getString(R.string.rs_text_galois_shoot_tip_long_loosen_to_continue)
        }
        port.updateTipState()
        port.setBackgroundColor("#17181F")
    }
}
