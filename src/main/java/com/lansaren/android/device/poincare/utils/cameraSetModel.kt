/*
 * Holds a camera name, a type string and an index. equals and hashCode compare all three, so
 * models that match field by field act as the same map key. Both strings are lateinit and must be
 * set before hashing or printing.
 */
package com.lansaren.android.device.poincare.utils

class cameraSetModel {
    lateinit var cameraName: String
    lateinit var type: String
    var index: Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is cameraSetModel) return false

        if (cameraName != other.cameraName) return false
        if (type != other.type) return false
        if (index != other.index) return false

        return true
    }

    override fun hashCode(): Int {
        var result = cameraName.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + index.hashCode()
        return result
    }

    override fun toString(): String {
        return "cameraSetModel(CameraName=$cameraName, Type=$type, Index=$index)"
    }
}
