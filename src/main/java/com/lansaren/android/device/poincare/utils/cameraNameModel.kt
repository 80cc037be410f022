/*
 * Holds one camera name, which equality and hashing compare. Reading it through hashCode, toString
 * or equals before it is assigned throws, because it is lateinit.
 */
package com.lansaren.android.device.poincare.utils

class cameraNameModel {

    lateinit var cameraName: String

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is cameraNameModel) return false

        if (cameraName != other.cameraName) return false

        return true
    }

    override fun hashCode(): Int {
        return cameraName.hashCode()
    }

    override fun toString(): String {
        return "cameraNameModel(CameraName=$cameraName)"
    }
}
