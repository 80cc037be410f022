/*
 * Uploads streamed point data for a scan and updates the height range from an optional list. The
 * first entry sets the lower bound and the second both the upper bound and the grid height.
 */
package com.lansaren.android.render

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.AbstractList

class DynamicPointCloudDataListener(
    private val fragment: RenderFragment
) : (String, ByteArray, AbstractList<Float>?) -> Unit {

    override fun invoke(scanId: String, fdata: ByteArray, list: AbstractList<Float>?) {
        val obj = fragment.renderViewModelOf.findDynamicPointCloudObject(scanId)
        if (obj != null) {
            val bytebuffer =
                ByteBuffer.allocateDirect(fdata.size)
                    .order(ByteOrder.nativeOrder())
                    .apply {
                        position(0)
                        put(fdata)
                        position(0)
                    }
            val fb = bytebuffer.asFloatBuffer()
            // Unlike the line path, no vertex stride is set before the upload.
            fragment.pointCloudEditorOf?.queueEvent {
                fb.position(0)
                obj.updateVertexBuffer(fb)
            }
        }
        // The grid moves to the negated second entry while keeping its x and z.
        list?.let { pointst ->
            fragment.pointCloudEditorOf?.infiniteGridObj?.apply {
                // pointst[1] needs at least two entries, unlike the getOrNull calls below.
                this.setPosition(position.x, -pointst[1], position.z)
            }
        }
        // A missing or null entry keeps the current bound from heightRange.
        fragment.renderViewModelOf.setPointCloudHeightRange(
            list?.getOrNull(0) ?: fragment.renderViewModelOf.heightRange().first.toFloat(),
            list?.getOrNull(1) ?: fragment.renderViewModelOf.heightRange().second.toFloat()
        )
    }
}
