/*
 * Pairs a map from floor name to real floor value with a list of NewFloor entries.
 */
package com.lansaren.android.project.download.model

data class FloorMap(
        val floor: HashMap<String/*楼层名*/, Int/*楼层真实楼层值*/>,
        val newFloors: List<NewFloor>
)
