/*
 * Returns the position of the point selected in pointCloudEditorOf, read from its world matrix as
 * a Float3, or null when the editor is null or no point is selected.
 */
package com.lansaren.android.render

import com.lansaren.android.base.Float3

class SelectedPointPositionProvider(private val renderFragment: RenderFragment) : () -> Float3? {
    override fun invoke(): Float3? {
        val selectedPoint = renderFragment.pointCloudEditorOf?.selectedPointObject ?: return null
        // Elements 12..14 of the world matrix hold its translation
        return Float3(
            selectedPoint.worldMatrix[12],
            selectedPoint.worldMatrix[13],
            selectedPoint.worldMatrix[14]
        )
    }
}
