/*
 * Handles the backward button of a two-step floor alignment whose current step lives in a
 * Ref.IntRef, a mutable box that FloorAlignSaveClickListener can share to switch the same field
 * between 0 and 1. Going back resets the step, restores both button labels, hides the tip, selects
 * dimension 1 and retitles the screen.
 */
package com.lansaren.android.capture.base.fragments

import android.view.View
import android.widget.TextView
import com.lansaren.android.capture.base.R
import com.lansaren.android.capture.base.view.DimensionSwitch
import com.lansaren.android.setViewGone
import com.lansaren.android.utils.SafeClickListener
import kotlin.jvm.internal.Ref

internal class FloorAlignNextClickListener(
    private val state: Ref.IntRef,
    private val frag: FloorAlignFrag,
    private val index: Int
) : SafeClickListener() {

    override fun onSafeClick(v: View) {
        // Throws ClassCastException if attached to a view that is not a TextView.
        val view = v as TextView
        // In step 0 this button cancels, otherwise it goes back to step 0
        if (state.element == 0) {
            frag.cancelAlign()
            return
        }
        state.element = 0
        frag.findViewByIdNullable<TextView>(R.id.tv_floorAlign_ok)?.text = frag.getString(R.string.ts_text_next)
        view.text = frag.getString(R.string.rs_cancel)
        frag.findViewByIdNullable<TextView>(R.id.tv_tip)?.setViewGone()
        frag.findViewById<DimensionSwitch>(R.id.view_dimension_switch).selectDimension(1)
        frag.findViewByIdNullable<TextView>(R.id.tv_title)?.text = String.format(frag.getString(R.string.rs_text_floor_align_height_tip),
            frag.projectDataModelOf().floorNameOf(index))
    }
}
