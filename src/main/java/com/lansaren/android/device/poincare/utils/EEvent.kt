/*
 * Holds a nullable map of events. Two instances are equal exactly when their maps are equal, and a
 * null map hashes to 0.
 */
package com.lansaren.android.device.poincare.utils

class EEvent {
    var events: Map<String, *>? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EEvent) return false

        if (events != other.events) return false

        return true
    }

    override fun hashCode(): Int {
        return events.hashCode()
    }

    override fun toString(): String {
        return "EEvent(E=$events)"
    }
}
