/*
 * Puts the UI into the held long-press state: both tip texts change, the tip state updates, the
 * background becomes #141D37 and the device model starts recording.
 */
package com.lansaren.android.module.galois.fragments

import android.widget.TextView
import com.lansaren.android.module.galois.R

class ShootLongPressDownAction(private val port: ShootFragPort) : () -> Unit {
    override fun invoke() {
        // A tip view that is absent is skipped, and the remaining steps still run.
        port.findOptionalViewById<TextView?>(R.id.tv_shoot_tip)?.apply {
            text = port.getString(R.string.rs_text_galois_shoot_tip_shotting)
        }
        port.findOptionalViewById<TextView?>(R.id.tv_scan_count)?.apply {
            text = port.getString(R.string.rs_text_galois_shoot_tip_long_press_to_stop)
        }
        port.updateTipState()
        port.setBackgroundColor("#141D37")
        port.deviceModelOf().setRecording(true)
    }
}
