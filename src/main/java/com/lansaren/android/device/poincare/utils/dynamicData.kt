/*
 * Bundles point and track float buffers, an EEvent array, optional height bounds and a last time.
 * Buffers compare as FloatBuffer defines it, and the array by content, so equals and hashCode
 * agree; null optionals hash to 0.
 */
package com.lansaren.android.device.poincare.utils

import java.nio.FloatBuffer

class dynamicData {
    lateinit var ptBuffer: FloatBuffer
    lateinit var trackBuffer: FloatBuffer
    lateinit var events: Array<EEvent>
    var maxHeight: Float? = null
    var minHeight: Float? = null
    var lastTime: Long? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is dynamicData) return false

        // FloatBuffer equality looks only at the elements from position to limit, so moving either
        // buffer's position changes the result.
        if (ptBuffer != other.ptBuffer) return false
        if (trackBuffer != other.trackBuffer) return false
        // Arrays are compared by content, consistent with contentHashCode below.
        if (!events.contentEquals(other.events)) return false
        if (maxHeight != other.maxHeight) return false
        if (minHeight != other.minHeight) return false
        if (lastTime != other.lastTime) return false

        return true
    }

    override fun hashCode(): Int {
        // Buffer hashes also depend on remaining content, so changing a buffer while this object
        // is a map key can lose the entry.
        var result = ptBuffer.hashCode()
        result = 31 * result + trackBuffer.hashCode()
        result = 31 * result + events.contentHashCode()
        result = 31 * result + (maxHeight?.hashCode() ?: 0)
        result = 31 * result + (minHeight?.hashCode() ?: 0)
        result = 31 * result + (lastTime?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "dynamicData(ptBuffer=$ptBuffer, trackBuffer=$trackBuffer, Es=${events.contentToString()}, maxHeight=$maxHeight, minHeight=$minHeight, lastTime=$lastTime)"
    }
}
