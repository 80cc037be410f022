/*
 * Looks up the algorithmModel entry for the selected feature's id and returns its matrixCenter.
 */
package com.lansaren.android.capture.base.fragments

import com.lansaren.android.base.Float3

class SelectedFeatureCenter(private val fragment: RenderFragmentForFlutter) : () -> Float3? {
    /**
     * The result is null if the view, the selection or the model is missing.
     */
    override fun invoke(): Float3? = fragment.featureView?.selectedFeature?.let { selectedFeature ->
        fragment.algorithmModel.findFeatureModel(selectedFeature.id)?.matrixCenter
    }
}
