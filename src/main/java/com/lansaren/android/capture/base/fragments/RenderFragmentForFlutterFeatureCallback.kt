/*
 * Bridges FeatureView callbacks to the fragment's feature and render view models. When a feature
 * is added, it builds a FeatureModel from the feature's anchor points, a type code and the active
 * floor, registers the model, selects the feature and turns on edit mode on the touch layout.
 * Removal takes the model out and turns edit mode off. Selection changes push selection flags to
 * the feature view model, then store and refresh the render view model's selected feature.
 */
package com.lansaren.android.capture.base.fragments

import com.lansaren.android.capture.base.R
import com.lansaren.android.model.FeatureModel
import com.lansaren.android.render.feature.BaseFeature
import com.lansaren.android.render.feature.FeatureView
import com.lansaren.android.render.feature.imp.BearingWallFeature
import com.lansaren.android.render.feature.imp.Mirror3dFeature
import com.lansaren.android.render.feature.imp.MirrorFeature
import com.lansaren.android.render.feature.imp.Scissors3dFeature
import com.lansaren.android.render.feature.imp.ScissorsFeature
import com.lansaren.android.render.feature.imp.WindowFeature
import com.lansaren.android.utils.MatrixUtil
import com.lansaren.android.views.RenderTouchLayout2

class RenderFragmentForFlutterFeatureCallback(private val fragment: RenderFragmentForFlutter) : FeatureView.FeatureCallback {
    override fun onFeatureAdded(featureView: FeatureView, feature: BaseFeature) {

        // Skip features that already have a model
        fragment.readFeatureViewModel().featureModelsData.value?.forEach {
            // The return sits inside an inline forEach, so it leaves onFeatureAdded entirely: a
            // duplicate id adds no model and changes no selection.
            if (it.featureId == feature.id) return
        }

        // One translation matrix per anchor point, placed on the floor plane
        val worldPoints = feature.getAnchorPoints().map {
            // Only x and y of the converted point are used below, and world y becomes the matrix's
            // third translation slot.
            val world = fragment.invokeScreenPointToWorld(it.x, it.y, 0F)
            MatrixUtil.identityMatrix().apply {
                this[12] = world.x
                this[13] = 0f
                this[14] = world.y
            }
        }
        val model = FeatureModel().apply {
            // The active group is parsed as an integer here but compared as a string against
            // colorMode further down.
            floorIndex = fragment.readActiveGroup().toInt()
            featureId = feature.id
            // Any feature class not listed gets code 0.
            featureType = when (feature) {
                is MirrorFeature -> 1
                is Mirror3dFeature -> 2
                is WindowFeature -> 3
                is ScissorsFeature -> 4
                is Scissors3dFeature -> 5
                is BearingWallFeature -> 6
                else -> 0
            }

            // Only the first four anchor points are used. Missing ones leave the matching matrix
            // unset, and extras are ignored.
            worldPoints.getOrNull(0)?.let {
                updateMatrix1(it)
            }
            worldPoints.getOrNull(1)?.let {
                updateMatrix2(it)
            }
            worldPoints.getOrNull(2)?.let {
                updateMatrix3(it)
            }
            worldPoints.getOrNull(3)?.let {
                updateMatrix4(it)
            }
            // singleOrNull yields null for zero or several matching point clouds, so the height is
            // set only when exactly one matches. For example, two clouds whose colorMode is "1"
            // leave the height at its default.
            height = fragment.readRenderViewModel().pointCloudsData.value?.filter {
                it.colorMode.toString() == fragment.readActiveGroup()
            }?.singleOrNull()?.positionY ?: return@apply
        }
        fragment.readFeatureViewModel().addFeatureModel(model)
        // The previous selection is cleared first so that only the new feature ends up selected.
        featureView.clearSelectedFeature()
        feature.status = BaseFeature.Status.Selected
        fragment.readRenderViewModel().selectedFeature = feature

        // If the fragment has no view, edit mode stays as it was.
        fragment.view?.findViewById<RenderTouchLayout2>(R.id.layout_touch)?.setInFeatureEditMode(true)
    }

    override fun onFeatureSelected(featureView: FeatureView, feature: BaseFeature?) {
        // A null feature means deselection, so the value held in selectedFeatureData, if any, is
        // flagged false.
        if (feature == null) {
            fragment.readRenderViewModel().selectedFeatureData.value?.let {
                fragment.readFeatureViewModel().updateFeatureSelection(it to false)
            }
        } else {
            fragment.readFeatureViewModel().updateFeatureSelection(feature to true)
        }
        fragment.readRenderViewModel().selectedFeature = feature
        fragment.readRenderViewModel().refreshFeatures()
    }

    override fun onFeatureTouched(featureView: FeatureView, selectedFeature: BaseFeature) {
        // The model is not synced while the view holds a vertical square feature.
        if (!featureView.hasVerticalSquareFeature()) fragment.invokeSyncFeatureModel(selectedFeature)
    }

    override fun onFeatureRemoved(featureView: FeatureView, feature: BaseFeature) {
        fragment.readFeatureViewModel().removeFeatureModel(feature.id)
        fragment.readRenderViewModel().selectedFeature = null
        fragment.view?.findViewById<RenderTouchLayout2>(R.id.layout_touch)?.setInFeatureEditMode(false)
    }
}
