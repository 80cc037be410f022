/*
 * Gson fills a list of ability names and an optional WebSocket endpoint. Equality, hashing and
 * text compare the array by content, not by reference.
 */
package com.lansaren.android.device.galois.model

import com.google.gson.annotations.SerializedName

class ScanAbilityResult {
    /**
     * lateinit: if the JSON lacks "Ability", then equals, hashCode and toString throw on access.
     */
    @SerializedName("Ability")
    lateinit var ability: Array<String>

    @SerializedName("WebSocket")
    var websocket: ScanAbilityWebSocketResult? = null

    /**
     * Both the arrays' contents and the websocket values (null included) must match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScanAbilityResult) return false

        if (!ability.contentEquals(other.ability)) return false
        if (websocket != other.websocket) return false

        return true
    }

    /**
     * Follows equals, using the array's content hash and 0 for a null websocket.
     */
    override fun hashCode(): Int {
        var result = ability.contentHashCode()
        result = 31 * result + (websocket?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ScanAbilityResult(" +
                "ability=${ability.contentToString()}, " +
                "websocket=$websocket)"
    }
}
