/*
 * Binds a boolean result to a callback, so the pair can be queued and run later as a single
 * no-argument action.
 */
package com.lansaren.module_device_manage

class PermissionResultNotifier(
    private val block: (Boolean) -> Unit,
    private val isEnable: Boolean
) : () -> Unit {
    override fun invoke() {
        block.invoke(isEnable)
    }
}
