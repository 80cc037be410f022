/*
 * Runs when a buffer file is added for a scan and starts loading it as a dynamic line. It picks
 * the vertex stride from the file path, then posts the object lookup and the loading to the point
 * cloud editor.
 */
package com.lansaren.android.render

import com.lansaren.android.log.RsLog
import com.lansaren.android.runLoggedSafely

class DynamicLineAddedListener(
    private val fragment: RenderFragment
) : (String, String) -> Unit {
    override fun invoke(scanId: String, bufferFilePath: String) {
        // V2 buffers hold 8 floats per vertex, older ones 4
        val vertexBufferStride =
            if (bufferFilePath.contains("V2"))
                8
            else
                4
        // With no editor the event is dropped, and the lookup waits until the posted block runs.
        fragment.pointCloudEditorOf?.post {
            RsLog.logDefault("添加DynamicLine $scanId $bufferFilePath")
            val obj = fragment.renderViewModelOf.findDynamicLineObject(scanId)
            // If no line object matches scanId, the file is never opened.
            if (obj != null) {
                RsLog.logDefault("添加DynamicLine 找到对应object")
                runLoggedSafely(
                    DynamicLineLoader(
                        bufferFilePath,
                        vertexBufferStride,
                        fragment,
                        obj
                    )
                )
            }
        }
    }
}
