/*
 * Holds a label placed on a photo by id and name id, and turns its photo position into a unit
 * direction vector.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import com.lansaren.android.base.Float2
import com.lansaren.android.base.Float3
import java.io.Serializable
import java.util.Objects
import kotlin.math.cos
import kotlin.math.sin

@Keep
data class LabelInfo(val id: String, var labelNameId: Int, var photoX:Float = 0F, var photoY:Float = 0F) : Serializable {

    /**
     * Equality and hash use only id, replacing the data-class defaults, so two labels are
     * different only when their ids differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || LabelInfo::class.java != other::class.java) return false
        other as LabelInfo
        return id == other.id
    }

    override fun hashCode(): Int {
        return Objects.hash(id)
    }

    override fun toString(): String {
        return "LabelInfo(id=$id, labelNameId=$labelNameId, photoX=$photoX, photoY=$photoY)"
    }

    fun toPosition(): Float3{
        // photoX sets the horizontal angle and photoY the vertical one. At photoX 0.5 and photoY
        // 0.5, theta is -π/2 and phi is 0, giving (-1, 0, 0); photoY 0 gives phi π/2 and so (0, 1,
        // 0).
        val theta = -((photoX - .5F) * 2 * Math.PI - Math.PI / 2.0 + Math.PI)
        val phi = -(photoY - .5F) * Math.PI
        val x = cos(phi) * sin(theta)
        val y = sin(phi)
        val z = cos(phi) * cos(theta)
        return Float3(x.toFloat(), y.toFloat(), z.toFloat())
    }

    var screenPoint:Float2? = null
}
