/*
 * Function object that removes the given feature from the fragment's feature view, or does nothing
 * when that view is null.
 */
package com.lansaren.android.capture.base.fragments

import com.lansaren.android.render.feature.BaseFeature

internal class NewMirrorRemoveFeatureFromView(private val renderFragment: RenderFragmentForFlutter) : (BaseFeature) -> Unit {
    override fun invoke(it: BaseFeature) {
        renderFragment.readFeatureView()?.removeFeature(it)
    }
}
