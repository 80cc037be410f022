/*
 * WebSocket URL from scan abilities, compared and hashed by that string alone.
 */
package com.lansaren.android.device.galois.model

import com.google.gson.annotations.SerializedName

class ScanAbilityWebSocketResult {
    /**
     * lateinit: if "URL" is missing, then equals, hashCode and toString throw when read.
     */
    @SerializedName("URL")
    lateinit var url: String

    /**
     * Two instances are equal exactly when their URL strings are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScanAbilityWebSocketResult) return false
        if (url != other.url) return false
        return true
    }

    override fun hashCode(): Int {
        return url.hashCode()
    }

    override fun toString(): String {
        return "ScanAbilityWebSocketResult(url=$url)"
    }
}
