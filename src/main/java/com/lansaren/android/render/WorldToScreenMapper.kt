/*
 * Projects a world point to screen, keeps only x and y, and throws if pointCloudEditorView is
 * null.
 */
package com.lansaren.android.render

import com.lansaren.android.base.Float2
import com.lansaren.android.base.Float3

internal class WorldToScreenMapper(private val fragment: RenderFragment) : (Float3) -> Float2 {
    override fun invoke(it: Float3): Float2 {
        val editor = fragment.pointCloudEditorView
        val point = editor!!.worldToScreen(it.x, it.y, it.z)
        return Float2(point.x, point.y)
    }
}
