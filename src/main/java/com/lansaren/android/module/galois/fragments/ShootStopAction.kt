package com.lansaren.android.module.galois.fragments

import android.widget.TextView
import com.lansaren.android.module.galois.R

class ShootStopAction(private val port: ShootFragPort) : () -> Unit {
    override fun invoke() {
        // Recording is switched off before the shoot model stops.
        port.deviceModelOf().setRecording(false)
        port.getShootVModel().stopShooting()
        port.findOptionalViewById<TextView?>(R.id.tv_shoot_tip)?.apply {
            text = port.getString(R.string.rs_text_galois_shoot_tip_stopping)
        }
        port.requireViewById<TextView>(R.id.tv_scan_count)?.apply {
            // Shows the point-cloud count, or 0 while the list is still null.
            text = String.format(
                port.getText(R.string.rs_text_g_scan_size).toString(),
                port.getRenderViewModel().pointClouds.value?.size ?: 0
            )
        }
        port.updateTipState()
        port.setBackgroundColor("#17181F")
    }
}
