/*
 * Holds one anchor's ID, timestamp and optional track point, with equality and hashing over all
 * three fields so instances with the same data compare and hash alike.
 */
package com.lansaren.android.device.poincare.entity

/**
 * Anchor struct对外接口
 */
class AnchorItemModel {
    /**
     * Reading anchorId or timestamp before assignment throws UninitializedPropertyAccessException,
     * and equals, hashCode and toString all read both.
     */
    lateinit var anchorId                    : String// The Anchor ID.
    lateinit var timestamp                   : TimestampModel// This Anchor timestamp.
    var trackPoint                           : TrackPointModel? = null// The trackPoint of this anchor.

    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        if(other !is AnchorItemModel) return false
        if(anchorId != other.anchorId) return false
        if(timestamp != other.timestamp) return false
        if(trackPoint != other.trackPoint) return false
        return true
    }

    override fun hashCode(): Int {
        var result = anchorId.hashCode()
        result = 31 * result + timestamp.hashCode()
        // A null trackPoint adds 0, matching equals, which treats two null track points as equal.
        result = 31 * result + (trackPoint?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AnchorItemModel(anchor_id=$anchorId, TimeStamp=$timestamp, TrackPoint=$trackPoint)"
    }


}
