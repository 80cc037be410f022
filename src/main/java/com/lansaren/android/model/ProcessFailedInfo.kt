/*
 * Failure description carrying a message; the nested subtype adds the scan IDs of a failed delete
 * and prints itself as JSON through JsonUtil.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import com.lansaren.android.utils.JsonUtil

@Keep
open class ProcessFailedInfo(val msg: String) {
    @Keep
    class DeleteScanInfo(msg: String, val scanIds: List<String>) : ProcessFailedInfo(msg) {
        override fun toString(): String {
            return JsonUtil.jsonFromObject(this)
        }
    }
}
