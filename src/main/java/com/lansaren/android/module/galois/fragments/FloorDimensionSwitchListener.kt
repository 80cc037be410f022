/*
 * Reacts to dimension switch selections. The height seek bar is shown only in mode 2. Mode 3 posts
 * render request 2 and every other mode posts request 1, each followed by a matching click report.
 * The chosen mode is kept in a Ref.IntRef so that the next selection can compare against it.
 */
package com.lansaren.android.module.galois.fragments

import android.view.View
import com.lansaren.android.capture.base.view.VerticalCenterPointSeekBar
import com.lansaren.android.module.galois.R
import com.lansaren.android.render.request.RenderRequest
import com.lansaren.android.view.DimensionSwitch
import com.ellario.android.viewmodel.RenderViewModelForFlutter
import kotlin.jvm.internal.Ref

class FloorDimensionSwitchListener(private val currentDimension : Ref.IntRef, private val fragment : FloorAlignFragGalois) : DimensionSwitch.SwitchListener{
    override fun onDimensionSelected(value: Int) {
        if (value == 2) {
            // Entering the height mode from another mode resets the height
            if (currentDimension.element != 2) {
                fragment.floorAlignVModelOf().setHeight(fragment.floorAlignVModelOf().originalHeight())
            }
            // Leaving mode 2 hides the seek bar again in the else branch, so it is never visible
            // outside height mode.
            fragment.requireView().findViewById<VerticalCenterPointSeekBar>(R.id.heightSeekBar)?.setVisibility(View.VISIBLE)
        } else {
            fragment.requireView().findViewById<VerticalCenterPointSeekBar>(R.id.heightSeekBar)?.setVisibility(View.GONE)
        }
        if (value == 3) {
            fragment.renderViewModelOf().postRenderRequest(RenderRequest(2))
            fragment.reportClickOf(2)
        } else {
            fragment.renderViewModelOf().postRenderRequest(RenderRequest(1))
            fragment.reportClickOf(1)
        }

        // Default features are enabled only in mode 2, and only after the render request has been
        // posted.
        if (value == 2) {
            fragment.renderViewModelOf().setFeatureEnableDefault()
        }
        // Recording the mode last keeps the check above comparing against the previous selection:
        // switching from 3 to 2 resets the height, while selecting 2 again keeps the adjusted
        // value.
        currentDimension.element = value;
    }
}
