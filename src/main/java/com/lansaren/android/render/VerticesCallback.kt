/*
 * For new vertices, refreshes the closeup camera bounds, then scans the y values for their minimum
 * and maximum and stores them as the point cloud height range.
 */
package com.lansaren.android.render

import com.lansaren.android.base.Float3

internal class VerticesCallback(private val fragment: RenderFragment) : (List<Float3>) -> Unit {
    override fun invoke(vertices: List<Float3>) {
        fragment.updateCloseupCameraBounds()
        var minHeight: Float? = null
        var maxHeight: Float? = null
        vertices.forEach {
            if (minHeight == null || it.y < minHeight!!) {
                minHeight = it.y
            }
            if (maxHeight == null || it.y > maxHeight!!) {
                maxHeight = it.y
            }
        }

        // An empty list leaves both null, so no range is set; the maximum is passed first.
        if (minHeight != null && maxHeight != null) {
            fragment.renderViewModel.setPointCloudHeightRange(maxHeight!!, minHeight!!)
        }
    }
}
