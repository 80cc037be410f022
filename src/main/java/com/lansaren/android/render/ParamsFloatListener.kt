/*
 * Ignores the float it receives, calls params, and discards the Boolean.
 */
package com.lansaren.android.render

class ParamsFloatListener(private val params: () -> Boolean) : (Float) -> Unit {
    override fun invoke(value: Float) {
        params()
    }
}
