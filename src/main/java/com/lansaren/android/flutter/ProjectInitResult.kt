/*
 * Wraps an offline id and serializes itself to JSON through JsonUtil.
 */
package com.lansaren.android.flutter

import androidx.annotation.Keep
import com.lansaren.android.utils.JsonUtil

@Keep
data class ProjectInitResult constructor(val offlineId: String) {

    fun toJson(): String = JsonUtil.jsonFromObject(this)
}
