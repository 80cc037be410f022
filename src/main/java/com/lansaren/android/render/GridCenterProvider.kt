/*
 * Gives the editor's look-at point as the grid center, or the origin when no editor exists.
 */
package com.lansaren.android.render

import com.lansaren.android.base.Float3

class GridCenterProvider(
    private val fragment: RenderFragment
) : () -> Float3? {
    override fun invoke(): Float3? {
        val center =
            fragment.pointCloudEditorOf?.lookAtCenter ?: FloatArray(3) {
                0f
            }
        // Never returns null, though the type allows it; lookAtCenter needs at least three
        // elements.
        return Float3(center[0], center[1], center[2])
    }
}
