/*
 * Adapts a battery query's (result, exception) callback into a single nullable value for `block`.
 * Any exception, or a null result without one, is logged and delivered as null, so `block` never
 * needs to see the exception.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleException

internal class BatteryCallback(private val block: (Int?) -> Unit) :
    (Int?, ModuleException?) -> Unit {
    override fun invoke(result: Int?, exception: ModuleException?) {
        if (exception != null || result == null) {
            // When only the result is null, `exception?.message` is null and the string template
            // writes the text "null" after the prefix.
            RsLog.loge("getBattery${exception?.message}")
            block(null)
        } else {
            block(result)
        }
    }
}
