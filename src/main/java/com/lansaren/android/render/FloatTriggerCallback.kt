/*
 * Runs the wrapped Boolean action on each Float it receives, discarding both the Float value and
 * the Boolean result.
 */
package com.lansaren.android.render

internal class FloatTriggerCallback(private val params: () -> Boolean) : Function1<Float, Unit> {
    override fun invoke(value: Float) {
        params.invoke()
    }
}
