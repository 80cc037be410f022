/*
 * Wraps one string-keyed map that is set after construction. Equality, hashing and toString all go
 * through the map, and each throws until map is set.
 */
package com.lansaren.android.device.poincare.utils

class previewData {

    lateinit var map:Map<String ,*>

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is previewData) return false

        if (map != other.map) return false

        return true
    }

    override fun hashCode(): Int {
        return map.hashCode()
    }

    override fun toString(): String {
        return "previewData(map=$map)"
    }


}
