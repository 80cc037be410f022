/*
 * Reads a whole buffer file, adds its vertices to the bounding box and queues the upload to a line
 * object, with a camera move to the last vertex. The stride passed in sets both how vertices are
 * split and the stride given to the object.
 */
package com.lansaren.android.render

import com.lansaren.android.base.Float3
import com.lansaren.android.log.RsLog
import com.lansaren.android.render.objects.DynamicLineObject
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

class DynamicLineLoader(
    private val bufferFilePath: String,
    private val vertexBufferStride: Int,
    private val fragment: RenderFragment,
    private val obj: DynamicLineObject
) : () -> Unit {
    override fun invoke() {
        var inputStream: BufferedInputStream? = null
        try {
            inputStream = BufferedInputStream(
                FileInputStream(
                    File(bufferFilePath)
                )
            )
            // The whole file is held in memory at once.
            val data = inputStream.readBytes()
            val bytebuffer =
                ByteBuffer.allocateDirect(data.size)
                    .order(ByteOrder.nativeOrder())
                    .apply {
                        position(0)
                        put(data)
                        position(0)
                    }
            val fb = bytebuffer.asFloatBuffer()
            // read the last vertex of the buffer
            val last4Elements = FloatArray(vertexBufferStride)
            // Integer division snaps to a vertex start: 24 floats with stride 8 give (24-8)/8 = 2,
            // so position 16; 20 floats give 1, so position 8, not the real tail. Fewer floats
            // than one stride give a negative position, which throws and is caught below.
            val startIndex = (fb.limit() - vertexBufferStride) / vertexBufferStride
            fb.position(startIndex * vertexBufferStride)
            // Fills the array with a full stride of floats, not just four.
            fb.get(last4Elements)
            fb.position(0)
            // y and z are swapped
            fragment.aabbManagerOf.addPoints(
                fb.toFloat4List(vertexBufferStride).map { Float3(it.x, it.z, it.y) }
            )
            fragment.pointCloudEditorOf?.queueEvent {
                fb.position(0)
                obj.setVertexStride(vertexBufferStride)
                obj.updateVertexBuffer(fb)
                // The camera target uses the first three raw floats, without the y/z swap used for
                // the bounding box.
                fragment.pointCloudEditorOf?.moveTo(
                    Float3(
                        last4Elements[0],
                        last4Elements[1],
                        last4Elements[2]
                    ), null, true
                )
            }
        } catch (e: Exception) {
            // Any failure, from opening to reading, is logged here, and nothing is queued.
            RsLog.logDefault("添加DynamicLine 失败 ${e.message}")
        } finally {
            // Closing has its own catch, so a close error only logs and never leaves the method.
            try {
                inputStream?.close()
            } catch (e: Exception) {
                RsLog.logDefault("添加DynamicLine close 流失败 ${e.message}")
            }
        }
    }
}
