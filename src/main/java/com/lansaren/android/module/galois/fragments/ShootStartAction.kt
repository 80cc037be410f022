/*
 * Starts a shot and gives the tip card its shooting look. Shooting begins and any snackbar is
 * force-dismissed. Then both tip texts change, the tip state updates and the card turns #141D37,
 * the same color the long-press-down action sets.
 */
package com.lansaren.android.module.galois.fragments

import android.graphics.Color
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.lansaren.android.module.galois.R

class ShootStartAction(private val port: ShootFragPort) : () -> Unit {
    override fun invoke() {
        port.startShoot()
        port.snackBarVModel.dismissForce()
        port.findViewByIdNullable<TextView>(R.id.tv_shoot_tip)?.apply {
            text = port.getString(R.string.rs_text_galois_shoot_tip_shotting)
        }
        port.findViewByIdNullable<TextView>(R.id.tv_scan_count)?.apply {
            text = port.getString(R.string.rs_text_galois_shoot_tip_long_press_to_stop)
        }
        port.shootTipState()
        port.findViewById<CardView>(R.id.cv_shoot_tip).setCardBackgroundColor(Color.parseColor("#141D37"))
    }
}
