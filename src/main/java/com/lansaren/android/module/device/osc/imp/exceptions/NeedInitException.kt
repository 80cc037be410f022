/*
 * Exception that also keeps its message in a mutable msg field.
 */
package com.lansaren.android.module.device.osc.imp.exceptions

class NeedInitException(msg: String) : Exception(msg) {
    var msg: String

    init {
        this.msg = msg
    }
}
