/*
 * Mutable, serializable record of a control point's position, time, identity and selection flag,
 * with two ways to duplicate it.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import com.lansaren.android.base.Float3
import java.io.Serializable

@Keep
class PointControlModel : Serializable, Cloneable {
    var position: Float3? = null
    var time: Time? = null
    var scanId: String = ""
    var id: String = ""
    var name: String = ""
    var selected: Boolean = false

    /**
     * Builds a new instance field by field; position and time are assigned by reference, not
     * duplicated.
     */
    fun copy():PointControlModel {
        val controlModel = PointControlModel()
        controlModel.scanId = scanId
        controlModel.id = id
        controlModel.name = name
        controlModel.selected = selected
        controlModel.position = position
        controlModel.time = time
        return controlModel
    }

    /**
     * Shallow copy through Object.clone, which works because the class implements Cloneable;
     * callers must cast the Any result back.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

}
