/*
 * Holds floor-alignment state: whether align mode is on, which floor is aligned, and the data the
 * algorithm returned for it. applyAlignment stores those results and then posts the new mode. The
 * helper methods pick the next floor to align and group scan ids and transform matrices by floor
 * index. isAligned and alignedValue read the current values of the two observable fields.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.model.FloorModel
import com.lansaren.android.model.ScanModel
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.livedata.RsLiveData
import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.ellario.android.viewmodel.model.ChangeFloorScanData

class FloorAlignVModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {
    // 对齐模式 true|false
    private val _floorAlignMode by lazy { RsMutableLiveData<Boolean>() }
    val floorAlignMode: RsLiveData<Boolean> by lazy { _floorAlignMode }

    var alignMode: Int = 2

    var failedAndFloorFirstScan: String = ""
        private set


    var floorLevel: String = ""
        private set
    var floorIndex: Int = 1
        private set
    var floorHeights: MutableMap<Int, Float> = LinkedHashMap()
        private set

    var floorOffsets: MutableMap<Int, Float> = LinkedHashMap()
        private set

    var changeFloorScanData :ChangeFloorScanData? = null
        private set
    // 最大偏移距离
    val maxOffset = 20f
    val minOffset = -20f
    var aligning = false

    /**
     * Reads false until any mode value has been set.
     */
    val isAligned: Boolean get() = floorAlignMode.value ?: false

    fun applyAlignment(
        aligning: Boolean,
        algorithmFailedAndFloorFirstScan: String = "",
        changeFloorScanData: ChangeFloorScanData? = null,
        floorIndex: Int = 1,
        algorithmFloorLevel: String = ""
    ) {
        this.floorLevel = algorithmFloorLevel
        this.failedAndFloorFirstScan = algorithmFailedAndFloorFirstScan
        this.changeFloorScanData = changeFloorScanData
        this.floorIndex = floorIndex
        // Leaving align mode also clears the aligned floor, so a later getBeAlignedFloor cannot
        // start from a stale floor; this clear is posted before the mode itself.
        if (!aligning) setAlignedValue(null)
        _floorAlignMode.postValue(aligning)
    }

    private val _floorAligned by lazy { RsMutableLiveData<Int?>() }
    val floorAligned: RsLiveData<Int?> by lazy { _floorAligned }
    val alignedValue: Int? get() = floorAligned.value

    fun setAlignedValue(value: Int?) {
        _floorAligned.postValue(value)
    }

    // 按楼层从高到低排序，取当前已对齐楼层之后第一个有点位的楼层
    fun getBeAlignedFloor(floors: List<FloorModel>): FloorModel? {
        val sortedFloors = floors.sortedByDescending { it.floor }
        // With nothing aligned there is no starting point, so the result is null.
        val currentAlignedFloorId = alignedValue ?: return null
        // An aligned id that is not in the list gives -1, so the topmost floor with scans
        // qualifies.
        val currentAlignedFloorIndex = sortedFloors.indexOfFirst { it.floor == currentAlignedFloorId }
        return sortedFloors.withIndex().firstOrNull { (index, floor) -> index > currentAlignedFloorIndex && floor.scanSize > 0 }?.value
    }

    /**
     * Keeps first-seen scan order and collapses duplicate ids.
     */
    fun getScanIdsOnFloor(scans: List<ScanModel>, floorIndex: Int): Set<String> {
        return scans
            .filter {it.floorIndex == floorIndex }
            .mapTo(LinkedHashSet()) { it.scanId }
    }

    /**
     * Collects ids from every floor at or above floorIndex in ascending floor order; floors 1, 2
     * and 3 with floorIndex 2 yield the floor-2 ids, then the floor-3 ids.
     */
    fun getToAlignedGroup(scans: List<ScanModel>, floorIndex: Int): Set<String> {
        val scanIds = LinkedHashSet<String>()
        scans.groupBy { it.floorIndex }.entries.sortedBy { it.key }.forEachIndexed { index, map ->
            val info = "index = $index ${map.key}"
            if (map.key >= floorIndex) scanIds.addAll(map.value.map { it.scanId })
        }
        return scanIds
    }

    /**
     * Drops scans that have no matrix, and keys each group by the floor index as text; the filter
     * ensures every non-null assertion finds its key.
     */
    fun groupAlignMatrices(scans: List<ScanModel>, toAlignedMatrix: Map<String, FloatArray>): Map<String, Map<String, FloatArray>> = scans
        .filter { scan -> toAlignedMatrix.keys.contains(scan.scanId) }
        .groupBy { it.floorIndex }
        .mapKeys { it.key.toString() }
        .mapValues { it.value.associate { scan -> scan.scanId to toAlignedMatrix[scan.scanId]!! } }
}
