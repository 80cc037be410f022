/*
 * Carries a keyboard's Wi-Fi state and model codes with the SSID as raw bytes, which default to an
 * empty array.
 */
package com.telnevia.lib.gimbal.data

data class KeyboardWifiState @JvmOverloads constructor(val state: Int, val model: Int, val ssid: ByteArray = ByteArray(0)) {
    /**
     * ssid is compared by content rather than by array identity, and hashCode follows the same
     * rule.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KeyboardWifiState) return false

        if (state != other.state) return false
        if (model != other.model) return false
        if (!ssid.contentEquals(other.ssid)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = state
        result = 31 * result + model
        result = 31 * result + ssid.contentHashCode()
        return result
    }
}
