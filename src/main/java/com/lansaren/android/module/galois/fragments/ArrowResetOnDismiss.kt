/*
 * Dismiss callback for BatteryInfoDialog that sets the arrow image's rotation back to zero; if the
 * port has no such view, nothing happens.
 */
package com.lansaren.android.module.galois.fragments

import android.widget.ImageView
import com.lansaren.android.module.galois.R
import com.lansaren.android.module.galois.dialogs.BatteryInfoDialog

/**
 * BatteryInfoDialog消失时的操作，恢复到原来的角度
 */
internal class ArrowResetOnDismiss(private val port: ShootFragPort) : BatteryInfoDialog.DismissAction {
    override fun onDismiss() {
        port.findViewByIdNullable<ImageView>(R.id.iv_arrow)?.rotation = 0f
    }
}
