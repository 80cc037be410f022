/*
 * Adapts a no-argument check to an Int callback, ignoring both the value and the Boolean result.
 */
package com.lansaren.android.render

internal class IntTriggerCallback(private val params: () -> Boolean) : (Int) -> Unit {
    override fun invoke(value: Int) {
        params.invoke()
    }
}
