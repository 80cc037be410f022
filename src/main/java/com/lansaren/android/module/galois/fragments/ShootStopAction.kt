/*
 * Cancels the current shot and gives the tip card its stopped look. The tip shows the stopping
 * text, the count view shows the render model's item count, and the card turns #17181F.
 */
package com.lansaren.android.module.galois.fragments

import android.graphics.Color
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.lansaren.android.module.galois.R

class ShootStopAction(private val port: ShootFragPort) : () -> Unit {
    override fun invoke() {
        // The camera's shot is cancelled (its recording stops with it) before the tip changes.
        port.galoisDeviceModel.cancelShoot()
        port.findViewByIdNullable<TextView>(R.id.tv_shoot_tip)?.apply {
            text = port.getString(R.string.rs_text_galois_shoot_tip_stopping)
        }
        port.findViewById<TextView>(R.id.tv_scan_count).apply {
            // The count is the size of displayDataLiveData's current list, formatted into
            // rs_text_g_scan_size. With no value yet, it shows 0.
            text = String.format(
                port.getText(R.string.rs_text_g_scan_size).toString(),
                port.renderViewModelForFlutter.displayDataLiveData.value?.size ?: 0
            )
        }
        port.shootTipState()
        port.findViewById<CardView>(R.id.cv_shoot_tip).setCardBackgroundColor(Color.parseColor("#17181F"))
    }
}
