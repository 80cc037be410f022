/*
 * A ParamsRequest whose isSet always returns false; its value defaults to a fresh Any().
 */
package com.telnevia.lib.gimbal.request

import androidx.annotation.Keep

@Keep
class GetRequest @JvmOverloads constructor(
        requestId: Int,
        value: Any = Any()) : ParamsRequest(requestId, value) {
    override fun isSet(): Boolean {
        return false
    }
}
