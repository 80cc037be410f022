/*
 * Projects a point's height to screen space, then posts an AdjustHeightAction carrying both
 * positions to run later.
 */
package com.lansaren.android.render

import com.lansaren.android.base.Float3
import com.lansaren.android.postWrapped

internal class HeightAdjustCallback(private val fragment: RenderFragment) : (Float3) -> Unit {
    override fun invoke(point: Float3) {
        // Without an editor view the screen position falls back to the origin.
        val position = fragment.pointCloudEditorView?.worldToScreen(0f, point.y, 0f) ?: Float3(0F, 0F, 0F)
        postWrapped(AdjustHeightAction(fragment, point, position))
    }
}
