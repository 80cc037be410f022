/*
 * Projects a world position (x, y, z) to screen coordinates through pointCloudEditorOf; returns
 * null when that editor is null.
 */
package com.lansaren.android.render

import com.lansaren.android.base.Float3

class WorldToScreenConverter(private val renderFragment: RenderFragment) : (Float3) -> Float3? {
    override fun invoke(pos: Float3): Float3? {
        return renderFragment.pointCloudEditorOf?.worldToScreen(pos.x, pos.y, pos.z)
    }
}
