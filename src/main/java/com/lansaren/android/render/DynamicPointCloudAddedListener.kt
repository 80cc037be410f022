/*
 * Runs when a buffer file is added for a scan and posts a point cloud load to the editor. It finds
 * the matching point cloud object inside the posted block and hands it with the path to a loader.
 */
package com.lansaren.android.render

import com.lansaren.android.log.RsLog
import com.lansaren.android.runLoggedSafely

class DynamicPointCloudAddedListener(
    private val fragment: RenderFragment
) : (String, String) -> Unit {
    override fun invoke(scanId: String, bufferFilePath: String) {
        // With no editor nothing is posted and the event is lost.
        fragment.pointCloudEditorOf?.post {
            RsLog.logDefault("添加DynamicPointcloud $scanId $bufferFilePath")
            val obj = fragment.renderViewModelOf.findDynamicPointCloudObject(scanId)
            // Without a matching object the file is never read.
            if (obj != null) {
                RsLog.logDefault("添加DynamicPointcloud 找到对应object")
                runLoggedSafely(
                    DynamicPointCloudLoader(
                        bufferFilePath,
                        fragment,
                        obj
                    )
                )
            }
        }
    }
}
