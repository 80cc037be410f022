/*
 * Handles the forward button of the two-step floor alignment, reading and writing the step kept in
 * a shared Ref.IntRef. From step 0 it relabels both buttons, shows the tip, sets the step to 1,
 * selects dimension 2 and titles the screen with the floor name at index.
 */
package com.lansaren.android.capture.base.fragments

import android.view.View
import android.widget.TextView
import com.lansaren.android.capture.base.R
import com.lansaren.android.capture.base.view.DimensionSwitch
import com.lansaren.android.showView
import com.lansaren.android.utils.SafeClickListener
import kotlin.jvm.internal.Ref

internal class FloorAlignSaveClickListener(
    private val state: Ref.IntRef,
    private val frag: FloorAlignFrag,
    private val index: Int
) : SafeClickListener() {

    override fun onSafeClick(v: View) {
        val view = v as TextView
        // In step 1 this button saves, otherwise it moves on to step 1
        if (state.element == 1) {
            // If the floor is not yet aligned the save click does nothing and the step stays 1.
            if (frag.floorViewModelOf().isAligned) {
                frag.renderViewModelOf().confirmGroupAlign()
            }
        } else {
            frag.findViewByIdNullable<TextView>(R.id.tv_floorAlign_cancel)?.text =  frag.getString(R.string.rs_text_last)
            view.text = frag.getString(R.string.rs_text_save)
            frag.findViewByIdNullable<TextView>(R.id.tv_tip)?.showView()
            state.element = 1
            frag.findViewById<DimensionSwitch>(R.id.view_dimension_switch).selectDimension(2)
            frag.findViewByIdNullable<TextView>(R.id.tv_title)?.text = String.format(frag.getString(R.string.rs_text_floor_align_tip),
                frag.projectDataModelOf().floorNameOf(index))
        }
    }
}
