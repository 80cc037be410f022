package com.lansaren.android.project.download.model

/**
 * floor maps floor name to real floor value; newFloor holds key/name entries.
 */
internal data class FloorMap(
        val floor: HashMap<String/*楼层名*/, Int/*楼层真实楼层值*/>,
        val newFloor: List<NewFloor>
)
