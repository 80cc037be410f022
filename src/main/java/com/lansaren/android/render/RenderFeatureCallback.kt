/*
 * Keeps the feature view model and selection state in step with edits made on the feature view. An
 * added feature's screen anchors become floor-plane translation matrices in a new FeatureModel,
 * which is stored, selected and puts the touch layout into edit mode. Removal undoes that state,
 * selection posts click state and a redraw, and touching saves matrices only while no vertical
 * square feature exists.
 */
package com.lansaren.android.render

import com.lansaren.android.model.FeatureModel
import com.lansaren.android.render.feature.BaseFeature
import com.lansaren.android.render.feature.FeatureView
import com.lansaren.android.render.feature.imp.BearingWallFeature
import com.lansaren.android.render.feature.imp.Mirror3dFeature
import com.lansaren.android.render.feature.imp.MirrorFeature
import com.lansaren.android.render.feature.imp.Scissors3dFeature
import com.lansaren.android.render.feature.imp.ScissorsFeature
import com.lansaren.android.render.feature.imp.WindowFeature
import com.lansaren.android.render.objects.PointCloudObject
import com.lansaren.android.utils.MatrixUtil
import com.lansaren.android.views.RenderTouchLayout

internal class RenderFeatureCallback(private val fragment: RenderFragment) :
    FeatureView.FeatureCallback {

    override fun onFeatureAdded(featureView: FeatureView, feature: BaseFeature) {
        // Skip features that are already stored
        fragment.featureViewModel.features.value?.firstOrNull { it.featureId == feature.id }
            ?.run { return }

        // Translation matrix of each anchor point on the floor plane
        val matrices = feature.anchorPoints.map {
            // Needs pointCloudEditorView to be non-null or this throws. Only a and b go into slots
            // 12 and 14, and slot 13 is forced to 0.
            val actualPoint = fragment.pointCloudEditorView!!.screenToWorldPoint(it.x, it.y, 0f)
            MatrixUtil.identityMatrix().apply {
                this[12] = actualPoint.a
                this[13] = 0f
                this[14] = actualPoint.b
            }
        }

        FeatureModel().apply {
            // groupId is a String, so toInt throws if it is not numeric.
            this.floorIndex = fragment.groupId.toInt()
            this.featureId = feature.id
            // Codes 1 to 6 follow the branch order, and any other feature type is stored as 0.
            this.featureType = when (feature) {
                is MirrorFeature -> 1
                is Mirror3dFeature -> 2
                is WindowFeature -> 3
                is ScissorsFeature -> 4
                is Scissors3dFeature -> 5
                is BearingWallFeature -> 6
                else -> 0
            }

            // At most four matrices are stored; fewer anchors fill only the first slots, and extra
            // anchors are dropped.
            matrices.getOrNull(0)?.let {
                updateMatrix1(it)
            }
            matrices.getOrNull(1)?.let {
                updateMatrix2(it)
            }
            matrices.getOrNull(2)?.let {
                updateMatrix3(it)
            }
            matrices.getOrNull(3)?.let {
                updateMatrix4(it)
            }

            // Height comes from the first display entry whose colorMode text equals groupId; with
            // no match or no data, setHeight is skipped.
            fragment.renderViewModel.displayData.value?.filter { it.colorMode.toString() == fragment.groupId }
                ?.firstOrNull()?.run {
                    this@apply.setHeight(this.positionY)
                }
        }.let {
            fragment.featureViewModel.addFeature(it)
            featureView.clearSelectedFeature()
            feature.status = BaseFeature.Status.Selected
            fragment.renderViewModel.updateSelectedFeature(feature)
            fragment.view?.findViewById<RenderTouchLayout>(R.id.layout_touch)
                ?.inFeatureEditMode = true
        }
    }


    /**
     * Selection is cleared and edit mode left even if the removed feature was not the selected
     * one.
     */
    override fun onFeatureRemoved(featureView: FeatureView, feature: BaseFeature) {
        fragment.featureViewModel.removeFeatureById(feature.id)
        fragment.renderViewModel.updateSelectedFeature(null)
        fragment.view?.findViewById<RenderTouchLayout>(R.id.layout_touch)
            ?.inFeatureEditMode = false
    }

    private fun doSelectFeature(feature: BaseFeature?) {
        fragment.renderViewModel.updateSelectedFeature(feature)
        fragment.renderViewModel.requestRender.postValue(true)
    }

    override fun onFeatureSelected(featureView: FeatureView, feature: BaseFeature?) {
        // A null feature clears the selection, and any previous selection is posted with false so
        // observers see it unclicked.
        if (feature == null) {
            val selectedFeature = fragment.renderViewModel.selectedFeature.value
            if (selectedFeature != null) {
                // The previously selected feature is no longer clicked
                fragment.featureViewModel.postClickedFeature(Pair(selectedFeature, false))
            }
        } else {
            fragment.featureViewModel.postClickedFeature(Pair(feature, true))
        }
        doSelectFeature(feature)
    }

    override fun onFeatureTouched(featureView: FeatureView, selectedFeature: BaseFeature) {
        if (!featureView.hasVerticalSquareFeature()) {
            fragment.saveFeatureMatrices(selectedFeature)
        }
    }
}
