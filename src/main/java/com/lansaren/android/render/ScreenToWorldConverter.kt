/*
 * Maps a screen point (a, b) to a world XY point through pointCloudEditorOf; returns null when
 * that editor is null.
 */
package com.lansaren.android.render

import com.lansaren.android.base.Float2

class ScreenToWorldConverter(private val renderFragment: RenderFragment) : (Float2) -> Float2? {
    override fun invoke(pos: Float2): Float2? {
        return renderFragment.pointCloudEditorOf?.screenToWorldXY(pos.a, pos.b)
    }
}
