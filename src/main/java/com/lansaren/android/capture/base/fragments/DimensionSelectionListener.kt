/*
 * Handles dimension-switch selections, acting only on the selected feature read from
 * selectedFeatureData().f(). For type 2 with a Mirror3dFeature selected, or type 3 with a
 * MirrorFeature selected, it removes that feature from the feature view and then posts an add or a
 * remove action for it. Any other type or feature does nothing.
 */
package com.lansaren.android.capture.base.fragments

import com.lansaren.android.render.feature.BaseFeature
import com.lansaren.android.render.feature.imp.Mirror3dFeature
import com.lansaren.android.render.feature.imp.MirrorFeature
import com.lansaren.android.view.DimensionSwitch

internal class DimensionSelectionListener(private val renderFragment: RenderFragmentForFlutter) : DimensionSwitch.SwitchListener {
    override fun onDimensionSelected(type: Int) {
        when (type) {
            2 -> {
                if (renderFragment.readRenderViewModel().selectedFeatureData().f() is Mirror3dFeature) {
                    // f() is read a second time for the cast, and the handler returns without any
                    // change if that read yields null.
                    val mirrorFeature = renderFragment.readRenderViewModel().selectedFeatureData().f() as BaseFeature? ?: return

                    renderFragment.readFeatureView()?.removeFeature(mirrorFeature)
                    renderFragment.readFeatureViewModel().postAddAction(mirrorFeature)
                }
            }
            3 -> {
                if (renderFragment.readRenderViewModel().selectedFeatureData().f() is MirrorFeature) {
                    val mirrorFeature = renderFragment.readRenderViewModel().selectedFeatureData().f() as BaseFeature? ?: return

                    renderFragment.readFeatureView()?.removeFeature(mirrorFeature)
                    // Unlike type 2, this posts a remove action for the same feature after taking
                    // it off the view.
                    renderFragment.readFeatureViewModel().postRemoveAction(mirrorFeature)
                }
            }
        }
    }
}
