/*
 * Holds one displayed scan: ids, a ply path, floor, scan and section indices, a status, a filter
 * path and an optional matrix. equals, hashCode and toString all read every one of these fields,
 * so models behave as values in sets and maps.
 */
package com.lansaren.android.pointcloudeditor.models

class DisplayModel {
    /**
     * scanId, plyPath, displayStatus and filterPath are lateinit and must be set before equals,
     * hashCode or toString runs, since each reads them and Kotlin throws
     * UninitializedPropertyAccessException otherwise.
     */
    lateinit var scanId: String
    lateinit var plyPath: String
    var floorIndex = 0
    var scanIndex = 0
    var sectionIndex = 0
    lateinit var displayStatus: DisplayStatus
    lateinit var filterPath: String
    /**
     * Null means no matrix; equals treats two nulls as equal and hashCode adds 0 for it.
     */
    var matrixArray: FloatArray? = null
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DisplayModel) return false
        if (scanIndex != other.scanIndex) return false
        if (scanId != other.scanId) return false
        if (plyPath != other.plyPath) return false
        if (floorIndex != other.floorIndex) return false
        if (sectionIndex != other.sectionIndex) return false
        if (displayStatus != other.displayStatus) return false
        // Arrays compare by content here, matching hashCode and toString.
        if (!matrixArray.contentEquals(other.matrixArray)) return false
        if (filterPath != other.filterPath) return false
        return true
    }

    override fun hashCode(): Int {
        // Uses the same fields as equals, each folded in with a 31 multiplier, so equal models
        // hash alike even though the order differs from equals.
        var result = scanIndex.hashCode()
        result = 31 * result + scanId.hashCode()
        result = 31 * result + plyPath.hashCode()
        result = 31 * result + floorIndex.hashCode()
        result = 31 * result + sectionIndex.hashCode()
        result = 31 * result + displayStatus.hashCode()
        result = 31 * result + (matrixArray?.contentHashCode() ?: 0)
        result = 31 * result + filterPath.hashCode()
        return result
    }

    override fun toString(): String {
        return "DisplayModel(scanIndex=$scanIndex, scanId=$scanId, plyPath=$plyPath, floorIndex=$floorIndex, sectionIndex=$sectionIndex, displayStatus=$displayStatus, matrixArray=${matrixArray.contentToString()}, filterPath=$filterPath)"
    }



}
