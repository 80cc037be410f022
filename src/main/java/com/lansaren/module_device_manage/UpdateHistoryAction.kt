/*
 * Deferred call that passes its stored flag to the callback, doing nothing when the callback is
 * null.
 */
package com.lansaren.module_device_manage

class UpdateHistoryAction(
    private val callback: ((Boolean) -> Unit)?,
    private val item: Boolean
) : ()->Unit {
    override fun invoke() {
        callback?.invoke(item)
    }
}
