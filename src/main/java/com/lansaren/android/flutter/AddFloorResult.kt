/*
 * Pairs an offline id with a floor and serializes both to JSON through JsonUtil.
 */
package com.lansaren.android.flutter

import androidx.annotation.Keep
import com.lansaren.android.utils.JsonUtil

@Keep
data class AddFloorResult(val offlineId: String, val floor: FloorModelFlutter) {
    fun toJson(): String {
        return JsonUtil.jsonFromObject(this)
    }
}
