package com.lansaren.android.device.galois.model

import androidx.annotation.Keep

/**
 * Load, RAM and Storage are the literal JSON keys, so renaming them breaks parsing.
 */
@Keep
data class Resource(
    val Load: List<Double>,
    val RAM: RAM,
    val Storage: List<Storage>
) {
    override fun toString(): String {
        return "Resource(" +
                "Load=$Load, " +
                "RAM=$RAM, " +
                "Storage=${Storage.joinToString { "," }})"
    }
}
