package com.lansaren.android.module.galois.fragments

import android.widget.TextView
import com.lansaren.android.module.galois.R

class ShootStartAction(private val port: ShootFragPort) : () -> Unit {
    /**
     * Shooting starts before the UI updates. Both text views are optional and are skipped when
     * absent.
     */
    override fun invoke() {
        port.getShootVModel().startShooting()
        port.getSnackBar().dismissForce()
        port.findOptionalViewById<TextView?>(R.id.tv_shoot_tip)?.apply {
            text = port.getString(R.string.rs_text_galois_shoot_tip_shotting)
        }
        port.findOptionalViewById<TextView?>(R.id.tv_scan_count)?.apply {
            text = port.getString(R.string.rs_text_galois_shoot_tip_long_press_to_stop)
        }
        port.updateTipState()
        port.setBackgroundColor("#141D37")
    }
}
