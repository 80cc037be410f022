/*
 * A ParamsRequest whose isSet always returns true; its value defaults to a fresh Any().
 */
package com.telnevia.lib.gimbal.request

import androidx.annotation.Keep

@Keep
class SetRequest @JvmOverloads constructor(requestId: Int, value: Any = Any()) : ParamsRequest(requestId, value) {
    override fun isSet(): Boolean {
        return true
    }
}
