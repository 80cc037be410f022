/*
 * Describes one captured closeup, mapped to JSON by Gson and passable through
 * java.io.Serializable; position and name can be reassigned after creation.
 */
package com.lansaren.android.model

import com.google.gson.annotations.SerializedName
import com.lansaren.android.base.Float3
import java.io.Serializable

data class CloseupModel constructor(
    val type: String,
    val index: Int? = null,
    var position: Float3? = null,
    @SerializedName("time")
    val timestamp: Long = 0,
    val orientation: Int,
    @SerializedName("name")
    var name: String,
    val fov: String? = null,
    @SerializedName("device_type")
    val deviceType: String,
    @SerializedName("machine_id")
    val machineId: String? = null,
): Serializable, Cloneable{
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        // super.clone() makes a shallow copy, so the clone shares the same Float3 position object
        // until one side reassigns position.
        return super.clone()
    }

    /**
     * The hash comes from name alone, so it changes whenever name is reassigned; equals stays the
     * generated comparison of every field.
     */
    override fun hashCode(): Int {
        return name.hashCode()
    }
}
