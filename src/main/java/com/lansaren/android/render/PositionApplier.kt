/*
 * Callback that moves pointCloudEditorOf to a position, with an optional direction and an
 * animation flag; it returns true even when the editor is null and nothing moves.
 */
package com.lansaren.android.render

import com.lansaren.android.base.Float2
import com.lansaren.android.base.Float3

class PositionApplier(private val renderFragment: RenderFragment) :
    (Float3, Float2?, Boolean) -> Boolean {
    override fun invoke(position: Float3, direction: Float2?, needAnimation: Boolean): Boolean {
        renderFragment.pointCloudEditorOf?.moveTo(position, direction, needAnimation)
        return true
    }
}
