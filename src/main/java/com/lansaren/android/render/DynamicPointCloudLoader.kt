/*
 * Streams a point cloud file to an object in 4 MiB chunks, queuing one vertex buffer update per
 * chunk. Each chunk gets its own direct buffer, so later reads into the shared byte array cannot
 * change data already queued.
 */
package com.lansaren.android.render

import com.lansaren.android.log.RsLog
import com.lansaren.android.render.objects.DynmicPointCloudObject
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

class DynamicPointCloudLoader(
    private val bufferFilePath: String,
    private val fragment: RenderFragment,
    private val obj: DynmicPointCloudObject
) : () -> Unit {
    /**
     * In bytes, which is 1,048,576 floats per chunk.
     */
    val GBUFFER = 1024 * 1024 * 4
    override fun invoke() {
        var inputStream: BufferedInputStream? = null
        try {
            inputStream = BufferedInputStream(
                FileInputStream(
                    File(bufferFilePath)
                )
            )
            val data = ByteArray(GBUFFER)
            // read may return fewer bytes than asked, and returns -1 at end of file.
            var len = inputStream.read(data, 0, GBUFFER)
            // upload the file chunk by chunk while at least one float was read
            while (len >= 4) {
                val bytebuffer =
                    ByteBuffer.allocateDirect(GBUFFER)
                        .order(ByteOrder.nativeOrder())
                        .apply {
                            position(0)
                            put(data, 0, len)
                            position(0)
                            // The float view covers len/4 floats, so len 10 gives two floats and
                            // drops the last two bytes.
                            limit(len)
                        }
                val fb = bytebuffer.asFloatBuffer()
                fb.position(0)
                fragment.pointCloudEditorOf?.queueEvent {
                    // Each chunk is queued as its own update; the loop does not wait for it to
                    // run.
                    obj.updateVertexBuffer(fb)
                }
                len = inputStream.read(data, 0, GBUFFER)
            }
        } catch (e: Exception) {
            RsLog.logDefault("添加DynamicPointcloud 失败 ${e.message}")
        } finally {
            try {
                inputStream?.close()
            } catch (e: Exception) {
                RsLog.logDefault("添加DynamicPointcloud close 流失败 ${e.message}")
            }
        }
    }
}
