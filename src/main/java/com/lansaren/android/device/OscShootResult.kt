/*
 * Result of an OSC shoot, tied to a project id and a scan id, with an optional exception. Its
 * hand-written equals, hashCode and toString cover all four fields, like a data class would.
 */
package com.lansaren.android.device

import com.lansaren.android.model.RsException

class OscShootResult(
    val state: State,
    val projectId: String,
    val scanId: String,
    val exception: RsException? = null
) {
    /**
     * The enum has a single value, so state never tells two instances apart.
     */
    enum class State {
        RECORD_INFO
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OscShootResult) return false

        if (state != other.state) return false
        if (projectId != other.projectId) return false
        if (scanId != other.scanId) return false
        if (exception != other.exception) return false

        return true
    }

    override fun hashCode(): Int {
        var result = state.hashCode()
        result = 31 * result + projectId.hashCode()
        result = 31 * result + scanId.hashCode()
        // A null exception adds 0, so two results that differ only by both having null exceptions
        // stay equal and hash the same.
        result = 31 * result + (exception?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // The exception field is labelled rsException in the text.
        return "OscShootResult(state=$state, projectId=$projectId, scanId=$scanId, rsException=$exception)"
    }


}
