/*
 * Captures a view state (floor, dimension, projection flag, camera target matrix) that can travel
 * through both Java serialization and Android parcels. The parcel constructor and writeToParcel
 * must read and write the fields in the same order, and the CREATOR companion feeds parcels back
 * into that constructor. Equality and hashing compare the matrix by content rather than by array
 * reference.
 */
package com.lansaren.android.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class RenderSnapshot(
    val floor: Int,
    val dimension: Int,
    val orthographic: Boolean = true,
    val cameraTargetMatrix: FloatArray?
) : Serializable, Parcelable {
    /**
     * Reads fields in the exact order writeToParcel writes them; any nonzero byte becomes
     * orthographic true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.createFloatArray()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(floor)
        parcel.writeInt(dimension)
        parcel.writeByte(if (orthographic) 1 else 0)
        parcel.writeFloatArray(cameraTargetMatrix)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Overridden because data class equality compares arrays by reference; two null matrices
     * match, but one null does not.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RenderSnapshot) return false
        if (floor != other.floor) return false
        if (dimension != other.dimension) return false
        if (orthographic != other.orthographic) return false
        if (cameraTargetMatrix != null) {
            if (other.cameraTargetMatrix == null) return false
            if (!cameraTargetMatrix.contentEquals(other.cameraTargetMatrix)) return false
        } else if (other.cameraTargetMatrix != null) return false
        return true
    }

    /**
     * Kept consistent with equals by hashing the matrix contents, with a null matrix contributing
     * 0.
     */
    override fun hashCode(): Int {
        var result = floor.hashCode()
        result = 31 * result + dimension.hashCode()
        result = 31 * result + (if (orthographic) 1 else 0)
        result = 31 * result + (cameraTargetMatrix?.contentHashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "RenderSnapshot(floor=$floor, dimension=$dimension, orthographic=$orthographic, cameraTargetMatrix=${cameraTargetMatrix?.contentToString()})"
    }

    companion object CREATOR : Parcelable.Creator<RenderSnapshot> {
        override fun createFromParcel(parcel: Parcel): RenderSnapshot {
            return RenderSnapshot(parcel)
        }

        override fun newArray(size: Int): Array<RenderSnapshot?> {
            return arrayOfNulls(size)
        }
    }
}
