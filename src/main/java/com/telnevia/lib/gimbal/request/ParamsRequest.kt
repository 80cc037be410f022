/*
 * Base for parameter requests. It holds a request id and a value that defaults to a fresh Any(),
 * and subclasses report through isSet whether the request writes.
 */
package com.telnevia.lib.gimbal.request

import androidx.annotation.Keep

@Keep
abstract class ParamsRequest @JvmOverloads constructor(val requestId: Int, val value: Any = Any()) {
    abstract fun isSet(): Boolean
}
