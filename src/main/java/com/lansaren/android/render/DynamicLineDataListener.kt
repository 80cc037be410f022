/*
 * Takes raw line data for a scan, turns it into points for the bounding box, and queues the buffer
 * upload to the editor. It then always moves the camera, to the first vertex when the object
 * exists and to the origin otherwise.
 */
package com.lansaren.android.render

import com.lansaren.android.base.Float3
import java.nio.ByteBuffer
import java.nio.ByteOrder

class DynamicLineDataListener(
    private val fragment: RenderFragment
) : (String, ByteArray, Long) -> Unit {
    override fun invoke(scanId: String, data: ByteArray, timestamp: Long) {
        // Stays at the origin when no object matches scanId, so moveTo below still runs with
        // (0,0,0).
        var centerPoint = Float3(0f,0f,0f)
        val obj = fragment.renderViewModelOf.findDynamicLineObject(scanId)
        if (obj != null) {
            val bytebuffer =
                ByteBuffer.allocateDirect(data.size)
                    .order(ByteOrder.nativeOrder())
                    .apply {
                        position(0)
                        put(data)
                        position(0)
                    }
            val fb = bytebuffer.asFloatBuffer()
            fb.position(0)
            // y and z are swapped
            val points = fb.toFloat4List(4).map { Float3(it.x, it.z, it.y) }
            fragment.aabbManagerOf.addPoints(points)

            // Swapping back undoes the earlier swap, so raw (1,2,3) becomes point (1,3,2) and then
            // center (1,2,3); points must be non-empty or first() throws.
            centerPoint =Float3(points.first().x,
                points.first().z,
                points.first().y)
            fragment.pointCloudEditorOf?.queueEvent {
                // Rewinds before upload, since building the points list read through the same
                // buffer.
                fb.position(0)
                obj.setVertexStride(4)
                obj.updateVertexBuffer(fb)
            }
        }
        fragment.pointCloudEditorOf?.moveTo(
            centerPoint, null, true
        )
    }
}
