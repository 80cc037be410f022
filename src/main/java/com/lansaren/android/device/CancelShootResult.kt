/*
 * Describes a cancelled shoot by scan id, which defaults to empty, with an optional exception and
 * error message. Equality and hashing cover all three fields.
 */
package com.lansaren.android.device

import com.lansaren.android.model.RsException

/**
 * 取消拍摄
 */
class CancelShootResult(
    val scanId: String = "",
    val exception: RsException? = null,
    var errorMsg: String? = null
) {
    override fun toString(): String {
        return "CancelShootResult(scanId=$scanId, exception=$exception, errorMsg=$errorMsg)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CancelShootResult) return false

        if (scanId != other.scanId) return false
        if (exception != other.exception) return false
        if (errorMsg != other.errorMsg) return false

        return true
    }

    override fun hashCode(): Int {
        var result = scanId.hashCode()
        // A null exception or message adds 0 before the next multiply by 31, so null fields hash
        // without throwing.
        result = 31 * result + (exception?.hashCode() ?: 0)
        result = 31 * result + (errorMsg?.hashCode() ?: 0)
        return result
    }


}
