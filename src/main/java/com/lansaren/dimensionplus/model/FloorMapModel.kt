/*
 * Maps floor strings to integers in insertion order and prints the map as JSON through JsonUtil.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.lansaren.android.utils.JsonUtil

@Keep
class FloorMapModel {
    var map: MutableMap<String, Int> = LinkedHashMap()
    /**
     * A repeated key overwrites its value but keeps its first position in the LinkedHashMap.
     */
    fun add(floorIndex: String, i: Int) {
        map[floorIndex] = i
    }

    override fun toString(): String {
        return JsonUtil.jsonFromObject(map)
    }
}
