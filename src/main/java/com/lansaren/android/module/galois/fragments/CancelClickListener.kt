/*
 * Handles taps on the cancel text view in a two-step flow. The current step is held in a
 * Ref.IntRef, so every listener given the same reference sees changes to it. At step 0 the tap
 * runs onFallback. Otherwise it returns to step 0, restores the button labels, hides the tip,
 * selects dimension mode 2 and sets the title to the height tip for the floor.
 */
package com.lansaren.android.module.galois.fragments

import android.view.View
import android.widget.TextView
import com.lansaren.android.module.galois.R
import com.lansaren.android.setViewGone
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.view.DimensionSwitch
import kotlin.jvm.internal.Ref

class CancelClickListener(
    private val state: Ref.IntRef,
    private val onFallback : () -> Unit,
    private val fragment : FloorAlignFragGalois,
    private val floorIndex : Int
) : SafeClickListener() {
    override fun onSafeClick(v: View) {
        // The cast means this listener must only be attached to a TextView.
        val tvCancelInternal  = v as TextView
        // Only step 0 leaves through onFallback; any other value, not just 1, is treated as
        // stepping back to 0.
        if (state.element == 0) {
            onFallback()
        } else {
            state.element = 0
            fragment.requireView().findViewById<TextView>(R.id.tv_save)?.apply {
                text = fragment.getString(R.string.ts_text_next)
            }
            tvCancelInternal.apply {
                text = fragment.getString(R.string.galois_text_cancel)
            }
            fragment.requireView().findViewById<TextView>(R.id.tv_tip)?.setViewGone()
            // performDimensionClick is called after the state is already 0, so anything reacting
            // to the mode change sees the reset step.
            fragment.requireView().findViewById<DimensionSwitch>(R.id.view_dimension_switch).performDimensionClick(2)

            fragment.requireView().findViewById<TextView>(R.id.tv_title)?.apply {
                text = String.format(
                    fragment.getString(R.string.rs_text_floor_align_height_tip),
                    fragment.projectDataModelOf().floorName(floorIndex)
                )
            }
        }
    }

}
