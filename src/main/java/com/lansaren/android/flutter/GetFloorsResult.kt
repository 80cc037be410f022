/*
 * Lists the floors under one offline id, with selectedFloorIndex defaulting to 1 when not given,
 * and serializes the whole object through JsonUtil.
 */
package com.lansaren.android.flutter

import androidx.annotation.Keep
import com.lansaren.android.utils.JsonUtil

@Keep
data class GetFloorsResult(val offlineId: String,
                           val selectedFloorIndex: Int = 1,
                           val floors: List<FloorModelFlutter>) {
    fun toJson(): String {
        return JsonUtil.jsonFromObject(this)
    }
}
