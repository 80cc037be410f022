/*
 * Serializable download state for one project. Its volatile size and scan counters can be set only
 * inside this module, and any thread can read their latest values.
 */
package com.lansaren.android.project.download.model

import androidx.annotation.Keep
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.utils.JsonUtil
import java.io.Serializable

@Keep
data class ProjectDownloadInfo(
        val projectModel: ProjectModel
) : Serializable {
    @Volatile
    var totalDownloadSize: Long = 0
        internal set

    @Volatile
    var needDownloadSize: Long = 0
        internal set

    @Volatile
    var scanDownloadSize: Long = 0
        internal set

    @Volatile
    var downloadScanCount: Int = 0
        internal set

    /**
     * Renders the whole object, counters included, as JSON through JsonUtil.
     */
    override fun toString(): String {
        return JsonUtil.jsonFromObject(this)
    }
}
