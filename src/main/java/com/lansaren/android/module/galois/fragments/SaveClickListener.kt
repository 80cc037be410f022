/*
 * Handles taps on the save text view, which moves the two-step flow forward. The step is kept in a
 * Ref.IntRef. At step 1 the tap runs onFallback. Otherwise it sets the cancel label to
 * rs_text_last and this view's label to save, shows the tip, moves to step 1, selects dimension
 * mode 3 and sets the title to the floor's alignment tip.
 */
package com.lansaren.android.module.galois.fragments

import android.view.View
import android.widget.TextView
import com.lansaren.android.module.galois.R
import com.lansaren.android.showView
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.view.DimensionSwitch
import kotlin.jvm.internal.Ref

class SaveClickListener(
    private val state: Ref.IntRef,
    private val onFallback : () -> Unit,
    private val fragment : FloorAlignFragGalois,
    private val floorIndex : Int
) : SafeClickListener() {
    override fun onSafeClick(v: View) {
        // The cast means this listener must only be attached to a TextView.
        val tvSaveInternal  = v as TextView
        // Only step 1 triggers onFallback, so any other value, not just 0, moves the flow forward.
        if (state.element == 1) {
            onFallback()
        } else {
            fragment.requireView().findViewById<TextView>(R.id.tv_cancel)?.apply {
                text = fragment.getString(R.string.rs_text_last)
            }
            tvSaveInternal.apply {
                text = fragment.getString(R.string.rs_text_save)
            }
            fragment.requireView().findViewById<TextView>(R.id.tv_tip)?.showView()
            // The step is set before performDimensionClick, so anything reacting to the mode
            // change already sees step 1.
            state.element = 1
            fragment.requireView().findViewById<DimensionSwitch>(R.id.view_dimension_switch)
                .performDimensionClick(3)
            fragment.requireView().findViewById<TextView>(R.id.tv_title)?.apply {
                text = String.format(
                    fragment.getString(R.string.rs_text_floor_align_tip),
                    fragment.projectDataModelOf().floorName(floorIndex)
                )
            }
        }
    }

}
