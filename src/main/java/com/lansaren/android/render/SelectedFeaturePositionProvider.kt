/*
 * Finds the feature selected in featureViewOf, looks it up by id in featureViewModelOf and returns
 * its matrix center; null if the view is null, nothing is selected or the id has no entry.
 */
package com.lansaren.android.render

import com.lansaren.android.base.Float3

class SelectedFeaturePositionProvider(private val renderFragment: RenderFragment) : () -> Float3? {
    override fun invoke(): Float3? {
        val selectedFeature = renderFragment.featureViewOf?.selectedFeature ?: return null
        return renderFragment.featureViewModelOf.findFeatureById(selectedFeature.id)?.getMatrixCenter()
    }
}
