/*
 * Reacts to the dimension switch by taking the selected feature off the feature view when its type
 * does not suit the chosen value. Picking 2 with a Mirror3dFeature selected posts an add action
 * for it, and picking 3 with a MirrorFeature selected posts a remove action. Other values and
 * other feature types change nothing.
 */
package com.lansaren.android.render

import com.lansaren.android.render.feature.imp.Mirror3dFeature
import com.lansaren.android.render.feature.imp.MirrorFeature
import com.lansaren.android.view.DimensionSwitch

internal class DimensionSwitchListener(private val fragment: RenderFragment) :
    DimensionSwitch.SwitchListener {
    override fun onDimensionSelected(dimension: Int) {
        when (dimension) {
            2 -> {
                if (fragment.renderViewModel.selectedFeature.value is Mirror3dFeature) {
                    // The selection is read again after the type check, and the let skips the work
                    // if that second read is null.
                    val selectedFeature =
                        fragment.renderViewModel.selectedFeature.value
                    selectedFeature?.let {
                        fragment.featureView?.removeFeature(selectedFeature)
                        fragment.featureViewModel.postAddAction(selectedFeature)
                    }
                }
            }
            3 -> {
                if (fragment.renderViewModel.selectedFeature.value is MirrorFeature) {
                    val selectedFeature =
                        fragment.renderViewModel.selectedFeature.value
                    selectedFeature?.let {
                        fragment.featureView?.removeFeature(selectedFeature)
                        fragment.featureViewModel.postRemoveAction(selectedFeature)
                    }
                }
            }
        }
    }
}
