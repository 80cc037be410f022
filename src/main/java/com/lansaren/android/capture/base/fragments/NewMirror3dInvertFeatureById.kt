/*
 * Function object that asks the fragment's feature view model to invert the feature with the given
 * feature's id.
 */
package com.lansaren.android.capture.base.fragments

import com.lansaren.android.render.feature.BaseFeature

internal class NewMirror3dInvertFeatureById(private val renderFragment: RenderFragmentForFlutter) : (BaseFeature) -> Unit {
    override fun invoke(it: BaseFeature) {
        renderFragment.readFeatureViewModel().invertFeatureById(it.id)
    }
}
