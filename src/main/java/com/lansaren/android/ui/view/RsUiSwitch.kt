/*
 * Draws a two-state switch as an image inside its own inflated layout and notifies one optional
 * listener of each real change. Clicks and direct calls both go through setSwitchIsOn, which swaps
 * the drawable and then notifies.
 */
package com.lansaren.android.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lansaren.android.ui.R

class RsUiSwitch @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    private var switchChangeListener: OnSwitchChangeListener? = null

    /**
     * Null until the first setSwitchIsOn, so the first call always applies its image and notifies,
     * even with false. A click while it is null counts as off and turns the switch on.
     */
    private var switchIsOn: Boolean? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.rs_layout_view_switch, this)
        setOnClickListener {
            setSwitchIsOn(!(switchIsOn ?: false))
        }
    }

    fun setOnSwitchChangeListener(listener: OnSwitchChangeListener?) {
        this.switchChangeListener = listener
    }

    fun setSwitchIsOn(isOn: Boolean) {
        if (isOn == switchIsOn) return
        this.switchIsOn = isOn
        if (isOn) {
            findViewById<ImageView>(R.id.iv_switch).setImageResource(R.drawable.rs_ui_switch_on)
            switchChangeListener?.onSwitchChanged(true)
        } else {
            findViewById<ImageView>(R.id.iv_switch).setImageResource(R.drawable.rs_ui_switch_off)
            switchChangeListener?.onSwitchChanged(false)
        }
    }

    interface OnSwitchChangeListener {
        fun onSwitchChanged(isOn: Boolean)
    }
}
