/*
 * Pairs one of five shoot process states with an optional RsException. equals and hashCode both
 * cover the two fields, and a null exception matches only another null.
 */
package com.ellario.android.viewmodel.model

import com.lansaren.android.model.RsException

class ShootProcessResult(
    val state: State,
    val exception: RsException?,
) {
    enum class State {
        STARTED,
        SUCCESS,
        BLOCKED,
        RESUME,
        FAILED,
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShootProcessResult) return false

        if (state != other.state) return false
        if (exception != other.exception) return false

        return true
    }

    override fun hashCode(): Int {
        var result = state.hashCode()
        // A null exception contributes 0, so the hash then depends on the state alone.
        result = 31 * result + (exception?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ShootProcessResult(state=$state, exception=$exception)"
    }
}
